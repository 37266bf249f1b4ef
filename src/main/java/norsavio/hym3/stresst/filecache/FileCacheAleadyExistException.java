package norsavio.hym3.stresst.filecache;

/**
 * <pre>
 * FileCache에 이미 Data가 있을 경우 하고있던 작업이 Exception
 * </pre>
 */
public class FileCacheAleadyExistException extends Exception
{
    /**
     * A fixed serial version keeps serialized instances readable while the class stays unchanged.
     */
    private static final long serialVersionUID = 1L;


    /**
     * @param p_message
     */
    public FileCacheAleadyExistException( String p_message )
    {
        super( p_message );
    }

    /**
     * @param p_message
     * @param p_throwable
     */
    public FileCacheAleadyExistException( String p_message,
                                          Throwable p_throwable )
    {
        super( p_message, p_throwable );
    }
}
