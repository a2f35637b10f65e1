/*
 * Runs one HTTP request through the injected HttpStack, retrying failed attempts with a growing
 * pause, and turns the reply into a NetworkResponse. Each attempt adds conditional headers from
 * the cache entry and, for resumable requests, a Range header based on how much body the cache
 * client already holds. It then screens the status code and compares the main MIME type of the URL
 * with the Content-Type. A body of known length up to MaxContentSizeToFile is read into a pooled
 * buffer and saved to the cache; anything else is streamed straight into the cache client while a
 * monitor reports progress. Every outcome is reported to RequestClient, and request and response
 * sizes are reported as traffic in a finally block.
 */
package com.alibaba.doraemon.impl.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.image.memory.PoolFactory;
import com.alibaba.doraemon.image.memory.PooledByteBuffer;
import com.alibaba.doraemon.image.memory.PooledByteBufferInputStream;
import com.alibaba.doraemon.image.memory.PooledByteBufferOutputStream;
import com.alibaba.doraemon.request.CacheClient;
import com.alibaba.doraemon.request.Response;
import com.alibaba.doraemon.request.RetryPolicy;
import com.alibaba.doraemon.request.UrlRewriter;
import com.alibaba.doraemon.utils.ByteArrayPool;
import com.alibaba.doraemon.utils.CommonUtils;
import com.alibaba.doraemon.utils.UrlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Keeps no per-request state in fields; headers, counters and results of each attempt live in
 * locals of doPerformRequest and entityToBytes.
 */
public class BasicNetwork implements Network {

    protected static final boolean DEBUG = VolleyLog.DEBUG;

    /**
     * 500 * 1024 = 512000 bytes. A body whose known total length, including any resumed prefix, is
     * at most this is buffered in memory; a larger or unknown length is streamed to the cache
     * client.
     */
    public static final int MaxContentSizeToFile = 500 * 1024;
    private static final String RANGE_KEY = "Range";
    private static final String CONTENT_TYPE_KEY = "Content-Type";

    // ==================================================
    // Variable
    // ==================================================

    protected final HttpStack mHttpStack;
    /**
     * Kept as the application context rather than the context the caller passed.
     */
    protected final Context mContext;
    // ==================================================
    // Constructor
    // ==================================================

    public BasicNetwork(HttpStack httpStack, Context context) {
        // Delegates with a new ByteArrayPool.
        this(httpStack, new ByteArrayPool(), context);
    }

    public BasicNetwork(HttpStack httpStack, ByteArrayPool pool, Context context) {
        mHttpStack = httpStack;
        // Calling getApplicationContext means a null context throws NullPointerException here.
        mContext = context.getApplicationContext();
    }

    public void setUrlRewriter(UrlRewriter urlRewriter) {
        // Only a HurlStack accepts a rewriter; with any other stack the call has no effect.
        if (mHttpStack instanceof HurlStack) {
            ((HurlStack) mHttpStack).setUrlRewriter(urlRewriter);
        }
    }

    // ==================================================
    // Business methods
    // ==================================================

    @Override
    public NetworkResponse performRequest(VolleyRequest<?> request) throws VolleyError {
        NetworkResponse ret = null;
        // retryCount is the total number of attempts, not the number of retries after the first.
        RetryPolicy retryPolicy = request.getRetryPolicy();
        int retryCount;
        if (retryPolicy == null){
            // With no policy three attempts are made: a failure on the first waits 500 ms, on the
            // second 1000 ms, and on the third it is rethrown.
            retryCount = 3;
        } else {
            retryCount = retryPolicy.getRetryCount();
        }
        // If retryCount is zero or negative the loop never runs and null is returned.
        for (int i = 0; i < retryCount; i++) {
        	// Only VolleyError is caught here; the RuntimeException raised for a malformed URL
        	// leaves at once, with no retry.
        	try{
        	    ret = doPerformRequest(request);
        		break;
        	}catch(VolleyError volleyError){
        		// The wait is 500 ms times the attempt number, and it happens only when another
        		// attempt follows.
        		if (i < retryCount -1){
                    try {
                        Thread.sleep(500 * (i + 1)); // 500, 1000, 1500...
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the wait short and is logged; the next attempt
                        // still runs.
                        DoraemonLog.e("BasicNetwork", "InterruptedException:" + e.getMessage());
                    }
        		    continue;
        		}else{
        			throw volleyError;
        		}
        	}
        }
        return ret;
    }
    
    /**
     * Resumes from the length of body the cache already holds for this request. Example: 2048
     * cached bytes give "Range: bytes=2048-"; with nothing cached no header is added.
     */
    private void setRangeHeader(VolleyRequest request, Map<String, String> headers){
        long fileLen = 0;
        CacheClient cacheClient = request.getCacheClient();
        if(cacheClient == null) { 
            // Falls back to the default client when the request has none; if that is also null,
            // nothing is read and no Range is sent.
            cacheClient = CacheClientManager.getInstance().getDefaultCacheClient();
        } 
        
        if(cacheClient != null) {
            Response existResponse = cacheClient.onReadData(request.getRequest());
            if(existResponse != null) {
                fileLen = existResponse.getResponseBody().length();
            }
        }
        
        // 增加Range Header
        if(fileLen > 0) {
            headers.put(RANGE_KEY, "bytes=" + fileLen + "-");
        } 
        
    }

    /**
     * Makes one attempt and either returns a response or throws. Each failure path calls
     * notifyResultFailed with the milliseconds since setStartTime before throwing, and timeouts
     * and I/O errors surface as VolleyError subclasses so performRequest can retry them.
     */
    private NetworkResponse doPerformRequest(VolleyRequest<?> request) throws VolleyError {
        // base time
        request.setStartTime(System.currentTimeMillis());
        HttpResponse httpResponse = null;
        NetworkResponse response = null;
        Content responseContents = null;
        // Holds only the headers this class adds; the finally block counts them toward request
        // traffic.
        Map<String, String> headers = new HashMap<String, String>();
        try {
            // Add cache headers.
            addCacheHeaders(headers, request.getCacheEntry());
            //尝试设置range，主要针对断点下载支持
            if(request.isSurpportRange()){
                // Runs after addCacheHeaders, so a resumable request can carry both conditional
                // and Range headers.
                this.setRangeHeader(request, headers);
            }
            httpResponse = mHttpStack.performRequest(request, headers);
            StatusLine statusLine = httpResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();

	    	//check the state code
	        if (statusCode == HttpStatus.SC_UNAUTHORIZED){
	            // 401 is tested before the general status check so that it is reported with its
	            // own error code 7 rather than 4.
	            RequestClient.notifyResultFailed(statusCode, (int)(System.currentTimeMillis() - request.getStartTime()), request.getUrl(), Content.ERROR_MSG_AUTHENTICATION_FAILED);
	    		throw new NetworkError(new NetworkResponse(statusCode, false, null, Content.ERROR_AUTHENTICATION_FAILED, null));
	    	}

            // Any status outside 2xx, other than 304 and redirects, is treated as an I/O failure.
            if ((statusCode < 200 || statusCode > 299) && statusCode != HttpStatus.SC_NOT_MODIFIED && statusCode != HttpStatus.SC_MOVED_PERMANENTLY && statusCode != HttpStatus.SC_MOVED_TEMPORARILY) {
                // 301 and 302 pass this test and are handled below, along with 304.
                RequestClient.notifyResultFailed(statusCode, (int)(System.currentTimeMillis() - request.getStartTime()), request.getUrl(), Content.ERROR_MSG_IO_EXCEPTION);
                throw new NetworkError(new NetworkResponse(statusCode, false, null, Content.ERROR_IO_EXCEPTION, null));
            }
            
            //validate content type
            Map<String, String> responseHeaders = convertHeaders(httpResponse.getAllHeaders());
            //if both content types are known, compare their main types (a redirect's own body is not compared)
            String requestContentType = UrlUtil.getMimeType(request.getUrl()).toLowerCase();
            String responseContentType = responseHeaders.get(CONTENT_TYPE_KEY);
            // The comparison runs only when both types are known and the reply is not a redirect.
            if(statusCode != HttpStatus.SC_MOVED_PERMANENTLY && statusCode != HttpStatus.SC_MOVED_TEMPORARILY && !TextUtils.isEmpty(responseContentType) && !TextUtils.isEmpty(requestContentType)) {
                responseContentType = responseContentType.toLowerCase();
                // Keeps the text before the first '/', so "image/jpeg" becomes "image"; a URL
                // mapped to image/jpeg with a "text/html" reply gives "image" against "text", a
                // mismatch.
                requestContentType = requestContentType.substring(0, requestContentType.indexOf('/'));
                responseContentType = responseContentType.substring(0, responseContentType.indexOf('/'));
                //if not in the same category
                if(!requestContentType.equals(responseContentType)) {
                    //turn off surpoort range
                    request.setSurpportRange(false);
                    //delete the cache if existed
                    CacheClient cache = request.getCacheClient();
                    if(cache == null) {
                        cache = CacheClientManager.getInstance().getDefaultCacheClient();
                    }
                    // Drops any cached partial body, so a later attempt starts over instead of
                    // resuming from data of another type.
                    cache.onRemoveData(request.getRequest());
                    //Notify
                    RequestClient.notifyResultFailed(HttpStatus.SC_SERVICE_UNAVAILABLE, (int) (System.currentTimeMillis() - request.getStartTime()), request.getUrl(), Content.ERROR_MSG_CONTENT_TYPE);
                    throw new NetworkError(new NetworkResponse(statusCode, false, null, Content.ERROR_CONTENT_TYPE, responseHeaders));
                }
            }

	    	//check server returned 304 for not modified
		    if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
		    	//not modified
		    	if (request.getCacheEntry() == null) {
	                // A 304 with no cache entry leaves nothing to serve, so it counts as a
	                // failure.
	                RequestClient.notifyResultFailed(statusCode, (int)(System.currentTimeMillis() - request.getStartTime()), request.getUrl(), Content.ERROR_MSG_NOT_MODIFIED);
	                throw new NetworkError(new NetworkResponse(statusCode, false, null, Content.ERROR_NOT_MODIFIED, responseHeaders));
	            }
		    	request.finish("not-modified");
	        	// Carries no body; the success flag and the 304 status show that the cached entry
	        	// is still current.
	        	response = new NetworkResponse(HttpStatus.SC_NOT_MODIFIED, true, null, Content.NO_ERROR, responseHeaders);
	        	return response;
	        	
	        } else if(statusCode == HttpStatus.SC_MOVED_PERMANENTLY || statusCode == HttpStatus.SC_MOVED_TEMPORARILY){	//support permanent redirect / temporary redirect
	        	// If the header is absent, Map.get returns null and the redirect URL is set to
	        	// null.
	        	String newUrl = responseHeaders.get("Location");	//note the string 'Location' is a HTTP standard
	        	request.setRedirectUrl(newUrl);
	        	// performRequest's next attempt fetches the new url
	        	throw new NetworkError(new NetworkResponse(statusCode, false, null, Content.ERROR_IO_EXCEPTION, responseHeaders));
	        }
	        
            // A reply with no entity is reported with status 0 and error code 2.
            if (httpResponse.getEntity() != null) {
                responseContents = entityToBytes(httpResponse, request, responseHeaders);
                
                // Only a fully read body is reported as a success; a cancel, range mismatch or
                // failed save is not reported here, but it is still returned below as an
                // unsuccessful NetworkResponse rather than thrown.
                if (responseContents.isSuccess) {
                    RequestClient.notifyResultSuccess(responseContents.downloadSize, (int)(System.currentTimeMillis() - request.getStartTime()), request.getUrl());
                } 
            } else {
                RequestClient.notifyResultFailed(0, (int)(System.currentTimeMillis() - request.getStartTime()), request.getUrl(), Content.ERROR_MSG_GET_CONTENT);
                Content content = new Content();
                content.isSuccess = false;
                content.errorCode = Content.ERROR_GET_CONTENT;
                content.byteBuffer = null;
                // Assigning it lets the finally block read its downloadSize, which is 0.
                responseContents = content;
                throw new NetworkError(new NetworkResponse(statusCode, false, content.byteBuffer, Content.ERROR_GET_CONTENT, responseHeaders));
            }


            // Status code, success flag, buffer (null for a streamed body) and error code all come
            // from the Content that entityToBytes built.
            response = new NetworkResponse(statusCode, responseContents.isSuccess, responseContents.byteBuffer, responseContents.errorCode, responseHeaders);
           

            return response;
        } catch (SocketTimeoutException e) {
            // Both timeout kinds are reported as 408 and wrapped in VolleyError, which
            // performRequest retries.
            RequestClient.notifyResultFailed(HttpStatus.SC_REQUEST_TIMEOUT, (int)(System.currentTimeMillis() - request.getStartTime()), request.getUrl(), "Request time out exception!");
            throw new VolleyError(e);

        } catch (ConnectTimeoutException e) {
            RequestClient.notifyResultFailed(HttpStatus.SC_REQUEST_TIMEOUT, (int)(System.currentTimeMillis() - request.getStartTime()), request.getUrl(), "Request time out exception!");
            throw new VolleyError(e);

        } catch (MalformedURLException e) {
            RequestClient.notifyResultFailed(HttpStatus.SC_BAD_REQUEST, (int)(System.currentTimeMillis() - request.getStartTime()), request.getUrl(), "MalformedURLException");
            // A RuntimeException, not a VolleyError, so this is never retried.
            throw new RuntimeException("Bad URL " + request.getUrl(), e);

        } catch (IOException e) {
            NetworkResponse networkResponse = null;
            int responseStatusCode = 0;
            // A non-null response means the status line arrived and the failure came later, for
            // example while reading the body. It becomes a NetworkError with that status; without
            // a response it becomes a NoConnectionError reported with status 0.
            if (httpResponse != null) {
                responseStatusCode = httpResponse.getStatusLine().getStatusCode();
                RequestClient.notifyResultFailed(responseStatusCode, (int)(System.currentTimeMillis() - request.getStartTime()), request.getUrl(), Content.ERROR_MSG_IO_EXCEPTION);
                networkResponse = new NetworkResponse(responseStatusCode, false, null, Content.ERROR_IO_EXCEPTION, null);
                throw new NetworkError(networkResponse);
            } else {
                RequestClient.notifyResultFailed(responseStatusCode, (int)(System.currentTimeMillis() - request.getStartTime()), request.getUrl(), Content.ERROR_MSG_IO_EXCEPTION);
                throw new NoConnectionError(e);
            }

        } finally {
        	
	        //traffic statistics
	        int requestLength = 0;
	        // Runs on every return and throw. The request size is the character count of the
	        // request's own header names and values, plus the headers added here, plus the body
	        // bytes; "Range" with "bytes=2048-" adds 5 + 11 = 16.
	        Map<String, String> temp = request.getHeaders();
	        
	        for (Map.Entry<String, String> entry : temp.entrySet()) {
	                String key = entry.getKey();
	                String value = entry.getValue();
	                requestLength += key.length() + value.length();
	        }
	        
	        for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                requestLength += key.length() + value.length();
	        }
	        
	        if (request.getBody() != null) {
	            requestLength += request.getBody().length;
	        }
	        
	        int responseLength = 0;
	        // Stays null on paths that throw before the body is read, so the response size counts
	        // as 0.
	        if (responseContents != null) {
	             responseLength = responseContents.downloadSize;
	        }
	        
	        // Nothing is reported when both sizes are zero.
	        if (requestLength > 0 || responseLength > 0) {
	        	RequestClient.notifyTrafficState(requestLength, responseLength, request.getUrl());
	        }
        }
    }

    /**
     * The ETag becomes If-None-Match and serverDate, in epoch milliseconds, becomes
     * If-Modified-Since in HTTP date format; a serverDate of 0 or less adds nothing.
     */
    private void addCacheHeaders(Map<String, String> headers, Cache.Entry entry) {
        // If there's no cache entry, we're done.
        if (entry != null) {

            if (entry.etag != null) {
                headers.put("If-None-Match", entry.etag);
            }

            if (entry.serverDate > 0) {
                Date refTime = new Date(entry.serverDate);
                headers.put("If-Modified-Since", DateUtils.formatDate(refTime));
            }
        }
    }

    /**
     * Reads the body and saves it through a cache client, returning a Content whose flag and error
     * code describe the outcome; I/O errors propagate to doPerformRequest. Only the buffered path
     * sets byteBuffer.
     */
    private Content entityToBytes(HttpResponse response, VolleyRequest<?> request, Map<String, String> responseHeaders) throws IOException, ServerError {
        Content ret = new Content();
        byte[] buffer = null;
        ret.isSuccess = false;
        ret.errorCode = Content.NO_ERROR;
        String headJson = CommonUtils.map2JSONString(responseHeaders);
        // Response traffic starts at the byte size of the headers as JSON, in the platform's
        // default charset, so headers count toward downloadSize.
        ret.downloadSize = headJson.getBytes().length;
        ret.byteBuffer = null;
        //bytes previous downloaded
        long readCount = 0l;
        HttpEntity entity = response.getEntity();
        // HttpEntity gives a negative value when the length is unknown, which sends the body down
        // the streaming path.
        long totalCount = entity.getContentLength();
        CacheClient cacheClient;
        
        // Only cacheable requests look up earlier data to resume from; the others write to the
        // temporary client and start at zero.
        if (request.shouldCache()) {
            cacheClient = request.getCacheClient();
            if(cacheClient == null) { 
                cacheClient = CacheClientManager.getInstance().getDefaultCacheClient();
            }
            Response existResponse = cacheClient.onReadData(request.getRequest());
            if(existResponse != null) {
                readCount = existResponse.getResponseBody().length();
            }
        } else {
            cacheClient = CacheClientManager.getInstance().getTmpCacheClient();
        }
        
        // 检查服务器是否支持Range，并校验Content-Range Header
        boolean isSupportRange = HttpUtils.isSupportRange(response);
        // Example: 2048 bytes cached and 3000 sent give a total of 5048 and an expected "bytes
        // 2048-5047".
        if(isSupportRange && totalCount > 0) {
            totalCount += readCount;
            //validate the header as section below
            String realRangeValue = HttpUtils.getHeader(response, "Content-Range");
            if(!TextUtils.isEmpty(realRangeValue)) {
                //calculate assume range value
                String assumeRangeValue = "bytes " + readCount + "-" + (totalCount - 1);
                //compare to realRangeValue
                if(TextUtils.indexOf(realRangeValue, assumeRangeValue) == -1) {
                    // The mismatch returns code 6 without reading the body; this path does not
                    // remove the cached prefix.
                    DoraemonLog.e("BasicNetwork", "The Content-Range Header is invalid Assume[" + assumeRangeValue + "] vs Real[" + realRangeValue + "], please remove the download file .");
                    ret.isSuccess = false;
                    ret.errorCode = Content.ERROR_CONTENT_RANGE;
                    return ret;
                }
            }
            
            //save -> TotalSize
            responseHeaders.put("content-length", "" + totalCount);
        } else {
            // Without range support any cached prefix is ignored, and the total stays the entity
            // length.
            isSupportRange = false;
            readCount = 0l;
        }
        
        //small content: read into a pooled buffer, then save it to the cache
        if(totalCount > 0 && totalCount <= MaxContentSizeToFile){ 
            PooledByteBufferOutputStream byteBufferOutputStream = null;
            PooledByteBufferInputStream stream = null;
            try {
                // The output stream is sized from the entity length, not from totalCount.
                byteBufferOutputStream = PoolFactory.getInstance().getPooledByteBufferFactory().newOutputStream((int)entity.getContentLength());
                InputStream in = entity.getContent();
                if (in == null) {
                    throw new ServerError();
                }
                
                // A 1024-byte scratch buffer from the pool, returned in finally.
                buffer = ByteArrayPool.getBuf(1024);
                int count = 0;
                while ((count = in.read(buffer)) != -1) {
                    byteBufferOutputStream.write(buffer, 0, count);
                    ret.downloadSize += count;
                    readCount += count;
                    // Progress counts from readCount, so a resumed download starts at the cached
                    // prefix: 2048 cached plus a first 1024-byte chunk gives 3072 of 5048.
                    request.deliverProgress(totalCount, readCount);
                    // Cancellation is checked after each chunk; at this point ret.byteBuffer has
                    // not been set yet.
                    if (request.isCanceled()){
                        ret.isSuccess = false;
                        if (ret.byteBuffer != null){
                            ret.byteBuffer.close();
                        }
                        ret.byteBuffer = null;
                        ret.errorCode = Content.ERROR_IS_CANCEL;
                        return ret;
                    }
                }
                ret.isSuccess = true;
                // ret.byteBuffer goes back to the caller, while a separate toByteBuffer result,
                // wrapped in a stream, is handed to the cache and released in finally.
                ret.byteBuffer = byteBufferOutputStream.toByteBuffer();
                stream = new PooledByteBufferInputStream(byteBufferOutputStream.toByteBuffer());
                cacheClient.onSaveData(request.getRequest(), stream, ret.byteBuffer.size(), 
                        CommonUtils.map2JSONString(responseHeaders).getBytes());
                return ret;
            } catch (Throwable e) {
                // Rethrows unchanged so that the cleanup in finally runs for every error.
                throw e;
            } finally {
                try {
                    // Failure to consume the content here is only logged.
                    entity.consumeContent();
                } catch (IOException e) {
                    // This means the connection was already closed. We're done.
                    VolleyLog.e("Error occured when calling consumingContent");
                }
                // The buffer is still null if the failure came before getBuf, so that null is
                // handed back.
                ByteArrayPool.returnBuf(buffer);
                if (byteBufferOutputStream != null) {
                    byteBufferOutputStream.close();
                }
                
                if (stream != null) {
                    stream.closeByteBuffer();
                }

                // ret has already been returned but is the same object, so clearing its buffer
                // here reaches the caller when the request was canceled at any point.
                if (request.isCanceled()) {
                    if (ret.byteBuffer != null) {
                        ret.byteBuffer.close();
                    }

                    ret.byteBuffer = null;
                }
            }
        } else {//large or unknown length: stream directly into the cache
            InputStreamWrapper inWrapper = null;
            try {
                // A null stream returns code 2 without throwing.
                InputStream stream = entity.getContent();
                if (stream == null) {
                    ret.isSuccess = false;
                    ret.errorCode = Content.ERROR_GET_CONTENT;
                    return ret;
                }
                inWrapper = new InputStreamWrapper(stream, request);
                // The monitor starts at readCount, so progress continues from the cached prefix.
                InputStreamMonitorImpl monitorImpl = new InputStreamMonitorImpl(readCount, totalCount, request);
                inWrapper.setMonitor(monitorImpl);
                // The cache client pulls the data through the wrapper, and its boolean result
                // becomes the success flag.
                ret.isSuccess = cacheClient.onSaveData(request.getRequest(), inWrapper, totalCount, CommonUtils.map2JSONString(responseHeaders).getBytes());
                // Replaces the header-JSON size set earlier with only the body bytes the monitor
                // counted.
                ret.downloadSize = monitorImpl.getDownloadSize();
                if(!ret.isSuccess) {
                    ret.errorCode = Content.ERROR_SAVE_DATA;
                    // With range support the partial data is kept so a later request can resume;
                    // otherwise it is removed.
                    if (!isSupportRange) {
                        cacheClient.onRemoveData(request.getRequest());
                    }
                }
                return ret;
            } catch (Throwable e) {
                throw e;
            } finally {
                // Unlike the buffered path, an IOException from consumeContent here propagates.
                entity.consumeContent();
                if (inWrapper != null) {
                    inWrapper.close();
                }
            }
        }
    }

    private void byteBufferToStream() {
        
    }

    /**
     * When a name repeats, the last value wins because HashMap.put replaces it; names keep the
     * server's spelling, and lookups match it exactly.
     */
    private static Map<String, String> convertHeaders(Header[] headers) {
        Map<String, String> result = new HashMap<String, String>();
        for (Header header : headers) {
            result.put(header.getName(), header.getValue());
        }
        return result;
    }
    
    /**
     * Receives the byte counts reported by InputStreamWrapper and turns them into progress calls
     * and a download total.
     */
    public static class InputStreamMonitorImpl implements InputStreamWrapper.InputStreamMonitor {
        private long mTotalCount;
        private long mReadCount;
        private int mDownloadSize;
        private VolleyRequest<?> mRequest;
        
        InputStreamMonitorImpl(long readCount, long totalCount, VolleyRequest<?> request) {
            mTotalCount = totalCount;
            mReadCount = readCount;
            mDownloadSize = 0;
            mRequest = request;
        }
        
        public int getDownloadSize() {
            return mDownloadSize;
        }

        @Override
        public void onReadCount(int size) {
            // Counts of zero or less, such as the -1 at end of stream, are ignored.
            if (size > 0) {
                mDownloadSize += size;
                mReadCount += size;
                // Progress is delivered only within the total, so a body of unknown length, where
                // the total is -1, never reports progress.
                if(mReadCount <= mTotalCount) {
                    mRequest.deliverProgress(mTotalCount, mReadCount);
                }
            }
        }
    }

    /**
     * Result of one body read: success flag, error code, bytes counted for traffic, and the pooled
     * buffer when the body was kept in memory.
     */
    static public class Content {
        boolean isSuccess;
        /**
         * Each error code pairs with the message of the same name that is passed to
         * notifyResultFailed.
         */
        public static final int NO_ERROR = 0;

        public static final int ERROR_SAVE_DATA = 1;
        public static final String ERROR_MSG_SAVE_DATA = "request save data error!";
        
        public static final int ERROR_GET_CONTENT = 2;
        public static final String ERROR_MSG_GET_CONTENT = "request get content error !";
        
        public static final int ERROR_IS_CANCEL = 3;
        public static final String ERROR_MSG_IS_CANCEL = "request is cancel";
        
        public static final int ERROR_IO_EXCEPTION = 4;
        public static final String ERROR_MSG_IO_EXCEPTION = "request io exception";
        
        public static final int ERROR_NOT_MODIFIED = 5;
        public static final String ERROR_MSG_NOT_MODIFIED = "request not modified";
        
        public static final int ERROR_CONTENT_RANGE = 6;
        public static final String ERROR_MSG_CONTENT_RANGE = "Content-Range Header is invalid";
        
        public static final int ERROR_AUTHENTICATION_FAILED = 7;
        public static final String ERROR_MSG_AUTHENTICATION_FAILED = "Authentication failed";
        
        public static final int ERROR_CONTENT_TYPE = 8;
        public static final String ERROR_MSG_CONTENT_TYPE = "response get error content type!";
        
        /**
         * On the buffered path this includes the header JSON bytes; on the streamed path it counts
         * only body bytes.
         */
        int downloadSize;
        int errorCode;
        /**
         * Set only for a fully read, in-memory body; it is cleared when the request is canceled.
         */
        PooledByteBuffer byteBuffer;
    }
}
