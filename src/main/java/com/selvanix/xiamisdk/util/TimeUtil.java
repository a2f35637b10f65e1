package com.selvanix.xiamisdk.util;

import java.text.SimpleDateFormat;

/**
 * @Description:时间格式化
 */
public class TimeUtil {
	
	
	/**
	 * Returns seconds, not milliseconds.
	 */
	public static long getCurrentTime()
	{
		return System.currentTimeMillis()/1000;
		
	}
	/**
	 * 格式化为时间轴年月日格式
	 * @param millsecs
	 * @return
	 */
	public static String formatDate(long millsecs) {
		// SimpleDateFormat keeps mutable state, so a new one is made per call. It uses the default
		// time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(millsecs);
	}
	
	
	/**
	 * Formats seconds as minutes and seconds, both zero-padded to two digits.
	 */
	public static String formatToMMSS(long sec , String format) {
			
			// Minutes are not capped at 59: 3725 s gives 62 and 05. format must hold two %s
			// placeholders.
			int m = (int)(sec / 60);
			int s = (int)(sec % 60);
			
			return String.format(format,m<10?"0"+m:String.valueOf(m),s<10?"0"+ s:String.valueOf(s));
	}
	
	/**
	 * Formats milliseconds as "mm:ss".
	 */
	public static String formatToPlayTime(long mills) {
		
		// Leftover milliseconds are dropped. Example: 125,400 ms is 125 s, giving "02:05".
		int secs= (int)(mills/1000);
		int lefts = secs%60;
		
		int min = secs/60;
		
		return String.format("%s:%s",min<10?"0"+min:String.valueOf(min),lefts<10?"0"+ lefts:String.valueOf(lefts));
	}
	
	/**
	 * Number of whole days elapsed since the given time in milliseconds.
	 */
	public static long daysToNow(long gmtMill){
		// Integer division truncates, so anything less than a full day ago gives 0.
		return (System.currentTimeMillis() - gmtMill)/( 1000 * 24 * 60 * 60);
		
	}
}
