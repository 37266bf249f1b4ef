package norsavio.hym3.stresst.filecache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Byte Provider 생성 Utility
 */
public abstract class ByteProviderUtil
{
    // Create Method

    /**
     * Input Stream ByteProvider 생성
     *
     * @param p_inputStream    Byte 생성할 input stream
     * @return The created ByteProvider.
     */
    public static ByteProvider CP_create( final InputStream p_inputStream )
    {
        // Wraps the stream without reading it. Nothing is copied until writeTo runs.
        ByteProvider provider = new ByteProvider()
        {
            @Override
            public void writeTo( OutputStream p_outputStream )
                throws IOException
            {
                // Reads to end of stream and leaves it open, so a second writeTo copies nothing
                // more. The caller still owns and closes the stream.
                IOUtils.CP_copy( p_inputStream, p_outputStream );
            }
        };

        return provider;
    }

    /**
     * File ByteProvider 생성
     *
     * @param p_file
     * @return The created ByteProvider.
     */
    public static ByteProvider CP_create( final File p_file )
    {
        ByteProvider provider = new ByteProvider()
        {
            @Override
            public void writeTo( OutputStream p_outputStream )
                throws IOException
            {
                // The file is opened on each call, so every writeTo writes its full current
                // content. A missing file fails here, not when the provider is created.
                IOUtils.CP_copy( p_file, p_outputStream );
            }
        };

        return provider;
    }

    /**
     * String ByteProvider 생성
     *
     * @param p_strData    Byte 생성할 String
     * @return The created ByteProvider.
     */
    public static ByteProvider CP_create( final String p_strData )
    {
        ByteProvider provider = new ByteProvider()
        {
            @Override
            public void writeTo( OutputStream p_outputStream )
                throws IOException
            {
                // Bytes use the platform default charset. A null string fails only when writeTo
                // runs.
                IOUtils.CP_copy( p_strData, p_outputStream );
            }
        };

        return provider;
    }
}
