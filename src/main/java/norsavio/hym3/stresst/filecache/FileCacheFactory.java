package norsavio.hym3.stresst.filecache;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

/**
 * Named file caches under getCacheDir()/<name>. CP_initialize must run before CP_getInstance.
 */
public class FileCacheFactory
{
    private static FileCacheFactory instance;

    private final Context                    context;
    private final HashMap<String, FileCache> cacheMap = new HashMap<String, FileCache>();

    private FileCacheFactory( Context p_context )
    {
        context = p_context;
    }

    /**
     * Cheap to call again; a new application context (a new process or test) starts afresh.
     */
    public static synchronized void CP_initialize( Context p_context )
    {
        Context tmp_appContext = p_context.getApplicationContext();
        if( instance == null || instance.context != tmp_appContext ) instance = new FileCacheFactory( tmp_appContext );
    }

    public static synchronized FileCacheFactory CP_getInstance()
    {
        return instance;
    }

    public synchronized boolean CP_getFlaghasCacheName( String p_name )
    {
        return cacheMap.containsKey( p_name );
    }

    /**
     * Creates the cache, adopting files already in its directory; an existing one is returned as is.
     *
     * @param p_maxSize    Size limit in bytes
     */
    public synchronized FileCache CP_create( String p_name, int p_maxSize )
    {
        FileCache tmp_cache = cacheMap.get( p_name );
        if( tmp_cache == null ){
            tmp_cache = new FileCacheImpl( new File( context.getCacheDir(), p_name ), p_maxSize );
            cacheMap.put( p_name, tmp_cache );
        }
        return tmp_cache;
    }

    public synchronized FileCache CP_get( String p_name )
    {
        return cacheMap.get( p_name );
    }
}
