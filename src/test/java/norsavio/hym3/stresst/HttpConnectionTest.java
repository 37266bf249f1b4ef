/*
 * Checks how HttpConnection behaves when every reply breaks off mid-body, using a local socket
 * server that plays that broken server. Each of the three calls (getHttpData,
 * uploadMultiFileToServer, uploadFileToServer) gets two codes. A Handler on the main looper
 * records each message's what. waitFor must run between calls, because it idles the main looper
 * that delivers those messages. The test then checks the number of requests the server saw and the
 * body of each upload.
 */
package norsavio.hym3.stresst;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The connection helper under every job: how it ends when a reply breaks off, and the multipart body it sends.
public class HttpConnectionTest extends BackendTest {

    /** Answers each connection with a 200 whose chunked body breaks off; keeps each request as it came. */
    private static void serveCutReplies(ServerSocket p_server, List<String> p_requests) {
        try {
            // Loops until accept() throws, which happens when the test's try-with-resources closes
            // the server socket.
            while (true) {
                try (Socket tmp_socket = p_server.accept()) {
                    InputStream tmp_in = tmp_socket.getInputStream();
                    ByteArrayOutputStream tmp_request = new ByteArrayOutputStream();
                    int tmp_length = -1;
                    // Reads one byte at a time so it stops right at the end of the request and
                    // never blocks waiting for bytes the client will not send.
                    for (int tmp_byte; (tmp_byte = tmp_in.read()) >= 0; ) {
                        tmp_request.write(tmp_byte);
                        // ISO-8859-1 maps each byte to one char, so string indexes equal byte
                        // counts.
                        String tmp_text = tmp_request.toString(StandardCharsets.ISO_8859_1);
                        int tmp_head = tmp_text.indexOf("\r\n\r\n");
                        // The length is parsed only once, after the header end is seen; 16 is the
                        // length of "content-length: ".
                        if (tmp_head >= 0 && tmp_length < 0 && tmp_text.toLowerCase().contains("content-length: ")) {
                            String tmp_value = tmp_text.substring(tmp_text.toLowerCase().indexOf("content-length: ") + 16);
                            // The total size is the header end plus the 4 bytes of the blank line
                            // plus the body; headers ending at index 100 with Content-Length 20
                            // make the request complete at 124 bytes.
                            tmp_length = tmp_head + 4 + Integer.parseInt(tmp_value.substring(0, tmp_value.indexOf("\r\n")));
                        }
                        // A chunked request has no length, so it is instead complete at its
                        // zero-size last chunk.
                        if (tmp_head >= 0 && (tmp_request.size() == tmp_length || tmp_text.endsWith("\r\n0\r\n\r\n"))) {
                            break;
                        }
                    }
                    p_requests.add(tmp_request.toString(StandardCharsets.ISO_8859_1));
                    // Announces a 5-byte chunk and sends its 5 bytes; the socket then closes with
                    // no final chunk, so the body breaks off.
                    tmp_socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\n{\"fla".getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        } catch (Exception e) {
            // the server socket closed: the test is over
        }
    }

    @Test
    public void replyBrokenOffEndsInFailureAndUploadsCloseTheirBody() throws Exception {
        // Port 0 lets the system pick a free port; binding to loopback keeps the server local.
        try (ServerSocket tmp_server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The server thread adds to the list while the test thread reads it, hence a
            // thread-safe list.
            List<String> tmp_requests = new CopyOnWriteArrayList<>();
            new Thread(() -> serveCutReplies(tmp_server, tmp_requests)).start();
            String tmp_url = "http://localhost:" + tmp_server.getLocalPort() + "/z_app/test.php";
            List<Integer> tmp_jobs = new ArrayList<>();
            Handler tmp_handler = new Handler(getMainLooper(), p_message -> tmp_jobs.add(p_message.what));
            File tmp_file = new File("stubs/images/how_1.png");

            // getHttpData is given codes 0 and 1, and the test expects code 1 to arrive once all
            // its attempts have failed.
            HttpConnection.getHttpData(tmp_url, new StringBuffer("&data={}"), tmp_handler, 0, 1);
            waitFor(() -> tmp_jobs.size() == 1);
            HttpConnection.uploadMultiFileToServer(tmp_url, new ArrayList<>(Arrays.asList("imgfile")), "{}", new ArrayList<>(Arrays.asList(tmp_file)), tmp_handler, 2, 3);
            waitFor(() -> tmp_jobs.size() == 2);
            HttpConnection.uploadFileToServer(tmp_url, "{}", tmp_file, tmp_handler, 4, 5);
            waitFor(() -> tmp_jobs.size() == 3);

            // each call tried three times, then reported the failure
            assertEquals(Arrays.asList(1, 3, 5), tmp_jobs);
            // Three calls of three attempts each, so nine requests. The first three come from
            // getHttpData, so items 3 to 8 are the uploads.
            assertEquals(9, tmp_requests.size());
            for (String tmp_upload : tmp_requests.subList(3, 9)) {
                // Each upload request must end its multipart body with the closing boundary, even
                // though its reply broke off.
                assertTrue(tmp_upload.contains("--*****--\r\n"));
            }
        }
    }
}
