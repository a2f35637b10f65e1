/*
 * Keeps the app's long-lived push connection running as an Android service on top of LWPService.
 * onCreate starts one handler thread, schedules keep-alive alarms, registers topic receivers and a
 * connectivity listener, then connects. Connection events (failure, disconnect, network change,
 * logout, heartbeat) are sent back to the service as intents through localBroadcast, and
 * onStartCommand turns most of them into tryConnectWithDelay. In that method a bounded delay queue
 * and a running flag allow only one delayed retry to be posted at a time. Incoming "/im" requests
 * are routed by their topic header to a command handler or to a registered Receiver. Unless the
 * user exits, onDestroy sets an alarm that restarts the service.
 */
package com.alibaba.android.babylon.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.biz.setting.DevSettingActivity;
import com.alibaba.android.babylon.push.message.Message;
import com.alibaba.android.babylon.push.message.Receiver;
import com.selrovel.protocol.Content;
import com.selrovel.protocol.Header;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.LWPLogger;
import com.selrovel.protocol.LWPStorage;
import com.selrovel.protocol.Listen;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.android.Connection;
import com.selrovel.protocol.android.LWPService;
import com.selrovel.protocol.config.ConfigFactory;
import com.selrovel.protocol.config.SwitchFactory;
import com.selrovel.protocol.diagnosis.Diagnosis;
import com.selrovel.protocol.status.Android;
import com.selrovel.protocol.transport.DefaultIDGenerator;
import com.selrovel.protocol.transport.Pendings;
import com.selrovel.protocol.transport.TimeoutPlanner;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.impl.LWPClient;
import com.selrovel.sdk.message.LWMessage;
import com.selrovel.sdk.openapi.LWAPIAccount;
import com.selrovel.sdk.service.IILWAPIServiceCallback;
import com.selrovel.sdk.service.LWAPIService;
import com.taobao.securityjni.GlobalInit;

import java.net.ConnectException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import unnamed.AppInitializer;
import unnamed.DeviceInfo3;
import unnamed.DisplayUtils;
import unnamed.ErrLogUploadTask;
import unnamed.ErrorKeyBuilder;
import unnamed.LinkShare;
import unnamed.Logger2;
import unnamed.LogWriter;
import unnamed.NetworkUtils3;
import unnamed.PreferenceUtils;
import unnamed.SecurityTokenProvider;
import unnamed.ShareFactory;
import unnamed.UsageReporter;
import unnamed.UserSession;

public class CMNSService extends LWPService {
    public final static String LPN_VERSION = "14";
    static final String TAG = "lwp";
    /**
     * Action that onStartCommand handles exactly like a network change; getStartAction also
     * returns it to the base class.
     */
    private static final String LWP_PROGUARD = "lbox.sb";
    /**
     * isRelease compares this value, ignoring case, with the signature that
     * DisplayUtils.getSignature returns.
     */
    private static final String PRO_SIGIN = "742ca5d1";
    /**
     * Number of seconds that onDestroy passes to startServiceAutomaticAfterClosed before the
     * service is started again.
     */
    private static final int SERVICE_START_DELAYED_GAP = 5;
    // action
    private final static String LWP_KEEP_ALIVE = "com.selrovel.lwp.KEEP_ALIVE";
    private final static String LWP_CANCEL_KEEP_ALIVE = "com.selrovel.lwp.CANCEL_KEEP_ALIVE";
    /**
     * These actions are never broadcast to other apps: localBroadcast sends them back to this
     * service with startService, and onStartCommand dispatches on them.
     */
    private final static String LWP_NETWORK_CHANGE = "com.selrovel.lwp.NETWORK_CHANGE";
    private final static String LWP_DISCONNECTED = "com.selrovel.lwp.DISCONNECTED";
    private final static String LWP_LOGOUT = "com.selrovel.lwp.LOGOUT";
    private final static IntentFilter CONNECTIVITY = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    /**
     * Backoff bounds in milliseconds. nextInterval starts at 1000 and each disconnect adds
     * getStep, so one foreground disconnect gives 3000 ms and a second gives 5000 ms. The cap is
     * checked before the step is added, so the value can pass 300000 once (for example 298000 +
     * 4000 = 302000) before the next disconnect sets it to 300000.
     */
    private static long InitReconnectInterval = 1000;
    private static long MaxReconnectInterval = 300000;
    /**
     * Process-wide counters updated from connection callbacks and the timeout planner; resetCount
     * zeroes all of them when the service is destroyed.
     */
    public final static AtomicInteger failedConnectCount = new AtomicInteger(0);
    public final static AtomicInteger successResponseCount = new AtomicInteger(0);
    public final static AtomicInteger failedResponseCount = new AtomicInteger(0);
    public final static AtomicInteger successConnectCount = new AtomicInteger(0);
    /**
     * Timeouts per request, keyed by the text of the request's start line; onTimeout creates each
     * entry the first time that key times out.
     */
    public final static Map<String, AtomicInteger> uriFailedCount = new HashMap<String, AtomicInteger>();
    /**
     * Header that pushing reads to choose how an incoming request is handled.
     */
    private final static Header.StringHeader TOPIC = new Header.StringHeader("topic");
    /**
     * Preference key for a developer-chosen server URI; lookupLwsUri reads it and the "connect"
     * command in pushing writes it.
     */
    public static String KEY_LWS = DevSettingActivity.lwsServerKey;
    private static String sTaobaoAppToken = "TAOBAO_ANDROID_APP_TOKEN_PLACEHOLDER";
    private static String sTaobaoIOSAppToken = "TAOBAO_IOS_APP_TOKEN_PLACEHOLDER";
    /**
     * Storage key for the persisted server list, which is URIs joined by ",,,".
     */
    static final String VIP_LIST = "vip.list";

    /**
     * Storage key for the SystemClock.elapsedRealtime value saved with the list; getVipResult uses
     * it to judge the list's age.
     */
    static final String VIP_LIST_TIME = "vip.list.time";
    /**
     * Set true in onConnected and false in onDisconnected; it starts true before any connection
     * attempt.
     */
    public static boolean isServerConnected = true;
    /**
     * In-memory copy of the server list, shared by storeVipResult and getVipResult; once set,
     * getVipResult returns it without checking its age.
     */
    static List<URI> vipList = null;
    /**
     * Current reconnect delay in milliseconds. It grows on each LWP_DISCONNECTED and
     * resetRetryQueue sets it back to InitReconnectInterval.
     */
    private long nextInterval = InitReconnectInterval;
    /**
     * Gates tryConnect and localBroadcast. onCreate sets it to true before its first connect, and
     * onDestroy sets it to false so no later callback reconnects or restarts the service.
     */
    private boolean isServiceRunning = false;
    private BroadcastReceiver checkConnectBroadcastReceiver;
    /**
     * lwpHandler and uiHandler share this one looper, so delayed retries and the work posted by
     * the receivers run one after another on a single thread.
     */
    private HandlerThread handlerThread = null;
    private Handler lwpHandler = null;
    private Handler uiHandler = null;
    /**
     * Maps a topic to its Receiver; onCreate replaces this empty map with the one ReceiverFactory
     * builds.
     */
    private Map<String, Receiver> reciMap = new HashMap<>();
    CMNSModule module = new CMNSModule(this);
    /**
     * Time in milliseconds when registerContent last returned content; logout sets it to 0 so the
     * next registration with a token reports again.
     */
    long lastReportContent = 0;
    /**
     * Delays waiting for a retry, capped at 100 entries and kept free of duplicates by
     * tryConnectWithDelay; only later tryConnectWithDelay calls take entries out.
     */
    private BlockingQueue<Long> retryConnectQueue = new LinkedBlockingQueue<>(100);
    /**
     * True from the moment a retry runnable is posted until it runs; it makes concurrent callers
     * enqueue instead of posting again.
     */
    AtomicBoolean retryTaskRunning = new AtomicBoolean();
    /**
     * Records that a forced reconnect was requested while a retry was already posted, so that
     * posted retry closes the connection before it reconnects.
     */
    private final AtomicBoolean pendingForceReconnect = new AtomicBoolean();
    /**
     * Starts at construction time, so a connectivity broadcast that arrives within the first
     * second is dropped as well.
     */
    long lastConnectivityNotificationTimestamp = System.currentTimeMillis();
    /**
     * Created lazily by pendings() and volatile so that other threads see the built instance.
     */
    private volatile Pendings pendings;
    private String userAgent;
    /**
     * Forwards connectivity changes as LWP_NETWORK_CHANGE, but drops any broadcast within 1000 ms
     * of the last one forwarded. Two broadcasts at 0 ms and 600 ms lead to one reconnect, not two.
     */
    final BroadcastReceiver networkChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                LWPLogger.d("received broadcast:" + intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO));
                long now = System.currentTimeMillis();
                if (now - lastConnectivityNotificationTimestamp > 1000) {
                    lastConnectivityNotificationTimestamp = now;
                    localBroadcast(context, LWP_NETWORK_CHANGE);
                }
            }
        }
    };

    /** A destroyed service connects no more (its retries and socket errors would connect it again). */
    @Override
    public void tryConnect() {
        if (isServiceRunning) {
            super.tryConnect();
        }
    }

    @Override
    public void ask(URI uri, Request request, ReplyOn callback) {
        // Starts a connection attempt before the request goes to the base class if the link is
        // down and the network is up; tryConnect does nothing once the service is destroyed.
        if (!isConnected() && !networkUnavailable())
            tryConnect();
        super.ask(uri, request, callback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.debug(TAG, "Starting CMNSService...");
        log("service onCreate");
        try {
            // Cancels any restart alarm that an earlier onDestroy scheduled, because the service
            // is already running again.
            cancelAutoStartService(this);
            registerEvents();
            // Must be set before the tryConnect below, which otherwise does nothing; the handler
            // thread must also exist before tryConnectWithDelay posts to lwpHandler.
            isServiceRunning = true;
            handlerThread = new HandlerThread("lwp_service_handler");
            handlerThread.start();
            lwpHandler = new Handler(handlerThread.getLooper());
            uiHandler = new Handler(handlerThread.getLooper());

            // Keep-alive seconds from storage, "200" by default; this must run before
            // startKeepAlives, which derives the alarm period from it. A non-numeric value throws,
            // and the catch below then skips every later step.
            LWPConfig.KEEP_ALIVE_TIME = Integer.valueOf(LWPStorage.getString("app.lwp.keepalive", "200"));
            LWPConfig._CURRENT_VERSION = Selrovel.getVersion(getApplicationContext());
            // With no network the first attempt waits 10 seconds instead of connecting now.
            if (!networkUnavailable())
                tryConnect();
            else tryConnectWithDelay(10*1000);
            startKeepAlives();
            reciMap = new ReceiverFactory(this, uiHandler, lwpHandler).registReceivers();
            registerReceiver(networkChangeBroadcastReceiver, CONNECTIVITY);

            loadSo();
            initSeServer();
            module.onCreate();
        } catch (Throwable tr) {
            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_LWP-000"), "CMNSService onCreate error", tr, true);
        }
    }

    @Override
    protected Pendings pendings() {
        // Built once. Its timeout planner updates the shared failure counters, and its hooks count
        // responses, reconnect after socket errors and ping only while connected.
        if (pendings == null)
            pendings = new Pendings(new DefaultIDGenerator(), new TimeoutPlanner() {
                @Override
                protected void onTimeout(Request request, long timeout, TimeUnit timeUnit) {
                    failedResponseCount.incrementAndGet();
                    // Per-request timeouts are grouped by the request's start line, so repeated
                    // timeouts of the same request add to one counter.
                    String uri = request.startLine().toString();
                    AtomicInteger c = uriFailedCount.get(uri);
                    if (c == null) {
                        c = new AtomicInteger(0);
                        uriFailedCount.put(uri, c);
                    }
                    c.incrementAndGet();
                }
            }) {
                @Override
                protected void onReceived(Response response, Request request) {
                    successResponseCount.incrementAndGet();
                }

                @Override
                protected void onSocketError() {
                    // A socket error closes the connection and reconnects right away; once the
                    // service is destroyed, tryConnect makes this close-only.
                    close();
                    tryConnect();
                }

                @Override
                protected boolean needPing() {
                    return isConnected();
                }
            };
        return pendings;
    }

    @Override
    public String getToken() {
        // Returns null while logged out, which also makes registerContent return null.
        return UserSession.getInstance().isLoggedIn()
                ? UserSession.getInstance().getAccessToken() : null;
    }

    @Override
    public String getNetType() {
        return NetworkUtils3.getNetworkTypeName(getApplicationContext());
    }

    @Override
    public String getLpnVersion() {
        return LPN_VERSION;
    }

    @Override
    public String getUserAgent() {
        // Built on first use and cached for the life of the service.
        if (userAgent == null)
            userAgent = Selrovel.buildUserAgent();
        return userAgent;
    }

    @Override
    public String registerContent() {
        // Returns the switch values as JSON at most once per 30 minutes, and only while a token
        // exists; otherwise it returns null. After content is returned at t=0, a call at 29
        // minutes gets null and a call at 30 minutes gets the JSON again.
        long now = System.currentTimeMillis();
        String token = getToken();
        String s = null;
        if (token != null && (now - lastReportContent >= (30 * 60 * 1000))) {
            JSONObject jsonObject;
            if (LWPConfig._CURRENT_UID == null)
                LWPConfig._CURRENT_UID = token.substring(token.indexOf("_") + 1);
            lastReportContent = now;
            jsonObject = new JSONObject(SwitchFactory.getSwitchValues());
            s = jsonObject.toString();
        }
        return s;
    }

    @Override
    public List<String> getServerBind() {
        // Builds one "host=value" entry for each developer bind preference that is set and not
        // empty; with none set, the list is empty.
        List<String> list = new ArrayList<>();
        String api = getPreferences(DevSettingActivity.apiBindKey);
        if (!TextUtils.isEmpty(api))
            list.add("api.host.example=" + api);
        String im = getPreferences(DevSettingActivity.imBindKey);
        if (!TextUtils.isEmpty(im))
            list.add("im.host.example=" + im);
        String auth = getPreferences(DevSettingActivity.authBindKey);
        if (!TextUtils.isEmpty(auth))
            list.add("auth.host.example=" + auth);
        String address = getPreferences(DevSettingActivity.addressBindKey);
        if (!TextUtils.isEmpty(address))
            list.add("address.host.example=" + address);
        return list;
    }

    /**
     * Loads the native security library (through its Java side) in this service's process.
     */
    private void loadSo() {
        GlobalInit.GlobalSecurityInitAsync(this);
    }

    /**
     * Starts the security services (signing, device fingerprint) the push link's requests use,
     * in this service's process.
     */
    private void initSeServer() {
        AppInitializer.getInstance().initSecurity(this);
    }

    @Override
    public void onRegResponse(JSONObject jsonObject) {
        module.onRegResponse(jsonObject);
    }

    @Override
    public String getDeviceId_2() {
        return SecurityTokenProvider.getDeviceId(this);
    }

    @Override
    protected URI lookupLwsUri() {
        // A developer override is used only if a real connection to it succeeds. If parsing or
        // connecting fails, the stored value is cleared so later lookups skip it, and the base
        // lookup is used.
        String devLws = getPreferences(KEY_LWS);
        URI uri;
        if (devLws != null) {
            try {
                uri = URI.create(devLws);
                validateLWS(uri);
                return uri;
            } catch (Exception e) {
                LWPStorage.save(KEY_LWS, "");
                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_LWP-002"), "CMNSService lookupLwsUri error", e, true);
            }
        }
        uri = super.lookupLwsUri();
        return uri;
    }

    private void validateLWS(URI uri) throws Exception {
        // Opens a throwaway connection with its own Pendings and closes the socket right away, so
        // it only proves the server accepts a connection; a failure surfaces as the thrown
        // exception.
        Connection connection = new Connection(this, new Pendings(), this);
        connection.connect(uri);
        connection.closeSocket();
    }

    @Override
    protected void storeVipResult(List<URI> list) {
        // An empty result is ignored, so the previous list stays in memory and in storage. [a, b]
        // is stored as "a,,,b,,," together with the current elapsed-realtime value.
        if (!list.isEmpty()) {
            vipList = new ArrayList<URI>(list);
            Map<String, String> map = new HashMap<String, String>();
            StringBuilder sb = new StringBuilder();
            for (URI uri : list)
                sb.append(uri).append(",,,");
            map.put(VIP_LIST, sb.toString());
            map.put(VIP_LIST_TIME, "" + SystemClock.elapsedRealtime());
            LWPStorage.save(map);
        }
    }

    @Override
    protected List<URI> getVipResult() {
        // Checks the in-memory list first. Otherwise it restores the stored list only if it was
        // saved less than 24 hours ago, by elapsed realtime. A negative age (the clock counts from
        // boot, so it is lower after a restart) counts as expired. An expired or missing list
        // returns empty and is not cached, so storage is read again on the next call.
        List<URI> vipList;
        if (CMNSService.vipList != null)
            vipList = CMNSService.vipList;
        else {
            String conf = ConfigFactory.getString(VIP_LIST);
            String putTime = ConfigFactory.getString(VIP_LIST_TIME);
            if (conf != null && putTime != null) {
                long putAt = Long.valueOf(putTime);
                long age = SystemClock.elapsedRealtime() - putAt;
                if (age < 0 || age > 24 * 60 * 60 * 1000)
                    vipList = Collections.emptyList();
                else {
                    CMNSService.vipList = new ArrayList<URI>();
                    // Entries that fail URI.create are skipped without any log; the empty check
                    // drops blank pieces from the separator.
                    for (String v : conf.split(",,,"))
                        try {
                            if (!TextUtils.isEmpty(v)) {
                                URI uri = URI.create(v);
                                CMNSService.vipList.add(uri);
                            }
                        } catch (Exception e) {
                        }
                    vipList = CMNSService.vipList;
                }
            } else vipList = Collections.emptyList();
        }
        return vipList;
    }

    @Override
    public boolean isRelease() {
        return PRO_SIGIN.equalsIgnoreCase(DisplayUtils.getSignature(getApplicationContext()));
    }

    @Override
    public String getCacheHeader() {
        return buildCacheHeader(getApplicationContext());
    }

    /**
     * Collects device identifiers into a JSON string; any Throwable from the lookups makes it
     * return null, not a partial object.
     */
    private String buildCacheHeader(Context context) {
        String s = null;
        try {
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("imei", DeviceInfo3.getImei(context));
            jsonObject.put("imsi", DeviceInfo3.getImsi(context));
            jsonObject.put("mac", DeviceInfo3.getMac(context));
            s = jsonObject.toString();
        } catch (Throwable e) {
        }
        return s;
    }

    private String getPreferences(String key) {
        // Returns null when the key is unset, and lookupLwsUri relies on that to skip the
        // override.
        return PreferenceUtils.getInstance().getStringWithDefault(key, null);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The base class handles every intent first and its result is returned unchanged. The
        // module sees every intent that is not null, after the action-specific handling here.
        int result = super.onStartCommand(intent, flags, startId);
        if (intent == null)
            Logger2.debug(TAG, "CMNSService received null event");
        else {
            if (LWP_KEEP_ALIVE.equals(intent.getAction())) {
                log("pending.heartbeat");
                // Each keep-alive alarm drives one heartbeat through the pending-request tracker
                // and also uploads stored error reports.
                pendings.heartbeat();
                ErrLogUploadTask.reportErrors(CMNSService.this);
            } else if (LWP_NETWORK_CHANGE.equals(intent.getAction())
                    || LWP_PROGUARD.equals(intent.getAction())) {
                // A network change starts from scratch: the backoff goes back to 1 s, queued
                // delays are dropped, and a forced reconnect follows in 3 s.
                resetRetryQueue();
                tryConnectForce(3000);
            } else if (LWP_DISCONNECTED.equals(intent.getAction())) {
                sendBroadcast(new Intent("com.selrovel.android.mqtt.disconnect"));
                // Each disconnect or failed connect lengthens the next retry by getStep;
                // onConnected and network changes reset it.
                if (nextInterval > MaxReconnectInterval)
                    nextInterval = MaxReconnectInterval;
                else nextInterval += getStep();
                tryConnectWithDelay(nextInterval);
            } else if (LWP_LOGOUT.equals(intent.getAction())) {
                Logger2.debug(TAG, "logout close connection and reconnect");
                // Closes the link and clears the report time so the next registration after login
                // sends its content at once, then reconnects.
                close();
                lastReportContent = 0;
                tryConnect();
            }
            module.onStartCommand(intent, flags, startId);
        }
        return result;
    }

    private int getStep() {
        // Retries back off more slowly in the background, by 4000 ms per disconnect instead of
        // 2000 ms.
        return isAppFront() ? 2000 : 4000;
    }

    public void tryConnectWithDelay(final long delayInMS) {
        Logger2.debug(TAG, "next delay " + delayInMS);
        tryConnectWithDelay(delayInMS, false);
    }

    /**
     * Has three cases. If the queue is full, the call is dropped. If a retry is already posted,
     * the delay is queued unless already present, and a force request is remembered. Otherwise a
     * retry is posted; when older delays are waiting, the oldest is used first. Example: with
     * [3000] queued and no retry posted, a call with 5000 leaves [5000] and posts 3000.
     */
    public void tryConnectWithDelay(final long delayInMS, final boolean forceReconnect) {
        if (retryConnectQueue.size() >= 100)
            Logger2.debug(TAG, "retry queue is full, ignore this retry");
        else if (!retryTaskRunning.compareAndSet(false, true)) {
            if (forceReconnect)
                pendingForceReconnect.set(true);
            if (!retryConnectQueue.contains(delayInMS))
                retryConnectQueue.add(delayInMS);
        } else {
            long time = delayInMS;
            if (!retryConnectQueue.isEmpty() && !retryConnectQueue.contains(delayInMS)) {
                retryConnectQueue.add(delayInMS);
                time = retryConnectQueue.poll();
            }
            lwpHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getAndSet clears the remembered force request even when this call forces
                    // anyway, so one request closes the connection only once.
                    if (pendingForceReconnect.getAndSet(false) || forceReconnect)
                        close();
                    // The flag is cleared before tryConnect so that a failure during this attempt
                    // can schedule the next retry.
                    retryTaskRunning.set(false);
                    tryConnect();
                }
            }, time);
        }
    }

    private void resetRetryQueue() {
        // Resets only the backoff state; a retry already posted on lwpHandler still runs.
        nextInterval = InitReconnectInterval;
        retryConnectQueue.clear();
    }

    @Override
    protected void onConnected(URI uri) {
        log("connected");
        super.onConnected(uri);
        isServerConnected = true;
        // A successful connection resets the backoff, so the next disconnect retries after 1000 ms
        // plus one step.
        resetRetryQueue();
        successConnectCount.incrementAndGet();
        sendBroadcast(new Intent("com.selrovel.android.mqtt.connect"));
    }

    @Override
    protected void onClosed() {
        log("closed");
    }

    @Override
    protected void onConnecting(URI uri) {
        log("onConnecting");
        super.onConnecting(uri);
        sendBroadcast(new Intent("com.selrovel.android.mqtt.connecting"));
    }

    @Override
    protected void onAuthFailed() {
        Logger2.debug(TAG, "reg auth failed");
        log("regAuthFailed");
        // Reports the access token as expired to the OAuth lifecycle listener, with a redo task
        // that does nothing.
        Selrovel.currentOAuthProvider().getOAuthLifcycleListener()
                .onAccessTokenExpired(new Selrovel.RedoTask() {
                    @Override
                    public void redo() {
                    }
                });
    }

    void log(String msg) {
        // Sends lifecycle events (connected, closed, onDestroy and others) to
        // UsageReporter.reportError along with the current uid, not only errors.
        UsageReporter.reportError(UserSession.getInstance().getUid(), msg);
    }

    @Override
    protected void onConnectFailed(URI uri, Exception e) {
        log("onConnectFailed");
        super.onConnectFailed(uri, e);
        failedConnectCount.incrementAndGet();
        Logger2.error(TAG, "connect to " + uri + " error ", e);
        // A failed attempt takes the same path as a disconnect: LWP_DISCONNECTED reaches
        // onStartCommand, which schedules a retry with a longer delay.
        localBroadcast(this, LWP_DISCONNECTED);
    }

    private boolean isAppFront() {
        return DisplayUtils.isAppInForeground(getApplicationContext(), "com.alibaba.android.babylon");
    }

    @Override
    public void onDisconnected(URI uri, Exception exception) {
        log("onDisconnected");
        localBroadcast(this, LWP_DISCONNECTED);
        isServerConnected = false;
        Logger2.debug(TAG, "disconnected " + uri + " " + exception);
        // Only IllegalStateException and ConnectException count as failed connects; other
        // disconnect causes leave the counter as it is.
        if (exception != null && (exception instanceof IllegalStateException
                || exception instanceof ConnectException)) {
            failedConnectCount.incrementAndGet();
        }
    }

    private void startKeepAlives() {
        Intent i = new Intent();
        i.setClass(this, CMNSService.class);
        i.setAction(LWP_KEEP_ALIVE);
        // Request code 0 and the LWP_KEEP_ALIVE action match the PendingIntent that stopKeepAlives
        // builds, so its cancel stops this repeating alarm. The first alarm fires one full period
        // after start.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + heartbeatTimeoutSeconds() * 1000,
                heartbeatTimeoutSeconds() * 1000, pi);
    }

    private void stopKeepAlives() {
        Intent i = new Intent();
        i.setClass(this, CMNSService.class);
        i.setAction(LWP_KEEP_ALIVE);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(pi);
    }

    public static void resetCount() {
        // Clears every shared counter; onDestroy calls it so a new service instance starts
        // counting from zero.
        failedConnectCount.set(0);
        successResponseCount.set(0);
        failedResponseCount.set(0);
        successConnectCount.set(0);
        uriFailedCount.clear();
    }

    @Override
    protected void onHeartbeatIn() {
        showToast("read heartbeat");
    }

    @Override
    protected void onHeartbeatOut() {
        showToast("write heartbeat");
        log("onHeartbeatOut");
    }

    public void heartBeat() {
        Logger2.debug(TAG, "heartbeat");
    }

    public void showToast(String text) {
        Logger2.debug(TAG, text);
    }

    protected int heartbeatTimeoutSeconds() {
        // The alarm fires 10 seconds before the keep-alive time, with a floor of 1: 200 gives 190,
        // and both 10 and 11 give 1.
        return LWPConfig.KEEP_ALIVE_TIME > 10 ? LWPConfig.KEEP_ALIVE_TIME - 10 : 1;
    }


    @Listen.Path("/im")
    void pushing(Request request, com.selrovel.protocol.Context context) {
        String topic = request.peek(TOPIC);
        UsageReporter.reportPerf(topic, LWPClient.sizeRequest(request));
        LWPLogger.d("receive " + topic);
        if ("lwp/report/uid/".equals(topic)) {
            String cmd = Payload2String.byteArry2String(request.body().bytes());
            // The reply text defaults to the command plus " done", so unknown commands are also
            // answered as done.
            String info = cmd + " done";
            try {
                if (cmd.startsWith("connect ")) {
                    try {
                        // The URI is the second whitespace-separated token. A command with nothing
                        // after "connect " throws inside this try, and the reply becomes "uri
                        // error: ...".
                        URI uri = URI.create(cmd.split("\\s+")[1]);
                        validateLWS(uri);
                        // Saved only after a real connection to it succeeds, then a forced
                        // reconnect in 1 s closes the current link so the new server is used.
                        LWPStorage.save(KEY_LWS, uri.toString());
                        tryConnectWithDelay(1000, true);
                    } catch (Exception e) {
                        info = "uri error: " + e.getMessage();
                        Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_LWP-004"), info, true);
                    }
                } else if ("diagnosis".equals(cmd)) {
                    Diagnosis.run();
                } else if (cmd.startsWith("$:"))
                    module.startEngine(cmd);
                else if (cmd.startsWith("network-diagnosis:")) {
                    // The part after the prefix is a comma-separated list of URIs to diagnose.
                    String[] uris = cmd.replace("network-diagnosis:", "").split(",");
                    Diagnosis.runNetworkDiagnosis(
                            Arrays.asList(uris),CMNSService.this);
                }
            } catch (Exception e) {
                Logger2.error(TAG, "reportInfo", e);
                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_LWP-004"), "CMNSSERVICE pushing reportInfo", e, true);
            }
            reply(context, LWP.response(Android.OK, Content.content(info)));
        } else {
            Receiver receiver = reciMap.get(topic);
            if (receiver != null) {
                reply(context, LWP.response(Android.OK));
                Message message = new Message();
                message.setPayload(request.body().bytes());
                message.setTopic(topic);
                try {
                    receiver.received(message);
                } catch (Exception e) {
                    Logger2.debug(TAG, "receiver " + topic + " error " + e.getMessage());
                    Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_LWP-005"), "receiver " + topic + " error " + e.getMessage(), true);
                }
            } else {
                reply(context, LWP.response(Android.BAD_REQUEST));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind installs the callback again. Messages from either of the two stored app tokens
        // with an SDK version below the fixed threshold are posted as a link share; all other
        // messages are ignored.
        LWAPIService.getInstance().setLWAPIServiceCallback(new IILWAPIServiceCallback() {
            @Override
            public void onRequestMessage(LWAPIAccount lwapiAccount, LWMessage lwMessage, int sdkVersion) {
                if ((sTaobaoIOSAppToken.equals(lwapiAccount.getLwapiToken())
                        || sTaobaoAppToken.equals(lwapiAccount.getLwapiToken())) && sdkVersion < 538120227) {
                    ShareFactory.createPostShare(LinkShare.class, null, null, lwMessage);
                }
            }
        });
        return LWAPIService.getInstance().getBBinder();
    }

    /**
     * Despite its name, this starts this service with the event as the action, so onStartCommand
     * handles it; it does nothing after onDestroy. A SecurityException is only logged.
     */
    final void localBroadcast(Context context, final String event) {
        if (isServiceRunning) {
            final Intent i = new Intent(context, CMNSService.class);
            i.setAction(event);
            try {
                context.startService(i);
            } catch (SecurityException se) {
                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_LWP-000"), "" + event, se, true);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The restart alarm is set first, unless the user chose to exit. The running flag is
        // cleared before the base class is torn down, so tryConnect and localBroadcast do nothing
        // from then on. Quitting the handler thread last drops any retry still posted.
        Logger2.debug(TAG, "Destory CMNSService...");
        log("onDestroy");
        try {
            boolean isExitByUser = BBLApplication.isExitByUser(this);
            if (!isExitByUser) {
                startServiceAutomaticAfterClosed(this, SERVICE_START_DELAYED_GAP);
            }
            isServiceRunning = false;
            stopKeepAlives();
            resetCount();
            Logger2.debug(TAG, "Stopping LWP Service...");
            super.onDestroy();
            if (checkConnectBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(checkConnectBroadcastReceiver);
                checkConnectBroadcastReceiver = null;
            }
            if (networkChangeBroadcastReceiver != null)
                unregisterReceiver(networkChangeBroadcastReceiver);
            module.onDestroy();
            if (handlerThread != null)
                handlerThread.quit();
        } catch (Throwable e){
            Logger2.error(TAG, "CMNS destroy error : " + e.getLocalizedMessage());
        }
    }

    public synchronized static void startService(Context context) {
        Intent intent = new Intent(context, CMNSService.class);
        context.startService(intent);
    }

    public synchronized static void stopService(Context context) {
        context.stopService(new Intent(context, CMNSService.class));
    }

    private void registerEvents() {
        // Answers the check-connection local broadcast. When disconnected, it announces that and
        // reconnects with reset backoff at most once per 10 seconds; because lastCheckTime starts
        // at 0, the first check always reconnects. When connected, it announces the connection.
        checkConnectBroadcastReceiver = new BroadcastReceiver() {

            private long lastCheckTime = 0;

            @Override
            public void onReceive(Context context, Intent intent) {
                Logger2.debug(TAG, "received event:" + intent);
                if ("com.selrovel.android.mqtt.check_push_connect".equals(intent
                        .getAction())) {
                    checkConnection();
                }
            }

            private void checkConnection() {
                if (!isConnected()) {
                    CMNSService.this.sendBroadcast(new Intent("com.selrovel.android.mqtt.disconnect"));
                    long currentCheckTime = System.currentTimeMillis();
                    long interval = currentCheckTime - lastCheckTime;
                    Logger2.debug(TAG, "lastCheckTime " + lastCheckTime + " interval " + interval);
                    if (interval > 10 * 1000) {
                        lastCheckTime = currentCheckTime;
                        resetRetryQueue();
                        tryConnect();
                    }
                } else {
                    CMNSService.this.sendBroadcast(new Intent("com.selrovel.android.mqtt.connect"));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrovel.android.mqtt.check_push_connect");
        LocalBroadcastManager.getInstance(this).registerReceiver(checkConnectBroadcastReceiver,
                filter);

    }

    /**
     * called when user logout
     */
    public static void onLogout(Context context) {
        Logger2.debug(TAG, "CMNSService.onLogout");
        // Starts the service with LWP_LOGOUT, which also creates the service if it is not running,
        // then resets the log writer.
        Intent i = new Intent(context, CMNSService.class);
        i.setAction(LWP_LOGOUT);
        context.startService(i);
        LogWriter.getInstance(context).reset();
    }

    /**
     * Cancel auto start service.
     */
    public static void cancelAutoStartService(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getServiceStartOperation(context));
    }

    /**
     * Schedules the service to be started again after the given number of seconds.
     */
    public static void startServiceAutomaticAfterClosed(Context context, int delayed) {
        // Wall-clock now plus the given seconds; it uses the same PendingIntent that
        // cancelAutoStartService cancels in the next onCreate.
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar c = new GregorianCalendar();
        c.add(Calendar.SECOND, delayed);
        alarm.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), getServiceStartOperation(context));
    }

    private static PendingIntent getServiceStartOperation(Context context) {
        Intent intent = new Intent(context, CMNSService.class);
        // The intent has no action and uses request code 0; FLAG_CANCEL_CURRENT replaces any
        // earlier instance, and AlarmManager cancel still matches the new one because the intents
        // are equal.
        PendingIntent operation = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return operation;
    }

    @Override
    public byte getStartCount() {
        return 8;
    }

    @Override
    public int getStartKind() {
        return 0;
    }

    @Override
    public String getStartAction() {
        // The action returned here is LWP_PROGUARD, which onStartCommand treats as a network
        // change.
        return LWP_PROGUARD;
    }

    @Override
    public char getFirstStartTime() {
        return 60;
    }
}
