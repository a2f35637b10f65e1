package com.alibaba.doraemon.health;

/**
 * the Network monitor,which will hold the uuid for marking and callback for
 * transmit operation.
 * 
 */

public interface NetworkMonitor {

	/**
	 * the callback interface
	 * 
	 */
	public static interface NetEventListener {
		/**
		 * Both byte counts arrive in one call, and the uuid marks which request they belong to.
		 */
		public void onRequest(long bytesSent, long bytesRecv, String uuid);
	}

	/**
	 * set network listener
	 * 
	 * @param listener
	 * 
	 */
	public void setNetworkListener(NetEventListener listener);

	/**
	 * remove network listener
	 * 
	 * @param listener
	 */
	public void removeNetworkListener(NetEventListener listener);
}
