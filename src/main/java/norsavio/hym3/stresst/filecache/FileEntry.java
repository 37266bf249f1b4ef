package norsavio.hym3.stresst.filecache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * One cached file, as handed out by FileCache.CP_get.
 */
public class FileEntry
{
    private final File file;

    FileEntry( File p_file )
    {
        file = p_file;
    }

    /**
     * The whole file read into memory, so the caller need not close the stream. A file evicted
     * since CP_get fails here with an IOException.
     *
     * @return The file's content
     * @throws IOException
     */
    public InputStream CP_getInputStream() throws IOException
    {
        ByteArrayOutputStream tmp_outputStream = new ByteArrayOutputStream( (int) file.length() );
        IOUtils.CP_copy( file, tmp_outputStream );

        return new ByteArrayInputStream( tmp_outputStream.toByteArray() );
    }
}
