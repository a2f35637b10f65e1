package org.webrtc.voipengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.SurfaceView;

import com.taobao.conf.ITBConfCallback;
import com.taobao.conf.TBConf;
import com.taobao.conf.TBConfExternal;

import java.io.File;

import org.webrtc.deviceinfo.SystemInfo;

import unnamed.Logger2;

@SuppressLint("NewApi")
public class TBConfController {

	private static final String TAG = "TBConfController";
	
    private static final String LOG_DIR = "webrtc";

	public String mAppVersion;
	public String mUserID;
	public String mLoginID;
	public String mCallID;
	private TBConf mTbConf;
	private boolean mBeCaller;
	public String mToUsrId;
	private int mOldCamera;
	private WebrtcCamera[] mCameras;
	private boolean beUseFrontCamera;
	private boolean meBeFullScreen = true;

	/**
	 * 0x01 is the "not yet reported" marker that setNetworkStatus checks. It is also the type that
	 * is never stored once another type is known.
	 */
	private int mOldNetworkType = 0x01;
	/**
	 * check the status of TBConf, if be using or not
	 */
	private volatile boolean isCommunication;
	/**
	 * constructor
	 * @param context
	 */
	public TBConfController(Context context) {
		// If construction throws, the failure is only logged. mTbConf then stays null and every
		// guarded method below does nothing.
		try {
			mTbConf = new TBConf(context);
		} catch (Throwable e) {
			Logger2.errorOrFile(TAG, "new TBConf error : " + e.getMessage(), true);
		}
		
		isCommunication = false;
		// One WebrtcCamera per device camera, indexed by camera id. This must be filled before
		// resetTBConf, which reads it to pick the camera.
		mCameras = new WebrtcCamera[Camera.getNumberOfCameras()];
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			mCameras[i] = new WebrtcCamera(info);
		}
		resetTBConf();
	}		
	
	public void setTbConfCallback(ITBConfCallback callback){
		if(mTbConf != null){
			mTbConf.registerCallback(callback);
		}
	}
	
	/**
	 * register with user
	 * @param userId
	 * @param loginId
	 * @param appVersion
	 */
	public void register(String userId, String loginId, String appVersion) {
		mUserID = userId;
		mLoginID = loginId;
		mAppVersion = appVersion;
		if (mTbConf != null) {
			mTbConf.registerUser("selrovel.com", userId, loginId, appVersion);
		}
	}

	/**
	 * push to call who
	 * @param userId
	 * @param caller, true if this side is the caller, else false
	 */
	public void setToUser(String userId, boolean caller) {
		mToUsrId = userId;
		mBeCaller = caller;
	}
	
	public void setCallID(String callID){
		mCallID = callID;
	}

	public String getCallID(){
		return mCallID;
	}

	/**
	 * reset mToUsrId, mBeCaller, mCallID
	 */
	public void resetTBConf() {
		// Reset to empty strings, not null. makeCall rejects only a null target, so an empty one
		// still passes its check.
		mToUsrId = "";
		mBeCaller = false;
		mCallID = "";
		resetCameraInfo();
        meBeFullScreen = true;
	}
	
	/**
	 * check whether i am the caller
	 * @return
	 */
	public boolean isCaller() {
		return mBeCaller;
	}

	public void startPreview() {
		if (mTbConf != null) {
			// Each preview first re-selects the default camera, front whenever one exists, which
			// replaces any earlier toggle.
			setDefaultCamera();
			mTbConf.preview();
		}
	}
	
	/**
	 * stop camera or stop preview
	 */
	public void stopPreview() {
		if (mTbConf != null) {
			mTbConf.stopPreview();
		}
	}

	/**
	 * start TBConf when Call or Accept
	 * @param flg, true, be using , else false
	 */
	public void setRunning(boolean flg) {
		isCommunication = flg;
	}
	
	/**
	 * check if TBConf be using or not
	 * @return true, is using, else false
	 */
	public boolean isRunning() {
		return isCommunication;
	}
	
	/**
	 * make call to mToUsrId
	 * @param extraInfo 
	 * @return false if mToUsrId is null, else true
	 */
	public boolean makeCall(boolean isAudioOnly, String extraInfo) {
		if(mToUsrId == null){
			return false;
		}
		if (mTbConf != null) {
			TBConfExternal.SetCallExtraMsg(extraInfo, mToUsrId);
			mTbConf.makeCall(mToUsrId, isAudioOnly);
		}	
		return true;
	}
		
	/**
	 * hungup event
	 * @param reason hung up's reason
	 */
	public void hungup(int reason) {
		// Call-control methods are ignored unless setRunning(true) was called, and again after
		// release().
		if (!isCommunication) {
			return ;
		}
		if (mTbConf != null) {
			mTbConf.hungup(mCallID, reason);
		}
	}

	/**
	 * reject the current call
	 */
	public void reject() {
		if (!isCommunication) {
			return ;
		}
		if (mTbConf != null) {
			mTbConf.rejectCall(mCallID);
		}
	}
	
	public void reject(String callid) {
		if (!isCommunication) {
			return ;
		}
		if (mTbConf != null) {
			mTbConf.rejectCall(callid);
		}
	}
	/**
	 * video call accept
	 */
	public void acceptVideoCall() {
		if (!isCommunication) {
			return ;
		}
		if (mTbConf != null) {
			mTbConf.acceptCall(mCallID, false, true);
		}
	}
	
	/**
	 * audio call accept
	 */
	public void acceptAudioCall() {
		if (!isCommunication) {
			return ;
		}
		if (mTbConf != null) {			
			// Audio-only accept stops the local preview before accepting, so no camera capture
			// runs during the call.
			mTbConf.stopPreview();
			mTbConf.acceptCall(mCallID, true, true);
		}
	}

	/** 
	 * switch to audio only
	 * @param isAudioOnly if true, video is also disabled for the current call
	 */
	public void switchToAudioOnly(boolean isAudioOnly) {
		if (!isCommunication) {
			return ;
		}
		if (mTbConf != null) {
			// Playout is switched off while the preview stops and is always switched back on
			// afterward, whatever it was before.
			mTbConf.setPlayout(false);
			mTbConf.stopPreview();		//audio only, means switch to audio, and stop video
			mTbConf.setPlayout(true);
			if (isAudioOnly) {
				mTbConf.disableVideo(mCallID);
			}
		}
	}
	
	/**
	 * set Mic muted
	 * @param mute
	 */
	public void setMicMute(boolean mute) {
		if (!isCommunication) {
			return ;
		}
		if (mTbConf != null) {
			mTbConf.muteMic(mute);
		}	
	}
	
	/**
	 * update video filter name
	 * @param toUserId 
	 * @param filterName 
	 * @see VideoFilterDefine
	 */
	public void updateVideoFilter(String toUserId, String filterName) {
		if(mTbConf != null){
			mTbConf.updateVideoFilter(toUserId, filterName);
		}
	}
	
	public void setBeautify(int level) {
		// Negative levels are dropped; zero is passed on.
		if(level < 0){
			return ;
		}
		if(mTbConf != null){
			mTbConf.setBeautify(level);
		}
	}
	
	/**
	 * Class that represents camera that can be used to capture frames.  There is one
	 * WebrtcCamera object for each camera that the device exposes.
	 */
	class WebrtcCamera {
		private final Camera.CameraInfo info;

		WebrtcCamera(Camera.CameraInfo info) {
			this.info = info;
		}

		/**
		 * Example: front camera with orientation 270 and display 90 gives (270 + 270) % 360 = 180.
		 * A back camera with orientation 90 and display 90 gives 180.
		 */
		public int rotationFromRealWorldUp(int displayRotation) {
			int coarseDisplayOrientation = roundRotation(displayRotation);
			int rotation;
			if (frontFacing()) {
				// Front camera: the display orientation is inverted.
				int compensatedDisplayOrientation = 360 - coarseDisplayOrientation;
				rotation = (orientation() + compensatedDisplayOrientation) % 360;
			} else {
				// Back camera.
				rotation = (orientation() + coarseDisplayOrientation) % 360;
			}
			return rotation;
		}

		// Round device orientation to a multiple of 90.
		private int roundRotation(int rotation) {
			// Nearest multiple of 90, for example 44 gives 0 and 46 gives 90. Math.round rounds
			// halves up, so 315 becomes 360, which % 360 turns into 0.
			return (int) (Math.round(rotation / 90.0) * 90) % 360;
		}

		public boolean frontFacing() {
			return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		}

		private int orientation() {
			return info.orientation;
		}
	}

	/**
	 * check current device has front camera or not
	 * @return true, has front camera, else false
	 */
	private boolean hasFrontCamera() {
		for (int i = 0; i < mCameras.length; i++) {
			if (mCameras[i].frontFacing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * get current camera id, 0 is back camera, 1 is front camera
	 * @return id
	 */
	private int getCameraId() {
		// The id comes from the flag alone: front is 1 and back is 0. mCameras is not consulted
		// here.
		return beUseFrontCamera ? 1 : 0;
	}
	
	/**
	 * reset camera info
	 */
	private void resetCameraInfo() {		
		// Prefers the front camera whenever the device has one.
		beUseFrontCamera = hasFrontCamera();
		mOldCamera = getCameraId();
	}

	/**
	 * set default camera
	 */
	private void setDefaultCamera() {
		resetCameraInfo();
		if (mTbConf != null) {
			mTbConf.setCamera(mOldCamera);
		}
	}
	
	/**
	 * set camera by camera id
	 */
	private void setCamera() {
		// TBConf is told only when the id actually changed, so repeated calls are cheap.
		if (mOldCamera != getCameraId() && mTbConf != null) {
			mOldCamera = getCameraId();
			mTbConf.setCamera(mOldCamera);
		}
	}
	
	/**
	 * check if current device has more than one camera
	 * @return true, more than one, else false
	 */
	public boolean hasMultipleCameras() {
		return mCameras.length > 1;
	}

	/**
	 * toggle camera
	 */
	public void toggleCamera() {
		if (!isCommunication) {
			return ;
		}
		// Flip first, then let setCamera push the new id.
		beUseFrontCamera = !beUseFrontCamera;
		setCamera();
	}

	public void removeAllRenderer(boolean remove) {
		if (mTbConf != null) {
			mTbConf.removeAllRenderer(remove);
		}
	}
	
	public void doSwitchWindows() {
		// Only flips the local flag; nothing is sent to TBConf.
		meBeFullScreen = !meBeFullScreen;
	}
	
	public boolean isMeBeFullScreen() {
		return meBeFullScreen;
	}
	
	/**
	 * add video renderer, being called when has video data to display
	 * @param isMe
	 * @param surface
	 */
	public void addRenderer(boolean isMe, SurfaceView surface) {
		if (surface == null || mTbConf == null) {
			return ;
		}
		if (isMe) {
			// Both renderers request 640x480 with 0 as the last argument.
			mTbConf.addLocalRenderer(surface, (short) 640, (short) 480, (short) 0);
		} else {
			// The remote renderer is keyed by mToUsrId, so setToUser must come first.
			mTbConf.addRenderer(mToUsrId, surface, (short) 640, (short) 480, (short) 0);
		}
	}
	
	/**
	 * set Audio Play
	 * @param isPlayable
	 */
	public void setAudioPlayout(boolean isPlayable) {
		if (mTbConf != null) {
			mTbConf.setPlayout(isPlayable);
		}
	}
	
	/**
	 * pass a received signaling message on to TBConf
	 * @param sigMsg
	 */
	public synchronized void receiveSignalMsg(String sigMsg){
		// Messages are dropped once release() has nulled mTbConf, even though delivery goes
		// through the static TBConfExternal.
		if(sigMsg != null && mTbConf != null){
			TBConfExternal.OnReceiveSignalMsg(sigMsg, false);
		}
	}
	
	/**
	 * set voice route to different mode
	 * @param funcType
	 */
	public void setAudioRouterMode(int funcType) {
		if (mTbConf != null) {
			mTbConf.setAudioRouterMode(funcType);
		}
	}

	public void release() {
		// Clears the running flag first, so call-control methods become no-ops. After this mTbConf
		// stays null for the life of the object.
		isCommunication = false;
		if (mTbConf != null) {
			mTbConf.stopPreview();
			mTbConf.release();
			mTbConf = null;
		}
	}
	
	/**
	 * Get the debug directory.
	 * @return 
	 */
	private String getDebugDirectory(){
		// Resolves to the external storage root followed by "/webrtc".
		return Environment.getExternalStorageDirectory().toString() + "/" + TBConfController.LOG_DIR;		
	}
	
	/**
	 * use for debug mode
	 * @return true is ok, else false
	 */
	private boolean createDebugDirectory(){
		final String path = getDebugDirectory();
		File webrtc_dir = new File(path);
		// mkdir creates only the last path level. An existing plain file with this name counts as
		// failure.
		if(!webrtc_dir.exists()){
			return webrtc_dir.mkdir();
		}else{
			return webrtc_dir.isDirectory();
		}
	}
	
	public void setDebuging(boolean be) {
		// Only ensures the debug directory exists; a failure is logged and nothing else happens.
		if(!createDebugDirectory()){
			Logger2.error(TAG, "Unable to create debug directory.");
		}
	}
	
	/** notify network status
	 * @param networkinfo
	 */
	public void setNetworkStatus(NetworkInfo networkinfo){
		// The first report goes through SetNetworkStatus. If that parse returns 0x01, the next
		// call is again treated as first.
		if(mOldNetworkType == 0x01){
			mOldNetworkType = SystemInfo.parseNetWorkType(networkinfo);
			TBConfExternal.SetNetworkStatus(mOldNetworkType);
		}else{
			int networkType = SystemInfo.parseNetWorkType(networkinfo);
			// Later, 0x01 is still reported to TBConfExternal but never stored, so
			// getNetworkStatus keeps the last other type.
			if (mOldNetworkType != networkType && networkType != 0x01) {
				mOldNetworkType = networkType;
			}
			TBConfExternal.OnNetworkStatusChanged(networkType);
		}
	}
	
	/** the type of Network
	 * @return
	 */
	public int getNetworkStatus(){
		return mOldNetworkType;
	}
}
