package com.alibaba.doraemon.health;

import android.app.Application;

/**
 * the interface for health
 */
public interface Health {

	/**
	 * Health types are distinct single bits so they can be OR-ed into one mask. For example,
	 * MEMORY | NETWORK = 1 | 4 = 5, and a type is tested with a bitwise AND.
	 */
	public static final int TYPE_HEALTH_MEMORY = 1;

	public static final int TYPE_HEALTH_POWER = 1 << 1;

	public static final int TYPE_HEALTH_NETWORK = 1 << 2;

	/**
	 * 1 << 3 = 8 is the highest type bit defined so far. Any new type must take an unused bit to
	 * keep masks unambiguous.
	 */
	public static final int TYPE_HEALTH_RESPONSE = 1 << 3;

	/**
	 * 0xff sets the eight low bits, so it covers all four defined types and any later ones up to 1
	 * << 7 = 128.
	 */
	public static final int TYPE_HEALTH_ALL = 0xff;

	/**
	 * artifact id.
	 */
	public static final String HEALTH_ARTIFACT = "HEALTH";

	/**
	 * init framework
	 * 
	 * @param app
	 */
	public void init(Application app);

	/**
	 * open health data.
	 */
	public void openHealthData();

	/**
	 * start health data usage statistics
	 */
	public void startHealthStatistics();

	/**
	 * stop health data usage statistics
	 */
	public void stopHealthStatistics();

	/**
	 * to start strict mode
	 */
	public void startStrictMode();

	/**
	 * to stop strict mode
	 */
	public void stopStrictMode();

	/**
	 * to enable strict mode for VM
	 */
	public void enableStrictModeVmPolicy();

	/**
	 * to disable strict mode for VM
	 */
	public void disableStrictModeVmPolicy();

	/**
	 * add memory dumper for handling the memory request.
	 * 
	 * @param dumper
	 *            the memory dumper to handle the warn level for OOM.It's used
	 *            to check whether it's ok to dump the memory log to debug
	 *            memory leak.
	 */
	public void addMemoryDumper(MemoryDumper dumper);

	/**
	 * start record.
	 * 
	 * @param type
	 *            the startType.
	 * @param key
	 *            the key of the class or instance,which will be used to set the
	 *            detailed log.
	 */
	public void startRecord(int type, String key);

	/**
	 * stop record.
	 * 
	 * @param type
	 *            the stopType.
	 * @param key
	 *            the key of the class or instance,which will be used to set the
	 *            detailed log.
	 */
	public void stopRecord(int type, String key, HealthDataCollector collector);

	/**
	 * add HealthWarner instance
	 * 
	 * @param key
	 * @param warner
	 */
	public void addHealthWarner(String key, HealthWarner warner);

	/**
	 * remove HealthWarner instance
	 * 
	 * @param key
	 */
	public void removeHealthWarner(String key);

	/**
	 * add NetworkMonitor instance
	 * 
	 * @param key
	 * @param monitor
	 */
	public void addNetworkMonitor(String key, NetworkMonitor monitor);

	/**
	 * watch the leak of the object
	 * 
	 * @param suspectedLeakObject
	 */
	public void watchLeakObject(Object suspectedLeakObject);

	/**
	 * start monitoring the tag.
	 * 
	 * @param tag
	 */
	public void startMonitor(String tag);

	/**
	 * end monitoring the tag
	 * 
	 * @param tag
	 */
	public void stopMonitor(String tag);

}
