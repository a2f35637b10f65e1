package com.taobao.business;

import unnamed.RemoteBusiness;

public class BaseRemoteBusiness extends RemoteBusiness {
	
	/**
	 * remote request status 
	 */
	public static enum RequestStatus {
		REQUESTING, FINISHED
	}

	/**
	 * remote request mode
	 */
	public static enum RequestMode {
		SERIAL, PARALLEL
	}
}
