package com.taobao.conf;

public abstract interface ITBConfCallback {
	/**
	 *  注册服务器状态回调
	 */
    public abstract void onRegisterStatus(boolean status, int errCode);

    public abstract void onDebugView(String debugInfo);
    
    public abstract void onFetchLocalRender();
    
    public abstract void onFetchRemoteRender();
    
    
	public static enum ErrorCode {
		/** 请求远端超时错误码 **/
		Err_SignalRemoteTimeout(61480),
		/** 请求远端忙错误码 **/
		Err_SignalRemoteBusy(61486),
		/** 请求远端取消错误码 **/
		Err_SignalRemoteCancel(61487),	
		/** 请求远端拒绝错误码 **/
		Err_SignalRemoteReject(61488),
		/** 远端断开错误码 **/
		Err_NetRemoteDisconnect(61704),
		/** 远端接收数据超时错误码 **/
		Err_NetRemoteRecvDataTimeout(61705),
		/** 网络连接错误码 **/
		Err_NetConnectFailed(62001),
		/** 网络接收数据超时错误码 **/
		Err_NetRecvDataTimeout(62705),
		/** 媒体初始化错误码 **/
		Err_MediaInitFailed(63001),
		/** 设备初始化错误码 **/
		Err_DeviceInitFailed(64001),	
		/** 摄像头初始化错误码 **/
		Err_CameraInitFailed(64002),
		/** 设备Interruption错误码 **/
		Err_DeviceInterruption(64010),
		/** Phone In Interruption 错误码 **/
		Err_PhoneInInterruption(64011),
		/** 低电量 Interruption 错误码 **/
		Err_BatteryLowInterruption(64012);
		
		/** callback errcode */
		private int value;
		
		/**
		 * 构造函数
		 * @param value 值
		 */
		ErrorCode(int value) {
			this.value = value;
		}
		
		/**
		 * value
		 * 
		 * @return value
		 */
		public int value() {
			return this.value;
		}
	};
	
	/**
	 * on call alerting
	 * 
	 * @param callId call id
	 * @param fromId from callee id
	 * @param isVideo if the call is video
	 * @param extras business extras, json format
	 */
	public abstract void onAlerting(String callId, String fromId, boolean isVideo, String extras);
	
	public abstract void onAnswer(String callId, String fromId, boolean isVideo, boolean backCall);
	
	public abstract void onMediaStart(String callId, String peerId);
	
    public abstract void onReceiveRing(String callId, String peerId, String extras);
    
    public abstract void onTransportIntensit(int upLinkIntensity,int downLinkIntensity);
    
    public abstract void onReceiveRedirect(String callId, String toId);
    
    /**
	 * on make call failed
	 * 
	 * @param errCode error code
	 * @param errType error type
	 */
	public abstract void onMakeCallFailed(String errCode, int errType);

	/**
	 * on call connected
	 * 
	 * @param callId callId
	 * @param business business extras
	 */
	public abstract void onConnected(String callId, String business);
	
	public abstract void onVideoEnable(String callId, String peerId, boolean enable);
    
    public abstract void onRemoteVideoFilter(String callId, String peerId, String filterName);
    
    public abstract void onRemoteVideoAnimation(String callId, String peerId, String animationName);

	/**
	 * on call disconnected
	 * 
	 * @param callId callId
	 * @param userId user id
	 * @param errCode error code
	 * @param error error message
	 */
	public abstract void onDisconnected(String callId, String userId, int errCode, String error);
	
	public abstract void onHungup(String callId, String userId, int errCode, String error);

	public abstract void onErrorOcurr(int errCode, String userId, String error);
	
	public abstract void onMakeCallReady(final String callId, final String userId);
	
	public abstract void onAudioVolume(final String callId, final int energy);
	
	public abstract void onMicVolume(final String callId, final int micIntensity);

    public abstract void onVideoRate(final String callId, final int sendRate, final int receiveRate);
   
	public abstract void onSessionStatLog(final String callId, final int flag, final int value);
}
