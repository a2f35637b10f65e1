/*
 * Records trace log lines for one trace id. startTrace takes a TraceIdReference, raises its count,
 * binds the id to the current thread and registers this instance with a shared TraceRefChecker.
 * info, bridge, bridgeFrom, bridgeTo and error each build a separator-delimited line with
 * buildLog, write it through the category's FileLogger at level 0, and append it to a LogCache
 * kept per trace id in a static map. error also writes the accumulated cache at level 1. endTrace
 * lowers the count, and the listener installed by init drops the cached state once no count
 * remains.
 */
package com.alibaba.doraemon.impl.trace;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.performance.DDStringBuilder;
import com.alibaba.doraemon.performance.DDStringBuilderProxy;
import com.alibaba.doraemon.trace.Trace;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class TraceImpl implements Trace {
    private static final String           TAG                   = "Trace";

    private static final String           WRITE_TO_FILE_LOG_I   = "[I]";
    private static final String           WRITE_TO_FILE_LOG_B   = "[B]";
    private static final String           WRITE_TO_FILE_LOG_E   = "[E]";
    private static final String           WRITE_TO_FILE_LOG_T   = "[T]";
    /**
     * At most this many trace ids stay in sLogCache; getLogCache evicts the oldest one when
     * another is added.
     */
    private static final int              CACHE_LOG_NUM         = 30;

    /**
     * Separates the fields of every line built by buildLog.
     */
    public static final char              LOG_ITEM_SEPARATOR    = (char) 0x01;

    protected static TraceIdTransmitter   sTraceIdTransmitter   = new TraceIdTransmitter();
    /**
     * Shared by all instances, so startTrace on any instance can find other instances that were
     * collected without endTrace.
     */
    private static TraceRefChecker        sTraceRefChecker      = new TraceRefChecker();

    private FileLogger                    mFileLogger           = null;

    private String                        mCategory             = null;

    private SimpleDateFormat              mLogSdf;
    /**
     * Ids in the order they were added to sLogCache, used to pick the oldest for eviction; both
     * collections are changed only while holding the sLogCache lock.
     */
    public static final ArrayList<String> sLogIdList            = new ArrayList<String>(CACHE_LOG_NUM);
    public static final HashMap<String, LogCache> sLogCache           = new HashMap<String, LogCache>(CACHE_LOG_NUM);
    /**
     * This instance's cache entry, looked up on the first append and reused after that.
     */
    private LogCache                      mLogCache; 
    
    private TraceIdReference              mTraceIdRef;
    private String                        mTraceId;

    public TraceImpl(){
        mLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * Each call adds another listener. The listener acts only when both the transfer count and the
     * plain count are zero; it then removes the id's cache entry, its place in the eviction list
     * and its entry in TraceId.sTraceIdRefs.
     */
    public static void init(){
        TraceIdReference.TraceIdRefListener listener = new TraceIdReference.TraceIdRefListener() {

            @Override
            public void onTraceIdRefChanged(TraceIdReference traceIdRef) {
                int refCount = traceIdRef.getTransferRefCount();
                if ( refCount == 0 ){
                    refCount = traceIdRef.getRefCount();
                    if ( refCount == 0 ){
                        final String traceId = traceIdRef.getTraceId();
                        synchronized (sLogCache) {
                            sLogCache.remove(traceId);
                            sLogIdList.remove(traceId);
                        }
                        synchronized (TraceId.class) {
                            TraceId.sTraceIdRefs.remove(traceId);
                        }
                    }
                }
            }
        };
        TraceIdReference.addListener(listener);
    }

    @Override
    public void startTrace(String name, String category, String... msgs) {
        try{
            mFileLogger = FileLogger.getFileLogger(category);
            mCategory = category;
            
            // Only the first call after construction or endTrace takes a new id; a repeated call
            // just replaces the logger and category and keeps the current id.
            if (mTraceIdRef == null) {
                mTraceIdRef = TraceId.getTraceIdRef(null, "s");
                mTraceId = mTraceIdRef.getTraceId();
                mTraceIdRef.incRef(); // add reference count by 1
                
                TraceId.setThreadTraceId(mTraceId);
                
                // A non-empty name becomes the first message, and msgs shift up by one. For
                // example, name "load" with msgs {"a"} gives {"load","a"}, which buildLog puts
                // into api "load" and nodeA "a".
                if( !TextUtils.isEmpty(name) ){                
                    String[] tmp = new String[msgs.length+1];
                    tmp[0] = name;
                    System.arraycopy(msgs, 0, tmp, 1, msgs.length);
                    info(tmp);
                }
                
                // This registers this instance before polling. For every instance found already
                // collected without endTrace, the reference it still held is released and a [T]
                // line is logged, so that id can reach zero.
                sTraceRefChecker.startRef(name, mTraceIdRef, this);
                
                List<TraceIdReference> errRefs = sTraceRefChecker.checkRef();
                for(TraceIdReference ref : errRefs){
                    ref.decRef();
                    String log = buildLog(WRITE_TO_FILE_LOG_T, "traceErr: " + ref.getTag()
                                          + " should call endTrace !");
                    mFileLogger.traceLog(log, 0);
                    appendLogCache(log, false);
                }
            }
        }catch(java.lang.NoSuchMethodError e){
            // A NoSuchMethodError raised inside the set-up is only logged, which can leave the
            // trace partly started.
            DoraemonLog.e(TAG, "" + e.getMessage());
        }
    }

    @Override
    public void endTrace() {
        // Marking the checker entry as ended keeps checkRef from reporting this instance after it
        // is collected.
        if (mTraceIdRef != null) {
            sTraceRefChecker.endRef(this);
        }
        if (mTraceIdRef != null) {
            // The thread id is cleared only when no count is left. mTraceIdRef is nulled either
            // way, so a second endTrace does nothing.
            if ( mTraceIdRef.decRef() == 0 ){
                TraceId.setThreadTraceId(null); // clear the thread's trace id
            }
            mTraceIdRef = null;
        }
    }

    @Override
    public void info(String... msgs) {
        // In debug mode, logging before startTrace throws.
        if (Doraemon.getDebugMode() && TextUtils.isEmpty(mTraceId)) {
            throw new RuntimeException("You should call startTraceLog firstly !!");
        }
        String log;
        // For category "0", the first message gets the prefix "[0]=>", and this changes the
        // caller's array in place.
        if ("0".equals(mCategory)) {
            msgs[0] = "[0]=>" + msgs[0];
            log = buildLog(WRITE_TO_FILE_LOG_I, msgs);
        }else{
            log = buildLog(WRITE_TO_FILE_LOG_I, msgs);
        }
        mFileLogger.traceLog(log, 0);
        appendLogCache(log, false);
    }

    /**
     * Maps msgs by count: one gives api, two give api and nodeA, and three or more give api, nodeA
     * and source, with any further entries ignored. nodeB always stays empty, so the two nodes
     * passed by the bridge methods end up in api and nodeA.
     */
    private String buildLog(String logType, String... msgs){
        //      format
        //      [time] [TraceId] [NodeA] [logType] [NodeB] [api] [source], separated by LOG_ITEM_SEPARATOR, ending with \n

        String nodeA    = "";
        String nodeB    = "";
        String source   = "";
        String api      = "";
        
        // With null msgs, all four fields stay empty.
        if (msgs != null) {
            switch (msgs.length) {
                case 1:
                    api = msgs[0];
                    break;
                case 2:
                    api = msgs[0];
                    nodeA = msgs[1];
                    break;
                default:
                    api = msgs[0];
                    nodeA = msgs[1];
                    source = msgs[2];
                    break;
            }
        }
        
        String resultStr = "";
        DDStringBuilder sb = DDStringBuilderProxy.getDDStringBuilder();
        try {    
            sb.append(mLogSdf.format(new Date()));
        } catch (java.lang.NoSuchFieldError e) {
            sb.append("");
        }
        try {
            sb.append(LOG_ITEM_SEPARATOR)        // 0x01
              .append(mTraceId).append(LOG_ITEM_SEPARATOR) // 0x01
              .append(nodeA).append(LOG_ITEM_SEPARATOR)    // 0x01
              .append(logType).append(LOG_ITEM_SEPARATOR)  // 0x01
              .append(nodeB).append(LOG_ITEM_SEPARATOR)    // 0x01
              .append(api).append(LOG_ITEM_SEPARATOR)    // 0x01
              .append(source)
              .append("\n");

            resultStr = sb.toString();
        }catch(java.lang.ArrayIndexOutOfBoundsException e){
            // If the pooled builder throws, the line is rebuilt with a plain StringBuilder that
            // takes a fresh timestamp.
            StringBuilder builder = new StringBuilder();
            builder.append(mLogSdf.format(new Date()))
            .append(LOG_ITEM_SEPARATOR)        // 0x01
            .append(mTraceId).append(LOG_ITEM_SEPARATOR) // 0x01
            .append(nodeA).append(LOG_ITEM_SEPARATOR)    // 0x01
            .append(logType).append(LOG_ITEM_SEPARATOR)  // 0x01
            .append(nodeB).append(LOG_ITEM_SEPARATOR)    // 0x01
            .append(api).append(LOG_ITEM_SEPARATOR)    // 0x01
            .append(source)
            .append("\n");

            resultStr = builder.toString();
        }
        
        return resultStr;
    }

    @Override
    public void bridge(String nodeA, String nodeB) {
        if (Doraemon.getDebugMode() && TextUtils.isEmpty(mTraceId)) {
            throw new RuntimeException("You should call startTraceLog firstly !!");
        }
        String log = buildLog(WRITE_TO_FILE_LOG_B, nodeA, nodeB);
        mFileLogger.traceLog(log, 0);
        appendLogCache(log, false);
    }
    
    @Override
    public void bridgeFrom(String nodeA) {
        if (Doraemon.getDebugMode() && TextUtils.isEmpty(mTraceId)) {
            throw new RuntimeException("You should call startTraceLog firstly !!");
        }
        // The current trace id is passed second, so it lands in the nodeA field and the given node
        // in api.
        String log = buildLog(WRITE_TO_FILE_LOG_B, nodeA, mTraceId);
        mFileLogger.traceLog(log, 0);
        appendLogCache(log, false);
    }
    
    @Override
    public void bridgeTo(String nodeB) {
        if (Doraemon.getDebugMode() && TextUtils.isEmpty(mTraceId)) {
            throw new RuntimeException("You should call startTraceLog firstly !!");
        }
        // The current trace id lands in api and the given node in nodeA.
        String log = buildLog(WRITE_TO_FILE_LOG_B, mTraceId, nodeB);
        mFileLogger.traceLog(log, 0);
        appendLogCache(log, false);
    }

    @Override
    public void error(String... msgs) {
        if (Doraemon.getDebugMode() && TextUtils.isEmpty(mTraceId)) {
            throw new RuntimeException("You should call startTraceLog firstly !!");
        }
        String log; 
        if ("0".equals(mCategory)) {
            msgs[0] = "[0]=>" + msgs[0];
            log = buildLog(WRITE_TO_FILE_LOG_E, msgs);
        }else{
            log = buildLog(WRITE_TO_FILE_LOG_E, msgs);
        }
        mFileLogger.traceLog(log, 0);
        // The returned string holds every cached line up to and including this error, and it is
        // written at level 1. The cache is then emptied, so the next error writes only the lines
        // logged after this one.
        log = appendLogCache(log, true);
        mFileLogger.traceLog(log, 1);
    }

    /**
     * Synchronized on this instance only. Once set, mOccurError stays true even after the buffer
     * is emptied.
     */
    private synchronized String appendLogCache(String log, boolean isError) {
        String cacheLog;
        if ( mLogCache == null ){
            mLogCache = getLogCache(mCategory, mTraceId, true);
        }
        if (mLogCache != null) {
            mLogCache.mCacheLog.append(log);
            cacheLog = mLogCache.mCacheLog.toString();
            mLogCache.mOccurError = mLogCache.mOccurError || isError;
            if (isError) {
                mLogCache.mCacheLog.setLength(0);
            }
        }else{
            cacheLog = log;
        }
        return cacheLog;
    }

    @Override
    public Runnable wrapRunnable(Runnable runnable) {
        return TraceIdTransmitter.wrapRunnable(runnable);
    }

    @Override
    public Callable<?> wrapCallable(Callable<?> callable) {
        return TraceIdTransmitter.wrapCallable(callable);
    }

    @Override
    public Message obtainMessage(Runnable callback) {
        return TraceIdTransmitter.obtainMessage(callback);
    }

    @Override
    public void fill2OutputStream(OutputStream os, String category, int level,
                                  Date createdTimeStart, Date createdTimeEnd) {
        // Only levels up to 1 are accepted. The call also replaces this instance's logger with the
        // one for the given category.
        if (level > 1) {
            throw new RuntimeException("the trace level is not supported");
        }
        
        mFileLogger = FileLogger.getFileLogger(category);
        mFileLogger.cloneLog(createdTimeStart, createdTimeEnd, level, os);
    }
    
    /**
     * Returns the entry for traceId, creating and registering one when it is missing and needNew
     * is set. For example, with 30 ids cached, adding a 31st makes the list size 31, so index 0,
     * the oldest one added, is dropped from both collections.
     */
    private LogCache getLogCache(String category, String traceId, boolean needNew){
        LogCache logCache = null;
        synchronized (sLogCache) {
            try{
                logCache = sLogCache.get(traceId);
            }catch(ArrayIndexOutOfBoundsException e){
                // ignored, treated as a cache miss
            }
            if (logCache == null) {
                if (needNew) {
                    logCache = new LogCache();
                    logCache.mTraceId = traceId;
                    logCache.mCategory = category;
                    sLogCache.put(traceId, logCache);
                    sLogIdList.add(traceId);
                    if (sLogIdList.size() > CACHE_LOG_NUM) {
                        final String tmpId = sLogIdList.remove(0);
                        sLogCache.remove(tmpId);
                    }
                }
            }
        }
        return logCache;
    }

    /**
     * Buffered lines for one trace id, shared by every instance that logs under that id.
     */
    public static class LogCache{
        public String mTraceId;
        boolean mOccurError = false;
        public StringBuffer mCacheLog = new StringBuffer();
        public String mCategory = null;
    }
}
