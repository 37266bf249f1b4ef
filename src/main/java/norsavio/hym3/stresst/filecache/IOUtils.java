/*
 * Static stream helpers for the file cache: read a whole stream into a String, copy bytes between
 * streams, files and strings, and close streams quietly. The file overloads open their own stream,
 * pass it to the stream-to-stream loop and close it in a finally block through CP_close. The
 * stream-to-stream loop leaves both streams open for the caller.
 */
package norsavio.hym3.stresst.filecache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * <pre>
 * Input, Output Stream Utillity
 * </pre>
 */
public abstract class IOUtils
{
    // Member Method

    /**
     * Input stream의  데이타를 String으로 변환
     *
     * @param p_inputStream
     * @return
     * @throws IOException
     */
    public static String CP_read( InputStream p_inputStream ) throws IOException
    {
        InputStreamReader tmp_reader = null;

        try {
            // Decodes with the platform default charset, and closing the reader in finally also
            // closes p_inputStream.
            tmp_reader = new InputStreamReader( p_inputStream );

            StringBuilder tmp_strBuilder = new StringBuilder();
            char[]        tmp_readData   = new char[ 1024 ];

            while( true )
            {
                int len = tmp_reader.read( tmp_readData );
                // read blocks until chars arrive and returns -1 only at end of stream, and only
                // the first len chars of the buffer are new.
                if( len == -1 )
                    break;

                tmp_strBuilder.append( tmp_readData, 0, len );
            }

            return tmp_strBuilder.toString();
        } finally{
            CP_close( tmp_reader );
        }
    }

    /**
     * Input stream의 데이타를 Output stream으로 복사
     *
     * @param p_inputStream
     * @param p_outputStream
     * @throws IOException
     */
    public static void CP_copy( InputStream p_inputStream,
                                OutputStream p_outputStream ) throws IOException
    {
        byte[] buff = new byte[ 4096 ];
        // Runs to end of stream without flushing or closing either stream. A 10000-byte input may
        // arrive as 4096, 4096 and 1808 bytes.
        while( true )
        {
            int len = p_inputStream.read( buff );
            if( len == -1 )
                break;

            p_outputStream.write( buff, 0, len );
        }
    }

    public static void CP_copy( File p_file, OutputStream p_outputStream ) throws IOException
    {
        BufferedInputStream tmp_bInputStream = null;

        try {
            tmp_bInputStream = new BufferedInputStream( new FileInputStream( p_file ) );

            CP_copy( tmp_bInputStream, p_outputStream );

        } finally{
            CP_close( tmp_bInputStream );
        }
    }

    public static void CP_copy( InputStream p_inputStream, File p_file ) throws IOException
    {
        OutputStream tmp_outputStream = null;

        try {
            // FileOutputStream creates or truncates p_file, and the close in finally flushes the
            // buffered tail to the file.
            tmp_outputStream = new BufferedOutputStream( new FileOutputStream( p_file ) );

            CP_copy( p_inputStream, tmp_outputStream );

        } finally{
            CP_close( tmp_outputStream );
        }
    }

    public static void CP_copy( String p_strData, OutputStream p_outputStream ) throws IOException
    {
        // getBytes with no argument encodes in the platform default charset.
        p_outputStream.write( p_strData.getBytes() );
    }

    /**
     * Stream close
     *
     * @param p_closeableStream
     */
    public static void CP_close( Closeable p_closeableStream )
    {
        // Null is allowed so finally blocks can call this even when opening the stream threw; an
        // IOException from close is discarded.
        if( p_closeableStream != null ){
            try {
                p_closeableStream.close();
            } catch (IOException e) {
                // Nothing
            }
        }
    }

}
