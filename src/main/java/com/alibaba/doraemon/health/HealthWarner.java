package com.alibaba.doraemon.health;

/**
 * Warn codes are plain values, not bit flags. Codes 0 to 9 run in sequence, and the thread code is
 * 1 << 4 = 16, which lies outside that range. Compare codes by equality, because masking would
 * confuse overlapping values, for example 3 with 1 or 2.
 */
public interface HealthWarner {

	/**
	 * the unknow warner code
	 */
	public static final int UNKNOW_WARN_CODE = 0;

	/**
	 * an image leak was detected.
	 */
	public static final int IMAGE_LEAK_WARN_CODE = 1;

	/**
	 * the memory is large,which will cause the process may killed by the
	 * kernel,how to use : try to reduce the large memory usage.
	 */
	public static final int MEMORY_LARGE_WARN_CODE = 2;

	/**
	 * the memory is large in background,which will cause the process may killed
	 * by the kernel,how to use : try to reduce the large memory usage.
	 */
	public static final int MEMORY_BG_WARN_CODE = 3;

	/**
	 * use large cpu in background,how to use : cpu used in background will
	 * caused the hot phone and the power consume.Use this service with care.
	 */
	public static final int POWER_BG_WARN_CODE = 4;

	/**
	 * use large cpu in foreground,how to use : cpu used in foreground will
	 * caused the ANR and the power consume.
	 */
	public static final int POWER_FG_WARN_CODE = 5;

	/**
	 * use large cpu,how to use : cpu used in whole phase will result in the hot
	 * phone.
	 */
	public static final int POWER_WARN_CODE = 6;

	/**
	 * use large traffic in background,how to use : traffic used in background.Use
	 * This service with care.
	 */
	public static final int TRAFFIC_BG_WARN_CODE = 7;

	/**
	 * use large traffic in foreground,how to use : .Use this service with care.
	 */
	public static final int TRAFFIC_FG_WARN_CODE = 8;

	/**
	 * use large traffic ,how to use : .Use this service with care.
	 */
	public static final int TRAFFIC_WARN_CODE = 9;

	/**
	 * use large thread not in the white list,how to use : please note that the
	 * thread pool must be used.
	 */
	public static final int THREAD_NOT_IN_WHITE_LIST_WARN_CODE = 1 << 4;

	/**
	 * warn reporter.
	 * 
	 * @param code
	 * @param message
	 */
	public void warn(int code, String message);

}
