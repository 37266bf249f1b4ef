package norsavio.hym3.stresst.filecache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Store of cached files addressed by string key. Items come from one of three sources: a
 * ByteProvider that writes the content, an existing file with p_forceCopy asking for a copy, or a
 * stream read to its end.
 */
public abstract interface FileCache
{
    /**
     * File cache item getter.
     *
     * @param p_key    The key to get
     * @return The file cache item
     */
    public abstract FileEntry CP_get( String p_key );

    /**
     * File cache item putter
     *
     * @param p_key    The unique key
     * @param p_byteProvider    The byte provider
     * @throws IOException
     */
    public abstract void CP_put( String p_key, ByteProvider p_byteProvider ) throws IOException;

    /**
     * File cache item putter
     *
     * @param p_key    The unique key
     * @param p_file    The file
     * @param p_forceCopy    Force copy file at cache
     * @throws IOException
     */
    public abstract void CP_put( String p_key, File p_file, boolean p_forceCopy ) throws IOException;

    /**
     * FileCache item putter
     *
     * @param p_key    The unique key
     * @param p_inputStream    The all input stream data
     * @throws IOException
     */
    public abstract void CP_put( String p_key, InputStream p_inputStream ) throws IOException;

    /**
     * File cache all clear
     */
    public abstract void CP_clear();

    /**
     * File cache item remove
     *
     * @param p_key    the unique key
     */
    public abstract void CP_remove( String p_key );
}
