package com.alibaba.doraemon.health.utils;

import android.net.TrafficStats;
import android.text.TextUtils;

import com.alibaba.doraemon.utils.CmdUtils;
import com.alibaba.doraemon.utils.MathUtil;

public class TrafficUtils {

	private static final String TAG = "TrafficUtils";

	/**
	 * 
	 * @param uid
	 * @return ; unit KB
	 */
	public static double getTotalTraffic(int uid) {

		// Adds both directions in KB. Each direction is read on its own, so a side that cannot be
		// read contributes 0.
		return getUpLoad(uid) + getDownLoad(uid);
	}

	/**
	 * 获取上传流量
	 * 
	 * @param uid
	 * @return ; unit KB
	 */
	public static double getUpLoad(int uid) {
		double upFlowKb = 0;
		long upFlow = TrafficStats.getUidTxBytes(uid);
		// UNSUPPORTED means the platform has no per-uid count, so the proc file is read instead.
		if (upFlow != TrafficStats.UNSUPPORTED) {
			// Converts bytes to KB, for example 2048 bytes gives 2.0.
			upFlowKb = upFlow / 1024.0;
		} else {
			// fall back to the kernel's per-uid counters
			String result = CmdUtils.runCMD("cat /proc/uid_stat/" + uid
					+ "/tcp_snd");
			// Output that is empty or not a number leaves the result at 0.
			if (!TextUtils.isEmpty(result)
					&& MathUtil.isRealNumber(result.trim())) {
				double upFlowB = Double.valueOf(result.trim());
				upFlowKb = upFlowB / 1024.0;
			}
		}
		return upFlowKb;
	}

	/**
	 * 获取下载流量
	 * 
	 * @param uid
	 * @return ; unit KB
	 */
	public static double getDownLoad(int uid) {
		double downFlowKb = 0;
		long downFlow = TrafficStats.getUidRxBytes(uid);
		if (downFlow != TrafficStats.UNSUPPORTED) {
			downFlowKb = downFlow / 1024.0;
		} else {
			// fall back to the kernel's per-uid counters
			String result = CmdUtils.runCMD("cat /proc/uid_stat/" + uid
					+ "/tcp_rcv");
			if (!TextUtils.isEmpty(result)
					&& MathUtil.isRealNumber(result.trim())) {
				double downFlowB = Double.valueOf(result.trim());
				downFlowKb = downFlowB / 1024.0;
			}
		}
		return downFlowKb;
	}
}
