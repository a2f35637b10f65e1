/*
 * Resolves hostnames through an HTTP DNS service instead of the system resolver and caches the
 * answers in one shared singleton. Hosts enter the pending list through addHosts, addPendingHost
 * or a cache miss in getIp. triggerRequestIfNeeded then queues a DnsRequestTask on a small thread
 * pool, and its run calls sendRequest, which POSTs the newline-joined pending hosts and hands the
 * JSON reply to parseResponse to fill dnsCache. hostLock guards the host lists, cache and spdy
 * set; stateLock guards the failure count and server IP list; networkLock guards the last seen
 * network type. Once three failures accumulate, no requests go out until a network change runs
 * resetState.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selrovel.sdk.android.support.Settings;
import com.spdu.httpdns.DnsEvent;
import com.spdu.httpdns.MessageType;
import com.spdu.httpdns.NetworkType;
import com.spdu.httpdns.ThreadType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpDnsResolver {

    private HttpDnsResolver(){}

    /**
     * The instance is created when getInstance first touches SingletonHolder, under the JVM's
     * class-initialization guarantee.
     */
    static class SingletonHolder{
        static HttpDnsResolver instance = new HttpDnsResolver();
    }
    public static HttpDnsResolver getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Runs on a network change. The cache and spdy set are emptied and every resolved host moves
     * back to pending so it is resolved again. The failure count returns to zero so
     * triggerRequestIfNeeded can send once more. failedHosts is left as is. The two locks are
     * taken one after the other and are never nested.
     */
    private void resetState(){
        hostLock.writeLock().lock();

        this.dnsCache.clear();
        this.spdyIps.clear();

        this.pendingHosts.addAll(this.resolvedHosts);
        this.resolvedHosts.clear();

        hostLock.writeLock().unlock();

        stateLock.writeLock().lock();
        this.failureCount = 0;
        stateLock.writeLock().unlock();
    }

    private Context context;

    /**
     * A null context skips network detection and receiver registration, leaving currentNetworkType
     * at its initial value; lookups still work.
     */
    public void init(Context c){

        this.context = c;

        if (context != null) {
            // The type is recorded before the receiver is registered, so a broadcast that reports
            // the same network type causes no reset.
            currentNetworkType = detectNetworkType();

            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

                        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                            NetworkType currentNtype = detectNetworkType();

                            boolean triggerRequest = false;
                            // The receiver goes through getInstance rather than the enclosing
                            // object; these are the same object because only SingletonHolder calls
                            // the private constructor.
                            HttpDnsResolver.getInstance().networkLock.writeLock().lock();
                            try {
                                if (currentNtype != HttpDnsResolver.getInstance().currentNetworkType) {
                                    HttpDnsResolver.getInstance().currentNetworkType = currentNtype;
                                    triggerRequest = true;
                                }
                            } finally {
                                // The reset and the new request run after the write lock is
                                // released, so networkLock is not held while they take hostLock
                                // and stateLock.
                                HttpDnsResolver.getInstance().networkLock.writeLock().unlock();

                                if (triggerRequest) {
                                    System.out.println("httpdns network change");
                                    HttpDnsResolver.getInstance().resetState();
                                    HttpDnsResolver.getInstance().triggerRequestIfNeeded();
                                }
                            }
                        }
                    }
                }
            };
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(connectivityReceiver, mFilter);

        }

    }

    /**
     * Each failed attempt in sendRequest lands here. Once the count reaches failureThreshold (3),
     * triggerRequestIfNeeded and sendRequest stop sending.
     */
    public void incrementFailureCount() {
        stateLock.writeLock().lock();
        failureCount++;
        stateLock.writeLock().unlock();
    }

    /**
     * While no failures are recorded, one server IP is chosen as randomValue modulo serverIpCount;
     * for example, randomValue 57 with 2 IPs picks index 1. After any failure the server host name
     * is used instead. The port and path are appended, and the method returns what Settings.get
     * gives for key HTTPDNS_URL with this URL.
     */
    public String buildRequestUrl() {
        String url = "http://";

        stateLock.readLock().lock();
        if (this.failureCount == 0) {
            int n = 0;
            // With a single IP the index stays 0 and no modulo is taken.
            if (this.serverIpCount != 1) {
                n = this.randomValue % this.serverIpCount;
            }

            if (n < 0 || n > this.serverIpCount) {
                n = 0;
            }

            url += this.serverIps[n];
        } else {
            url += this.serverHost;
        }
        stateLock.readLock().unlock();

        url += ":";
        url += String.valueOf(this.serverPort);
        url += this.serverPath;
        return Settings.get("HTTPDNS_URL", url);
    }

    /**
     * True only for a non-null, non-empty string made solely of ASCII letters, digits, dots and
     * hyphens. For example, "a_b.com" fails on the underscore, and null or an empty string give
     * false.
     */
    public boolean isValidHost(String host) {
        boolean bValid = false;

        if(host!=null){
            char[] bchars = host.toCharArray();
            if(bchars.length > 0){
                bValid = true;
                int i;
                for(i=0;i<bchars.length;i++){
                    if( !( (bchars[i]>='A'&&bchars[i]<='Z') || (bchars[i]>='a'&&bchars[i]<='z') || (bchars[i]>='0'&&bchars[i]<='9') || bchars[i]=='.' || bchars[i]=='-' ) ){
                        bValid = false;
                        break;
                    }
                }
            }
        }

        return bValid;
    }

    /**
     * A host qualifies only if it passes isValidHost and contains one of three fixed substrings;
     * addPendingHost accepts no other hosts.
     */
    public boolean isCdnHost(String host){
        return this.isValidHost(host) && (host.contains("staticfiles") || host.contains("shopassets") || host.contains("shortlink.example"));
    }

    /**
     * Takes a comma-separated list; for example, "a.com,b_c.com" queues only "a.com". Unlike
     * addPendingHost, valid entries are appended with no check for duplicates or failedHosts. A
     * request is triggered if at least one entry was accepted.
     */
    public void addHosts(String mutli_host) {
        if (mutli_host != null) {
            boolean triggerRequest = false;
            hostLock.readLock().lock();
            if(this.resolvedHosts==null||this.pendingHosts==null){
                hostLock.readLock().unlock();
                return;
            }
            hostLock.readLock().unlock();

            String[] arr_host = mutli_host.split(",");

            hostLock.writeLock().lock();
            if (arr_host != null) {
                for (int i = 0; i < arr_host.length; i++) {
                    if(this.isValidHost(arr_host[i])){
                        triggerRequest = true;
                        pendingHosts.add(arr_host[i]);
                    }
                }
            }
            hostLock.writeLock().unlock();

            if (triggerRequest == true) {
                if (this.debugEnabled) {
                   System.out.println("httpdns it has host to check");
                }
                this.triggerRequestIfNeeded();
            }
        }
    }

    /**
     * Adds the host only if it is a CDN host, not in failedHosts, and neither pending nor
     * resolved. It returns true only when the host was added, and that is what makes
     * addPendingHostAndRequest send.
     */
    public boolean addPendingHost(String host) {
        boolean bAdded = false;
        hostLock.writeLock().lock();
        if (this.isCdnHost(host) == true && this.failedHosts.contains(host)==false) {
            if (this.pendingHosts.contains(host) == false && this.resolvedHosts.contains(host) == false) {
                this.pendingHosts.add(host);
                bAdded = true;
            }
        }
        hostLock.writeLock().unlock();

        return bAdded;
    }

    public void addPendingHostAndRequest(String host) {
        if(this.resolvedHosts==null||this.pendingHosts==null){
            return;
        }
        if(this.addPendingHost(host)==true){
            this.triggerRequestIfNeeded();
        }
    }

    /**
     * Builds the POST body: pending hosts joined by newlines, plus, once any failure is counted, a
     * newline and the server host. For example, pending [a.com, b.com] with one failure gives
     * "a.com\nb.com\n" followed by serverHost. An empty result becomes null, so sendRequest
     * returns without a request.
     */
    public String buildArgs(){
        String args = "";
        int i;

        hostLock.readLock().lock();
        for(i=0;i<this.pendingHosts.size();i++){
            if(i!=0){
                args += lineSeparator;
            }
            args += this.pendingHosts.get(i);
        }
        hostLock.readLock().unlock();

        stateLock.readLock().lock();
        if(this.failureCount>0){
            args += lineSeparator;
            args += this.serverHost;
        }
        stateLock.readLock().unlock();


        if(this.debugEnabled){
            System.out.println("httpdns args is : " + args);
        }

        if(args.equals("")){
            args = null;
        }
        return args;
    }

    /**
     * Submits a request task only when at least one host is pending and fewer than
     * failureThreshold failures are recorded. The two checks happen under separate locks, so the
     * state can change before the task runs; sendRequest checks both again.
     */
    public void triggerRequestIfNeeded(){
        boolean bSubmit = false;

        hostLock.readLock().lock();
        if(this.pendingHosts.size()>0){
            bSubmit = true;
        }
        hostLock.readLock().unlock();

        stateLock.readLock().lock();
        if(this.failureCount >= this.failureThreshold){
            bSubmit = false;
        }
        stateLock.readLock().unlock();

        if(bSubmit){
            this.submitTask(ThreadType.HTTPDNSREQUEST, (DnsEvent)null);
        }
    }

    /**
     * Runs on a pool thread and makes up to maxRetries (2) attempts, each stopping first if the
     * failure threshold has been reached. A response whose body is read ends the loop: status 200
     * parses the body, and any other status is only logged and not counted as a failure. An
     * exception counts a failure, reports DNSFAIL if a dispatcher is set, and moves on to the next
     * attempt.
     */
    public void sendRequest() {
        HttpURLConnection conn = null;
        URL url = null;

        String sArgs = this.buildArgs();
        if (sArgs == null) return;

        // One event object is reused across attempts, so its message type and user data reflect
        // the latest failure.
        DnsEvent event = new DnsEvent(this, MessageType.DNSNONE, 0);

        if(this.debugEnabled){
            System.out.println("httpdns sendRequest");
        }

        int i;
        for(i=0;i<this.maxRetries;i++){
            stateLock.readLock().lock();
            if(this.failureCount>= this.failureThreshold){
                stateLock.readLock().unlock();
                return;
            }
            stateLock.readLock().unlock();

            try {

                if(this.eventDispatcher!=null){
                    this.currentNanoTime();
                }

                url = new URL(this.buildRequestUrl());

                if(this.debugEnabled){
                    System.out.println("httpdns url : " + url.toString());
                }

                conn = (HttpURLConnection) url.openConnection();
                if (conn != null) {
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(this.connectTimeout);
                    conn.setReadTimeout(this.readTimeout);
                    if(this.testHeaderEnabled){
                        // The hdns header carries the per-instance randomValue, with test=1 added
                        // when testHeaderEnabled is set.
                        conn.setRequestProperty("hdns","v=1.0&rand=" + String.valueOf(this.randomValue)+"&test=1");
                    }
                    else{
                        conn.setRequestProperty("hdns","v=1.0&rand=" + String.valueOf(this.randomValue));
                    }

                    //send dns request
                    conn.setDoOutput(true);
                    OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                    if (out != null) {
                        out.write(sArgs);
                        out.flush();
                    }

                    //parse the answer from httpdns server
                    StringBuffer answer = new StringBuffer();
                    // Lines are joined with no separators, which the JSON parsing does not need.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while (true) {
                        String nextLine = reader.readLine();
                        if (nextLine == null)
                            break;

                        answer.append(nextLine);
                    }

                    out.close();
                    reader.close();


                    // HttpURLConnection.getInputStream throws IOException for status 400 and
                    // above, so those responses reach the IOException handler instead of this
                    // branch.
                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        this.parseResponse(answer.toString());
                        break;
                    } else {
                        if(this.debugEnabled){
                            System.out.println("httpdns error with response code :" + responseCode);
                        }
                        break;
                    }

                } else {
                    if(this.debugEnabled){
                        System.out.println("httpdns error while request httpdns");
                    }
                    this.incrementFailureCount();
                    if(this.eventDispatcher!=null){
                        event.setMessageType(MessageType.DNSFAIL);
                        event.setUserData("conn_is_null");
                        this.eventDispatcher.dispatch(event);
                    }
                }


            } catch (MalformedURLException ex) {
                if(this.debugEnabled){
                    ex.printStackTrace();
                }
                this.incrementFailureCount();
                if(this.eventDispatcher!=null){
                    event.setMessageType(MessageType.DNSFAIL);
                    event.setUserData("MalformedURLException:" + ex.getMessage());
                    this.eventDispatcher.dispatch(event);
                }
            } catch (IOException ex) {
                if(this.debugEnabled){
                    ex.printStackTrace();
                }
                this.incrementFailureCount();
                if(this.eventDispatcher!=null){
                    String msg = ex.getMessage();
                    event.setMessageType(MessageType.DNSFAIL);
                    event.setUserData("IOException:" + msg);
                    boolean tested = false;
                    if(msg!=null){
                        // When systemTestEnabled is set, the exception text picks a follow-up
                        // probe: a system DNS lookup for "Unable to resolve host" or a plain TCP
                        // connect for "failed to connect to". The probe task appends its result
                        // and dispatches the event itself, so it is not dispatched here too.
                        if(msg.contains("Unable to resolve host")){
                            if(this.systemTestEnabled){
                                tested = true;
                                this.submitTask(ThreadType.SYSTEMDNSTEST, event);
                            }
                        }
                        else if(msg.contains("failed to connect to")){
                            if(this.systemTestEnabled){
                                tested = true;
                                this.submitTask(ThreadType.SYSTEMHTTPTEST, event);
                            }
                        }
                    }
                    if(tested==false){
                        this.eventDispatcher.dispatch(event);
                    }
                }
            } catch (Exception ex) {
                if(this.debugEnabled){
                    ex.printStackTrace();
                }
                this.incrementFailureCount();
                if(this.eventDispatcher!=null){
                    event.setMessageType(MessageType.DNSFAIL);
                    event.setUserData("Exception:" + ex.getMessage());
                    this.eventDispatcher.dispatch(event);
                }
            }
        }
    }

    public boolean isValidIp(String sIp) {
        if(sIp==null){
            return false;
        }
        String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(sIp);
        return matcher.matches();
    }

    /**
     * Stores or replaces the host's cache entry, records the IP as spdy-capable when flagged, and
     * moves the host from pending to resolved. All of this happens under one write lock, so
     * readers do not see a half-moved host.
     */
    public void cacheAddress(String host, String ip, long ttl, boolean spdyFlag) {
        hostLock.writeLock().lock();
        this.dnsCache.put(host, new CacheEntry(ip, ttl));

        if (spdyFlag) {
            this.spdyIps.add(ip);
        }

        this.pendingHosts.remove(host);
        this.resolvedHosts.add(host);
        hostLock.writeLock().unlock();
    }
    /**
     * addPendingHost refuses hosts recorded here from then on, and resetState does not clear this
     * set.
     */
    public void markHostFailed(String host){
        hostLock.writeLock().lock();
        this.pendingHosts.remove(host);
        this.failedHosts.add(host);
        hostLock.writeLock().unlock();
    }
    public void applyPort(int port){
        hostLock.writeLock().lock();
        hostLock.writeLock().unlock();
    }

    /**
     * Expects a JSON object with a "dns" string holding JSON array text and an int "port". Each
     * array element names a host, an "ips" string holding more JSON array text, and a ttl; only
     * the first IP entry decides whether the host is cached. An empty ips array marks the host
     * failed, while an invalid first IP leaves it pending. Any JSONException, including a missing
     * key, abandons the rest of the answer and reports RESLOVERROR.
     */
    public void parseResponse(String sAnswer)throws IOException {
        if(sAnswer==null||this.dnsCache==null||this.spdyIps==null){
            return;
        }

        // Read once, so every ttl in this answer is offset by the same nanoTime value.
        long current = this.currentNanoTime();

        long maxTtl = 0;
        DnsEvent event = null;

        if(this.debugEnabled){
            System.out.println("httpdns answer is : " + sAnswer);
        }

        try {
            JSONObject jsonhosts = (JSONObject) new JSONTokener(sAnswer).nextValue();
            if(jsonhosts==null){
                if(this.eventDispatcher!=null){
                    event = new DnsEvent(this, MessageType.RESLOVERROR, maxTtl);
                    event.setUserData(sAnswer);
                    this.eventDispatcher.dispatch(event);
                }
            }
            else{
                String jsondns = jsonhosts.getString("dns");
                int newPort = jsonhosts.getInt("port");

                JSONArray dnsarr = (JSONArray) new JSONTokener(jsondns).nextValue();
                if(dnsarr!=null){
                    for(int i=0;i<dnsarr.length();i++){
                        JSONObject dns = dnsarr.getJSONObject(i);
                        String host = dns.getString("host");
                        String ips = dns.getString("ips");
                        long ttl = dns.getLong("ttl");

                        JSONArray ipsarr = (JSONArray)new JSONTokener(ips).nextValue();
                        if(ipsarr!=null&&ipsarr.length()!=0){
                            JSONObject jsonip = ipsarr.getJSONObject(0);
                            String ip = jsonip.getString("ip");
                            int spdy = jsonip.getInt("spdy");

                            if(this.isValidIp(ip)){
                                // The stored ttl is the server value plus this moment's
                                // System.nanoTime() reading, not the raw server value.
                                ttl += current;
                                // an answer for the resolver's own host refreshes the server IP list
                                if(host.equals(this.serverHost)){
                                    // At most maxIpsPerHost (4) entries are taken, matching the
                                    // four slots of serverIps; for example, six returned IPs keep
                                    // the first four.
                                    int nl = ipsarr.length();
                                    if(nl>this.maxIpsPerHost){
                                        nl = this.maxIpsPerHost;
                                    }

                                    stateLock.writeLock().lock();
                                    this.serverIpCount = nl;

                                    this.serverIps[0] = ip;

                                    int j;
                                    for(j=1;j<nl;j++){
                                        jsonip = ipsarr.getJSONObject(j);
                                        ip = jsonip.getString("ip");
                                        // An invalid entry leaves the previous value in that slot,
                                        // while serverIpCount still counts the slot.
                                        if(this.isValidIp(ip)){
                                            this.serverIps[j] = ip;
                                        }
                                    }

                                    stateLock.writeLock().unlock();
                                }
                                else{
                                    // If the first IP is not spdy, the first later entry with spdy
                                    // 1 replaces it. For example, ips [{spdy 0}, {spdy 0}, {spdy
                                    // 1}] caches the third address.
                                    if(spdy==0){
                                        int j;
                                        for(j=1;j<ipsarr.length();j++){
                                            JSONObject jsonip1 = ipsarr.getJSONObject(j);
                                            int t_spdy = jsonip1.getInt("spdy");
                                            if(t_spdy==1){
                                                spdy = t_spdy;
                                                ip = jsonip1.getString("ip");
                                                break;
                                            }
                                        }
                                    }

                                    if(this.debugEnabled){
                                        System.out.println("httpdns add host in httpdns " + host + " " + ip + " " + ttl);
                                    }

                                    boolean bSpdy = false;
                                    if(spdy==1){
                                        bSpdy = true;
                                    }

                                    this.cacheAddress(host, ip, ttl, bSpdy);
                                }

                            }

                        }
                        else{
                            this.markHostFailed(host);
                        }
                    }

                    if(newPort>0){
                        this.applyPort(newPort);
                    }
                }
            }



        } catch (JSONException ex) {
            if(this.eventDispatcher!=null){
                event = new DnsEvent(this, MessageType.RESLOVERROR, maxTtl);
                event.setUserData("ex:" + ex.getMessage() + "," + sAnswer);
                this.eventDispatcher.dispatch(event);
            }
        }
    }

    /**
     * True only for a well-formed IP that a parsed answer marked spdy-capable; resetState empties
     * the set.
     */
    public boolean isSpdyIp(String ip){
        return this.isValidIp(ip) && this.spdyIps.contains(ip);
    }

    /**
     * Returns the cached IP or null. A miss also queues the host through addPendingHostAndRequest,
     * so the first lookup of a CDN host returns null and a later one can hit once the answer is
     * parsed. Non-CDN hosts are not queued by this path.
     */
    public String getIp(String host){
        String ip = null;

        hostLock.readLock().lock();
        if(this.dnsCache!=null&&this.dnsCache.containsKey(host)){
                ip = this.dnsCache.get(host).getIp();
                if(ip.equals("")){
                    ip = null;
                }
        }
        hostLock.readLock().unlock();

        // The read lock is released before queuing because addPendingHost takes the write lock,
        // and a ReentrantReadWriteLock cannot upgrade a read lock to a write lock.
        if(ip==null){
            this.addPendingHostAndRequest(host);
        }

        if(this.debugEnabled){
            System.out.println("httpdns :host " + host + " ip " + ip);
        }
        return ip;
    }

    /**
     * A defaultPort of 0 falls back to 80.
     */
    public int getPort(){
        return this.defaultPort==0?80:this.defaultPort;
    }

    /**
     * ConnectivityManager type 0 (mobile) and type 1 (wifi) map directly. Any other type counts as
     * connected-without-type only if it is available. No context or no active network gives
     * not-connected.
     */
    private NetworkType detectNetworkType(){
        NetworkType nType = NetworkType.HTTPDNS_NOTCONNECT;

        if (this.context!= null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
            if(activeNetwork!=null){
                int type = activeNetwork.getType();
                if (type == 0) {
                    nType = NetworkType.HTTPDNS_MOBILE;
                } else if (type == 1) {
                    nType = NetworkType.HTTPDNS_WIFI;
                } else {
                    if(activeNetwork.isAvailable()){
                        nType = NetworkType.HTTPDNS_CONNECTNOTYPE;
                    }
                }
            }
        }

        return nType;
    }



    public long currentNanoTime() {
        return System.nanoTime();
    }


    public ThreadPoolExecutor executor;
    public final int corePoolSize = 3;
    public int keepAliveSeconds = 60;
    public final int queueCapacity = 20;

    {
        // Runs one core thread and queues up to ceil(20 * 0.2) = 4 tasks; only when the queue is
        // full does it add threads, up to 3. When all 3 threads are busy and 4 tasks wait,
        // DiscardOldestPolicy drops the oldest queued task to admit the new one. keepAliveSeconds
        // is read here, so this block must stay below its declaration.
        executor = new ThreadPoolExecutor(1, corePoolSize, keepAliveSeconds, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>((int)Math.ceil(queueCapacity*0.2)), new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * Tasks run asynchronously; with a null executor the request is simply not made.
     */
    public void submitTask(ThreadType type, DnsEvent event) {
        if (executor != null) {
            executor.execute(new DnsRequestTask(type,event));
        }
    }

    /**
     * Carries a task type and, for the two probe types, the failure event to fill in. run picks
     * the action by type, and HTTPDNSREQUEST ignores the event.
     */
    class DnsRequestTask implements Runnable{
        ThreadType type;
        DnsEvent event;
        public DnsRequestTask(ThreadType type,DnsEvent event){
            this.type = type;
            this.event = event;
        }

        public void run(){
            if(this.type==ThreadType.HTTPDNSREQUEST){
                HttpDnsResolver.this.sendRequest();
            }
            else if(this.type==ThreadType.SYSTEMDNSTEST){
                // Both probes target the same fixed host, not the host whose request failed.
                HttpDnsResolver.this.testDnsResolve("gw.staticfiles.example",this.event);
            }
            else if(this.type==ThreadType.SYSTEMHTTPTEST){
                HttpDnsResolver.this.testTcpConnect("gw.staticfiles.example",this.event);
            }
        }
    }

    /**
     * Resolves host through the system resolver and appends either the address text or the
     * exception message to the event before dispatching it. Needs a non-null event, which
     * sendRequest supplies for probe tasks.
     */
    public void testDnsResolve(String host, DnsEvent event){
        InetAddress ip = null;
        String msg = null;

        if(this.eventDispatcher!=null){
            try {
                ip = InetAddress.getByName(host);
            }
            catch (UnknownHostException ex) {
                msg = ex.getMessage();
            }

            if(ip!=null){
                msg = ip.toString();
            }

            event.appendUserData(msg);

            this.eventDispatcher.dispatch(event);
        }
    }

    /**
     * Resolves host and opens a TCP connection to port 80, closing it at once. On failure the
     * exception message is appended; on success msg stays null and that null is appended. The
     * event is dispatched in both cases.
     */
    public void testTcpConnect(String host, DnsEvent event){
        Socket socket = null;
        InetAddress ip = null;
        String msg = null;

        if(this.eventDispatcher!=null){
            try {
                ip = InetAddress.getByName(host);
                socket = new Socket(ip, 80);
            }
            catch (UnknownHostException ex) {
                msg = ex.getMessage();
            }
            catch (IOException ex) {
                msg = ex.getMessage();
            }
            finally {
                 if(socket!=null){
                     try {
                         socket.close();
                     }
                     catch (IOException ex) {
                         msg = ex.getMessage();
                     }
                 }
            }

            event.appendUserData(msg);

            this.eventDispatcher.dispatch(event);
        }
    }

    public final int maxIpsPerHost = 4;
    public final int maxServerIps = 4;
    public int readTimeout = 15000;
    public int connectTimeout = 15000;
    public final int maxRetries = 2;
    public final int failureThreshold = 3;
    public final int minSuccessCount = 1;
    /**
     * Null unless assigned from outside; each event path checks it first, so without a dispatcher
     * failures are only counted.
     */
    public DnsEventDispatcher eventDispatcher;

    /**
     * Maps each host to its CacheEntry; getIp reads it and cacheAddress writes it, both under
     * hostLock.
     */
    private Map<String, CacheEntry> dnsCache;

    private String serverHost = "resolver.example";
    private String serverPath = "/multi_dns_resolve";

    private String[] serverIps = new String[4];
    private int serverPort = 80;

    /**
     * Chosen once per instance from 0 to 99; it picks the server IP and is sent in the hdns
     * header.
     */
    private int randomValue = 0;
    public final String lineSeparator = "\n";
    public final String httpPrefix = "http://";

    /**
     * Number of filled serverIps slots read by buildRequestUrl; it starts at 2 and parseResponse
     * rewrites it.
     */
    private int serverIpCount;
    private int defaultPort = 80;
    /**
     * Failures since the last resetState, guarded by stateLock. Any nonzero value switches the URL
     * to serverHost and appends serverHost to the body; reaching failureThreshold stops sending.
     */
    private int failureCount;

    /**
     * Hosts the server has answered; resetState moves them back to pending.
     */
    private ArrayList<String> resolvedHosts = new ArrayList<String>();
    /**
     * An ArrayList so buildArgs can index it; each request sends its whole content.
     */
    private ArrayList<String> pendingHosts = new ArrayList<String>();
    private Set<String> failedHosts = new HashSet<String>();

    private Set<String> spdyIps = new HashSet<String>();

    /**
     * Guarded by networkLock and compared with the freshly detected type on each connectivity
     * broadcast.
     */
    private NetworkType currentNetworkType;

    private boolean debugEnabled = false;
    private boolean systemTestEnabled = false;
    private boolean testHeaderEnabled = false;

    private final ReadWriteLock hostLock = new ReentrantReadWriteLock();
    private final ReadWriteLock networkLock = new ReentrantReadWriteLock();
    private final ReadWriteLock stateLock = new ReentrantReadWriteLock();

    private BroadcastReceiver connectivityReceiver;

    {
        // Runs after the field initializers declared above it, so these assignments take effect.
        // The host collections and cache are replaced with fresh empty ones.
        this.serverIpCount = 2;
        if(this.serverIps!=null){
                this.serverIps[0] = "203.0.113.10";
                this.serverIps[1] = "203.0.113.11";
        }
        this.failureCount = 0;

        this.defaultPort = 80;
        this.readTimeout = 15000;
        this.connectTimeout = 15000;

        this.randomValue = 0;
        this.randomValue = (new Random()).nextInt(100);

        this.eventDispatcher = null;

        resolvedHosts = new ArrayList<String>();
        pendingHosts = new ArrayList<String>();
        failedHosts = new HashSet<String>();

        this.dnsCache = new HashMap<String, CacheEntry>();

        this.spdyIps = new HashSet<String>();

        this.debugEnabled = false;
        this.systemTestEnabled = false;
        this.testHeaderEnabled = false;

        this.currentNetworkType = NetworkType.HTTPDNS_CONNECTNOTYPE;
    }


    /**
     * Cached answer for one host: the chosen IP and the ttl as parseResponse stored it, already
     * offset by nanoTime.
     */
    public class CacheEntry {
        public String ip;
        public long ttl;
        public CacheEntry(String _ip, long _ttl){
            this.ip = _ip;
            this.ttl = _ttl;
        }
        public String getIp(){
            return this.ip;
        }
    }

}
