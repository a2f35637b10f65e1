package com.alibaba.doraemon.impl.trace;

import android.text.TextUtils;

import com.alibaba.doraemon.DoraemonLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds each thread's current trace id and one shared TraceIdReference per trace id.
 */
public class TraceId {
	private static final String TAG = "TraceId";
	public final static ThreadLocal<String> sTraceId = new ThreadLocal<String>();
	protected static Map<String, TraceIdReference> sTraceIdRefs = new HashMap<String, TraceIdReference>();

	private static AtomicInteger sSequenceId = new AtomicInteger();

	/**
	 * 
	 * get trace id reference
	 * 
	 * @param traceid
	 *            empty will get trace id from current thread (or generate a
	 *            new one), else just get trace id reference
	 * @param traceidHeader
	 *            prefix used when a new trace id is generated
	 * @return TraceIdReference object
	 */
	public synchronized static TraceIdReference getTraceIdRef(String traceid,
			String traceidHeader) {
		// An empty traceid means the current thread's id is used. If the thread has none, a new id
		// is generated and bound to the thread.
		TraceIdReference ref = null;
		if (TextUtils.isEmpty(traceid)) {
			String threadTraceId = sTraceId.get();
			if (TextUtils.isEmpty(threadTraceId)) {
				threadTraceId = generateTraceId(traceidHeader);
				setThreadTraceId(threadTraceId);
				ref = new TraceIdReference(threadTraceId);
				sTraceIdRefs.put(threadTraceId, ref);
			} else {
				ref = sTraceIdRefs.get(threadTraceId);
				if (null == ref) {
					// if thread have traceid ,ref must be create before!
					// how lost that cache?
					DoraemonLog.e(TAG,
							"an thread has traceid,but cache loss it");
					// Recreated rather than failing, so the caller always gets a reference.
					ref = new TraceIdReference(threadTraceId);
					sTraceIdRefs.put(threadTraceId, ref);
				}
			}
		} else {
			// An explicit id is looked up or created, but it is not bound to the current thread.
			ref = sTraceIdRefs.get(traceid);
			if (null == ref) {
				ref = new TraceIdReference(traceid);
				sTraceIdRefs.put(traceid, ref);
			}
		}
		return ref;
	}

	private static String generateTraceId(String traceidHeader) {
		// base-36 encoded; sequence wraps after 36^3
		sSequenceId.compareAndSet(36 * 36 * 36, 0);
		StringBuilder sb = new StringBuilder();
		sb.append(traceidHeader);
		sb.append(Long.toString(System.currentTimeMillis(), 6 * 6));
		sb.append(Long.toString(sSequenceId.incrementAndGet(), 6 * 6));
		return sb.toString();
	}

	public static String getThreadTraceId(){
		return sTraceId.get();
	}
	
	public static void setThreadTraceId(String traceid){
		sTraceId.set(traceid);
	}
	
}
