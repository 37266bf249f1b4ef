/*
 * Stores cache entries as plain files in one directory and tracks them in an insertion-ordered map
 * with a running byte total. The constructor adopts the files already in the directory, ordered by
 * modification time. CP_put writes through a temp file, then under the lock replaces any old
 * entry, renames the file into place and calls trim, which deletes from the front of the map until
 * the total fits. CP_get, CP_remove and CP_clear use the same lock and map.
 */
package norsavio.hym3.stresst.filecache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * FileCache kept as files named by key in one directory. Entries are held oldest first; past
 * maxSize bytes the oldest are deleted, the newest is always kept. An item is written to a temp
 * file and renamed into place, so a reader never sees a partial file.
 */
class FileCacheImpl implements FileCache
{
    private final File                          dir;
    private final long                          maxSize;
    /**
     * Insertion-ordered, not access-ordered, so CP_get does not refresh an entry. Putting a key
     * again removes it and re-adds it at the end, which makes it the newest.
     */
    private final LinkedHashMap<String, File>   entries = new LinkedHashMap<String, File>();
    /**
     * The sum of the file lengths as read when each file was added; put, remove, trim and clear
     * keep it in step with entries.
     */
    private       long                          totalSize;

    FileCacheImpl( File p_dir, long p_maxSize )
    {
        dir     = p_dir;
        maxSize = p_maxSize;
        dir.mkdirs();

        // Files left by an earlier run are adopted, oldest first; unfinished temp files are dropped.
        File[] tmp_files = dir.listFiles();
        if( tmp_files == null ) return;
        Arrays.sort( tmp_files, new Comparator<File>() {
            @Override
            public int compare( File p_a, File p_b )
            {
                // Oldest modification time comes first, so the front of the map holds what trim
                // deletes first.
                return Long.compare( p_a.lastModified(), p_b.lastModified() );
            }
        } );
        for( File tmp_file : tmp_files ){
            if( tmp_file.getName().endsWith( ".tmp" ) ){
                tmp_file.delete();
            } else{
                entries.put( tmp_file.getName(), tmp_file );
                totalSize += tmp_file.length();
            }
        }
        // Applies maxSize to the adopted files before any put; a directory already over the limit
        // is cut down here.
        trim();
    }

    @Override
    public synchronized FileEntry CP_get( String p_key )
    {
        File tmp_file = entries.get( p_key );
        return tmp_file == null ? null : new FileEntry( tmp_file );
    }

    @Override
    public void CP_put( String p_key, ByteProvider p_byteProvider ) throws IOException
    {
        dir.mkdirs();
        // The bytes are written outside the lock, so gets and removes on other threads are not
        // held up by the write. The .tmp suffix lets the constructor discard a file whose write
        // never finished.
        File tmp_tempFile = File.createTempFile( "put", ".tmp", dir );
        OutputStream tmp_outputStream = null;
        try {
            tmp_outputStream = new FileOutputStream( tmp_tempFile );
            p_byteProvider.writeTo( tmp_outputStream );
        } finally{
            IOUtils.CP_close( tmp_outputStream );
        }

        synchronized( this ){
            // The old file goes first, so renameTo does not land on an existing file and totalSize
            // drops the old length before the new one is added.
            CP_remove( p_key );
            File tmp_file = new File( dir, p_key );
            if( !tmp_tempFile.renameTo( tmp_file ) ){
                // The old entry has already been removed at this point, so after a failed rename
                // the key is simply absent.
                tmp_tempFile.delete();
                throw new IOException( "rename failed: " + tmp_file );
            }
            entries.put( p_key, tmp_file );
            totalSize += tmp_file.length();
            // Example: maxSize 100 with files of 60 and 30 bytes, then a 50-byte put gives a total
            // of 140. trim deletes the 60-byte file and the total falls to 80.
            trim();
        }
    }

    @Override
    public void CP_put( String p_key, File p_file, boolean p_forceCopy ) throws IOException
    {
        CP_put( p_key, ByteProviderUtil.CP_create( p_file ) );
    }

    @Override
    public void CP_put( String p_key, InputStream p_inputStream ) throws IOException
    {
        CP_put( p_key, ByteProviderUtil.CP_create( p_inputStream ) );
    }

    @Override
    public synchronized void CP_clear()
    {
        for( File tmp_file : entries.values() ) tmp_file.delete();
        entries.clear();
        totalSize = 0;
    }

    @Override
    public synchronized void CP_remove( String p_key )
    {
        File tmp_file = entries.remove( p_key );
        if( tmp_file != null ){
            totalSize -= tmp_file.length();
            tmp_file.delete();
        }
    }

    /**
     * Runs only from the constructor or while this object's lock is held, because the map is not
     * thread-safe by itself.
     */
    private void trim()
    {
        Iterator<File> tmp_iterator = entries.values().iterator();
        // The size > 1 check keeps the newest entry even when it alone exceeds maxSize. Removing
        // through the values iterator keeps the map, the files and totalSize in step.
        while( totalSize > maxSize && entries.size() > 1 ){
            File tmp_file = tmp_iterator.next();
            totalSize -= tmp_file.length();
            tmp_file.delete();
            tmp_iterator.remove();
        }
    }
}
