/*
 * Sends performance measurements to DoraemonUT as perf events, each with a fixed event id. The
 * protected constructor registers a PerfActivityLifecycleCallbacks with the "LIFECYCLE" artifact;
 * that is how Activity timings reach logPageSwitch. The static log methods keep no state of their
 * own.
 */
package com.alibaba.doraemon.impl.statistics;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.impl.statistics.ut.DoraemonUT;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;
import com.alibaba.doraemon.utils.MemoryUtil;

/**
 * 埋点统计
 * 
 */
public class StatisticsLog {
	private static final String TAG = "PerformanceLog";
	
	/**
	 * The event ids are passed unchanged to DoraemonUT.commitPerfEvent.
	 */
	private static final int EVENT_ID_PAGE_SWITCH         = 62003;
    private static final int EVENT_ID_PAGE_CONTENT_LOAD   = 62004;
    
    private static final int EVENT_LAUNCH_TIME = 62005;
    private static final int EVENT_MEM_USED = 62100;
    
    public static final int EVENT_POWER_CONSUME   = 62080;
    
	protected StatisticsLog(){
		LifecycleMonitor lifecycleMonitor = (LifecycleMonitor)Doraemon.getArtifact("LIFECYCLE");
		lifecycleMonitor.registerActivityLifecycleCallbacks(new PerfActivityLifecycleCallbacks());
	}
	
	/**
	 * The isFirstTimeLoad flag appears only in the debug line. The committed event carries
	 * "pre-cur" as its argument, for example "A-B".
	 */
	public static void logPageSwitch(String preActivity, String curActivity, long duration, String isFirstTimeLoad){
		DoraemonLog.d(TAG, "switch:"+preActivity+"-"+curActivity+"|"+duration+"|"+isFirstTimeLoad);
		DoraemonUT.commitPerfEvent("Page_Switch", EVENT_ID_PAGE_SWITCH, "switch", duration, preActivity+"-"+curActivity);
	}

    /**
     * Both page-load methods share one event id and differ only in the action type, "click" or
     * "load", with the activity name used as the event type.
     */
    public static void logPageLoadAfterClick(String activityName, long duration, String args){
        logPageLoadContent(activityName, duration, "click", args);
    }
    public static void logPageLoadForEachSteps(String activityName, long duration, String args){
        logPageLoadContent(activityName, duration, "load", args);
    }
	
    /**
     * Unlike the other methods, the caller supplies the event id; custom-duration cases log
     * through here.
     */
    public static void logPerfEvent(String eventType, int eventId, long duration, String actionType, String args){
    		DoraemonUT.commitPerfEvent(eventType, eventId, actionType, duration, null, args);
    }
    
    private static void logPageLoadContent(String eventType, long duration, String actionType, String args){
		DoraemonUT.commitPerfEvent(eventType, EVENT_ID_PAGE_CONTENT_LOAD, actionType, duration, null, args);
    }
    
    public static void logLaunchTime(long duration) {
		DoraemonUT.commitPerfEvent("Page_Launch", EVENT_LAUNCH_TIME, null, duration, null);
    }
    
    public static void logMemUsed(String action) {
		// Element 1 of getHeapDalvik() is divided by 1024 with long integer division, so any
		// remainder below 1024 is dropped.
		DoraemonUT.commitPerfEvent("Page_Mem", EVENT_MEM_USED, null, MemoryUtil.getHeapDalvik()[1] / 1024L  , action);
    }
    
    public static void logBattery(String power, String[] args){
		// The power value is passed as a String together with the extra args array.
		DoraemonUT.commitPerfEvent("Page_Battery", EVENT_POWER_CONSUME, null, power, null, args);
    }
}
