/*
 * Sends form fields and optional files to a server by HTTP POST on a new background thread per
 * call, reporting the outcome as a Handler message instead of a return value. Each method builds a
 * URL, then makes up to three attempts whose connect timeout grows from 5 to 7 to 10 seconds,
 * writes the request body, and reads the whole reply as UTF-8 text. A 200 reply is sent with the
 * success id and the text as the message object; any other status ends the retries and is sent
 * with the fail id. Calls share no state.
 */
package norsavio.hym3.stresst;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Every member is static and each call keeps all its values in locals, so calls running at the
 * same time do not affect one another.
 */
public final class HttpConnection {

    /**
     * Sends p_strData as a part named data, then one file part per index of p_arrFileKey, with
     * p_arrFileKey.get(i) as the field name and p_arrFile.get(i) as the content. p_arrFile needs
     * at least as many entries as p_arrFileKey, or get(i) throws IndexOutOfBoundsException;
     * nothing here catches that, so it leaves run() and no Handler message is sent. The method
     * returns at once, and the result arrives later on p_handler.
     */
    public static void uploadMultiFileToServer(final String p_url, final ArrayList<String> p_arrFileKey, final String p_strData, final ArrayList<File> p_arrFile, final Handler p_handler, final int p_successMSGId, final int p_failMSGId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Becomes true as soon as any HTTP status code has been read, whether or not it is
                // 200; if it is still false after three passes, control goes to the generic
                // failure message below.
                boolean gotResponse = false;
                int trialCount = 0;
                int httpResponseCode = -1;
                try {
                    URL url = new URL(p_url);

                    // Each pass opens a new connection, and trialCount 0, 1 or 2 selects a connect
                    // timeout of 5000, 7000 or 10000 ms. A pass ends with a break once a status
                    // code is known, or falls through to the next pass after an IOException in the
                    // inner try.
                    while (trialCount < 3) {
                        String lineEnd = "\r\n";
                        String twoHyphens = "--";
                        // The same boundary text goes into the Content-Type header and into every
                        // delimiter line written below, so a change must reach both places.
                        String boundary = "*****";

                        // Open a HTTP connection to the URL
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                        // If this is null, no request is made and the pass counts as a used
                        // attempt.
                        if (conn != null) {
                            if (trialCount == 0) {
                                conn.setConnectTimeout(5000);
                            } else if (trialCount == 1) {
                                conn.setConnectTimeout(7000);
                            } else {
                                conn.setConnectTimeout(10000);
                            }
                            // Only the connect timeout grows between attempts; the read timeout
                            // stays at 15 seconds every time.
                            conn.setReadTimeout(15000);
                            conn.setUseCaches(false);
                            conn.setDefaultUseCaches(false);
                            conn.setDoInput(true);
                            conn.setDoOutput(true);

                            conn.setRequestMethod("POST");
                            // Chunked streaming sends the body in 1024-byte chunks as it is
                            // written, instead of HttpURLConnection holding the whole multipart
                            // body in memory to work out a Content-Length.
                            conn.setChunkedStreamingMode(1024);

                            conn.setRequestProperty("Connection", "Keep-Alive");
                            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                            try {
                                // Getting the output stream opens the connection, so a refused
                                // connection or a connect timeout appears here as an IOException
                                // and leads to the next pass.
                                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                                // data
                                dos.writeBytes(twoHyphens + boundary + lineEnd);
                                dos.writeBytes("Content-Disposition: form-data; name=\"data\"" + lineEnd);
                                dos.writeBytes(lineEnd);
                                // getBytes() uses the platform default charset, which is UTF-8 on
                                // Android; the part carries no Content-Type line, so the server
                                // has to assume that encoding. A null p_strData throws
                                // NullPointerException here, which no catch handles.
                                dos.write(p_strData.getBytes());

                                dos.writeBytes(lineEnd);
                                Log.i("str_Data", "strData : " + p_strData);

                                // add image
                                int bytesRead, bytesAvailable, bufferSize;
                                byte[] buffer;
                                int maxBufferSize = 1 * 1024 * 1024;
                                int uploadFilelength = 0;
                                for (int i = 0; i < p_arrFileKey.size(); i++) {
                                    // A file that does not exist writes no part at all, not even
                                    // its header, so the server can receive fewer file fields than
                                    // there are keys.
                                    if (p_arrFile.get(i).exists()) {
                                        FileInputStream fin = new FileInputStream(p_arrFile.get(i).getPath());
                                        try {
                                            dos.writeBytes(twoHyphens + boundary + lineEnd);
                                            dos.writeBytes("Content-Disposition: form-data; name=\"" + p_arrFileKey.get(i) + "\";filename=\"" + p_arrFile.get(i).getName() + "\"" + lineEnd);
                                            dos.writeBytes(lineEnd);

                                            // The buffer is sized once from the first available()
                                            // value, capped at 1 MiB. Later sizes only shrink,
                                            // because available() counts the bytes still unread.
                                            // For a 2,500,000-byte file the reads take 1,048,576,
                                            // then 1,048,576, then 402,848 bytes; after that
                                            // available() is 0, read asks for 0 bytes and returns
                                            // 0, and the loop ends.
                                            bytesAvailable = fin.available();
                                            bufferSize = Math.min(bytesAvailable, maxBufferSize);
                                            buffer = new byte[bufferSize];
                                            bytesRead = fin.read(buffer, 0, bufferSize);
                                            uploadFilelength = (int) p_arrFile.get(i).length();
                                            while (bytesRead > 0) {
                                                uploadFilelength += bytesRead;
                                                dos.write(buffer, 0, bufferSize);

                                                bytesAvailable = fin.available();
                                                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                                                bytesRead = fin.read(buffer, 0, bufferSize);
                                            }

                                            // The CRLF after each file's bytes ends that part
                                            // before the next delimiter or the closing one.
                                            dos.writeBytes(lineEnd);
                                        } finally {
                                            // Runs whether the part was written or the write
                                            // threw, so the file handle is released before any
                                            // retry.
                                            fin.close();
                                        }
                                    }
                                }

                                // The closing delimiter is the boundary followed by two hyphens;
                                // without it the server cannot tell where the multipart body ends.
                                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd); // closing boundary
                                dos.flush();
                                // Closing the stream finishes the chunked body; getResponseCode
                                // then waits for the reply under the 15-second read timeout.
                                dos.close();

                                httpResponseCode = conn.getResponseCode();
                                // Only 200 counts as success. Any other code, including other 2xx
                                // codes, is reported as a failure and ends the retries, because
                                // the server did answer.
                                if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                                    InputStream input = conn.getInputStream();
                                    InputStreamReader isr = new InputStreamReader(input, "utf-8");
                                    BufferedReader reader = new BufferedReader(isr);

                                    String line = null;
                                    StringBuilder stringBuilder = new StringBuilder();

                                    // readLine drops line endings and nothing is put back between
                                    // lines, so a reply of a, newline, b reaches the handler as
                                    // ab.
                                    while ((line = reader.readLine()) != null) {
                                        stringBuilder.append(line);
                                    }
                                    String strHttpData = CommonFunction.CF_removeBOM(stringBuilder.toString());

                                    reader.close();
                                    isr.close();
                                    input.close();

                                    gotResponse = true;
                                    if (p_handler != null) {
                                        // obtainMessage sets msg.what to p_successMSGId and
                                        // msg.obj to the reply text. The message is handled on the
                                        // Handler's own Looper thread, not on this worker thread.
                                        p_handler.sendMessage(p_handler.obtainMessage(p_successMSGId, strHttpData));
                                    }

                                    break;
                                } else {
                                    gotResponse = true;

                                    if (p_handler != null) {
                                        // The fail text carries the numeric status code, so a 500
                                        // reply yields a message ending in code: 500).
                                        p_handler.sendMessage(p_handler.obtainMessage(p_failMSGId, "서버에 연결할 수 없습니다.( code: " + conn.getResponseCode() + ")"));
                                    }

                                    break;
                                }
                            } catch (IOException e) {
                                // retry with a longer connect timeout
                                conn.disconnect();
                            } finally {
                                // Also runs when a break above leaves the loop, because a finally
                                // block executes before control leaves the try.
                                conn.disconnect();
                            }
                        }

                        // After the third pass without a status code, trialCount reaches 3 and the
                        // loop stops.
                        trialCount++;
                    }

                    if (!gotResponse) {
                        // Thrown only to route control to the IOException catch below, which sends
                        // the message for a poor connection.
                        throw new IOException();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    if (p_handler != null) {
                        p_handler.sendMessage(p_handler.obtainMessage(p_failMSGId, "서버 연결에 실패 하였습니다.\r\n관리자에게 문의 하세요.."));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (p_handler != null) {
                        p_handler.sendMessage(p_handler.obtainMessage(p_failMSGId, "통신 상태가 좋지 않습니다.\r\n확인 후 다시 시도해주세요."));
                    }
                }
            }
        };
        // Each call starts its own unpooled thread, and nothing here limits how many requests run
        // at once.
        Thread thread = new Thread(runnable);
        thread.start();
    }


    /**
     * Single-file form of uploadMultiFileToServer. The file always goes under the field name
     * qstImage, and if the file does not exist only the data part is sent. No streaming mode is
     * set, so HttpURLConnection holds the whole body in memory until the stream is closed and then
     * sends it with a Content-Length.
     */
    public static void uploadFileToServer(final String p_url, final String p_strData, final File p_file, final Handler p_handler, final int p_successMSGId, final int p_failMSGId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean gotResponse = false;
                int trialCount = 0;
                int httpResponseCode = -1;
                try {
                    URL url = new URL(p_url);

                    while (trialCount < 3) {
                        String lineEnd = "\r\n";
                        String twoHyphens = "--";
                        String boundary = "*****";

                        // Open a HTTP connection to the URL
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                        if (conn != null) {
                            if (trialCount == 0) {
                                conn.setConnectTimeout(5000);
                            } else if (trialCount == 1) {
                                conn.setConnectTimeout(7000);
                            } else {
                                conn.setConnectTimeout(10000);
                            }
                            conn.setReadTimeout(15000);
                            conn.setUseCaches(false);
                            conn.setDefaultUseCaches(false);
                            conn.setDoInput(true);
                            conn.setDoOutput(true);

                            conn.setRequestMethod("POST");

                            conn.setRequestProperty("Connection", "Keep-Alive");
                            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                            try {
                                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                                // data
                                dos.writeBytes(twoHyphens + boundary + lineEnd);
                                dos.writeBytes("Content-Disposition: form-data; name=\"data\"" + lineEnd);
                                dos.writeBytes(lineEnd);
                                dos.write(p_strData.getBytes());

                                dos.writeBytes(lineEnd);
                                Log.i("str_Data", "strData : " + p_strData);

                                // add image
                                int bytesRead, bufferSize;
                                int maxBufferSize = 1024 * 1024;

                                byte[] buffer;

                                if (p_file.exists() == true) {
                                    FileInputStream fin = new FileInputStream(p_file.getPath());
                                    try {
                                        dos.writeBytes(twoHyphens + boundary + lineEnd);

                                        dos.writeBytes("Content-Disposition: form-data; name=\"" + "qstImage" + "\";filename=\"" + p_file.getName() + "\"" + lineEnd);
                                        dos.writeBytes(lineEnd);

                                        // Same capped read loop as in the multi-file upload: at
                                        // most 1 MiB per read, ending when available() reaches 0
                                        // and read returns 0. A zero-byte file still sends its
                                        // part header and the trailing CRLF.
                                        bufferSize = Math.min(fin.available(), maxBufferSize);
                                        buffer = new byte[bufferSize];
                                        bytesRead = fin.read(buffer, 0, bufferSize);
                                        while (bytesRead > 0) {
                                            Log.i("write image", "write image");

                                            dos.write(buffer, 0, bufferSize);
                                            bufferSize = Math.min(fin.available(), maxBufferSize);
                                            bytesRead = fin.read(buffer, 0, bufferSize);
                                        }

                                        dos.writeBytes(lineEnd);
                                    } finally {
                                        fin.close();
                                    }
                                }

                                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd); // closing boundary
                                dos.flush();
                                dos.close();

                                httpResponseCode = conn.getResponseCode();
                                if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                                    InputStream input = conn.getInputStream();
                                    InputStreamReader isr = new InputStreamReader(input, "utf-8");
                                    BufferedReader reader = new BufferedReader(isr);

                                    String line = null;
                                    StringBuilder stringBuilder = new StringBuilder();

                                    while ((line = reader.readLine()) != null) {
                                        stringBuilder.append(line);
                                    }
                                    String strHttpData = CommonFunction.CF_removeBOM(stringBuilder.toString());

                                    reader.close();
                                    isr.close();
                                    input.close();

                                    gotResponse = true;
                                    if (p_handler != null) {
                                        p_handler.sendMessage(p_handler.obtainMessage(p_successMSGId, strHttpData));
                                    }

                                    break;
                                } else {
                                    gotResponse = true;

                                    if (p_handler != null) {
                                        p_handler.sendMessage(p_handler.obtainMessage(p_failMSGId, "서버에 연결할 수 없습니다.( code: " + conn.getResponseCode() + ")"));
                                    }

                                    break;
                                }
                            } catch (IOException e) {
                                // retry with a longer connect timeout
                                conn.disconnect();
                            } finally {
                                conn.disconnect();
                            }
                        }

                        trialCount++;
                    }

                    if (!gotResponse) {
                        throw new IOException();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    if (p_handler != null) {
                        p_handler.sendMessage(p_handler.obtainMessage(p_failMSGId, "서버 연결에 실패 하였습니다.\r\n관리자에게 문의 하세요.."));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (p_handler != null) {
                        p_handler.sendMessage(p_handler.obtainMessage(p_failMSGId, "통신 상태가 좋지 않습니다.\r\n확인 후 다시 시도해주세요."));
                    }
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Sends the text of p_strBuffer as an application/x-www-form-urlencoded POST body. Nothing
     * here encodes it, so the buffer must already hold encoded name=value pairs joined by &. The
     * reply is delivered in the same way as for the uploads.
     */
    public static void getHttpData(final String p_url, final StringBuffer p_strBuffer, final Handler p_handler, final int p_successMSGId, final int p_failMSGId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean gotResponse = false;
                int trialCount = 0;
                int httpResponseCode = -1;

                try {
                    URL url = new URL(p_url);

                    while(trialCount < 3) {
                        //--------- Open a HTTP connection to the URL
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                        if (conn != null) {
                            if (trialCount == 0) {
                                conn.setConnectTimeout(5000);
                            } else if (trialCount == 1) {
                                conn.setConnectTimeout(7000);
                            } else {
                                conn.setConnectTimeout(10000);
                            }
                            conn.setReadTimeout(15000);
                            conn.setUseCaches(false);
                            conn.setDefaultUseCaches(false);
                            conn.setDoInput(true);
                            conn.setDoOutput(true);

                            conn.setRequestMethod("POST");

                            //조건 1. 리퀘스트 프로퍼티 설정
                            conn.setFixedLengthStreamingMode(p_strBuffer.toString().getBytes("utf-8").length);
                            conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
                            try {
                                //연결 스트림 생성 및 쓰기
                                OutputStream outStream = conn.getOutputStream();
                                // With fixed-length streaming the body goes straight to the socket
                                // rather than being buffered, and close completes a request of
                                // exactly the declared size.
                                outStream.write(p_strBuffer.toString().getBytes("utf-8"));
                                outStream.flush();
                                outStream.close();

                                httpResponseCode = conn.getResponseCode();
                                if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                                    InputStream input = conn.getInputStream();
                                    InputStreamReader isr = new InputStreamReader(input, "utf-8");
                                    BufferedReader reader = new BufferedReader(isr);

                                    String line = null;
                                    StringBuilder stringBuilder = new StringBuilder();

                                    while ((line = reader.readLine()) != null) {
                                        stringBuilder.append(line);
                                    }

                                    String strHttpData = CommonFunction.CF_removeBOM(stringBuilder.toString());

                                    reader.close();
                                    isr.close();
                                    input.close();

                                    gotResponse = true;
                                    if (p_handler != null) {
                                        p_handler.sendMessage(p_handler.obtainMessage(p_successMSGId, strHttpData));
                                    }

                                    break;
                                } else {
                                    gotResponse = true;
                                    if (p_handler != null) {
                                        p_handler.sendMessage(p_handler.obtainMessage(p_failMSGId, "서버에 연결할 수 없습니다.( code: " + conn.getResponseCode() + ")"));
                                    }

                                    break;
                                }
                            } catch (IOException e) {
                                // retry with a longer connect timeout
                                conn.disconnect();
                            } finally {
                                conn.disconnect();
                            }
                        }

                        trialCount++;
                    }

                    if (!gotResponse) {
                        throw new IOException();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    if (p_handler != null) {
                        p_handler.sendMessage(p_handler.obtainMessage(p_failMSGId, "서버 연결에 실패 하였습니다.\r\n관리자에게 문의 하세요.."));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (p_handler != null) {
                        p_handler.sendMessage(p_handler.obtainMessage(p_failMSGId, "통신 상태가 좋지 않습니다.\r\n확인 후 다시 시도해주세요."));
                    }
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }
}
