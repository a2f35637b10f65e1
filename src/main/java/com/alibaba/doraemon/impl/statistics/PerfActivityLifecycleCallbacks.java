/*
 * Records Activity lifecycle timestamps, keyed by simple class name, in a static insertion-ordered
 * map and turns resumes into page-switch events. New entries are created only in
 * onActivityCreated, and only while perf statistics are started and the optional filter allows the
 * name. Start, resume and pause only update entries already present, so an Activity created while
 * statistics were off is never timed. On resume the entry moves to the end of the map, and the
 * entry before it counts as the previous page. The switch time is the new resume time minus that
 * page's pause time. Custom-duration cases take their start time from the clock, an Activity's
 * resume time or a recorded fragment switch, and log the elapsed time through StatisticsLog.
 */
package com.alibaba.doraemon.impl.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.impl.statistics.ut.DoraemonUT;
import com.alibaba.doraemon.lifecycle.ActivityLifecycleCallbacksCompat;
import com.alibaba.doraemon.statistics.AutoStatistics;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 *   Perf Activity Lifecycle Calllbacks
 *   
 *   
 */
public class PerfActivityLifecycleCallbacks extends ActivityLifecycleCallbacksCompat {

	private static final String TAG = "PerfActivityLifecycleCallbacks";

	/**
	 * This flag gates only the creation of entries; the filter is checked in every lifecycle
	 * callback whatever the flag is.
	 */
	private static boolean mPagePerfStatisticsStart = false;
	private static AutoStatistics.Filter mPageFilter = null;
	
	// ActivityStack, Use For Page Switch
	static LinkedHashMap<String, ActivityPerfInfo> mActivityStack = new LinkedHashMap<String, ActivityPerfInfo>();
	// Fragment switching perf data saving
	static ConcurrentHashMap<String, Long> mFragmentSwitch = new ConcurrentHashMap<String, Long>();
	
	// CustomDuration
	private static ConcurrentHashMap<String, StatisticsCase> mStatisticsCases = new ConcurrentHashMap<String, StatisticsCase>(10);
	
	
	public PerfActivityLifecycleCallbacks() {
		super();
	}

	/**
	 * Times are epoch milliseconds; 0 means that lifecycle step has not been seen for this entry.
	 */
	class ActivityPerfInfo {
		public String name = "";
		public long create = 0;
		public long start = 0;
		public long resume = 0;
		public long pause = 0;

		@Override
		public String toString() {
			return name + " create:" + create + " start:" + start
					+ " resume:" + resume + " pause:" + pause;
		}
	}
	
	public static void startPagePerfStatistics(AutoStatistics.Filter filter){
		mPagePerfStatisticsStart = true;
		mPageFilter = filter;
	}  
	
	/**
	 * Clearing the stack drops all Activity timings. Fragment switch times and custom cases are
	 * kept.
	 */
	public static void stopPagePerfStatistics(){
		mPagePerfStatisticsStart = false;
		mActivityStack.clear();
	}
	
	public static void startPagePathStatistics(){

	} 
	
	public static void stopPagePathStatistics(){
		
	}
	
	/**
	 * Reusing a caseName replaces the earlier case. If the page is unknown, the start time is 0.
	 * For example, type 1 with an untracked pageName logs the whole current epoch-millisecond
	 * value as its duration.
	 */
	public static void startCustomDurationStatistics(int type, String caseName, int eventId, String eventName, final String actionName, String pageName) {
		StatisticsCase bean = new StatisticsCase();
		bean.mtype = type;// 0 : start of case is that case begin. 1 : start of case is that Activity starts. 2: start of case is that Fragment switches to the top.
		bean.mCaseName = caseName;
		bean.mEventId = eventId;
		bean.mEventName = eventName;
		bean.mActionName = actionName;
		
		switch (type) {
		case 1:
			bean.mStartTime = getStartTimeForActivity(pageName);
			break;
		case 2 :
			//Use for page switch type.
			bean.mStartTime = getFragmentSwitchTime(pageName);
			break;
		default :
			bean.mStartTime = System.currentTimeMillis();
			break;
		}
		mStatisticsCases.put(caseName, bean);
	}
	
	/**
	 * The case is not removed, so a second end call logs again from the same start. For example,
	 * start at 1000 and end at 1500 logs 500.
	 */
	public static void endCustomDurationStatistics(String caseName){
		StatisticsCase mBean = mStatisticsCases.get(caseName);
		if (mBean != null) {
			Long duration = System.currentTimeMillis() - mBean.mStartTime;
			StatisticsLog.logPerfEvent(mBean.mCaseName, mBean.mEventId, duration, mBean.mActionName, mBean.mEventName);
		}	
	}
	
	public static void addFragmentSwitch(String fragmentName, long currentTime){
		mFragmentSwitch.put(fragmentName, currentTime);
	}
	
	public static long getFragmentSwitchTime(String fragmentName){	
		Long time = mFragmentSwitch.get(fragmentName);
		return time == null ? 0 : time;
	}
	
	/**
	 * Returns the resume time, which is 0 for an unknown name or an entry not yet resumed.
	 */
	public static long getStartTimeForActivity(String name){	
		ActivityPerfInfo perf = mActivityStack.get(name);
		return perf == null ? 0 : perf.resume;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (mPagePerfStatisticsStart) {		
			try {
				long current = System.currentTimeMillis();
				// The simple class name is the key, so all instances of one Activity class share a
				// single entry.
				String key = activity.getClass().getSimpleName();
				
				if (needFilterByActivity(key)) {
					return;
				}
					
				ActivityPerfInfo perf = new ActivityPerfInfo();
				perf.name = activity.getClass().getSimpleName();
				perf.create = current;
				
				// Removing before put moves a re-created Activity to the end. A plain put on an
				// existing key would keep its old place in the LinkedHashMap order.
				if (mActivityStack.containsKey(key)) {
					mActivityStack.remove(key);
				}
				mActivityStack.put(key, perf);
			}catch (Throwable t){
				DoraemonLog.e(TAG, "onActivityCreated failed",t);
			}	
		}
	}

	private boolean needFilterByActivity(String activityName) {
		if (mPageFilter != null){
			return mPageFilter.doFilter(activityName);
		}
		return false;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		try {
			long current = System.currentTimeMillis();
			String key = activity.getClass().getSimpleName();
			
			if (needFilterByActivity(key)) {
				return;
			}
			
			if (mActivityStack.get(key) != null) {
				mActivityStack.get(key).start = current;
			}	
	
			}catch (Throwable t){
				DoraemonLog.e(TAG, "onActivityStarted failed", t);
			}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		try {
			long current = System.currentTimeMillis();
			String key = activity.getClass().getSimpleName();
			
			if (needFilterByActivity(key)) {
				return;
			}
			
			// Remove then put moves the entry to the tail. The loop leaves prePerf at the last
			// differently-named entry before it. Example: A paused at 1000, B created at 1050 and
			// resumed at 1300. B's pause 0 ≤ 1000 and 1000 < 1050, so the switch logs 300 with
			// "true". Going back to A after B paused at 2000 and A resumed at 2200 logs 200 with
			// "false", because A was created before 2000.
			if (mActivityStack.containsKey(key)) {
				ActivityPerfInfo activityPerfInfo = mActivityStack.remove(key);
				activityPerfInfo.resume = current;
				mActivityStack.put(key, activityPerfInfo);
				ActivityPerfInfo prePerf = null;
				Iterator<String> it = mActivityStack.keySet().iterator();
				while (it.hasNext()) {
					String name = it.next();
					ActivityPerfInfo perf = mActivityStack.get(name);
					if (!TextUtils.equals(perf.name, activityPerfInfo.name)) {
						prePerf = perf;
					}
				}
				if (prePerf != null) {
					if (activityPerfInfo.pause <= prePerf.pause) {
						if (prePerf.pause < activityPerfInfo.create) {
							StatisticsLog.logPageSwitch(prePerf.name, activityPerfInfo.name, activityPerfInfo.resume - prePerf.pause, "true");
						} else {
							StatisticsLog.logPageSwitch(prePerf.name, activityPerfInfo.name, activityPerfInfo.resume - prePerf.pause, "false");
						}
					}
				}
				// The page-enter event is sent only for Activities already in the stack.
				DoraemonUT.enterPage(key);
			}		
		}catch (Throwable t){
			DoraemonLog.e(TAG, "onActivityResumed failed", t);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		try{
			long current = System.currentTimeMillis();
			String key = activity.getClass().getSimpleName();
			
			if (needFilterByActivity(key)) {
				return;
			}
			
			ActivityPerfInfo activityPerfInfo = mActivityStack.get(key);
			if (activityPerfInfo != null) {
				// The pause time set here is what the next resume compares against and subtracts.
				activityPerfInfo.pause = current;
				DoraemonUT.leavePage(key);
			}
		}catch (Throwable t){
			DoraemonLog.d(TAG, "onActivityPaused failed", t);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityDestroyed(Activity activity) {
		try {
			String key = activity.getClass().getSimpleName();
			
			// Dropping the entry keeps a destroyed Activity from being chosen as the previous
			// page.
			mActivityStack.remove(key);
		} catch (Throwable t) {
			DoraemonLog.d(TAG, "onActivityDestroyed failed", t);
		}
	}

}
