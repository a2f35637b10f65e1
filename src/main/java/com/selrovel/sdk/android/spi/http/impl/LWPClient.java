/*
 * Carries Apache HttpClient requests over the LWP protocol instead of a socket connection. Each
 * request is converted into an LWP Request by one of two LwpTransport subclasses:
 * HttpAsLwpExecutor rewrites the URL into an LWP path, and LwpExecutor sends the request URI as
 * the path unchanged. execute2 then sends the request with LWP.ask and blocks on a one-slot queue.
 * The reply handler fills that queue with either an HttpResponse or a Throwable. Every call,
 * whether it succeeds or fails, ends by reporting a UTHttpTransportMetric through LWSdkCustomUT.
 */
package com.selrovel.sdk.android.spi.http.impl;

import android.util.Log;

import com.selrovel.protocol.Content;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.headers.Android;
import com.selrovel.sdk.android.lwut.LWSdkCustomUT;
import com.selrovel.sdk.android.lwut.NetWorkCause;
import com.selrovel.sdk.android.lwut.UTHttpTransportMetric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.RequestLine;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.protocol.HttpContext;

public class LWPClient extends HttpClientSupport {

    /**
     * Request header whose numeric value becomes the LWP RETRY_COUNT, which execute2 uses to
     * lengthen its wait.
     */
    public static final String RETRY_COUNT_HEADER = "retry-count";
    /**
     * Maps the part of a path from its second segment onward to an LWP prefix; HttpAsLwpExecutor
     * appends the first path segment after that prefix.
     */
    static Map<String, String> IM_PATH = new HashMap<String, String>();
    private static final String TAG = "lwp";
    /**
     * Transport used by executeLwp; it forwards the request URI as the LWP path without rewriting
     * it.
     */
    final LwpExecutor executeLwp;



    static {
        IM_PATH.put("/message/mini/image/send", "/msg/i/");
        IM_PATH.put("/message/mini/dooble/send", "/msg/d/");
        IM_PATH.put("/message/mini/magic_face/send", "/msg/m/");
        IM_PATH.put("/message/mini/audio/send", "/msg/a/");
        IM_PATH.put("/message/mini/location/send", "/msg/l/");
        IM_PATH.put("/message/mini/text/send", "/msg/t/");
    }

    /**
     * Defaults to a 30-second per-attempt timeout against the LWS_DNS endpoint.
     */
    public LWPClient() {
        this(30L);
    }

    public LWPClient(long timeoutSeconds) {
        this(LWS_DNS, timeoutSeconds);
    }

    /**
     * Base URI passed to LWP.ask by both transports unless the package-private constructor
     * supplies another.
     */
    private static final String LWS_DNS = "tls://lwp.example:443";
    final HttpAsLwpExecutor executeHttpAsLwp;

    /**
     * Both executors share the same endpoint and timeout; execute and executeLwp differ only in
     * how the LWP path and headers are built.
     */
    LWPClient(String uri, long timeoutSeconds) {
        executeHttpAsLwp = new HttpAsLwpExecutor(uri, timeoutSeconds);
        executeLwp = new LwpExecutor(uri, timeoutSeconds);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        return executeHttpAsLwp.execute2(target, request, context);
    }

    public HttpResponse executeLwp(HttpRequest request) throws IOException {
        // Target and context are null because LwpExecutor.buildLwpRequest reads neither.
        return executeLwp.execute2(null, request, null);
    }

    /**
     * Counts characters, not encoded bytes: the start line, plus each header name with 3 extra
     * characters and every one of its values, plus the raw body length. For example, header
     * "token" with the single value "abc" adds 5 + 3 + 3 = 11.
     */
    public static int sizeRequest(Request request) {
        int s = request.startLine().toString().length();
        for (String key : request.headers().keySet()) {
            s += key.length() + 3;
            // Unchecked cast through a raw List, so every header value is assumed to be a String.
            List<String> vs = (List<String>) (List) request.headers().get(key);
            for (String v : vs) {
                s += v.length();
            }
        }
        return s + request.body().bytes().length;
    }

    /**
     * Same estimate for the converted response; the entity length is counted only when
     * toHttpResponse attached a body.
     */
    public static int sizeResponse(HttpResponse response) {
        int s = response.getStatusLine().toString().length();
        for (Header key : response.getAllHeaders()) {
            s += key.getName().length() + 3 + key.getValue().length();
        }
        if (response.getEntity() != null) {
            s += response.getEntity().getContentLength();
        }
        return s;
    }

    /**
     * Shared send-and-wait logic; subclasses decide only how an HttpRequest becomes an LWP
     * Request.
     */
    abstract static class LwpTransport {

        final String baseUri;
        final long timeoutMillis;

        LwpTransport(String uri, long timeoutSeconds) {
            this.baseUri = uri;
            // Stored in milliseconds; the value is both the ReplyOn timeout and the base of the
            // wait computed in execute2.
            this.timeoutMillis = timeoutSeconds * 1000L;
        }

        /**
         * Builds the LWP request before the try block, so exceptions from buildLwpRequest
         * propagate as-is without a metric being sent. After that point, every outcome is reported
         * and any non-IOException is rethrown wrapped in an IOException.
         */
        public HttpResponse execute2(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
            // Capacity of one means the first offer from the handler wins and any later offer is
            // silently rejected.
            BlockingQueue<Object> future = new ArrayBlockingQueue<Object>(1);
            Request lwpReq = buildLwpRequest(target, request);
            UTHttpTransportMetric utm=new UTHttpTransportMetric(lwpReq);
            HttpResponse response = null;
            boolean flag = false;
            try {
                int tryCount = 0;
                if(lwpReq.contains(Android.RETRY_COUNT)){
                    tryCount = lwpReq.peek(Android.RETRY_COUNT);
                }

                LWP.ask(baseUri, lwpReq, createReplyHandler(future));

                // The wait grows with the retry count plus a 100 ms margin; for example, 30 s with
                // retry-count 2 gives 30000 * 3 + 100 = 90100 ms.
                long timeoutMillis = this.timeoutMillis*(tryCount+1) + 100;

                // poll returns null when nothing arrived in time, which becomes the "request
                // timeout" IOException.
                Object obj = future.poll(timeoutMillis, TimeUnit.MILLISECONDS);
                if (obj == null) {
                    throw new IOException("request timeout");
                } else if (obj instanceof Exception) {
                    // Rethrows the exception queued by caught(); an IOException lands in the first
                    // catch, and anything else is wrapped by the second.
                    throw (Exception) obj;
                } else {
                    response = (HttpResponse) obj;
                }
            } catch (IOException e) {
                // Covers timeouts, the code-600 "network broken" reply and IOExceptions from the
                // transport.
                utm.setNetWorkCause(NetWorkCause.not_network);
                throw e;
            } catch (Throwable e) {
                // Also catches InterruptedException from poll and any RuntimeException queued by
                // the handler.
                utm.setNetWorkCause(NetWorkCause.lwp_other_error);
                Log.d(TAG, "Exception " + e);
                throw new IOException(e);
            }finally {
                // Status is recorded whenever a response exists, but byte counts are recorded only
                // for 200 replies.
                if(response!=null){
                    utm.httpStatusCode=response.getStatusLine().getStatusCode();
                    if(utm.httpStatusCode==HttpStatus.SC_OK){
                        utm.sendByteCount=sizeRequest(lwpReq);
                        utm.receiveByteCount=sizeResponse(response);
                    }
                }
                if(flag){
                    utm.httpStatusCode=response.getStatusLine().getStatusCode();
                    if(utm.httpStatusCode==HttpStatus.SC_OK){
                        utm.sendByteCount=sizeRequest(lwpReq);
                        utm.receiveByteCount=sizeResponse(response);
                    }
                }
                // Runs in the finally block, so one metric is emitted per call whether it
                // succeeded or threw.
                LWSdkCustomUT.networkEvent(utm);
            }
            return response;
        }

        /**
         * Overridable factory so a subclass can supply a different handler bound to the same
         * queue.
         */
        protected ReplyOnHandler createReplyHandler(final BlockingQueue<Object> future) {
            return new ReplyOnHandler(timeoutMillis, future);
        }

        /**
         * Adapts LWP callbacks to the queue that execute2 waits on; every outcome is delivered
         * through offer, so the LWP callback thread never blocks.
         */
        class ReplyOnHandler extends ReplyOn {

            private final BlockingQueue<Object> future;

            public ReplyOnHandler(long timeoutMillis, BlockingQueue<Object> future) {
                super(timeoutMillis);
                this.future = future;
            }

            @Override
            public void unhandled(Response response) throws Exception {
                // LWP status 600 is converted into an IOException rather than handed back as an
                // HTTP status.
                if (response.startLine().code() == 600) {
                    caught(new IOException("network broken"));
                } else {
                    future.offer(toHttpResponse(response));
                }
            }

            @Override
            public void caught(Throwable t) {
                future.offer(t);
            }

            /**
             * Builds an HTTP/1.1 response from the LWP status. A body entity is attached only when
             * bytes are non-empty, and ETag is the only header carried across.
             */
            protected HttpResponse toHttpResponse(Response responseLwp) {
                Response.Status status = responseLwp.startLine();
                HttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                        HttpVersion.HTTP_1_1, status.code(), status.reason()));
                byte[] bytes = responseLwp.body().bytes();
                if (bytes.length > 0) {
                    response.setEntity(new ByteArrayEntity(bytes));
                }
                if (responseLwp.contains(Android.ETAG)) {
                    response.addHeader("ETag", responseLwp.peek(Android.ETAG));
                }
                return response;
            }

        }

        protected abstract Request buildLwpRequest(HttpHost target, HttpRequest request) throws IOException ;

        /**
         * Buffers the whole entity in memory; requests without an entity get an empty array rather
         * than null.
         */
        protected byte[] readRequestBody(HttpRequest request) throws IOException {
            byte[] bytes;
            if (request instanceof HttpEntityEnclosingRequest
                    && ((HttpEntityEnclosingRequest) request).getEntity() != null) {
                HttpEntityEnclosingRequest httpEntityRequest = (HttpEntityEnclosingRequest) request;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                httpEntityRequest.getEntity().writeTo(baos);
                bytes = baos.toByteArray();
            } else {
                bytes = new byte[0];
            }
            return bytes;
        }

    }

    /**
     * Sends the URI from the request line directly as the LWP path, with only the token, client OS
     * and If-None-Match headers copied.
     */
    class LwpExecutor extends LwpTransport {

        public LwpExecutor(String uri, long timeoutSeconds) {
            super(uri, timeoutSeconds);
        }

        @Override
        protected Request buildLwpRequest(HttpHost target, HttpRequest request) throws IOException {
            byte[] body = readRequestBody(request);
            RequestLine requestLine = request.getRequestLine();
            String path = requestLine.getUri();
            String token = getHeaderValue(request, "Authorization");
            if (token != null) {
                // Strips the "Bearer " prefix so only the raw token is sent in Android.TOKEN.
                token = token.replace("Bearer ", "");
            }
            Request lwpRequest = LWP.request(path, Content.content(body))
                    .set(Android.TOKEN, token)
                    .set(Android.CLIENT_OS, getHeaderValue(request, "Client-OS"))
                    .set(Android.IF_NONE_MATCH, getHeaderValue(request, "If-None-Match"));
            return lwpRequest;
        }

        /**
         * Returns the first value of the header, or null when it is absent.
         */
        private String getHeaderValue(HttpRequest request, String name) {
            String value = null;
            if (request.containsHeader(name)) {
                Header header = request.getFirstHeader(name);
                value = header.getValue();
            }
            return value;
        }

    }

    /**
     * Maps full HTTP URLs onto LWP paths. Known message-send paths become short /msg/ routes;
     * everything else is tunnelled under "/http/<method>/".
     */
    class HttpAsLwpExecutor extends LwpTransport {

        public HttpAsLwpExecutor(String uri, long timeoutSeconds) {
            super(uri, timeoutSeconds);
        }

        @Override
        protected Request buildLwpRequest(HttpHost target, HttpRequest request) throws IOException {
            String host = target.getHostName();
            // A target without an explicit port is sent as port 80, whatever its scheme.
            int port = target.getPort() == -1 ? 80 : target.getPort();
            byte[] body = readRequestBody(request);
            RequestLine requestLine = request.getRequestLine();
            String path = extractPath(requestLine.getUri());
            String imPath = null;
            // Example: "v1/message/mini/text/send" has its first slash at index 2, the suffix
            // "/message/mini/text/send" matches, and the path becomes "/msg/t/v1". A path with no
            // slash, or a slash only at index 0, is never mapped.
            int index = path.indexOf("/");
            if (index > 0) {
                imPath = IM_PATH.get(path.substring(index));
                if (imPath != null) {
                    path = imPath + path.substring(0, index);
                }
            }
            if (imPath == null) {
                // For example, a POST to "message/list" becomes "/http/post/message/list".
                path = "/http/" + requestLine.getMethod().toLowerCase() + "/" + path;
            }
            String token = getHeaderValue(request, "Authorization");
            String retryCount = getHeaderValue(request, RETRY_COUNT_HEADER);
            Integer retryCountAsInt = null;
            // An absent header or "0" leaves RETRY_COUNT null; a non-numeric value throws
            // NumberFormatException out of buildLwpRequest.
            if (retryCount != null && !"0".equals(retryCount)) {
                retryCountAsInt = Integer.valueOf(retryCount);
            }
            // Mapped message routes send neither token, host nor client OS. Tunnelled requests
            // carry the token without "Bearer " and host:port so the far side can rebuild the HTTP
            // call.
            Request lwpRequest = LWP.request(path, Content.content(body))
                    .set(Android.TOKEN, (imPath != null || token == null) ? null : token.replace("Bearer ", ""))
                    .set(Android.HOST, imPath == null ? host + ":" + port : null)
                    .set(Android.CLIENT_OS, imPath == null ? getHeaderValue(request, "Client-OS") : null)
                    .set(Android.IF_NONE_MATCH, getHeaderValue(request, "If-None-Match"))
                    .set(Android.RETRY_COUNT, retryCountAsInt);
            return lwpRequest;
        }

        private String getHeaderValue(HttpRequest request, String name) {
            String value = null;
            if (request.containsHeader(name)) {
                Header header = request.getFirstHeader(name);
                value = header.getValue();
            }
            return value;
        }

        private String extractPath(String url) {
            int start = url.indexOf(':');
            // 定位到:后的第一个/
            int slash = url.indexOf('/', start + 3);
            return slash < 0 ? "" : url.substring(slash + 1);
        }

    }

}
