package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends usage figures as custom StatsTracker events. Each method except reportError is gated by
 * UtTracker.shouldSample and by the UtTracker configuration, which needs the track section on and
 * the feature's own flag on. Every method swallows all exceptions, so reporting never disturbs the
 * caller.
 */
public abstract class UsageReporter {

	public static Map<String,Long> lastSentTimes=new HashMap<String,Long>();
	public static Map<String,String> tagValues=new HashMap<String,String>();
	
	public static void reportTotalBytes(Context ctx) {
		try {
			// The report string is built before any check, so buildReport runs on every call even
			// when nothing is sent. A null result sends nothing.
			String displayTag=TrafficStatsReporter.buildReport(ctx);
			if(UtTracker.shouldSample()) {
				if(UtTracker.config!=null) {
					if(UtTracker.config.getTrack().getStatus()) {
		        		if(UtTracker.config.getTrack().getTotalbyte()) {
		        			if(displayTag!=null) {
		        				StatsTracker.commitEvent(61004, null, null, null, new String[]{displayTag});
		        			}
		        		}
		        	}
				}
			}
		}catch(Throwable e) {
			
		}
	}
	
	public static void reportDiskUsage() {
		try {
			if(UtTracker.shouldSample()) {
				if(UtTracker.config!=null) {
					if(UtTracker.config.getTrack().getStatus()) {
		        		if(UtTracker.config.getTrack().getDisk()) {
		        			// disk usage in megabytes
		        			Float displayTag = ((float)(FileUtils.getDiskUsage())/(1024 * 1024));
		        			StatsTracker.commitEvent(61005, null, displayTag);
		        		}
		        	}
				}
			}
		}catch(Throwable e) {
			
		}
	}
	
	/**
	 * Sent without sampling or configuration checks, as event 62002 with action and diagnosis as
	 * its two arguments.
	 */
	public static void reportError(String action,String diagnosis) {
		try {
			StatsTracker.commitEvent(62002, action, diagnosis);
		} catch(Throwable e) {
			
		}
	}
	
	public static void reportCacheUsage(Context ctx) {
		try {
			if(UtTracker.shouldSample()) {
				if(UtTracker.config!=null) {
					if(UtTracker.config.getTrack().getStatus()) {
		        		if(UtTracker.config.getTrack().getCache()) {
		        			// Picture, audio and video stats are checked separately. Each sends
		        			// its own 61003 event, with its media type as the second argument,
		        			// only when it has requests.
		        			if(MediaCacheStats.getPicStats().hasRequests()) {
		        				StatsTracker.commitEvent(61003, null, MediaCacheStats.getPicStats().getMediaType(), null, new String[]{MediaCacheStats.getPicStats().formatAndReset(ctx)});
		        			}
		        			
		        			if(MediaCacheStats.getAudioStats().hasRequests()) {
		        				StatsTracker.commitEvent(61003, null, MediaCacheStats.getAudioStats().getMediaType(), null, new String[]{MediaCacheStats.getAudioStats().formatAndReset(ctx)});
		        			}
		        			
		        			if(MediaCacheStats.getVideoStats().hasRequests()) {
		        				StatsTracker.commitEvent(61003, null, MediaCacheStats.getVideoStats().getMediaType(), null, new String[]{MediaCacheStats.getVideoStats().formatAndReset(ctx)});
		        			}
		        		}
		        	}
				}
			}
		}catch(Throwable e) {
			
		}
	}
	
	public static void reportPerf(String perfhashkey, long receiveBytesLenght) {
		try {
			if(UtTracker.shouldSample()) {
				if(UtTracker.config!=null) {
					if(UtTracker.config.getTrack().getStatus()) {
		        		if(UtTracker.config.getTrack().getPerf()) {
		        			StringBuilder sb = new StringBuilder();
		        			// Sends fd=bytes, for example fd=2048, under the same event id and fd
		        			// key that StatsTracker uses for network metrics by default.
		        			sb.append("fd").append("=").append(receiveBytesLenght);
		        			StatsTracker.commitEvent(61002, null, perfhashkey, null, new String[]{sb.toString()});
		        		}
		        	}
				}
			}
		}catch(Throwable e) {
			
		}
	}
}
