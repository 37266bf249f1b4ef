/*
 * Checked exception for a request that finds no data in the file cache, so callers must catch or
 * declare it.
 */
package norsavio.hym3.stresst.filecache;

/**
 * <pre>
 * FileCache에 Data가 없을 경우 Exception
 * </pre>
 */
public class FileCacheNotFoundException extends Exception
{
    private static final long serialVersionUID = 1L;


    public FileCacheNotFoundException( String p_message )
    {
        super( p_message );
    }
    public FileCacheNotFoundException( String p_message, Throwable p_throwable )
    {
        super( p_message, p_throwable );
    }

}
