package com.taobao.conf;

import android.content.Context;

import unnamed.Logger2;

public class TBConf {
	
	/**
	 * TAG for Logging
	 */
	private static final String TAG = "TBConf";
	
	/**
	 * constructor of TBConf,  native init and pass the application context
	 * 
	 * @param context application context 
	 */
	public TBConf(Context context){			
		Logger2.debug(TAG, "TBConf Loading ViEAndroidJavaAPI...");
		try {
			System.loadLibrary("ffmpeg");
			System.loadLibrary("tbconfengine");
		} catch (UnsatisfiedLinkError e) {
			Logger2.error(TAG, "TBConf load library error : " + e.getMessage());
			throw e;
		}

		Logger2.debug(TAG, "TBConf Calling native init...");
		if (!nativeInit(context)) {
			Logger2.error(TAG, "TBConf Native init failed");
			throw new RuntimeException("TBConf Native init failed");
		} else {
			Logger2.debug(TAG, "TBConf Native init successful");
		}
		if(!setContext(context)){
			Logger2.error(TAG, "TBConf setContext failed");
			throw new RuntimeException("TBConf setContext failed");
		}else{
			Logger2.debug(TAG, "TBConf setContext successful");
		}
		Logger2.debug(TAG, "TBConf Native init successful");
	}
	
	/**
	 * native init
	 */
	private native boolean nativeInit(Context appContext);
	
	/**
	 * pass the application context
	 */
    public native boolean setContext(Context context);
	
	/**
	 * register user id and token
	 * 
	 * @param userId userId
	 * @param accessToken accessToken
	 */
	public native void registerUser(String userId, String accessToken, String deviceToken, String domain);	
    
    /**
     * set audio route mode
     * @param mode
     */
    public native void setAudioRouterMode(int mode);

    /**
     * tb conf init with {@link ITBConfCallback}
     * 
     * @param confCallback conf callback
     */
	public native void registerCallback(ITBConfCallback confCallback);
	
	/**
	 * release resource
	 */
	public native void release();

	/**
	 * call the remote user id
	 * 
	 * @param remoteId remoteId
	 * @param isVideoCall if video call
	 */
	public native boolean makeCall(String remoteId, boolean isVideoCall);
	
	public native void enableVideo(String strGroupId);
	
	public native void disableVideo(String strGroupId);
	
	/**
	 * accept call with the callId
	 * 
	 * @param callId callid
	 * @param isCall if call
	 * @param isFront video is from front
	 */
	public native boolean acceptCall(String callId, boolean isCall, boolean isFront);

	/**
	 * hungup call with the callId
	 * 
	 * @param callId callid  
	 * @param errCode err code
	 */
	public native boolean hungup(String callId, int errCode);
	
	public native boolean rejectCall(String callId);

	/**
	 * mute the microphone
	 * 
	 * @param isMute true if mute
	 */
	public native void muteMic(boolean isMute);

	/**
	 * mute the speaker
	 * 
	 * @param isMute true if mute
	 */
	public native void muteSpeaker(boolean isMute);

	/**
	 * adjust the audio system volume
	 *
	 * @param intensity audio device volume
	 */
	public native void setAudioVolume(int intensity);

	/**
	 * adjust the audio mic volume
	 *
	 * @param intensity audio device volume
	 */
	public native void setMicVolume(int intensity);

	/**
	 * get the start preview
	 */
    public native void preview();
	
	/**
	 * get the stop preview
	 */
	public native void stopPreview();
	
	/**
	 * add local rendering view and opengl surface
	 * 
	 * @param glView view
	 * @param left left 
	 * @param top top
	 * @param right right
	 */
    public native void addLocalRenderer(Object glView, short left, short top, short right);

    /**
     * add remote rendering view and opengl surface
     * 
     * @param strJidName  user id
     * @param glView view
     * @param zOrder z order
     * @param left left 
     * @param top top
     */
    public native void addRenderer(String strJidName, Object glView, short zOrder, short left, short top);

    /**
     * remove all rendering views
     * 
     * @param keepLocalOpengl is keep local opengl
     */
    public native void removeAllRenderer(boolean keepLocalOpengl);
    
    /**
     * set whether the app plays out audio
     */
    public native void setPlayout(boolean isPlayout);
    
    /**
     * set capture camera
     */
    public native int setCamera(int index);

    /**
     * 磨皮
     */
    public native void setBeautify(int level);
    
    /**
     * update filter of video
     */
    public native void updateVideoFilter(String group_id, String filter_code);

}
