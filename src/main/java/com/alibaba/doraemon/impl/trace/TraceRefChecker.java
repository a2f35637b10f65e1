/*
 * Detects TraceImpl instances that were garbage-collected after startTrace without a matching
 * endTrace. startRef wraps an instance in a LogWeakReference that is tied to a static
 * ReferenceQueue and stored in a weak-keyed synchronized map. endRef marks that reference as ended
 * and removes it. checkRef drains the queue. A collected reference that never ended throws in
 * debug mode; otherwise its TraceIdReference is tagged and returned to the caller to release.
 */
package com.alibaba.doraemon.impl.trace;

import com.alibaba.doraemon.Doraemon;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TraceRefChecker {
    /**
     * Static, so the queue is shared by every checker, and whichever checker polls receives
     * references registered by any of them.
     */
    private static final ReferenceQueue<Object> mCheckRefQueue = new ReferenceQueue<Object>();
    /**
     * Weak keys keep this map from holding TraceImpl instances alive.
     */
    private final Map<TraceImpl, LogWeakReference> mCheckRefList = Collections.synchronizedMap(new WeakHashMap<TraceImpl, LogWeakReference>(
                                                                                                                       10));

    public TraceRefChecker(){

    }

    public void startRef(String tag, TraceIdReference traceIdRef, TraceImpl log) {
        LogWeakReference logRef = new LogWeakReference(log, mCheckRefQueue, tag, traceIdRef);
        logRef.start();
        mCheckRefList.put(log, logRef);
    }

    public void endRef(TraceImpl log){
        LogWeakReference ref = mCheckRefList.get(log);
        if (ref != null) {
            ref.end();
            mCheckRefList.remove(log);
        }
    }

    public List<TraceIdReference> checkRef(){
        // poll does not block and returns null once the queue is empty, which ends the loop.
        LogWeakReference ref = (LogWeakReference) mCheckRefQueue.poll();
        List<TraceIdReference> errRefs = new ArrayList<TraceIdReference>();
        while (ref != null) {
            int state = ref.getState();
            // Only references that were never ended count as errors; ended ones are discarded.
            if (state != LogWeakReference.WEAKREFERENCE_STATE_END) {
                if (Doraemon.getDebugMode()) {
                    throw new RuntimeException("Some Places " + ref.getTag()
                                               + " should call endTrace !");
                } else {
                    // The tag is copied onto the TraceIdReference, and the caller uses it to name
                    // the offending trace in its log line.
                    if (ref.mTraceIdRef != null) {
                        errRefs.add(ref.mTraceIdRef);
                        ref.mTraceIdRef.setTag(ref.getTag());
                    }
                }
            }
            ref = (LogWeakReference) mCheckRefQueue.poll();
        }
        return errRefs;
    }

    /**
     * Goes from DEFAULT to START in startRef and to END in endRef. It holds the tag and the
     * TraceIdReference strongly, so the id can still be released after the TraceImpl itself is
     * gone.
     */
    public class LogWeakReference extends WeakReference<TraceImpl> {

        public static final int WEAKREFERENCE_STATE_DEFAULT = 0;
        public static final int WEAKREFERENCE_STATE_START = 1;
        public static final int WEAKREFERENCE_STATE_END = 2;

        private int mState = WEAKREFERENCE_STATE_DEFAULT;
        public String mTag = "";
        public TraceIdReference mTraceIdRef;

        public LogWeakReference(TraceImpl log, ReferenceQueue<? super TraceImpl> q, String tag,
                                TraceIdReference traceIdRef){
            super(log, q);
            mTag = tag;
            mTraceIdRef = traceIdRef;
        }

        public void start(){
            mState = WEAKREFERENCE_STATE_START;
        }

        public void end(){
            mState = WEAKREFERENCE_STATE_END;
        }

        public int getState(){
            return mState;
        }

        public String getTag() {
            return mTag;
        }
    }
}
