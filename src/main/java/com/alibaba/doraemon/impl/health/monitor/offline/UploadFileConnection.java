/*
 * Sends one multipart/form-data POST over HttpURLConnection, made of a file part followed by a
 * "parameter" part holding the caller's bytes. Before opening the connection it sums the length of
 * every boundary, header, file and parameter piece, so it can use fixed-length streaming. It then
 * writes the pieces in that same order while reporting percentage progress to an optional
 * HttpUploadListener. It returns true only on HTTP 200; failures call onError and return false.
 */
package com.alibaba.doraemon.impl.health.monitor.offline;

import com.alibaba.doraemon.DoraemonLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class UploadFileConnection {

    private static final String TAG = "UploadFileConnection";

    private HttpUploadListener mListener;

    private boolean isClosed = false;

    /**
     * One minute in milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIME_OUT = 1 * 60 * 1000; // 超时时间

    public UploadFileConnection(HttpUploadListener listener) {
        mListener = listener;
    }

    /**
     * Opens the file first, so a missing path reports onError with the exception message and
     * returns false without contacting the server; File.length supplies the file's share of the
     * Content-Length sum.
     */
    public final boolean post(String purl, byte[] b, String filePath) {
        InputStream fStream;
        try {
            fStream = new FileInputStream(filePath);
        } catch (FileNotFoundException e1) {
            if (mListener != null) {
                mListener.onError(e1.getMessage());
            }
            return false;
        }

        File file = new File(filePath);
        long fileLength = file.length();
        return post(purl, b, fStream, file.getName(), fileLength);
    }

    /**
     * 上传文件
     */
    public final boolean post(String purl, byte[] b, InputStream fStream,
                              String filename, long fileLength) {
        URL url = null;
        try {
            // A malformed URL is reported to the listener and leaves url null, which makes the
            // method return false just below.
            url = new URL(purl);
        } catch (MalformedURLException e) {
            if (mListener != null) {
                mListener.onError(e.getMessage());
            }
        }

        HttpURLConnection con = null;
        boolean result = false;

        boolean hasConnection = false;
        boolean hasStream = false;

        InputStream fIn = fStream;

        int fixedLength = 0;

        if (url == null) {
            result = false;
            if (hasStream) {
                try {
                    fIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (hasConnection) {
                con.disconnect();
            }
            return result;
        }
        try {
            String boundary = UUID.randomUUID().toString();
            String start_boundary = "--" + boundary + "\r\n";
            String end_boundary = "--" + boundary + "--\r\n";
            String enter_return = "\r\n";

            String package_disposition = "Content-Disposition:form-data;name=\"parameter\"\r\n";
            String package_content_type = "Content-Type:text/xml;charset=utf-8\r\n\r\n";
            String data_disposition = "Content-Disposition:form-data;name=\"file\";filename=\"" + filename + "\"" + "\r\n";
            String data_content_type = "Content-Type:application/octet-stream\r\n";
            // Any name containing "txt" anywhere, not only as an extension, is sent as text/plain.
            if (filename.contains("txt")) {
                data_content_type = "Content-Type:text/plain\r\n";
            }
            DoraemonLog.d(TAG, data_disposition + data_content_type);
            String data_content_transfer = "Content-Transfer-Encoding:binary\r\n\r\n";

            // The sum must match what is written below, piece for piece and in the same order,
            // because fixed-length mode expects a body of exactly this size. For a 1000-byte file
            // named a.zip with no parameters: 40 (start boundary) + 60 (disposition) + 39 (type) +
            // 36 (transfer) + 1000 + 2 + 40 + 48 + 39 + 2 + 42 = 1348.
            fixedLength += start_boundary.length();
            fixedLength += data_disposition.length();
            fixedLength += data_content_type.length();
            fixedLength += data_content_transfer.length();

            fixedLength += fileLength;

            fixedLength += enter_return.length();

            fixedLength += start_boundary.length();
            fixedLength += package_disposition.length();
            fixedLength += package_content_type.length();

            if (b != null) {
                fixedLength += b.length;
            }

            fixedLength += enter_return.length();
            fixedLength += end_boundary.length();

            DoraemonLog.d(TAG, "fileLength : " + fileLength + " , fixedLength : " + fixedLength);

            con = (HttpURLConnection) url.openConnection();
            // Fixed-length mode streams the body instead of buffering it in memory, and must be
            // set before getOutputStream is called.
            con.setFixedLengthStreamingMode(fixedLength);

            hasConnection = true;

            con.setReadTimeout(TIME_OUT);
            con.setConnectTimeout(TIME_OUT);
            con.setRequestProperty("Host", url.getHost());

            con.setRequestProperty("Connection", "keep-alive");
            con.setDoInput(true);
            con.setDoOutput(true);

            con.setRequestMethod("POST");

            con.setUseCaches(false);

            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(con.getOutputStream());

            out.write(start_boundary.getBytes());
            out.write(data_disposition.getBytes());
            out.write(data_content_type.getBytes());
            out.write(data_content_transfer.getBytes());

            int flen;

            byte[] buffer = new byte[4096];

            long currentLen = 0;
            int percentage;

            // Copies the file in 4096-byte chunks; progress is the running byte count over
            // fileLength, so after 2048 of 8192 bytes onProcess receives 25.
            while (!isClosed) {
                flen = fIn.read(buffer);
                if (flen == -1) {
                    break;
                } else {
                    try {
                        out.write(buffer, 0, flen);
                    } catch (OutOfMemoryError e) {
                        DoraemonLog.e(TAG, "Out of memory error caught...");
                        if (mListener != null) {
                            mListener.onError(null);
                        }
                        result = false;
                        return result;
                    }

                    if (mListener != null) {
                        currentLen += flen;
                        percentage = Math.round((float) currentLen / fileLength * 100);
                        mListener.onProcess(percentage);
                    }
                }
            }
            // fIn is set to null after closing so the finally block does not close it a second
            // time.
            fIn.close();
            fIn = null;

            // The parameter part follows the file part, with b written as is under the text/xml
            // header.
            out.write(enter_return.getBytes());
            out.write(start_boundary.getBytes());
            out.write(package_disposition.getBytes());
            out.write(package_content_type.getBytes());

            if (b != null) {
                // 拼接请求参数
                out.write(b);
            }

            out.write(enter_return.getBytes());
            out.write(end_boundary.getBytes());

            out.flush();

            out.close();
            out = null;

            int httpCode;
            // Reading the response code completes the request; only 200 counts as success, and any
            // other code, including other 2xx codes, calls onError(null).
            httpCode = con.getResponseCode();
            DoraemonLog.d(TAG, "up return httpcode : " + httpCode);

            switch (httpCode) {
                case HttpURLConnection.HTTP_OK:
                    result = true;
                    DoraemonLog.i(TAG, "upload success!");
                    break;
                default: {
                    if (mListener != null) {
                        mListener.onError(null);
                    }
                    result = false;
                    DoraemonLog.e(TAG, "Http code=" + httpCode);
                    break;
                }
            }

        } catch (IOException e) {
            DoraemonLog.d(TAG, "e : " + e.getMessage());
            if (mListener != null) {
                mListener.onError(e.getMessage());
            }
            result = false;
        } finally {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != con) {
                con.disconnect();
            }
        }
        return result;
    }

    /**
     * Callbacks run on the thread that calls post; onProcess receives a rounded whole-number
     * percentage, and onError may receive null.
     */
    public interface HttpUploadListener {

        void onStart();

        void onProcess(int percentage);

        void onError(String message);

        void onFinish();
    }
}
