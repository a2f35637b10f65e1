/*
 * Samples the CPU time of every thread in the current process whenever the statistics trigger
 * fires, and hands each thread's increase since the previous sample to a list of callbacks. The
 * constructor runs a task on a pooled thread that checks kernel support. If support is found, it
 * registers a callback that reports each delta, and in debug mode it adds a second callback that
 * warns about threads not on a whitelist. start() and stop() attach and detach the trigger
 * listener. Each trigger callback does nothing until the support check has set its flag.
 */
package com.alibaba.doraemon.impl.health.Statistics;

import android.content.Context;
import android.os.Process;
import android.util.SparseArray;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.impl.health.LocalModeImpl;
import com.alibaba.doraemon.impl.health.Statistics.threadtime.ThreadTimeKernelFileImpl;
import com.alibaba.doraemon.impl.health.Statistics.threadtime.ThreadTimeKernelFileImpl.ThreadTimeInfo;
import com.alibaba.doraemon.impl.health.Statistics.threadtime.ThreadWhiteList;
import com.alibaba.doraemon.impl.statistics.StatisticsTrigger;
import com.alibaba.doraemon.threadpool.Thread;
import com.alibaba.doraemon.utils.NetworkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadTimeStatistics {
	private static final String TAG = "ThreadTimeStatistics";
	private Context mContext = null;
	/**
	 * Written by the background task in the constructor; samples that arrive before the check
	 * finishes are skipped.
	 */
	private boolean mIsSurpportThreadStat = false;
	private boolean mIsStart = false;
	/**
	 * Snapshot from the previous sample, keyed by thread id, which the next sample's deltas are
	 * measured against.
	 */
	private SparseArray<ThreadTimeInfo> mThreadTimeInfo = new SparseArray<ThreadTimeKernelFileImpl.ThreadTimeInfo>();

	/**
	 * Copy-on-write so the background task can add callbacks while logThreadTime is iterating over
	 * them.
	 */
	private List<CallBack> callbacks = new CopyOnWriteArrayList<ThreadTimeStatistics.CallBack>();

	public ThreadTimeStatistics(Context ctx) {
		mContext = ctx;
		Thread thread = (Thread) Doraemon.getArtifact("THREAD");
		thread.addThread2Group("HEALTH");
		thread.start(new Runnable() {

			@Override
			public void run() {
				mIsSurpportThreadStat = ThreadTimeKernelFileImpl.isSurpportStatistics();
				if (mIsSurpportThreadStat) {
					// 线上正常使用
					callbacks.add(new CallBack() {

						@Override
						public void onThreadUpdate(String threadName, int tid, long time, boolean isForeground) {
							HealthStatistics.reportBlackBoxThreadTime(threadName, tid, time, isForeground, NetworkUtils.getNetInfo(mContext));
						}
					});

					// 调试模式下，增加线程白名单机制
					if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
						String[] whiteList = { "Binder_[n]", "er$SensorThread", "uploadWorker", "bio-read", "bio-write", "CookieSyncManag", "WebViewCoreThre",
								"AsyncTask", "SignalSender", "TexturesGenerat", "Timer-[n]", "a.android.rimet", "GC", "Signal", "JDWP", "Compiler",
								"ReferenceQueueD", "FinalizerDaemon", "FinalizerWatchd", "CookieSyncManag", "pool-[n]-thread-[n]", "Doraemon-Thread",
								"UT-INVOKE-ASYNC", "UT-PLUGIN-ASYNC", "AppMonitor", "save_to_storage", "UTDispatcher", "RefQueueWorker@", "FileObserver",
								"ioWorker", "foreground", ".ProcessManager", "Doraemon-Statis" };
						// The names are registered before the checking callback is added, so its
						// first check already sees them.
						ThreadWhiteList.getInstance().registToWhiteList(whiteList);
						callbacks.add(new CallBack() {

							@Override
							public void onThreadUpdate(String threadName, int tid, long time, boolean isForeground) {
								if (!ThreadWhiteList.getInstance().check(threadName)) {
									DoraemonLog.w(TAG, "[警告]线程白名单检测, 检测到正在运行的线程‘" + threadName + "(" + tid + ")'不在白名单中。" + "线程请使用Doraemon创建，如果必须使用非Doraemon线程请联系小明/小红添加白名单");
									LocalModeImpl.getInstance(mContext).notifyWarn(16, threadName);
								}
							}
						});
					}
				}
			}
		});
	}

	private void logThreadTime(boolean isForeground) {
		try {
			SparseArray<ThreadTimeInfo> newThreadTimeInfo = ThreadTimeKernelFileImpl.getThreadTimeByPid(Process.myPid());
			int len = newThreadTimeInfo.size();
			for (int i = 0; i < len; ++i) {
				int key = newThreadTimeInfo.keyAt(i);
				ThreadTimeInfo newTimeInfo = newThreadTimeInfo.valueAt(i);
				// A thread id missing from the previous snapshot is a new thread, so its full
				// accumulated time counts as its delta.
				ThreadTimeInfo oldTimeInfo = mThreadTimeInfo.get(key);
				long time;
				if (oldTimeInfo != null) {
					// Delta of system plus user time: for an old stime 10 and utime 20 and a new
					// stime 15 and utime 30, the result is 45 - 30 = 15.
					time = newTimeInfo.stime + newTimeInfo.utime - oldTimeInfo.stime - oldTimeInfo.utime;
				} else {
					time = newTimeInfo.stime + newTimeInfo.utime;
				}
				// Threads with no increase, or with a lower total than the stored one, are not
				// passed to callbacks.
				if (time > 0) {
					for (CallBack c : callbacks) {
						c.onThreadUpdate(newTimeInfo.tName, newTimeInfo.tid, time, isForeground);
					}
				}
			}
			// The whole snapshot is swapped in, so exited threads drop out; if an
			// IllegalArgumentException is thrown first, the old snapshot is kept.
			mThreadTimeInfo = newThreadTimeInfo;
		} catch (IllegalArgumentException e) {
			DoraemonLog.e(TAG, e.getMessage());
		}
	}

	public synchronized void start() {
		// Guard so that repeated start() calls do not register the listener twice.
		if (!mIsStart) {
			StatisticsTrigger.getInstance().addTriggerListenerAtEnd(mTriggerListener);
			mIsStart = true;
		}
	}

	public synchronized void stop() {
		StatisticsTrigger.getInstance().removeTriggerListener(mTriggerListener);
		mIsStart = false;
	}

	/**
	 * Foreground samples and entering the background pass true; entering the foreground and
	 * background samples pass false.
	 */
	StatisticsTrigger.OnTriggerListener mTriggerListener = new StatisticsTrigger.OnTriggerListener() {

		@Override
		public void onForegroundSample() {
			if (mIsSurpportThreadStat) {
				logThreadTime(true);
			}
		}

		@Override
		public void onEnterForeground() {
			if (mIsSurpportThreadStat) {
				logThreadTime(false);
			}
		}

		@Override
		public void onEnterBackground() {
			if (mIsSurpportThreadStat) {
				logThreadTime(true);
			}
		}

		@Override
		public void onBackgroundSample() {
			if (mIsSurpportThreadStat) {
				logThreadTime(false);
			}
		}

	};

	public interface CallBack {

		public void onThreadUpdate(String name, int tid, long time, boolean isForeground);
	}
}
