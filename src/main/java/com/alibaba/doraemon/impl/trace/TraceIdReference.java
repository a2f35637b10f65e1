/*
 * Keeps reference counts for one trace id: a total count, a per-thread count keyed by thread id,
 * and a count of pending hand-offs to other threads or messages. Every change is made under the
 * instance lock and then notifies every registered listener, which runs while that lock is still
 * held.
 */
package com.alibaba.doraemon.impl.trace;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TraceIdReference {
	private static final String TAG = "TraceIdReference";

	public interface TraceIdRefListener {
		void onTraceIdRefChanged(TraceIdReference ref);
	}

	/**
	 * Maps a thread id to the number of incRef calls from that thread not yet matched by decRef;
	 * an entry is removed when it reaches zero.
	 */
	private Map<Long, Integer> mThreadRef = new HashMap<Long, Integer>();

	private String mTag;

	private int mTransferRefCount = 0;

	private int mRefCount = 0;

	private String mTraceId;

	/**
	 * CopyOnWriteArrayList lets the notification loops iterate a snapshot even if a listener is
	 * added meanwhile.
	 */
	private static List<TraceIdRefListener> sListeners = new CopyOnWriteArrayList<TraceIdRefListener>();

	protected TraceIdReference(String traceid) {
		mTraceId = traceid;
	}

	/**
	 * Returns the calling thread's count after the increment, e.g. two calls on one thread return
	 * 1 and then 2.
	 */
	public synchronized int incRef() {
		mRefCount++;
		long threadid = Thread.currentThread().getId();
		Integer tmp = mThreadRef.get(threadid);
		int count = 0;
		if (null == tmp) {
			tmp = 1;
			count = tmp;
			mThreadRef.put(threadid, tmp);
		} else {
			count = tmp + 1;
			mThreadRef.put(threadid, count);
		}
		for (TraceIdRefListener listener : sListeners) {
			listener.onTraceIdRefChanged(this);
		}
		return count;
	}

	/**
	 * Counts never drop below zero; a decrement at zero only logs. Returns the calling thread's
	 * remaining count, which is 0 when that thread held none.
	 */
	public synchronized int decRef() {
		if (mRefCount > 0) {
			mRefCount--;
		} else {
			Log.e(TAG, "ref is 0,can't dec");
		}
		long threadid = Thread.currentThread().getId();
		Integer tmp = mThreadRef.get(threadid);
		int count = 0;
		if (null != tmp) {
			count = tmp - 1;
			if (count > 0) {
				mThreadRef.put(threadid, count);
			} else {
				mThreadRef.remove(threadid);
			}
		} else {
			Log.e(TAG, "thread ref is 0,can't dec");
		}
		for (TraceIdRefListener listener : sListeners) {
			listener.onTraceIdRefChanged(this);
		}
		return count;
	}

	public synchronized void incTransferRef() {
		mTransferRefCount++;
		for (TraceIdRefListener listener : sListeners) {
			listener.onTraceIdRefChanged(this);
		}
	}

	public synchronized void decTransferRef() {
		if (mTransferRefCount > 0) {
			mTransferRefCount--;
		} else {
			Log.e(TAG, "TransferRefCount is 0,can't dec");
		}
		for (TraceIdRefListener listener : sListeners) {
			listener.onTraceIdRefChanged(this);
		}
	}

	public synchronized int getTransferRefCount() {
		return mTransferRefCount;
	}


	public synchronized int getRefCount() {
		return mRefCount;
	}

	public String getTag() {
		return mTag;
	}

	public void setTag(String tag) {
		this.mTag = tag;
	}

	public String getTraceId(){
		return mTraceId;
	}
	
	public static synchronized void addListener(TraceIdRefListener listener) {
		sListeners.add(listener);
	}
}
