/*
 * Reads the device's connection state from ConnectivityManager and keeps running totals of the
 * app's received bytes, split into Wi-Fi and mobile, in the LIBRARY preferences file.
 * saveTrafficStats is meant to be called repeatedly. Each call credits the bytes received since
 * the previous call to the network type that earlier call recorded, then stores the current
 * counter, type and boot time for the next call. getTrafficStatsBytes reads the totals, and
 * cleanTrafficStats zeroes them and stamps the clean time. The other methods classify the active
 * network as a constant, a boolean or a name such as "3g".
 */
package com.selvanix.xiamisdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Pair;

public class NetworkUtil {
	/**
	 * These are the results of getConnectState; CONNECT_NONE also covers a network that exists but
	 * is not connected.
	 */
	public static final int CONNECT_NONE = 0;
	public static final int CONNECT_WIFI = 1;
	public static final int CONNECT_MOBILE = 2;
	public static final int CONNECT_UNKNOWN = 4;
	
	private static final String FILE_SHARE_PERFERENCES = "LIBRARY";
	private static final String KEY_STAT_WIFI_BYTES = "key_stat_wifi_bytes";
	private static final String KEY_STAT_MOBILE_BYTES = "key_stat_mobile_bytes";
	private static final String KEY_LAST_CLEAN = "key_last_clean";
	/**
	 * These three keys hold what one saveTrafficStats call leaves for the next: the network type,
	 * the uid receive counter and the estimated boot time.
	 */
	private static final String KEY_LAST_NETWORK_TYPE = "key_last_network_type";
	private static final String KEY_LAST_UID_RX_BYTES = "key_last_uid_rx_bytes";
	private static final String kEY_LAST_BOOT_TIME = "key_last_boot_time";
	
	public static final int getConnectState(Context context)
	{
		int result = CONNECT_NONE;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// State CONNECTED is required, so a network that is still connecting or is suspended
		// reports CONNECT_NONE.
		if(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED)
		{
			switch(networkInfo.getType())
			{
			case ConnectivityManager.TYPE_WIFI:
				result = CONNECT_WIFI;
				break;
			case ConnectivityManager.TYPE_MOBILE:
			// WiMAX is counted as mobile here.
			case ConnectivityManager.TYPE_WIMAX:	
				result = CONNECT_MOBILE;
				break;
			default:
				result = CONNECT_UNKNOWN;
				break;
			}
		}
		return result;
	}
	
	public static final boolean isConnectMobileNetwork(Context context){		
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if(networkInfo != null && networkInfo.isConnected())
		{
			switch(networkInfo.getType())
			{
			// WiMAX counts as mobile outright. For any other active type, Wi-Fi included, the
			// answer comes from the mobile interface's subtype rather than from the active
			// network.
			case ConnectivityManager.TYPE_WIMAX:
				result = true;
				break;
			default:
				networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if(networkInfo != null)
				{
					int subtype = networkInfo.getSubtype();
					Log.d("mobile subtype:"+subtype);
					// Only the listed subtypes count; LTE, GPRS and unknown subtypes leave the
					// result false.
					if(subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
							|| subtype == TelephonyManager.NETWORK_TYPE_EVDO_A
							|| subtype == TelephonyManager.NETWORK_TYPE_EVDO_B
							|| subtype == TelephonyManager.NETWORK_TYPE_HSDPA
							|| subtype == TelephonyManager.NETWORK_TYPE_HSPA
							|| subtype == TelephonyManager.NETWORK_TYPE_HSUPA
								|| subtype == TelephonyManager.NETWORK_TYPE_UMTS
								|| subtype == TelephonyManager.NETWORK_TYPE_EDGE
								|| subtype == TelephonyManager.NETWORK_TYPE_CDMA)
					{
						result = true;
					}
				}
				break;
			}
		}
		
		return result;
	}
	
	public static Pair<long[], Long>  getTrafficStatsBytes(Context context){
		// 下载字节数
		// 上次统计的时间
		long[] stats = new long[2];
		SharedPreferences sp = context.getSharedPreferences(FILE_SHARE_PERFERENCES, Context.MODE_PRIVATE);
		stats[0] = sp.getLong(KEY_STAT_WIFI_BYTES, -1);
		stats[1] = sp.getLong(KEY_STAT_MOBILE_BYTES, -1);
		long cleanTime = sp.getLong(KEY_LAST_CLEAN, 0);
		return new Pair<long[], Long>(stats, cleanTime);
	}
	
	public static void cleanTrafficStats(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(FILE_SHARE_PERFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// This starts a new counting period. The stored counter and type are kept, so the next
		// save adds only the bytes received since the last save.
		editor.putLong(KEY_LAST_CLEAN, System.currentTimeMillis());
		editor.putLong(KEY_STAT_MOBILE_BYTES, 0);
		editor.putLong(KEY_STAT_WIFI_BYTES, 0);
		editor.commit();
	}
	
	@SuppressLint("NewApi")
	public static void saveTrafficStats(Context context){
		// TrafficStats.getUidRxBytes needs API 8, so on older releases this method stores nothing.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			int uid = context.getApplicationInfo().uid;
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			
			
			SharedPreferences sp = context.getSharedPreferences(FILE_SHARE_PERFERENCES, Context.MODE_PRIVATE);
			long lastSavedBytes = sp.getLong(KEY_LAST_UID_RX_BYTES, 0);
			// Estimates the boot moment as wall clock minus time since boot, deep sleep included. A
			// gap of more than 10 s from the stored boot time is treated as a reboot that reset the
			// uid counter. Example: 1,000,000 vs 1,015,000 differ by 15,000 > 10,000, so counting
			// restarts from 0.
			long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
			// On the first call the stored boot time defaults to the current estimate, so no
			// reboot is assumed.
			long lastBootTime = sp.getLong(kEY_LAST_BOOT_TIME, bootTime);
			if(Math.abs(lastBootTime - bootTime) > 10*1000)
			{
				lastSavedBytes = 0;
			}
				
			long wifiBytes = sp.getLong(KEY_STAT_WIFI_BYTES, 0);
			long mobileBytes = sp.getLong(KEY_STAT_MOBILE_BYTES, 0);
			
			int lastType = sp.getInt(KEY_LAST_NETWORK_TYPE, -1);
			long currentBytes = TrafficStats.getUidRxBytes(uid);
			// Example: 5,000 bytes at the last save and 12,000 now gives 7,000 new bytes. They are
			// credited to the type recorded by the previous call, not the current one.
			long newBytes = currentBytes - lastSavedBytes;
			// A last type of -1, meaning the first call or no active network, or any type not
			// listed, adds the bytes to neither total.
			if(lastType == ConnectivityManager.TYPE_WIFI)
			{
				wifiBytes += newBytes;
			}
			else if(lastType == ConnectivityManager.TYPE_MOBILE
					|| lastType == ConnectivityManager.TYPE_WIMAX
					|| lastType == ConnectivityManager.TYPE_MOBILE_DUN
					|| lastType == ConnectivityManager.TYPE_MOBILE_HIPRI
					|| lastType == ConnectivityManager.TYPE_MOBILE_MMS
					|| lastType == ConnectivityManager.TYPE_MOBILE_SUPL)
			{
				mobileBytes += newBytes;
			}
			
			SharedPreferences.Editor editor = sp.edit();
			if(!sp.contains(KEY_LAST_CLEAN))
			{
				// With no clean time yet, the start is set to the wall clock minus uptimeMillis.
				// That value excludes deep sleep, unlike the elapsedRealtime used for the boot
				// estimate.
				editor.putLong(KEY_LAST_CLEAN, System.currentTimeMillis() - SystemClock.uptimeMillis());
			}
			// The network active now is recorded, so the next call knows where to credit the bytes
			// received until then.
			editor.putInt(KEY_LAST_NETWORK_TYPE, networkInfo ==null ? -1 : networkInfo.getType());
			editor.putLong(KEY_LAST_UID_RX_BYTES, currentBytes);
			editor.putLong(kEY_LAST_BOOT_TIME, bootTime);
			editor.putLong(KEY_STAT_MOBILE_BYTES, mobileBytes);	
			editor.putLong(KEY_STAT_WIFI_BYTES, wifiBytes);
			editor.commit();
	
		}
	}
	
	public static String getNetworkTypeName(Context context)
	{
		String sType = "unknown";
		if(context == null)
			return sType;

		ConnectivityManager mConnectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivity == null)
			return sType;

		NetworkInfo mActivityNetInfo = mConnectivity.getActiveNetworkInfo();
		if (mActivityNetInfo != null) {
			// Only Wi-Fi and mobile get names. Other types, and mobile subtypes outside the lists
			// such as HSPA or HSUPA, stay "unknown".
			if (mActivityNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				sType = "wifi";
			} else if (mActivityNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				int subType = mActivityNetInfo.getSubtype();
				if (subType == TelephonyManager.NETWORK_TYPE_GPRS
						|| subType == TelephonyManager.NETWORK_TYPE_EDGE
						|| subType == TelephonyManager.NETWORK_TYPE_CDMA) {
					sType = "2g";
				} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
						|| subType == TelephonyManager.NETWORK_TYPE_HSDPA) {
					sType = "3g";
				} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
					sType = "4g";
				}
			} else {
				sType = "unknown";
			}
		}

		return sType;
	}
}
