/*
 * Keeps a long-lived main tunnel to a server taken from ServerListService, plus a second on-demand
 * tunnel that opens only for requests flagged ON_DEMAND and closes again when idle. Outgoing
 * requests enter through ask() and go to one of two Pendings queues. Connection attempts run on
 * AsyncTasks, and AtomicBoolean flags allow only one attempt of each kind at a time. Incoming
 * requests that nothing else handles reach unhandled(), which dispatches them to OnMessageReceived
 * handlers kept in two static maps keyed by path. A failed attempt removes its URI from the server
 * list and bumps a per-URI failure count, and subclasses react to connection events through the
 * empty hook methods.
 */
package com.selrovel.protocol.android;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.os.SystemClock;

import com.selrovel.protocol.Content;
import com.selrovel.protocol.Context;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.LWPLogger;
import com.selrovel.protocol.LWPStorage;
import com.selrovel.protocol.Listen;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.config.ConfigPushing;
import com.selrovel.protocol.config.Switch;
import com.selrovel.protocol.config.SwitchFactory;
import com.selrovel.protocol.diagnosis.Diagnosis;
import com.selrovel.protocol.dns.ServerListService;
import com.selrovel.protocol.headers.Android;
import com.selrovel.protocol.statistics.StatisticsSender;
import com.selrovel.protocol.transport.DataProvider;
import com.selrovel.protocol.transport.DefaultIDGenerator;
import com.selrovel.protocol.transport.LoopMessageIO;
import com.selrovel.protocol.transport.Pendings;
import com.selrovel.protocol.transport.Question;
import com.selrovel.protocol.transport.TimeoutPlanner;
import com.selrovel.protocol.transport.Tunnel;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import unnamed.BaseService;

public abstract class LWPService extends BaseService implements Listen.Sharable, DataProvider {
    /**
     * Set true after a successful main connect; cleared in onDestroy, or after a failure once
     * failures have lasted longer than LWPConfig.LWP_UNAVAILABLE_TIMEOUT since the first attempt
     * of the run.
     */
    public static volatile boolean lws_available = false;
    /**
     * True from the end of onCreate until onDestroy.
     */
    public static volatile boolean lws_inited = false;
    static {
        // Set in a static block so the property is in place as soon as this class loads, before
        // any instance exists.
        System.setProperty("lwp.transport.class", "com.selrovel.protocol.android.TransportKeeper");
    }
    /**
     * Failed connect attempts per URI, shared by both connect tasks and not reset by this class;
     * get-or-create is done under a lock on the map so two tasks cannot create separate counters
     * for one URI.
     */
    private static Map<URI, AtomicInteger> failedCounter = new ConcurrentHashMap<URI, AtomicInteger>();
    /**
     * Handlers whose key is tested with startLine().matches(key), used only when no exact path in
     * pushMap fits.
     */
    private static Map<String, List<OnMessageReceived>> startsWithMap = new HashMap<String, List<OnMessageReceived>>();
    private static Map<String, List<OnMessageReceived>> pushMap = new HashMap<String, List<OnMessageReceived>>();
    /**
     * Filled by calling the subclass's pendings() from this class's field initializer, which runs
     * before the subclass's own fields are set, so that method must not rely on them.
     */
    protected final Pendings pendings = pendings();
    private volatile Tunnel tunnel;
    private volatile Tunnel onDemandTunnel;
    /**
     * Both Connection objects are created lazily on first connect and reused for every later
     * reconnect.
     */
    private volatile Connection mainConnection;
    private volatile Connection demandConnection;
    /**
     * elapsedRealtime of the first attempt in a run of failed attempts; zero means no run is in
     * progress, and it is reset to zero on success.
     */
    private volatile long lastConnectingTime = 0;
    abstract protected Pendings pendings();
    /**
     * Queue for the on-demand tunnel; its poll closes the tunnel whenever nothing was asked within
     * the poll timeout.
     */
    protected final Pendings onDemandPendings = new Pendings(new DefaultIDGenerator(), new TimeoutPlanner()) {
        @Override
        @SuppressWarnings("unchecked")
        public Object poll(long timeout, TimeUnit timeUnit) throws InterruptedException {
            // A null result means the wait timed out with nothing queued, so the idle on-demand
            // tunnel is closed.
            Question mid = (Question)queue.poll(timeout, timeUnit);
            if (mid == null) {
                closeOnDemandTunnel();
            } else {
                String id = mid.id();
                // A question whose id is no longer in cached is not handed out; the caller gets
                // null, but unlike a timeout this does not close the tunnel.
                if (!this.cached.containsKey(id)) {
                    mid = null;
                }
                if (mid != null && !mid.isPing()) {
                    // Real requests, not pings, get a NetworkCheck planned 20 seconds later.
                    timeoutPlanner.plan(new NetworkCheck(id), 20, TimeUnit.SECONDS);
                }
                if (mid != null) {
                    LWPLogger.d("mid " + mid.getIdValue() + " poll, isPing " + mid.isPing());
                }
            }
            return mid;
        }

        @Override
        protected void onSocketError() {
            // closeOnDemandTunnel also starts a new connect if requests are still pending.
            closeOnDemandTunnel();
        }

        @Override
        protected boolean needPing() {
            // No keep-alive pings here, because this tunnel is dropped when idle instead of kept
            // open.
            return false;
        }
    };
    /**
     * compareAndSet on this flag keeps at most one AsyncConnectTask running; the task clears it in
     * its finally block.
     */
    protected volatile AtomicBoolean connecting = new AtomicBoolean();
    protected volatile AtomicBoolean onDemandConnecting = new AtomicBoolean();

    public boolean isConnected() {
        return tunnel != null && tunnel.isConnected();
    }

    @Override
    public void onCreate() {
        // Order here: logger first, then the platform onCreate, then registration with
        // TransportKeeper, contexts for diagnosis and storage, and config pushing. Only after all
        // of them is lws_inited marked.
        LWPLogger.init(this);
        super.onCreate();
        TransportKeeper.keep(this);
        Diagnosis.setContext(this);
        LWPStorage.setContext(this);
        ConfigPushing.init();
        lws_inited = true;
    }

    @Override
    public void onDestroy() {
        TransportKeeper.release(this);
        // The socket is closed on a background task, so the flags below are cleared at once,
        // possibly before close() has run.
        AsyncTasks.execute(new Runnable() {
            @Override
            public void run() {
                LWPLogger.d("onDestroy close socket");
                close();
            }
        });
        lws_available = false;
        lws_inited = false;
    }

    public void reply(Context context, Response response) {
        // Only a ReplyableContext can carry a response; for any other context the response is
        // dropped.
        if (context instanceof LoopMessageIO.ReplyableContext) {
            ((LoopMessageIO.ReplyableContext) context).reply(response);
        }
    }

    public void ask(URI uri, Request request, ReplyOn replyOn) {
        // The ON_DEMAND header must be present and true. The connect attempt is started first so
        // the tunnel is opening while the request waits in onDemandPendings. The header is removed
        // and NET_TYPE added before queuing.
        if (request.contains(Android.ON_DEMAND) && request.peek(Android.ON_DEMAND)) {
            tryOnDemandConnect();
            onDemandPendings.ask(request.remove(Android.ON_DEMAND).set(Android.NET_TYPE, getNetType()), replyOn);
        } else {
            // Only a /subscribe request gets the LPN version and network type; set returns the
            // request that is used from here on.
            if (request.startLine().toString().equals("/subscribe")) {
                request = request.set(Android.LPN_VERSION, getLpnVersion(), Android.NET_TYPE, getNetType());
            }
            // Passes the current connection state along so the queue can act on whether the main
            // tunnel is up.
            pendings.ask(isConnected(), request, replyOn);
        }
    }

    /**
     * onClosed runs on every call, even when no tunnel is open. The method is synchronized
     * together with closeOnDemandTunnel, so the two teardowns never interleave.
     */
    public synchronized void close() {
        LWPLogger.d("LWPService.close");
        onClosed();
        if (tunnel != null) {
            tunnel.close();
            tunnel = null;
        }
        closeOnDemandTunnel();
    }

    public synchronized void closeOnDemandTunnel() {
        // Acts only while the on-demand tunnel is connected. After closing it, a new on-demand
        // connect starts if requests are still pending, so they are not left without a tunnel.
        if (isDemandConnected()) {
            if (onDemandTunnel != null) {
                LWPLogger.d("close onDemandTunnel " + onDemandTunnel.socket());
                onDemandTunnel.close();
                onDemandTunnel = null;
            }
            if (onDemandPendings.getPendingSize() > 0) {
                tryOnDemandConnect();
            }
        }
    }

    protected boolean isDemandConnected() {
        return onDemandTunnel != null && onDemandTunnel.isConnected();
    }

    protected static synchronized void registerMessageReceived(OnMessageReceived messageReceived) {
        add(messageReceived.isStartsWith()?startsWithMap:pushMap, messageReceived);
    }

    /**
     * At most one handler per class name is kept for each path: registering a second instance of
     * the same class for the same path is logged and ignored, while handlers of different classes
     * accumulate in registration order.
     */
    private static synchronized void add(Map<String, List<OnMessageReceived>> m, OnMessageReceived onMessageReceived) {
        List<OnMessageReceived> ms = m.get(onMessageReceived.getPath());
        if (ms == null) {
            ms = new ArrayList<OnMessageReceived>();
            m.put(onMessageReceived.getPath(), ms);
        }
        for (OnMessageReceived tmp : ms) {
            if (tmp.getClass().getName().equals(onMessageReceived.getClass().getName())) {
                LWPLogger.d("multi instanceof " + tmp.getClass() + " register");
                return;
            }
        }
        ms.add(onMessageReceived);
    }

    /**
     * An exact path match in pushMap wins; otherwise the first matching key in startsWithMap is
     * used, in HashMap iteration order, which is unspecified. Every handler in the chosen list is
     * called, and the last one that returns a code of 200 or more supplies the reply. For example,
     * handlers answering 100 then 200 give the 200 reply, and if all answer below 200 the reply is
     * ILLEGAL_STATE. Any Throwable gives INTERNAL_SERVER_ERROR carrying its message.
     */
    public void unhandled(Request request, Context context) throws Exception {
        try {
            String path = request.startLine().toString();
            List<OnMessageReceived> mrs = pushMap.get(path);
            if (mrs != null) {
                Response response = null;
                for (OnMessageReceived mr : mrs) {
                    Response res = mr.receive(request);
                    if (res.startLine().code() >= 200) {
                        response = res;
                    }
                }
                if (response == null) {
                    response = LWP.response(com.selrovel.protocol.status.Android.ILLEGAL_STATE);
                }
                reply(context, response);
                return;
            } else {
                for (Map.Entry<String, List<OnMessageReceived>> entry : startsWithMap.entrySet()) {
                    if (request.startLine().matches(entry.getKey())) {
                        Response response = null;
                        for (OnMessageReceived mr : entry.getValue()) {
                            Response res = mr.receive(request);
                            if (res.startLine().code() >= 200) {
                                response = res;
                            }
                        }
                        if (response == null) {
                            response = LWP.response(com.selrovel.protocol.status.Android.ILLEGAL_STATE);
                        }
                        reply(context, response);
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            reply(context, LWP.response(com.selrovel.protocol.status.Android.INTERNAL_SERVER_ERROR,
                    Content.content(e.getMessage())));
            return;
        }
        // Reached only when neither map matched the request.
        reply(context, LWP.response(com.selrovel.protocol.status.Android.BAD_REQUEST));
    }

    @Override
    public void caught(Throwable throwable, Context context) {
        reply(context, LWP.response(com.selrovel.protocol.status.Android.INTERNAL_SERVER_ERROR,
                Content.content(throwable.getMessage())));
    }

    /**
     * Does nothing while connected or while an attempt is already running. When it does start one,
     * it also starts an on-demand connect if an on-demand tunnel object exists or requests are
     * waiting for one.
     */
    public void tryConnect() {
        if (isConnected()) {
            LWPLogger.d("has connected to " + (tunnel == null ? "null" : tunnel.socket().toString()));
        } else {
            if (connecting.compareAndSet(false, true)) {
                AsyncTasks.execute(new AsyncConnectTask());
                if (onDemandTunnel != null
                        || onDemandPendings.getPendingSize() > 0) {
                    tryOnDemandConnect();
                }
            } else {
                LWPLogger.d("has connecting");
            }
        }
    }

    /**
     * Pings over the main queue within the given timeout. A NETWORK_BROKEN or REQUEST_TIMEOUT
     * answer, compared by identity, closes everything first. Every answer then calls tryConnect,
     * which is a no-op if the tunnel is still connected.
     */
    public void tryConnectForce(long timeout) {
        LWPLogger.d("LWPService tryConnectForce");
        pendings.ping(new ReplyOn(timeout) {
            @Override
            public void unhandled(Response response) throws Exception {
                LWPLogger.d("LWPService tryConnectForce result " + response.startLine());
                if (response.startLine() == com.selrovel.protocol.status.Android.NETWORK_BROKEN
                        || response.startLine() == com.selrovel.protocol.status.Android.REQUEST_TIMEOUT) {
                    LWPLogger.d("LWPService tryConnectForce close connection");
                    close();
                }
                tryConnect();
            }
            @Override
            public void caught(Throwable t) {
                // An exception while handling the ping always forces a close and a reconnect
                // attempt.
                close();
                tryConnect();
            }
        });
    }

    protected void tryOnDemandConnect() {
        // Starts a task only when not connected and no on-demand attempt is already running.
        if (!isDemandConnected() && onDemandConnecting.compareAndSet(false, true)) {
            AsyncTasks.execute(new OnDemandConnectTask());
        } else {
            LWPLogger.d("has onDemandConnecting or onDemandConnected to "
                    + (onDemandTunnel == null ? "null" : onDemandTunnel.socket().toString()));
        }
    }

    protected URI lookupLwsUri() {
        // The server choice depends on the uid and version pulled from the token and user agent
        // below.
        return ServerListService.next(getUid(), getVersion());
    }

    protected void storeVipResult(List<URI> vipResult) {}

    protected List<URI> getVipResult() {
        return Collections.emptyList();
    }

    /**
     * Takes the text after the last underscore of the token, e.g. "ab_cd_42" gives "42". A null
     * token, no underscore, or an underscore only at index 0 gives "".
     */
    private String getUid() {
        String uid = "";
        String token = getToken();
        if (token != null) {
            int i = token.lastIndexOf("_");
            if (i > 0) uid = token.substring(i + 1);
        }
        return uid;
    }

    /**
     * Takes the second whitespace-separated word of the user agent, but only when there are at
     * least three words, e.g. "App 2.1 Android" gives "2.1" while "App 2.1" gives "".
     */
    private String getVersion() {
        String ver = "";
        String userAgent = getUserAgent();
        if (userAgent != null) {
            String[] uas = userAgent.split("\\s+");
            if (uas.length > 2) {
                ver = uas[1];
            }
        }
        return ver;
    }

    /**
     * On failure the reused connection's socket is closed and the exception is rethrown so
     * AsyncConnectTask can count it; LWPConfig.NET_TYPE is updated only after a successful
     * connect.
     */
    protected void connect(final URI uri) throws Exception {
        LWPLogger.d("start connect to " + uri);
        try {
            if (null == mainConnection) {
                mainConnection = new Connection(this, pendings, this) {
                    @Override
                    protected void onException(Tunnel tunnel, Exception exception) {
                        LWPLogger.e("connection exception", exception);
                        // Only an exception on the current tunnel tears the service down; an
                        // exception on an older tunnel just closes that tunnel. A null exception
                        // message is replaced by the class name, and statistics are logged only
                        // when the peer address is known.
                        if (LWPService.this.tunnel == tunnel) {
                            String ex = exception.getMessage();
                            if (ex == null) {
                                ex = exception.getClass().getName();
                            }
                            if(tunnel.socket() != null && tunnel.socket().getInetAddress() != null) {
                                StatisticsSender.logError("S_E",
                                        tunnel.socket().getInetAddress().getHostAddress()
                                        + " " + ex);
                            }
                            // Closes first, so onDisconnected sees the tunnel already gone.
                            LWPService.this.close();
                            LWPService.this.onDisconnected(uri, exception);
                        } else {
                            LWPLogger.d("close other tunnel " + tunnel.socket());
                            tunnel.close();
                        }
                    }

                    @Override
                    protected void onHeartbeatIn() {
                        LWPService.this.onHeartbeatIn();
                    }

                    @Override
                    protected void onHeartbeatOut() {
                        LWPService.this.onHeartbeatOut();
                    }
                };
            }
            tunnel = (Tunnel) mainConnection.connect(uri);
            LWPConfig.NET_TYPE = getNetType();
        } catch (Exception e) {
            if (null != mainConnection) mainConnection.closeSocket();
            throw e;
        }
    }

    protected void connectOnDemand(final URI uri) throws Exception {
        try {
            if (null == demandConnection) {
                // An exception on the current on-demand tunnel goes through closeOnDemandTunnel,
                // which may reconnect if requests are pending.
                demandConnection = new Connection(this, onDemandPendings, this, false) {
                    @Override
                    protected void onException(Tunnel tunnel, Exception exception) {
                        if (LWPService.this.onDemandTunnel == tunnel) {
                            LWPService.this.closeOnDemandTunnel();
                        } else {
                            tunnel.close();
                        }
                    }
                };
            }
            onDemandTunnel = (Tunnel) demandConnection.connect(uri);
        } catch (Exception e) {
            if (null != demandConnection) demandConnection.closeSocket();
            throw e;
        }
        LWPLogger.d("onDemandConnect to " + uri + " success");
    }

    class AsyncConnectTask implements Runnable {
        @Override
        public void run() {
            URI uri = null;
            try {
                uri = lookupLwsUri();
                LWPLogger.d("start AsyncConnect to " + uri);
                if (networkUnavailable()) {
                    LWPLogger.d("AsyncConnect network unavailable");
                    // With no network, the failure is reported without removing the URI or
                    // counting it.
                    onConnectFailed(uri, new SocketException("Network unavailable"));
                } else {
                    // Recorded only for the first attempt of a run, so the unavailable timeout
                    // measures the whole run.
                    if (lastConnectingTime == 0) lastConnectingTime = SystemClock.elapsedRealtime();
                    onConnecting(uri);
                    connect(uri);
                    onConnected(uri);
                    lastConnectingTime = 0;
                    lws_available = true;
                    // A connected but unauthenticated tunnel is kept and lws_available stays true;
                    // the service is only told through onAuthFailed.
                    if (!tunnel.isAuthed()) {
                        onAuthFailed();
                    }
                }
            } catch (Exception e) {
                LWPLogger.e("connect exception", e);
                // If lastConnectingTime is still 0, for instance because the lookup threw, the
                // difference is the whole time since boot.
                if (SystemClock.elapsedRealtime() - lastConnectingTime > LWPConfig.LWP_UNAVAILABLE_TIMEOUT) {
                    lws_available = false;
                }
                // uri is null only when lookupLwsUri threw, so there is nothing to remove or
                // count.
                if (uri == null) return;
                ServerListService.remove(uri);
                AtomicInteger counter;
                synchronized (failedCounter) {
                    counter = failedCounter.get(uri);
                    if (null == counter) {
                        counter = new AtomicInteger(0);
                        failedCounter.put(uri, counter);
                    }
                }
                int failed = counter.incrementAndGet();
                // For example, the 5th, 10th and 15th failures of one URI run Diagnosis, but only
                // while some network is connected or connecting.
                if (!networkUnavailable() && failed > 0 && failed % 5 == 0) {
                    Diagnosis.run();
                }
                LWPLogger.d(uri + " failed " + failed);
                onConnectFailed(uri, e);
            } finally {
                LWPLogger.d("connect finished " + uri);
                // Runs on every exit, including the early return above, so a later tryConnect can
                // start again.
                connecting.set(false);
            }
        }
    }

    /**
     * With no network nothing is tried, and pending requests wait for the next tryOnDemandConnect.
     * Failures are counted like main failures but trigger no diagnosis or callback.
     */
    class OnDemandConnectTask implements Runnable {
        @Override
        public void run() {
            URI uri = null;
            try {
                uri = lookupLwsUri();
                LWPLogger.d("start onDemandConnect to " + uri);
                if (!networkUnavailable()) {
                    connectOnDemand(uri);
                }
            } catch (Exception e) {
                LWPLogger.d("onDemandConnect " + uri + " failed, Exception: " + e.getMessage());
                if (uri == null) return;
                ServerListService.remove(uri);
                AtomicInteger counter;
                synchronized (failedCounter) {
                    counter = failedCounter.get(uri);
                    if (null == counter) {
                        counter = new AtomicInteger(0);
                        failedCounter.put(uri, counter);
                    }
                }
                int failed = counter.incrementAndGet();
                LWPLogger.d(uri + " failed " + failed);
            } finally {
                LWPLogger.d("onDemandConnect finished " + uri);
                // Cleared on every exit so a later tryOnDemandConnect can start a new attempt.
                onDemandConnecting.set(false);
            }
        }
    }

    /**
     * Subclasses may override this to supply a differently built socket.
     */
    protected Socket newSocket() {
        return new Socket();
    }

    @Override
    public boolean isRelease() {
        return true;
    }

    @Override
    public String getClientOS() {
        return Build.MODEL;
    }

    /**
     * True only when no network is connected or connecting; an empty array also counts as
     * unavailable.
     */
    public boolean networkUnavailable() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
        for (NetworkInfo networkInfo : networkInfos) {
            if (networkInfo.isConnectedOrConnecting()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the system default proxy only when the active network is a connected mobile network
     * and a host with a port of zero or more is set; otherwise null.
     */
    protected InetSocketAddress wapGatewayAddressInUsedOrNull() {
        InetSocketAddress wapGateway = null;
        ConnectivityManager cm = (ConnectivityManager)getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE && ni.isConnected()) {
            String proxyHost = Proxy.getDefaultHost();
            if (proxyHost != null) {
                int proxyPort = Proxy.getDefaultPort();
                if (proxyPort >= 0) {
                    wapGateway = new InetSocketAddress(proxyHost, proxyPort);
                }
            }
        }
        return wapGateway;
    }

    /**
     * Called after close() when the current main tunnel fails; empty by default, like the hooks
     * below.
     */
    public void onDisconnected(URI uri, Exception cause) {}

    protected void onConnected(URI uri) {}

    protected void onConnecting(URI uri) {}

    protected void onClosed() {}

    protected void onAuthFailed() {}

    protected void onConnectFailed(URI uri, Exception e) {}

    protected void onHeartbeatIn() {}

    protected void onHeartbeatOut() {}


    /**
     * Wall-clock time in milliseconds of the last registerContent report; 0 until the first one.
     */
    long lastReportContent = 0L;
    @Override
    public String registerContent() {
        final long current = System.currentTimeMillis();
        // Reports at most once per 30 minutes (1800000 ms): a report at time t makes a call at t
        // plus 10 minutes return null, while one at t plus 31 minutes reports again.
        if (current - lastReportContent < 1800000L) {
            return null;
        }
        lastReportContent = current;

        // The report is a JSON object mapping each switch name to its value as a string.
        final Map<String, String> switchValues = new HashMap<String, String>();
        for (Switch sw : SwitchFactory.getSwitchs().values()) {
            switchValues.put(sw.getName(), "" + sw.getValue());
        }
        JSONObject metaData = new JSONObject(switchValues);
        return metaData.toString();
    }

    @Override
    public String getDeviceId_2() {
        return null;
    }
}
