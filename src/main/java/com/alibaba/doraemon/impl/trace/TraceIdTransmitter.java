/*
 * Carries the current thread's trace id across hand-offs: wrapped Runnables and Callables, tasks
 * started on the thread artifact, and Messages. At hand-off the id is recorded and its transfer
 * count is raised. When the work starts on the target thread, the id is put into that thread's
 * ThreadLocal and the transfer count is lowered. Afterwards the ThreadLocal is cleared. Thread
 * tasks and messages keep their id in mTransferId, keyed by the task source or the Message, and
 * each end-of-life callback removes that entry.
 */
package com.alibaba.doraemon.impl.trace;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.impl.trace.hook.BroadcastIntercept;
import com.alibaba.doraemon.threadpool.Thread;
import com.alibaba.doraemon.threadpool.ThreadMonitorTask;
import com.alibaba.doraemon.utils.MessageUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class TraceIdTransmitter extends ThreadMonitorTask implements
		MessageUtils.MessageLifeCycleListener {

	public static class CallableWrapper implements Callable<Object> {
		private Callable<?> mRealCallable;

		private String mTraceId;

		public CallableWrapper(Callable<?> realCallable) {
			mRealCallable = realCallable;
			String threadTraceId = TraceId.getThreadTraceId();
			if (!TextUtils.isEmpty(threadTraceId)) {
				mTraceId = threadTraceId;
				TraceId.getTraceIdRef(mTraceId, "r").incTransferRef();
			}
		}

		/**
		 * With no captured id, getTraceIdRef(null, "r") falls back to the worker thread's id or
		 * generates a new one prefixed "r", so the callable always runs with some trace id. The id
		 * is reset to null afterwards, even if call throws.
		 */
		@Override
		public Object call() throws Exception {
			Object result = null;
			if (this.mRealCallable != null) {
				TraceIdReference ref = TraceId.getTraceIdRef(mTraceId, "r");
				if (!TextUtils.isEmpty(mTraceId)) {
					ref.decTransferRef();
				}
				TraceId.setThreadTraceId(ref.getTraceId());
				try {
					result = this.mRealCallable.call();
				} finally {
					TraceId.setThreadTraceId(null);
				}
			}
			return result;
		}
	}

	public static class RunnableWrapper implements Runnable {
		private Runnable mRealRunnable;

		private String mTraceId;

		public RunnableWrapper(Runnable realRunnable) {
			mRealRunnable = realRunnable;
			String threadTraceId = TraceId.getThreadTraceId();
			if (!TextUtils.isEmpty(threadTraceId)) {
				mTraceId = threadTraceId;
				TraceId.getTraceIdRef(mTraceId, "r").incTransferRef();
			}
		}

		/**
		 * Same steps as CallableWrapper.call.
		 */
		@Override
		public void run() {
			if (this.mRealRunnable != null) {
				TraceIdReference ref = TraceId.getTraceIdRef(mTraceId, "r");
				if (!TextUtils.isEmpty(mTraceId)) {
					ref.decTransferRef();
				}
				TraceId.setThreadTraceId(ref.getTraceId());
				try {
					this.mRealRunnable.run();
				} finally {
					TraceId.setThreadTraceId(null);
				}
			}
		}
	}

	/**
	 * A synchronized map, because the hand-off callbacks and the execution callbacks arrive on
	 * different threads.
	 */
	private Map<Object, String> mTransferId = Collections.synchronizedMap(new HashMap<Object, String>());

	/**
	 * Passes this object to the thread artifact's start and registers it for message lifecycle
	 * callbacks, which the overrides below handle.
	 */
	public TraceIdTransmitter() {
		((Thread) Doraemon.getArtifact("THREAD")).start(this, null);
		MessageUtils.regMessageExeListener(this);
		BroadcastIntercept.intercept(Doraemon.getContext());
	}

	public static Runnable wrapRunnable(Runnable realRunnable) {
		return new RunnableWrapper(realRunnable);
	}

	public static Callable<?> wrapCallable(Callable<?> realCallable) {
		return new CallableWrapper(realCallable);
	}

	public static Message obtainMessage(Runnable r) {
		return MessageUtils.obtainMessage(r);
	}

	@Override
	public void onThreadStart(Object source, String groupName) {
		String threadTraceId = TraceId.getThreadTraceId();
		if (!TextUtils.isEmpty(threadTraceId)) {
			mTransferId.put(source, threadTraceId);
			TraceId.getTraceIdRef(threadTraceId, "t").incTransferRef();
		}
	}

	/**
	 * incRef runs before decTransferRef so that listeners never see both counts at zero while the
	 * id moves from pending to running.
	 */
	@Override
	public void onBeforeThreadExecute(Object source, String groupName) {
		String traceid = mTransferId.get(source);
		if (!TextUtils.isEmpty(traceid)) {
			TraceIdReference ref = TraceId.getTraceIdRef(traceid, "b");
			TraceId.setThreadTraceId(traceid);
			ref.incRef();
			ref.decTransferRef();
		}
		mTransferId.remove(source);
	}

	/**
	 * Reads the map directly under the TraceId.class lock, which getTraceIdRef also holds. Calling
	 * getTraceIdRef instead would generate a new id for a thread that has none.
	 */
	@Override
	public void onAfterThreadExecute(Object source, String groupName) {
		String threadTraceId = TraceId.getThreadTraceId();
		TraceIdReference ref;
		synchronized (TraceId.class) {
			ref = TraceId.sTraceIdRefs.get(threadTraceId);
		}
		if (null != ref) {
			ref.decRef();
		}
		mTransferId.remove(source);
		TraceId.setThreadTraceId(null);
	}

	@Override
	public void onThreadCanceled(Object source, String groupName) {
		mTransferId.remove(source);
	}

	@Override
	public void onMessageSend(Message message) {
		String threadTraceId = TraceId.getThreadTraceId();
		if (!TextUtils.isEmpty(threadTraceId)) {
			mTransferId.put(message, threadTraceId);
			TraceId.getTraceIdRef(threadTraceId, "m").incTransferRef();
		}
	}

	/**
	 * Message execution only settles the transfer count. Unlike thread tasks it takes no incRef,
	 * so onMessageAfterExe has nothing to release.
	 */
	@Override
	public void onMessageBeforeExe(Message message) {
		String traceid = mTransferId.get(message);
		if (!TextUtils.isEmpty(traceid)) {
			TraceIdReference ref = TraceId.getTraceIdRef(traceid, "e");
			TraceId.setThreadTraceId(traceid);
			ref.decTransferRef();
		}
		mTransferId.remove(message);
	}

	@Override
	public void onMessageAfterExe(Message message) {
		mTransferId.remove(message);
		TraceId.setThreadTraceId(null);
	}

	@Override
	public void onMessageRecycled(Message message) {
		mTransferId.remove(message);
	}

}
