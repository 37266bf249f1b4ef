package norsavio.hym3.stresst.filecache;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Content provider interface.
 */
public abstract interface ByteProvider
{
    /**
     * Write item data to the output stream.
     *
     * @param p_outputStream    The output stream.
     * @exception IOException
     */
    public abstract void writeTo( OutputStream p_outputStream ) throws IOException;
}
