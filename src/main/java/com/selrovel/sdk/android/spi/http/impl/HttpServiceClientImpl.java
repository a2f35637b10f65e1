/*
 * Sends the SDK's API calls over HTTP and returns parsed results, either blocking or through an
 * AsyncTask whose result reaches the Callback on the main thread. Each callback-based entry point
 * adds the OAuth access token and signs the caller's parameter map in place, adding _s_, _v_ and
 * _c_ unless the URL is exempt. It then stores a RedoTask that replays the same call, optionally
 * wraps the callback in CallbackAdapter, and lets onPreExecute veto the call or add headers.
 * Dispatch uses the shared LWP client when LWP is available, not shut down and the host is listed;
 * otherwise it uses the read or write HttpClient, or HttpsURLConnection for doHttpsGet and for
 * doHttpsPost when LWP is off. The fields request, response, method, requestParameters and
 * redoTask hold the latest call and are read later by the background tasks, cancel and the
 * returned ServiceTicket, while processResult routes each outcome to onSuccess, onServiceException
 * or onNetworkException and then calls onPostExecute.
 */
package com.selrovel.sdk.android.spi.http.impl;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selrovel.protocol.android.LWPService;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.CallbackUtil;
import com.selrovel.sdk.android.common.ClassUtil;
import com.selrovel.sdk.android.common.TypeInfo;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.lwut.FlushedInputStream;
import com.selrovel.sdk.android.lwut.LWSdkCustomUT;
import com.selrovel.sdk.android.lwut.NetWorkCause;
import com.selrovel.sdk.android.lwut.UTHttpTransportMetric;
import com.selrovel.sdk.android.spi.LwpServiceClient;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.HttpClientFactory;
import com.selrovel.sdk.android.spi.http.HttpServiceClient;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.oauth.OAuthToken;
import com.selrovel.sdk.android.support.APIUrls;
import com.selrovel.sdk.android.support.Settings;
import com.taobao.securityjni.SecretUtil;
import com.taobao.securityjni.tools.DataContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Each instance is bound to one URL at construction. Every call overwrites the per-call fields
 * below, so a later call on the same instance replaces what cancel, redo and the background tasks
 * see.
 */
public class HttpServiceClientImpl implements LwpServiceClient, HttpServiceClient {

    /**
     * Label of the latest call that sets it ("get", "post", "postWithFile", "GET" or "POST"),
     * passed to CallbackAdapter and NetworkException. executeSimpleHttpsRequest uses it as the
     * HTTP verb, so the HTTPS entry points set it in upper case.
     */
    private String method;
    /**
     * Endpoint passed to the request builders; sign also checks it against the OAuth URLs and
     * "/subscribe" and signs its path.
     */
    private String url;
    /**
     * Replays the latest callback-based call when ServiceTicketImpl.redo runs it; stays null until
     * one such call has been made.
     */
    private Selrovel.RedoTask redoTask;
    /**
     * GET requests go through readClient, and form and multipart POSTs through writeClient, unless
     * the LWP client is chosen instead.
     */
    private HttpClient readClient;
    private HttpClient writeClient;
    /**
     * Static, so all instances share one LWP client; executeLwpWithAsyncTask casts it back to
     * LWPClient to call executeLwp.
     */
    private static final HttpClient lwpClient = new LWPClient();
    /**
     * Counts redo attempts over this instance's lifetime and is never reset, so the limit covers
     * all replays made through it.
     */
    private final AtomicInteger redoCounter;

    /**
     * Latest HttpClient request, kept so cancel can abort it and so the background tasks know what
     * to execute; the HttpsURLConnection path does not set it.
     */
    private HttpUriRequest request;
    /**
     * Hosts that may be routed over LWP, split on commas from Settings. isLwpAcceptable compares
     * the request host against the entries exactly as split, without trimming.
     */
    static final List<String> hosts = Arrays.asList(Settings.getLwpDomains().split(","));

    /**
     * Volatile so that a change made by cancel, suspend or resume on one thread is seen by the
     * thread that checks it in executeSimpleRequest.
     */
    private volatile boolean isAborted = false;
    /**
     * When true, calls add access_token and wrap the callback in CallbackAdapter; when false, the
     * raw callback gets every event.
     */
    private boolean enableOAuthFilter = true;
    /**
     * Sent as the retry-count header, only on the async LWP path and only when above zero.
     */
    private int retryCount = 0;

    /**
     * Signature scheme version, written into the signed string and sent as _v_.
     */
    private static final String SIGN_VERSION = "3";
    private static final String CLIENT_ID_SIGN = "YOUR_CLIENT_ID";
    private static final String SIGN_KEY = "_s_";
    private static final String VERSION_KEY = "_v_";
    private static final String CLIENT_KEY = "_c_";
    private static final String TIMESTAMP_KEY = "_t_";//{_s_,_v_,_c_,_t_,access_token}

    /**
     * Skipped by signParams so that the signature never covers its own output. After sign has run
     * once (on a redo, or in doHttpsPost falling back to doPost), the map already holds _s_, _v_
     * and _c_, and keeping them would change the signed string. access_token is left out because
     * sign adds the token separately as a prefix; _t_ is listed but never added here.
     */
    private static final List<String> UNSIGN_PARAMTER_KEYS = Arrays.asList(new String[]{SIGN_KEY, VERSION_KEY, TIMESTAMP_KEY, "access_token", CLIENT_KEY});

    /**
     * Upper bound for isRedo: with 3, replays one to three run and the fourth attempt reports a
     * ServiceException.
     */
    private static final int MAX_REDO = 3;

    /**
     * OAuth filter on, no retry header.
     */
    public HttpServiceClientImpl(String url) {
        this(url, true);
    }

    public HttpServiceClientImpl(String url, boolean enableOAuthFilter) {
        this(url, enableOAuthFilter, 0);
    }

    /**
     * Clients are fetched from HttpClientFactory once here and reused for every call on this
     * instance.
     */
    public HttpServiceClientImpl(String url, boolean enableOAuthFilter, int retryCount) {
        this.url = url;
        this.enableOAuthFilter = enableOAuthFilter;
        this.readClient = HttpClientFactory.getReadClient();
        this.writeClient = HttpClientFactory.getWriteClient();
        this.redoCounter = new AtomicInteger(0);
        this.retryCount = retryCount;
    }

    /**
     * Sets the flag first, so an async call not yet dispatched is skipped, then aborts the stored
     * HttpClient request if there is one. HttpsURLConnection calls are not reached by the abort.
     */
    @Override
    public void cancel() {
        isAborted = true;
        if (request != null) {
            request.abort();
        }
    }

    /**
     * Increments before comparing, so it returns true for counts 1, 2 and 3 and false from the
     * fourth on. For example, the fourth ticket redo gives a ServiceException instead of a replay.
     */
    private boolean isRedo() {
        return redoCounter.incrementAndGet() <= MAX_REDO;
    }

    private static final int MESSAGE_FINISH = 1;

    /**
     * The caller's own map, mutated by updateAccessToken and sign and exposed through the ticket.
     */
    private Map<String, Object> requestParameters;

    /**
     * Written by the background tasks with the latest HttpClient or LWP response.
     */
    private HttpResponse response;

    private Map<String, Object> getRequestParameters() {
        return requestParameters;
    }

    /**
     * Null when the current OAuth provider has no token.
     */
    private String getAccessToken() {
        String token = null;
        OAuthToken oauthToken = Selrovel.currentOAuthProvider().getOAuthToken();
        if (oauthToken != null) {
            token = oauthToken.getAccess_token();
        }
        return token;
    }

    /**
     * Secret handed to the signer together with the signed string; null when no token is held.
     */
    public String getSignTokenSecret() {
        String signTokenSecret = null;
        OAuthToken oauthToken = Selrovel.currentOAuthProvider().getOAuthToken();
        if (oauthToken != null) {
            signTokenSecret = oauthToken.getSign_token_secret();
        }
        return signTokenSecret;
    }

    /**
     * Adds the token only when the filter is on and a token exists, so a missing token leaves any
     * access_token already in the map untouched.
     */
    private void updateAccessToken(Map<String, Object> parameters) {
        if (enableOAuthFilter) {
            String accessToken = getAccessToken();
            if (accessToken != null) {
                parameters.put("access_token", accessToken);
            }
        }

    }

    /**
     * Adds the token, signs the map, builds a GET whose query string carries the parameters, and
     * runs it on a background task. The result reaches the callback through processResult, and the
     * returned ticket can cancel or redo the call.
     */
    @Override
    public <T> ServiceTicket doGet(final Map<String, Object> parameters, final Callback<T> _callback) {
        updateAccessToken(parameters);
        this.requestParameters = parameters;
        sign(parameters);
        this.method = "get";
        // Generic type argument of the callback, used to parse the response body into T.
        final TypeInfo typeInfo = CallbackUtil.getCallbackGenericType(_callback);
        Callback<T> callback = _callback;
        // Captures the original map and the unwrapped callback, so a replay re-runs the whole
        // method: a fresh CallbackAdapter, a new sign over the same map, and a new request.
        redoTask = new Selrovel.RedoTask() {

            @Override
            public void redo() {
                if (isRedo()) {
                    doGet(parameters, _callback);
                } else {
                    // Once isRedo is exhausted, the raw callback gets a ServiceException and
                    // onPostExecute is not called here.
                    _callback.onServiceException(new ServiceException(""));
                }
            }
        };
        // The adapter is given this client and the redo task, and later receives the response
        // headers through setHeaders.
        if (enableOAuthFilter) {
            callback = new CallbackAdapter<T>(url, method, _callback, redoTask, this);
        }
        try {
            Map<String, String> optionMap = new HashMap<String, String>();
            ServiceTicket serviceTicket = new ServiceTicketImpl();
            // onPreExecute may fill optionMap with headers. It returns false to veto the call, in
            // which case only onPostExecute runs.
            if (callback.onPreExecute(serviceTicket, parameters, optionMap)) {
                this.request = HttpRequestHelper.createHttpGet(url, parameters);
                Iterator<Entry<String, String>> it = optionMap.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, String> et = it.next();
                    (this.request).addHeader(et.getKey(), et.getValue());
                }

                // Passes readClient, but executeSimpleRequest may still send through LWP when the
                // host qualifies.
                executeSimpleRequest(this.readClient, typeInfo, callback);
            } else {
                callback.onPostExecute();
            }
        } catch (Exception e) {
            // Any exception thrown while building or dispatching becomes a ServiceException with
            // code 99999 and the exception's message. The finally makes onPostExecute run even
            // when onServiceException throws.
            try {
                callback.onServiceException(new ServiceException(String.valueOf(99999), e.getMessage()));
            } finally {
                callback.onPostExecute();
            }
        }
        // A new ticket, not the one given to onPreExecute. Both are bound to this client, so
        // cancel and redo act the same through either.
        return new ServiceTicketImpl();
    }

    /**
     * Blocking GET on the caller's thread. It signs but adds no access token, and wraps only
     * IOException from request building; exceptions from the execution pass through.
     */
    @Override
    public <T> T doGet(Map<String, Object> parameters, TypeInfo typeInfo) throws NetworkException, ServiceException {

        try {
            // Stored before anything can throw, so the NetworkException below carries these
            // parameters.
            this.requestParameters = parameters;
            this.method = "get";
            sign(parameters);

            HttpGet httpGet = HttpRequestHelper.createHttpGet(this.url, this.requestParameters);
            return executeSimpleRequest(httpGet, typeInfo);
        } catch (IOException e) {
            throw new NetworkException(e, url, this.requestParameters, this.method);
        }
    }

    /**
     * Same flow as the async doGet, but with a form-encoded POST sent through writeClient, or
     * through LWP when the host qualifies.
     */
    @Override
    public <T> ServiceTicket doPost(final Map<String, Object> parameters, final Callback<T> _callback) {
        updateAccessToken(parameters);
        this.requestParameters = parameters;
        sign(parameters);
        this.method = "post";
        final TypeInfo typeInfo = CallbackUtil.getCallbackGenericType(_callback);
        Callback<T> callback = _callback;
        redoTask = new Selrovel.RedoTask() {

            @Override
            public void redo() {
                if (isRedo()) {
                    doPost(parameters, _callback);
                } else {
                    _callback.onServiceException(new ServiceException(""));
                }
            }
        };
        if (enableOAuthFilter) {
            callback = new CallbackAdapter<T>(url, method, _callback, redoTask, this);
        }
        try {
            ServiceTicket serviceTicket = new ServiceTicketImpl();
            Map<String, String> optionMap = new HashMap<String, String>();
            if (callback.onPreExecute(serviceTicket, parameters, optionMap)) {

                // Headers from onPreExecute are added before the body is built, and the body comes
                // from the already signed map.
                this.request = new HttpPost(url);
                Iterator<Entry<String, String>> it = optionMap.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, String> et = it.next();
                    (this.request).addHeader(et.getKey(), et.getValue());
                }

                HttpRequestHelper.buildParameterForPost((HttpPost) this.request, parameters);

                executeSimpleRequest(this.writeClient, typeInfo, callback);
            } else {
                callback.onPostExecute();
            }
        } catch (Exception e) {
            try {
                callback.onServiceException(new ServiceException(String.valueOf(99999), e.getMessage()));
            } finally {
                callback.onPostExecute();
            }
        }
        return new ServiceTicketImpl();
    }


    /**
     * Blocking POST. The request is stored in the field so cancel can abort it, and only
     * UnsupportedEncodingException from building the form body is wrapped here.
     */
    @Override
    public <T> T doPost(Map<String, Object> parameters, TypeInfo typeInfo) throws NetworkException, ServiceException {

        try {
            this.request = new HttpPost(url);
            sign(parameters);
            HttpRequestHelper.buildParameterForPost((HttpPost) this.request, parameters);
        } catch (UnsupportedEncodingException e1) {
            throw new NetworkException(e1, url, this.requestParameters, this.method);
        }
        return executeSimpleRequest(this.request, typeInfo);
    }

    /**
     * When LWP is available and not shut down, this becomes a plain doPost, which may use LWP or
     * writeClient depending on the host; otherwise it posts over HttpsURLConnection with no extra
     * headers. sign runs here and doPost runs it again, but the second pass skips the _s_, _v_ and
     * _c_ keys the first added, so it signs the same values.
     */
    @Override
    public <T> T doHttpsPost(Map<String, Object> parameters, TypeInfo typeInfo) throws NetworkException, ServiceException {
        sign(parameters);
        if (LWPService.lws_available && !Settings.isLwpShutdown()) {
            return doPost(parameters, typeInfo);
        } else {
            // Upper-case verb, because executeSimpleHttpsRequest passes it to setRequestMethod and
            // treats only "GET" as a query-string request.
            this.method = "POST";
            return executeSimpleHttpsRequest(parameters, null, typeInfo);
        }
    }

    /**
     * Callback form of a GET over HttpsURLConnection, with no LWP branch. "GET" in method makes
     * executeSimpleHttpsRequest put the parameters in the URL and send no body.
     */
    public <T> ServiceTicket doHttpsGet(final Map<String, Object> parameters, final Callback<T> _callback) {
        updateAccessToken(parameters);
        this.requestParameters = parameters;
        sign(parameters);
        this.method = "GET";
        final TypeInfo typeInfo = CallbackUtil.getCallbackGenericType(_callback);
        Callback<T> callback = _callback;
        redoTask = new Selrovel.RedoTask() {

            @Override
            public void redo() {
                if (isRedo()) {
                    doHttpsGet(parameters, _callback);
                } else {
                    _callback.onServiceException(new ServiceException(""));
                }
            }
        };
        if (enableOAuthFilter) {
            callback = new CallbackAdapter<T>(url, method, _callback, redoTask, this);
        }
        try {
            Map<String, String> optionMap = new HashMap<String, String>();
            ServiceTicket serviceTicket = new ServiceTicketImpl();
            if (callback.onPreExecute(serviceTicket, parameters, optionMap)) {
                // Runs the blocking HTTPS call on a background task; its outcome reaches the
                // callback through processResult.
                executeWithAsyncTaskByURLConnection(parameters, optionMap, typeInfo, callback);
            } else {
                callback.onPostExecute();
            }

        } catch (Exception e) {
            try {
                callback.onServiceException(new ServiceException(String.valueOf(99999), e.getMessage()));
            } finally {
                callback.onPostExecute();
            }
        }
        return new ServiceTicketImpl();
    }

    /**
     * With LWP on, the whole call becomes the async doPost, including its own token, signing and a
     * redo task that replays doPost rather than this method. Otherwise it mirrors doHttpsGet with
     * a POST body.
     */
    @Override
    public <T> ServiceTicket doHttpsPost(final Map<String, Object> parameters, final Callback<T> _callback) {
        if (LWPService.lws_available && !Settings.isLwpShutdown()) {
            return doPost(parameters, _callback);
        } else {
            updateAccessToken(parameters);
            this.requestParameters = parameters;
            sign(parameters);
            this.method = "POST";
            final TypeInfo typeInfo = CallbackUtil.getCallbackGenericType(_callback);
            Callback<T> callback = _callback;
            redoTask = new Selrovel.RedoTask() {

                @Override
                public void redo() {
                    if (isRedo()) {
                        doHttpsPost(parameters, _callback);
                    } else {
                        _callback.onServiceException(new ServiceException(""));
                    }
                }
            };
            if (enableOAuthFilter) {
                callback = new CallbackAdapter<T>(url, method, _callback, redoTask, this);
            }
            try {
                Map<String, String> optionMap = new HashMap<String, String>();
                ServiceTicket serviceTicket = new ServiceTicketImpl();
                if (callback.onPreExecute(serviceTicket, parameters, optionMap)) {
                    executeWithAsyncTaskByURLConnection(parameters, optionMap, typeInfo, callback);
                } else {
                    callback.onPostExecute();
                }
            } catch (Exception e) {
                try {
                    callback.onServiceException(new ServiceException(String.valueOf(99999), e.getMessage()));
                } finally {
                    callback.onPostExecute();
                }
            }
            return new ServiceTicketImpl();
        }
    }

    /**
     * Multipart POST carrying one file under the given name, plus the signed parameters.
     */
    @Override
    public <T> ServiceTicket doPostWithFile(final Map<String, Object> parameters, final File file, final String filename, final Callback<T> _callback) {
        updateAccessToken(parameters);
        this.requestParameters = parameters;
        sign(parameters);
        // Added after sign, so this pass's signature does not cover the file path. The key stays
        // in the caller's map and is visible through the ticket's getRequestParameters.
        this.requestParameters.put("_filePath_", file.getPath());
        this.method = "postWithFile";
        final TypeInfo typeInfo = CallbackUtil.getCallbackGenericType(_callback);
        Callback<T> callback = _callback;
        redoTask = new Selrovel.RedoTask() {

            @Override
            public void redo() {
                if (isRedo()) {
                    doPostWithFile(parameters, file, filename, _callback);
                } else {
                    _callback.onServiceException(new ServiceException(""));
                }
            }
        };
        if (enableOAuthFilter) {
            callback = new CallbackAdapter<T>(url, method, _callback, redoTask, this);
        }
        try {
            Map<String, String> optionMap = new HashMap<String, String>();
            ServiceTicket serviceTicket = new ServiceTicketImpl();
            if (callback.onPreExecute(serviceTicket, parameters, optionMap)) {
                this.request = new HttpPost(url);
                Iterator<Entry<String, String>> it = optionMap.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, String> et = it.next();
                    (this.request).addHeader(et.getKey(), et.getValue());
                }

                // If the entity's content type contains "multipart/form-data;", isLwpAcceptable
                // refuses LWP and writeClient carries the upload.
                HttpRequestHelper.buildParameterForMultipartPost((HttpPost) this.request, parameters, file, filename);
                executeSimpleRequest(this.writeClient, typeInfo, callback);
            } else {
                callback.onPostExecute();
            }

        } catch (Exception e) {
            try {
                callback.onServiceException(new ServiceException(String.valueOf(99999), e.getMessage()));
            } finally {
                callback.onPostExecute();
            }
        }
        return new ServiceTicketImpl();
    }

    /**
     * Builds a GET from the signed parameters and sends it only over LWP. It skips both the
     * isAborted check and the host test that executeSimpleRequest applies.
     */
    @Override
    public <T> ServiceTicket doLwpRequest(final Map<String, Object> parameters, final Callback<T> _callback) {
        updateAccessToken(parameters);
        this.requestParameters = parameters;
        sign(parameters);
        final TypeInfo typeInfo = CallbackUtil.getCallbackGenericType(_callback);
        Callback<T> callback = _callback;
        redoTask = new Selrovel.RedoTask() {

            @Override
            public void redo() {
                if (isRedo()) {
                    doLwpRequest(parameters, _callback);
                } else {
                    _callback.onServiceException(new ServiceException(""));
                }
            }
        };
        if (enableOAuthFilter) {
            callback = new CallbackAdapter<T>(url, method, _callback, redoTask, this);
        }
        try {
            Map<String, String> optionMap = new HashMap<String, String>();
            ServiceTicket serviceTicket = new ServiceTicketImpl();
            if (callback.onPreExecute(serviceTicket, parameters, optionMap)) {
                this.request = HttpRequestHelper.createHttpGet(url, parameters);
                Iterator<Entry<String, String>> it = optionMap.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, String> et = it.next();

                    (this.request).addHeader(et.getKey(), et.getValue());
                }
                // Without LWP available, the background task reports a NetworkException rather
                // than falling back to plain HTTP.
                executeLwpWithAsyncTask(typeInfo, callback);
            } else {
                callback.onPostExecute();
            }

        } catch (Exception e) {
            try {
                callback.onServiceException(new ServiceException(String.valueOf(99999), e.getMessage()));
            } finally {
                callback.onPostExecute();
            }
        }
        return new ServiceTicketImpl();
    }

    /**
     * Multipart POST with several files keyed by the names in the map; unlike doPostWithFile, it
     * adds no _filePath_ entry.
     */
    @Override
    public <T> ServiceTicket doPostWithFiles(final Map<String, Object> parameters, final Map<String, File> files, final Callback<T> _callback) {
        updateAccessToken(parameters);
        this.requestParameters = parameters;
        sign(parameters);
        this.method = "postWithFile";
        final TypeInfo typeInfo = CallbackUtil.getCallbackGenericType(_callback);
        Callback<T> callback = _callback;
        redoTask = new Selrovel.RedoTask() {

            @Override
            public void redo() {
                if (isRedo()) {
                    doPostWithFiles(parameters, files, _callback);
                } else {
                    _callback.onServiceException(new ServiceException(""));
                }
            }
        };
        if (enableOAuthFilter) {
            callback = new CallbackAdapter<T>(url, method, _callback, redoTask, this);
        }

        try {
            Map<String, String> optionMap = new HashMap<String, String>();
            ServiceTicket serviceTicket = new ServiceTicketImpl();
            if (callback.onPreExecute(serviceTicket, parameters, optionMap)) {
                this.request = new HttpPost(url);
                Iterator<Entry<String, String>> it = optionMap.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, String> et = it.next();
                    (this.request).addHeader(et.getKey(), et.getValue());
                }
                HttpRequestHelper.buildParameterForMultipartPost((HttpPost) this.request, parameters, files);
                executeSimpleRequest(this.writeClient, typeInfo, callback);
            } else {
                callback.onPostExecute();
            }

        } catch (Exception e) {
            try {
                callback.onServiceException(new ServiceException(String.valueOf(99999), e.getMessage()));
            } finally {
                callback.onPostExecute();
            }
        }
        return new ServiceTicketImpl();
    }

    /**
     * Ticket handed to callers and to onPreExecute. It holds no state and forwards to the
     * enclosing client, so it always acts on the client's latest call.
     */
    class ServiceTicketImpl implements ServiceTicket {

        @Override
        public void cancle() {
            HttpServiceClientImpl.this.cancel();
        }

        @Override
        public void redo() {
            // No-op until a callback-based call has stored a redo task.
            if (redoTask != null) {
                redoTask.redo();
            }
        }

        @Override
        public Map<String, Object> getRequestParameters() {
            return HttpServiceClientImpl.this.getRequestParameters();
        }
    }

    @Override
    public boolean isCancelled() {
        return isAborted;
    }

    @Override
    public void suspend() {
        // Marks the client aborted and aborts the current request; cancel sets the flag as well.
        isAborted = true;
        this.cancel();

    }

    @Override
    public void resume() {
        // Clears the flag so later calls dispatch again; a request already aborted is not
        // restarted.
        isAborted = false;
    }

    /**
     * Blocking form POST (or GET) over HttpsURLConnection. It uses a 10 s connect timeout and a 20 s read
     * timeout, and defaults the method to POST when none is set. Values are URL-encoded as UTF-8
     * but keys are not. Null values are skipped, and each pair ends with "&". For example, {q="a
     * b", id=[1,2]} becomes "q=a+b&id=1&id=2&", with pairs in map order. A GET sends no body: its
     * parameters go into the query string as createHttpGet writes them.
     */
    private <T> T executeSimpleHttpsRequest(Map<String, Object> parameters, Map<String, String> optionMap, TypeInfo typeInfo) throws NetworkException, ServiceException {
        // Stays null when the response parser returns null.
        T t = null;
        // Transport metric filled in as the call proceeds and logged in the finally, whatever the
        // outcome.
        UTHttpTransportMetric utm = new UTHttpTransportMetric(url, false);
        try {
            boolean isGet = "GET".equals(this.method);
            // For GET, the full URL with query string comes from createHttpGet's URI; otherwise
            // the bare trimmed URL is used and the parameters go in the body.
            HttpsURLConnection conn = HttpClientFactory.getHttpsClient(isGet ? HttpRequestHelper.createHttpGet(this.url.trim(), parameters).getURI().toString() : this.url.trim());
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoInput(true);
            // Only a non-GET opens an output stream for the body.
            conn.setDoOutput(!isGet);
            String _method = this.method;
            if (TextUtils.isEmpty(_method)) {
                _method = "POST";
            }
            conn.setRequestMethod(_method);
            conn.setUseCaches(false);
            // Defaults are set first; headers from optionMap are applied after them and replace
            // any default with the same name.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Accept-Encoding", "identity");
            if (optionMap != null) {
                Iterator<Entry<String, String>> it = optionMap.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, String> et = it.next();
                    conn.setRequestProperty(et.getKey(), et.getValue());
                }
            }
            StringBuilder postContent = new StringBuilder();
            Iterator<Entry<String, Object>> it = parameters.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, Object> et = it.next();
                if (et.getValue() == null) {
                    continue;
                }
                // A Collection value repeats its key once per element, e.g. id=[1,2] gives
                // "id=1&id=2&".
                if (Collection.class.isAssignableFrom(et.getValue().getClass())) {
                    for (Object obj : ((Collection<Object>) et.getValue())) {
                        postContent.append(et.getKey()).append("=").append(URLEncoder.encode(obj.toString(), "UTF-8")).append("&");
                    }
                } else {
                    postContent.append(et.getKey()).append("=").append(URLEncoder.encode(et.getValue().toString(), "UTF-8")).append("&");
                }
            }
            // Snapshot taken before getOutputStream, since URLConnection refuses to return request
            // properties once connected; it feeds the sent-bytes metric.
            Map<String, List<String>> RequestProperties = conn.getRequestProperties();
            if (!isGet) {
                OutputStream os = conn.getOutputStream();
                // Values are already percent-encoded, so only keys outside ASCII depend on the
                // platform charset used by getBytes().
                os.write(postContent.toString().getBytes());
                os.flush();
                os.close();
            }
            // The sent-bytes metric counts the built parameter string, which is built for GET too
            // even though no body is written.
            utm.setSendByteCount(RequestProperties, postContent.toString().getBytes().length);
            int resCode = conn.getResponseCode();
            utm.httpStatusCode = resCode;
            utm.setReceiveHeaderLength(conn.getHeaderFields());
            utm.receiveContentLength = conn.getContentLength();
            InputStream inputStream;
            // A non-200 status reads the error stream, and the status is passed on so
            // readHttpResponseAsResult can decide the outcome from code and body.
            if (resCode != HttpURLConnection.HTTP_OK) {
                inputStream = (InputStream) new FlushedInputStream(conn.getErrorStream(), utm);
            } else {
                inputStream = (InputStream) new FlushedInputStream(conn.getInputStream(), utm);
            }
            t = HttpResponseHelper.readHttpResponseAsResult(typeInfo, null, resCode, "UTF-8", inputStream);
            inputStream.close();
        } catch (ClientProtocolException e) {
            // ClientProtocolException extends IOException, so it must be caught before the
            // IOException clause; both are marked connect_error_limited and wrapped.
            utm.setNetWorkCause(NetWorkCause.connect_error_limited);
            throw new NetworkException(e, this.url, this.requestParameters, this.method);
        } catch (IOException e) {
            utm.setNetWorkCause(NetWorkCause.connect_error_limited);
            throw new NetworkException(e, this.url, this.requestParameters, this.method);
        } catch (com.selrovel.sdk.android.exception.ServiceException e) {
            // ServiceException and NetworkException raised by the parser are recorded in the
            // metric and rethrown unchanged.
            utm.setErrorCode(e);
            throw e;
        } catch (com.selrovel.sdk.android.exception.NetworkException ne) {
            utm.setNetWorkCause(ne);
            throw ne;
        } catch (Throwable t1) {
            // Any other failure is marked other_error and wrapped, with code 1 for an
            // UnknownHostException.
            utm.setNetWorkCause(NetWorkCause.other_error);
            if (t1 instanceof UnknownHostException) {
                utm.setNetWorkCause(NetWorkCause.connect_error_limited);
                throw new NetworkException(new Exception(t1), this.url, this.requestParameters, this.method, 1);
            } else {
                throw new NetworkException(new Exception(t1), this.url, this.requestParameters, this.method);
            }
        } finally {
            // Runs on every exit, so each call logs one network event.
            utm.setReceiveByteCount();
            LWSdkCustomUT.networkEvent(utm);
        }
        return t;
    }

    /**
     * Same LWP test as the async form. Otherwise HttpGet goes to readClient and HttpPost to
     * writeClient.
     */
    private <T> T executeSimpleRequest(HttpUriRequest request, TypeInfo typeInfo) throws NetworkException, ServiceException {
        HttpResponse response = null;
        UTHttpTransportMetric utm = new UTHttpTransportMetric(url);
        try {
            if (LWPService.lws_available && isLwpAcceptable(request) && !Settings.isLwpShutdown()) {
                response = lwpClient.execute(request);
            } else if (request instanceof HttpGet) {
                response = readClient.execute(request);
            } else if (request instanceof HttpPost) {
                response = writeClient.execute(request);
            }
            // Status is recorded before the body is read. The metric is logged in the finally
            // before readResponseContent runs, so parse errors are not in it and propagate as
            // thrown exceptions.
            utm.httpStatusCode = response.getStatusLine().getStatusCode();
        } catch (ClientProtocolException e) {
            utm.setNetWorkCause(NetWorkCause.connect_error_limited);
            throw new NetworkException(e, this.url, this.requestParameters, this.method);
        } catch (IOException e) {
            utm.setNetWorkCause(NetWorkCause.connect_error_limited);
            if (e instanceof UnknownHostException) {
                throw new NetworkException(e, this.url, this.requestParameters, this.method, 1);
            } else {
                throw new NetworkException(e, this.url, this.requestParameters, this.method);
            }
        } finally {
            LWSdkCustomUT.networkEvent(utm);
        }
        return HttpResponseHelper.readResponseContent(response, typeInfo);

    }

    private <T> void executeSimpleRequest(final HttpClient httpClient,
                                          final TypeInfo typeInfo, final Callback<T> callback) {

        // Does nothing when the client is cancelled or suspended; the callback then gets no event
        // at all, not even onPostExecute.
        if (!isAborted) {
            // Adds Accept-Encoding: gzip to the stored request before it is sent by either path.
            AndroidHttpClient.modifyRequestToAcceptGzipResponse(this.request);

            if (LWPService.lws_available && isLwpAcceptable(request) && !Settings.isLwpShutdown()) {
                executeAsLwpWithAsyncTask(lwpClient, typeInfo, callback);
            } else {
                executeWithAsyncTask(httpClient, typeInfo, callback);
            }
        }
    }

    /**
     * 异步请求LWP服务端
     *
     * @param <T>
     */
    private <T> void executeAsLwpWithAsyncTask(final HttpClient httpClient, final TypeInfo typeInfo, final Callback<T> callback) {
        // Background part: sends the stored request, hands the headers to the adapter, and parses
        // the body. Every failure is returned as the result object so onPostExecute can route it.
        AsyncTask<Object, Integer, Object> requestTask = new AsyncTask<Object, Integer, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                Object result = null;
                try {
                    // Header only when a retry count was given to the constructor.
                    if (retryCount > 0) {
                        request.setHeader("retry-count", retryCount + "");
                    }
                    response = httpClient.execute(request);
                    // Headers reach the adapter before parsing, so they are in place when
                    // processResult calls back.
                    if (callback instanceof CallbackAdapter) {
                        ((CallbackAdapter) callback).setHeaders(response.getAllHeaders());
                    }
                    result = HttpResponseHelper.readResponseContent(response, typeInfo);
                } catch (ServiceException e) {
                    // A ServiceException keeps the connection; network failures abort the request
                    // to release it.
                    result = e;
                } catch (NetworkException e) {
                    result = e;
                    if (request != null)
                        request.abort();
                } catch (Throwable e) {
                    if (request != null)
                        request.abort();
                    if (e instanceof UnknownHostException) {
                        result = new NetworkException(new Exception(e), url,
                                requestParameters, method, 1);
                    } else if ("network broken".equals((e.getMessage()))) {
                        result = new NetworkException(new Exception(e), url,
                                requestParameters, method, 2);
                    } else {
                        result = new NetworkException(new Exception(e), url,
                                requestParameters, method);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Runs on the main thread with the object returned from doInBackground.
                processResult(callback, result);
            }
        };
        requestTask.execute();
    }

    /**
     * 异步请求LWP服务
     *
     * @param typeInfo 返回数据的类型
     * @param <T>
     */
    private <T> void executeLwpWithAsyncTask(final TypeInfo typeInfo,
                                             final Callback<T> callback) {
        AsyncTask<Object, Integer, Object> requestTask = new AsyncTask<Object, Integer, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                Object result = null;
                // Checked again on the background thread; when LWP is off, the call ends with a
                // NetworkException and no request is sent.
                if (LWPService.lws_available) {
                    try {
                        // Cast to the concrete client type to reach executeLwp.
                        response = ((LWPClient) lwpClient).executeLwp(request);
                        if (callback instanceof CallbackAdapter) {
                            ((CallbackAdapter) callback).setHeaders(response.getAllHeaders());
                        }
                        result = HttpResponseHelper.readResponseContent(response, typeInfo);
                    } catch (ServiceException e) {
                        result = e;
                    } catch (NetworkException e) {
                        result = e;
                        if (request != null)
                            request.abort();
                    } catch (Throwable e) {
                        if (request != null)
                            request.abort();
                        if (e instanceof UnknownHostException) {
                            result = new NetworkException(new Exception(e), url,
                                    requestParameters, method, 1);
                        } else {
                            result = new NetworkException(new Exception(e), url,
                                    requestParameters, method);
                        }
                    }
                } else {
                    result = new NetworkException(new Exception("lwp unavailable"), url,
                            requestParameters, method);
                }


                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                processResult(callback, result);
            }
        };
        requestTask.execute();
    }

    private <T> void executeWithAsyncTask(final HttpClient httpClient,
                                          final TypeInfo typeInfo, final Callback<T> callback) {
        AsyncTask<Object, Integer, Object> requestTask = new AsyncTask<Object, Integer, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                Object result = null;
                // One metric per attempt, logged in the finally on every outcome.
                UTHttpTransportMetric utm = new UTHttpTransportMetric(url);
                try {
                    response = httpClient.execute(request);
                    utm.httpStatusCode = response.getStatusLine().getStatusCode();
                    if (callback instanceof CallbackAdapter) {
                        ((CallbackAdapter) callback).setHeaders(response.getAllHeaders());
                    }
                    result = HttpResponseHelper.readResponseContent(response, typeInfo);
                } catch (ServiceException e) {
                    utm.setErrorCode(e);
                    result = e;
                } catch (NetworkException e) {
                    utm.setNetWorkCause(e);
                    result = e;
                    if (request != null)
                        request.abort();
                } catch (Throwable e) {
                    utm.setNetWorkCause(NetWorkCause.other_error);
                    if (request != null)
                        request.abort();
                    if (e instanceof UnknownHostException) {
                        utm.setNetWorkCause(NetWorkCause.connect_error_limited);
                        result = new NetworkException(new Exception(e), url, requestParameters, method, 1);
                    } else {
                        result = new NetworkException(new Exception(e), url, requestParameters, method);
                    }
                } finally {
                    LWSdkCustomUT.networkEvent(utm);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                processResult(callback, result);
            }
        };
        requestTask.execute();
    }


    /**
     * Routes a request over LWP only when its host is listed. A listed GET is accepted, a listed
     * POST is accepted unless its entity content type contains "multipart/form-data;", and any
     * unlisted host is refused. For example, a form POST to a listed host returns true, and a file
     * upload to it returns false.
     */
    static boolean isLwpAcceptable(HttpUriRequest request) {
        if (hosts.contains(request.getURI().getHost())) {
            if (!(request instanceof HttpEntityEnclosingRequest)) {
                return true;
            } else {
                if (((HttpEntityEnclosingRequest) request).getEntity().getContentType().getValue().contains("multipart/form-data;")) {
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Runs the blocking HTTPS request on a worker thread. ServiceException and NetworkException come
     * back as the result object and are not thrown.
     */
    private <T> void executeWithAsyncTaskByURLConnection(final Map<String, Object> parameters, final Map<String, String> optionMap, final TypeInfo typeInfo,
                                                         final Callback<T> callback) {
        // Wraps executeSimpleHttpsRequest so that its thrown exceptions become the result object
        // passed to processResult.
        AsyncTask<Object, Integer, Object> requestTask = new AsyncTask<Object, Integer, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                Object result = null;
                try {
                    result = executeSimpleHttpsRequest(parameters, optionMap, typeInfo);
                } catch (com.selrovel.sdk.android.exception.ServiceException e) {
                    result = e;
                } catch (com.selrovel.sdk.android.exception.NetworkException e) {
                    result = e;
                    if (request != null)
                        request.abort();
                } catch (Throwable e) {
                    if (request != null)
                        request.abort();
                    if (e instanceof UnknownHostException) {
                        result = new com.selrovel.sdk.android.exception.NetworkException(new Exception(e), url,
                                requestParameters, method, 1);
                    } else {
                        result = new com.selrovel.sdk.android.exception.NetworkException(new Exception(e), url,
                                requestParameters, method);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                processResult(callback, result);
            }
        };
        requestTask.execute();
    }

    /**
     * Routes by result type: ServiceException to onServiceException, NetworkException to
     * onNetworkException, any other Exception to no callback, and anything else to onSuccess as T.
     */
    private <T> void processResult(Callback<T> callback, Object result) {
        try {
            if (result instanceof Exception) {
                if (result instanceof com.selrovel.sdk.android.exception.ServiceException) {
                    callback.onServiceException((com.selrovel.sdk.android.exception.ServiceException) result);
                } else if (result instanceof NetworkException) {
                    callback.onNetworkException((NetworkException) result);
                }
            } else {
                callback.onSuccess((T) result);
            }
        } catch (NullPointerException e) {
            // A NullPointerException from the callback or its routing is logged and swallowed;
            // onPostExecute still runs from the finally.
            Log.i("httpServiceClient", e.getMessage() != null ? e.getMessage() : "nullpoint non message");
            return;
        } finally {
            callback.onPostExecute();
        }
    }


    /**
     * Builds the string CLIENT_ID_SIGN&token&path&3, followed by "&" plus each signed value. It
     * asks SecretUtil for a signature using the sign token secret and stores _s_, _v_ and _c_ in
     * the map. Only values are signed, not keys: for path "/x", token "tk" and {b="2", a=" 1 "},
     * the string is CLIENT_ID_SIGN&tk&/x&3&1&2.
     */
    private void sign(Map<String, Object> paramters) {
        // OAuth URLs and "/subscribe" are sent unsigned, without _s_, _v_ or _c_.
        if (APIUrls.isOauthUrl(url)
                || url.equals("/subscribe")) {
            return;
        }
        StringBuilder signStr = new StringBuilder();
        // 追加应用id
        signStr.append(CLIENT_ID_SIGN).append("&");
        // 追加auth_tocken
        String token = getAccessToken();
        // Without a token, that segment and its "&" are left out, e.g. CLIENT_ID_SIGN&/x&3&1&2.
        if (!TextUtils.isEmpty(token)) {
            signStr.append(getAccessToken()).append("&");
        }
        signStr.append(APIUrls.getPath(url)).append("&")
                .append(SIGN_VERSION)
                .append(signParams(paramters));

        SecretUtil secretUtil = new SecretUtil(Selrovel.getApplication());
        DataContext dc = new DataContext();
        // The client id also travels to the signer as raw bytes in DataContext.extData.
        dc.extData = CLIENT_ID_SIGN.getBytes();
        String signTokenSecret = getSignTokenSecret();
        String sign = secretUtil.getSelrovelSign(signStr.toString(), signTokenSecret, dc);
        // A null signature is sent as an empty _s_ rather than leaving the key out.
        if (sign == null) {
            sign = "";
        }

        paramters.put(SIGN_KEY, sign);
        paramters.put(VERSION_KEY, SIGN_VERSION);
        paramters.put(CLIENT_KEY, CLIENT_ID_SIGN);
    }


    /**
     * Returns "&v1&v2..." for the sorted non-blank values of keys not in UNSIGN_PARAMTER_KEYS, or
     * "" when none remain. As a side effect it trims every String value in the caller's map, so
     * the request sends trimmed values too.
     */
    private static String signParams(Map<String, Object> params) {

        String paramtersStr = "";

        if (params == null || params.size() == 0) {
            return paramtersStr;
        }

        List<String> paramStringList = new ArrayList<String>();

        Iterator<Entry<String, Object>> it = params.entrySet().iterator();

        while (it.hasNext()) {

            Entry<String, Object> entry = it.next();

            if (entry.getValue() == null) {
                continue;
            }
            if (entry.getValue() instanceof String) {
                entry.setValue(((String) entry.getValue()).trim());
            }
            if (!UNSIGN_PARAMTER_KEYS.contains(entry.getKey())) {
                convertToString(entry.getValue(), paramStringList);
            }
        }
        if (paramStringList.size() > 0) {
            // Natural String order, so values compare as text: "10" sorts before "9", and
            // duplicates are kept.
            Collections.sort(paramStringList);
            StringBuffer stringBuffer = new StringBuffer();
            for (String str : paramStringList) {
                if (str == null || str.trim().equals("")) {
                    continue;
                }

                stringBuffer.append("&").append(str.trim());
            }
            paramtersStr = stringBuffer.toString();
        }
        return paramtersStr;
    }

    /**
     * Flattens one parameter value into zero or more strings. Strings and primitive wrappers add
     * one entry. Collections and arrays add one entry per non-blank element. Any other
     * object is added as its fastjson JSON text. Null and blank results add nothing.
     */
    private static void convertToString(Object o, List<String> paramStringList) {

        if (o == null) {
            return;
        }
        // ClassUtil decides what counts as a primitive or wrapper; these add their trimmed
        // toString text.
        if (o instanceof String || ClassUtil.isPrimitiveOrWrapper(o.getClass())) {
            String str = o.toString().trim();
            if ("".equals(str)) {
                return;
            }
            paramStringList.add(str);
        } else if (Collection.class.isAssignableFrom(o.getClass())) {
            Collection<Object> collection = (Collection<Object>) o;
            for (Object object : collection) {
                if (object == null || object.toString().trim().equals("")) {
                    continue;
                }

                paramStringList.add(object.toString().trim());
            }
        } else if (o.getClass().isArray()) {
            // Reflection covers primitive arrays too, e.g. int[]{1, 2} adds "1" and "2".
            int length = Array.getLength(o);
            for (int i = 0; i < length; i++) {
                Object object = Array.get(o, i);
                if (object == null || String.valueOf(object).trim().equals("")) {
                    continue;
                }
                paramStringList.add(String.valueOf(object).trim());
            }
        } else {
            // Any other type, such as a Map or a bean, is signed as its fastjson JSON text.
            String obTojson = String.valueOf(JSON.toJSONString(o));
            if (obTojson == null || "".equals(obTojson.trim())) {
                return;
            }
            paramStringList.add(obTojson.trim());
        }
    }


}
