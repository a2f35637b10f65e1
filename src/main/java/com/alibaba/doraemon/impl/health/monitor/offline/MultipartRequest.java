/*
 * Builds a multipart upload of one file plus a JSON map of string parameters, and sends it once on
 * a background thread taken from the Doraemon "THREAD" artifact. The setters chain and should all
 * be called before start, because the worker thread reads the fields only when it runs. start
 * passes the URL, the JSON bytes and the file path to UploadFileConnection.post. It then reports
 * onStart, followed by onFinish or onError, to the listener.
 */
package com.alibaba.doraemon.impl.health.monitor.offline;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class MultipartRequest {

    private static final String TAG = "MultipartRequest";

    private Map<String, String> mParams = new HashMap<String, String>();

    private UploadFileConnection.HttpUploadListener mListener;

    private String mRequestURL = "http://issues.example:8000/APTPlatform/v1/kelude/issue/create";

    /**
     * Set by the first start call and never cleared, so each instance uploads at most once, even
     * after that upload has finished.
     */
    private boolean isStarted = false;

    private String mFilePath = null;

    public MultipartRequest() {
    }

    public MultipartRequest addParams(Map<String, String> keyValues) {
        mParams.putAll(keyValues);
        return this;
    }

    public MultipartRequest addParam(String key, String value) {
        this.mParams.put(key, value);
        return this;
    }

    public MultipartRequest setURL(String URL) {
        mRequestURL = URL;
        return this;
    }

    public MultipartRequest setFilePath(String filePath) {
        this.mFilePath = filePath;
        return this;
    }

    public MultipartRequest setHttpUploadListener(UploadFileConnection.HttpUploadListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Synchronized so two concurrent calls cannot both see isStarted as false and launch two
     * uploads.
     */
    public synchronized void start() {
        if (!isStarted) {
            isStarted = true;
        } else {
            return;
        }
        com.alibaba.doraemon.threadpool.Thread thread =
                (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
        thread.addThread2Group("MultipartRequest");
        thread.start(new Runnable() {

            @Override
            public void run() {
                boolean result;
                UploadFileConnection conn = new UploadFileConnection(mListener);

                byte[] b = null;
                // With no parameters b stays null, and post then writes an empty "parameter" part;
                // the JSON text is encoded with the platform default charset.
                if (!mParams.isEmpty()) {
                    // 拼接请求参数
                    String paramStr = JSON.toJSONString(mParams);
                    b = paramStr.getBytes();
                }

                if (mListener != null) {
                    mListener.onStart();
                }

                result = conn.post(mRequestURL, b, mFilePath);

                if (result) {
                    if (mListener != null) {
                        mListener.onFinish();
                    }
                } else {
                    // post may already have called onError with a message, so on failure the
                    // listener can receive a second onError, this time with null.
                    if (mListener != null) {
                        mListener.onError(null);
                    }
                }
            }
        });
    }
}
