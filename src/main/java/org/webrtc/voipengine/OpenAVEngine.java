/*
 * Wraps a native audio/video call controller (TBConfController) as one shared engine for the app
 * and exposes call control, video windows, video filters and listener registration. Public methods
 * check the call state, then either call the controller directly or post a message to
 * EventHandler. Library events arrive through mCallback, which updates the controller and then
 * posts messages to the same handler. Network and battery broadcasts are posted there too. Because
 * the handler is bound to the main looper, every listener callback and every change to the window
 * areas runs on the main thread, in the order the messages were posted.
 */
package org.webrtc.voipengine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.conf.ITBConfCallback;
import com.taobao.conf.TBConfExternal;

import org.webrtc.deviceinfo.SystemInfo;
import org.webrtc.videoengine.ViEAndroidGLES20;
import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengine.VideoFilterDefine;

import unnamed.Logger2;
import unnamed.CallUtils;

public class OpenAVEngine {
	/**
	 * Action codes ask the handler to do view or preview work on the main thread. They share the
	 * Message.what space with the status codes below, so every value must stay distinct from the
	 * others.
	 */
	private static final int AV_ENGINE_ACTION_ADD_WINDOWS = 100;
	private static final int AV_ENGINE_ACTION_REPLACE_WINDOWS = 101;
	private static final int AV_ENGINE_ACTION_HIDE_WINDOWS = 102;
	private static final int AV_ENGINE_ACTION_REMOVE_WINDOWS = 103;
	private static final int AV_ENGINE_ACTION_START_PREVIEW = 104;
	private static final int AV_ENGINE_ACTION_STOP_PREVIEW = 105;
	private static final int AV_ENGINE_ACTION_UPDATE_FILTER = 106;

	/**
	 * Status codes carry events from mCallback or the broadcast receiver to the handler, which
	 * turns each one into a listener call and sometimes a change of state.
	 */
	private static final int AV_ENGINE_STATUS_PREPARED = 1;
	private static final int AV_ENGINE_STATUS_CALL_READY = 2;
	private static final int AV_ENGINE_STATUS_CALL_FAILED = 3;
	private static final int AV_ENGINE_STATUS_RECEIVE_RING = 4;
	private static final int AV_ENGINE_STATUS_CALL_COMING = 5;
	private static final int AV_ENGINE_STATUS_CALL_ACCEPT = 6;
	private static final int AV_ENGINE_STATUS_CALL_DISCONNECT = 7;
	private static final int AV_ENGINE_STATUS_CALL_HUNGUP = 8;
	private static final int AV_ENGINE_STATUS_MEDIA_START = 9;
	private static final int AV_ENGINE_STATUS_VIDEO_ENDABLE = 10;
	private static final int AV_ENGINE_ERROR_NORMAL = 11;
	private static final int AV_ENGINE_INFO_LOG = 13;
	private static final int AV_ENGINE_INFO_SESSION_LOG = 14;
	private static final int AV_ENGINE_NETWORK_CHANGE = 15;
	private static final int AV_ENGINE_BATTERY_CHANGE = 16;

	/**
	 * Delay in milliseconds before fetchRender's queued message re-applies the stored filter to a
	 * surface that was just bound.
	 */
	private static final int FILTER_APPLY_DELAY = 1000;

	private static final String TAG = "OpenAVEngine"; // log tag

	/**
	 * Single shared engine, created lazily under the class lock by getOpenAVSDKInstance and
	 * cleared by releaseSDKInstance.
	 */
	private static OpenAVEngine mOpenAVEngine;

	/**
	 * registerUser sets this field together with mLoginId and mAppVersion. Both prepare methods
	 * refuse to run until all three are non-null.
	 */
	private String mUsrId;
	private String mToUsrId;
	private String mLoginId;
	private String mAppVersion;

	private Context mContext;

	/**
	 * Starts as hungup. Public methods check it before acting. The handler sets it to hungup on
	 * failure, error, disconnect and hang-up events, and some mCallback events change it directly.
	 */
	protected VideoCallState mCallState;

	/**
	 * True when this side is the callee; isCaller returns its negation. Both prepare methods set
	 * it, and onReceiveRing forces it to true when the ring carries a call id other than the
	 * stored one.
	 */
	private boolean mBeComingCall;

	/**
	 * Latest transmit and receive intensities from onTransportIntensit. They reach the info
	 * listener only inside the next session-log message.
	 */
	private int mSignalLevel;
	private int mRemoteSignalLevel;

	/**
	 * createWindows supplies the areas, and the two surfaces are created lazily and reused. The
	 * hide and remove handlers null all four references, so createWindows must run again before
	 * video can be prepared.
	 */
	private FrameLayout mRemoteWindowArea;
	private FrameLayout mLocalWindowArea;
	private SurfaceView mLocalSurfaceView;
	private SurfaceView mRemoteSurfaceView;

	private TBConfController mTbConroller;

	private IComingCallListener mComingListener;
	private ICallErrorListener mCallErrorListener;
	private ICallStatusListener mCallStatusListener;
	private ICallInfoListener mCallInfoListener;
	private INetworkChangeListener mNetworkChangeListener;
	private IBatteryChangeListener mBatteryChangeListener;

	private EventHandler mEventHandler;

	/**
	 * Filter last applied to each side. resetFilter sets both to origin at init and at every call
	 * end, and getVideoFilter reports the local one.
	 */
	private VideoFilterDefine.FilterType mLocalFilter;
	private VideoFilterDefine.FilterType mRemoteFilter;

	/**
	 * Whether the current call carries video. The start-preview and stop-preview messages are
	 * ignored while it is false.
	 */
	private boolean mBePrepreForVideo;

	/**
	 * One receiver serves both the network and battery listeners. mPhoneReceiverRegistered stops
	 * registerNetworkReceiver from registering it a second time.
	 */
	private PhoneStatusChangedReceiver phoneStatusChangedReceiver = null;
	private boolean mPhoneReceiverRegistered = false;

	/**
	 * The constructor starts the engine in hungup. prepared and called are only reached through
	 * initState. The engine itself moves to calling, videotalking, audiotalking and hungup.
	 */
	public enum VideoCallState {
		prepared,
		calling,
		called, 
		videotalking,
		audiotalking,
		hungup
	}

	/**
	 * Every method here is invoked from EventHandler on the main looper. onSwitchToAudioSuccess
	 * receives true when the remote side disables video.
	 */
	public interface ICallStatusListener {
		public void onReceiveRing(String fromUser, String extMsg);
		public void onAnswer(String fromUser, boolean beAudio);
		public void onPrepared();
		public void onHangup(String fromUser, int statusCode, String statusText);
		public void onMediaStart(String fromUser);
		public void onSwitchToAudioSuccess(boolean beSuccess);
		public void onStartCallReady(String callID);
	}

	/**
	 * Receives call failures, library errors, registration failures and disconnects. errorMsg is
	 * null for call failures and registration failures.
	 */
	public interface ICallErrorListener {
		public void onErrorOccur(int errorCode, String errorMsg);
	}

	/**
	 * Called on the main looper when an incoming call is accepted for ringing. It is not called
	 * for calls rejected because another call is already under way.
	 */
	public interface IComingCallListener {
		public void onCallComing(boolean beAudioOnly, String fromUsr);
	}

	/**
	 * Handed straight to TBConfExternal by setLogUploadListener; this class never calls it itself.
	 */
	public interface ILogUploadListener{
		public void onLogUpload(String logContent, Object[][] apiDatas);
	}

	/**
	 * onDebugInfo fires once per debug-view event. The other three fire together from one
	 * session-log event, in the order intensity, flow cost, duration.
	 */
	public interface ICallInfoListener {
		public void onTransportIntensity(int localLevel, int remoteLevel);
		public void onDebugInfo(String debugInfo);
		public void onTalkingDuration(String callID, int durationSec);
		public void onTotalFlowCost(String callID, int kbValue);
	}

	/**
	 * Fires only when the type parsed from the new NetworkInfo differs from the controller's
	 * network status.
	 */
	public interface INetworkChangeListener {
		public void onNetworkChanged(NetworkInfo networkInfo);
	}

	/**
	 * Receives the status and level extras of the battery broadcast, each defaulting to 0 when
	 * absent.
	 */
	public interface IBatteryChangeListener {
		public void onBatteryChange(int batteryStatus, int batteryLevel);
	}

	/**
	 * Each library callback records controller-side changes at once (call id, reset) and then
	 * posts a message. The listener call itself happens later on the main looper.
	 */
	private ITBConfCallback mCallback = new ITBConfCallback() {
		@Override
		public void onRegisterStatus(boolean registerOK, int statusCode) {
			Logger2.verbose(TAG, "onRegisterStatus: " + (registerOK ? "TRUE" : "FALSE"));
			// The registration result drives the controller's running flag. That flag gates the
			// PREPARED retry loop and lets registerUser skip a repeat registration.
			if (registerOK) {
				if (mTbConroller != null) {
					mTbConroller.setRunning(true);
				}
			} else {
				if (mTbConroller != null) {
					mTbConroller.setRunning(false);
				}
				// The registration failure is posted without a bundle, so the handler's
				// getString("call_error") yields null and the listener gets only the status code.
				if (mEventHandler != null) {
					Message accMsg = Message.obtain();
					accMsg.what = AV_ENGINE_ERROR_NORMAL;
					accMsg.arg1 = statusCode;
					mEventHandler.sendMessage(accMsg);
				}
			}
		}

		@Override
		public void onMakeCallReady(String toUsr, String callID){
			Logger2.verbose(TAG, "onMakeCallReady:" + callID);
			// The id is stored before posting so that later controller calls in this call use it.
			if (mTbConroller != null) {
				mTbConroller.setCallID(callID);
			}
			if (mEventHandler != null) {
				Message accMsg = Message.obtain();
				accMsg.what = AV_ENGINE_STATUS_CALL_READY;
				Bundle callReadDatas = new Bundle();
				callReadDatas.putString("call_id", callID);
				accMsg.setData(callReadDatas);
				mEventHandler.sendMessage(accMsg);
			}
		}

		@Override
		public void onMakeCallFailed(String toUsr, int statusCode){
			Logger2.verbose(TAG, "onMakeCallFaied:" + statusCode);
			// Clears the controller and filters and queues REMOVE_WINDOWS before CALL_FAILED. The
			// handler runs messages in order, so the windows are released before the error
			// listener hears of the failure.
			if (mTbConroller != null) {
				mTbConroller.resetTBConf();
			}
			resetFilter();
			if (mEventHandler != null) {
				mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_REMOVE_WINDOWS);
				Message callFailedMsg = Message.obtain();
				callFailedMsg.what = AV_ENGINE_STATUS_CALL_FAILED;
				callFailedMsg.arg1 = statusCode;
				mEventHandler.sendMessage(callFailedMsg);
			}
		}

		@Override
		public void onErrorOcurr(int errorCode, String callID, String resaon){
			Logger2.verbose(TAG, "onErrorOccur:" + resaon);
			if (mTbConroller != null) {
				// An incoming call that was never accepted is rejected. Any other call is hung up
				// with the library's error code, and the controller is then reset either way.
				if (mCallState == VideoCallState.called) {
					mTbConroller.reject();
				} else {
					mTbConroller.hungup(errorCode);
				}
				mTbConroller.resetTBConf();
			}
			resetFilter();
			if (mEventHandler != null) {
				mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_REMOVE_WINDOWS);
				Message accErrorMsg = Message.obtain();
				accErrorMsg.what = AV_ENGINE_ERROR_NORMAL;
				accErrorMsg.arg1 = errorCode;
				Bundle extDatas = new Bundle();
				extDatas.putString("call_error", resaon);
				accErrorMsg.setData(extDatas);
				mEventHandler.sendMessage(accErrorMsg);
			}
		}

		@Override
		public void onAlerting(String fromUsr, String callID, boolean beAudioOnly, String extMsg){
			Logger2.verbose(TAG, "onAlerting:" + callID);
			if (mTbConroller != null) {
				// Only one call at a time: a stored call id means a call is under way. The new
				// call is then rejected by its own id, and no listener hears of it.
				String beRancallId = mTbConroller.getCallID();
				if (!TextUtils.isEmpty(beRancallId)) {
					Logger2.warn(TAG, "Calling: " + beRancallId + " is running!");
					mTbConroller.reject(callID);
					return;
				}
				mTbConroller.setCallID(callID);
			}
			// Recorded now so that start and stop preview obey the caller's media choice once the
			// call is accepted.
			mBePrepreForVideo = !beAudioOnly;
			if (mEventHandler != null) {
				Message mrMsg = Message.obtain();
				mrMsg.what = AV_ENGINE_STATUS_CALL_COMING;
				Bundle callComingDatas = new Bundle();
				callComingDatas.putBoolean("call_be_audio", beAudioOnly);
				callComingDatas.putString("call_usr_id", fromUsr);
				callComingDatas.putString("call_ext_msg", extMsg);
				mrMsg.setData(callComingDatas);
				mEventHandler.sendMessage(mrMsg);
			}
		}

		@Override
		public void onReceiveRedirect(String toUsr, String redirecCallID){
			Logger2.verbose(TAG, "onReceiveRedirect: " + redirecCallID);
		}

		@Override
		public void onReceiveRing(String fromUsr, String callID, String extMsg){
			Logger2.verbose(TAG, "onReceiveRing:" + callID);
			// Rings only matter while this side is placing a call; in any other state they are
			// dropped.
			if (mCallState != VideoCallState.calling) {
				Logger2.warn(TAG, "Invalid state:" + mCallState);
				return;
			}
			if (mTbConroller != null) {
				String beRancallId = mTbConroller.getCallID();
				// Example: stored id "A", ring for "B" gives mBeComingCall true and a stored id of
				// "B". A null stored id leaves the flag unchanged.
				if (beRancallId != null && !beRancallId.equals(callID)) {
					mBeComingCall = true;
				}
				mTbConroller.setCallID(callID);
			}
			if (mEventHandler != null) {
				Message mrMsg = Message.obtain();
				mrMsg.what = AV_ENGINE_STATUS_RECEIVE_RING;
				Bundle ringDatas = new Bundle();
				ringDatas.putString("call_id", callID);
				ringDatas.putString("ext_msg", extMsg);
				mrMsg.setData(ringDatas);
				mEventHandler.sendMessage(mrMsg);
			}
		}

		@Override
		public void onAnswer(String fromUsr, String callID, boolean beAudioOnly, boolean enableRemoteVideo){
			Logger2.verbose(TAG, "onAnswer:" + callID);
			if (mCallState != VideoCallState.calling) {
				Logger2.warn(TAG, "Invalid state:" + mCallState);
				return;
			}
			if (mTbConroller != null) {
				mTbConroller.setCallID(callID);
			}
			mBePrepreForVideo = !beAudioOnly;
			// For an audio-only answer, HIDE_WINDOWS is queued before CALL_ACCEPT, so the surfaces
			// are detached before the listener learns of the answer.
			if (beAudioOnly) {
				mCallState = VideoCallState.audiotalking;
				mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_HIDE_WINDOWS);
			} else {
				mCallState = VideoCallState.videotalking;
			}
			if (mEventHandler != null) {
				Message mrMsg = Message.obtain();
				mrMsg.what = AV_ENGINE_STATUS_CALL_ACCEPT;
				Bundle answerDatas = new Bundle();
				answerDatas.putBoolean("call_be_audio", beAudioOnly);
				answerDatas.putString("call_id", callID);
				mrMsg.setData(answerDatas);
				mEventHandler.sendMessage(mrMsg);
			}

		}

		@Override
		public void onConnected(String fromUsr, String callID){
			Logger2.warn(TAG, "On connected");
		}

		@Override
		public void onDisconnected(String fromUsr, String callID, int errorCode, String reason){
			Logger2.verbose(TAG, "onDisconnected:" + errorCode);
			// Cleans up the same way as onHungup, but the handler reports this event to the error
			// listener instead of the status listener.
			if (mTbConroller != null) {
				mTbConroller.resetTBConf();
			}
			resetFilter();
			if (mEventHandler != null) {
				mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_REMOVE_WINDOWS);
				Message disMsg = Message.obtain();
				disMsg.what = AV_ENGINE_STATUS_CALL_DISCONNECT;
				Bundle disData = new Bundle();
				disData.putString("call_id", callID);
				disData.putInt("call_code", errorCode);
				disData.putString("call_error", reason);
				disMsg.setData(disData);
				mEventHandler.sendMessage(disMsg);
			}
		}

		@Override
		public void onHungup(String toUsr, String callID, int errCode, String errorText){
			Logger2.verbose(TAG, "onHungup:" + callID);
			if (mTbConroller != null) {
				mTbConroller.resetTBConf();
			}
			resetFilter();
			if (mEventHandler != null) {
				mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_REMOVE_WINDOWS);
				Message hungupMsg = Message.obtain();
				hungupMsg.what = AV_ENGINE_STATUS_CALL_HUNGUP;
				Bundle hungupDatas = new Bundle();
				hungupDatas.putString("call_id", callID);
				hungupDatas.putInt("call_code", errCode);
				hungupDatas.putString("call_error", errorText);
				hungupMsg.setData(hungupDatas);
				mEventHandler.sendMessage(hungupMsg);
			}
		}
		
		@Override
		public void onMediaStart(String fromUsr, String callID){
			Logger2.verbose(TAG, "onMediaStart:" + callID);
			if (mEventHandler != null) {
				Message mediaAction = Message.obtain();
				mediaAction.what = AV_ENGINE_STATUS_MEDIA_START;
				Bundle mediaDatas = new Bundle();
				mediaDatas.putString("call_id", callID);
				mediaAction.setData(mediaDatas);
				mEventHandler.sendMessage(mediaAction);
			}
		}

		@Override
		public void onVideoEnable(String toUsr, String callID, boolean beEnable){
			Logger2.verbose(TAG, "onVideoEnabled:" + callID);
			// The flag follows the remote setting either way, but only disabling switches the call
			// to audio. That case hides the windows and reports to the status listener.
			mBePrepreForVideo = beEnable;
			if (!beEnable) {
				if (mTbConroller != null) {
					mTbConroller.switchToAudioOnly(false);
				}
				mCallState = VideoCallState.audiotalking;
				if (mEventHandler != null) {
					mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_HIDE_WINDOWS);
				}
				if (mEventHandler != null) {
					Message accMsg = Message.obtain();
					accMsg.what = AV_ENGINE_STATUS_VIDEO_ENDABLE;
					Bundle enableDatas = new Bundle();
					enableDatas.putBoolean("call_be_enable", beEnable);
					accMsg.setData(enableDatas);
					mEventHandler.sendMessage(accMsg);
				}
			}
		}

		@Override
		public void onRemoteVideoFilter(String toUsr, String callID, String filterName){
			Logger2.verbose(TAG, "Remote video filter: " + filterName);
			// set filter
			if (mEventHandler != null) {
				// arg1 0 marks the remote side. obj holds the filter name, which the handler
				// converts with FilterType.valueOf.
				Message accMsg = Message.obtain();
				accMsg.what = AV_ENGINE_ACTION_UPDATE_FILTER;
				accMsg.arg1 = 0;
				accMsg.obj = filterName;
				mEventHandler.sendMessage(accMsg);
			}
		}

		@Override
		public void onRemoteVideoAnimation(String toUsr, String callID, String animationName){
			Logger2.verbose(TAG, "Romote video animation : " + animationName);
		}

		@Override
		public void onFetchLocalRender(){
			Logger2.verbose(TAG, "onFetchLocalRender");
			// Renderers are not bound after a hang-up, because the surfaces may already have been
			// released.
			if (mCallState != VideoCallState.hungup) {
				fetchRender(true);
			}
		}

		@Override
		public void onFetchRemoteRender(){
			Logger2.verbose(TAG, "onFetchRemoteRender");
			if (mCallState != VideoCallState.hungup) {
				fetchRender(false);
			}
		}

		@Override
		public void onVideoRate(String callID, int incomeRate, int outcomRate){
		}

		@Override
		public void onTransportIntensit(int intenXmt, int intenRcv){
			// Stored only; onSessionStatLog sends these values on to the listener.
			mSignalLevel = intenXmt;
			mRemoteSignalLevel = intenRcv;
		}

		@Override
		public void onSessionStatLog(String callID, int duration, int flow){
			if(mEventHandler != null){
				Message infoMsg = Message.obtain();
				infoMsg.what = AV_ENGINE_INFO_SESSION_LOG;
				Bundle infoDatas = new Bundle();
				infoDatas.putString("call_id", callID);
				// Bundles the last stored intensities with this event's duration and flow, so that
				// one message feeds all three info callbacks.
				infoDatas.putInt("session_intensity", mSignalLevel);
				infoDatas.putInt("session_remote_intensity", mRemoteSignalLevel);
				infoDatas.putInt("session_cost", flow);
				infoDatas.putInt("session_duration", duration);
				infoMsg.setData(infoDatas);
				mEventHandler.sendMessage(infoMsg);
			}
		}

		@Override
		public void onMicVolume(String callID, int level){
		}

		@Override
		public void onAudioVolume(String callID, int level){
		}

		@Override
		public void onDebugView(String debugInfo){
			if(mEventHandler != null){
				Message infoMsg = Message.obtain();
				infoMsg.what = AV_ENGINE_INFO_LOG;
				infoMsg.arg1 = 0;
				Bundle infoDatas = new Bundle();
				infoDatas.putString("call_info", debugInfo);
				infoMsg.setData(infoDatas);
				mEventHandler.sendMessage(infoMsg);
			}
		}

	};
	/**
	 * Runs every posted engine message on the looper given at construction, which is the main
	 * looper. It is the only place where listeners are called and where window areas are changed.
	 */
	class EventHandler extends Handler{
		public EventHandler(Looper loop){
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case AV_ENGINE_BATTERY_CHANGE:{
					if (mBatteryChangeListener != null) {
						mBatteryChangeListener.onBatteryChange(msg.arg1, msg.arg2);
					}
				}
				break;
				case AV_ENGINE_NETWORK_CHANGE:{
					if (mNetworkChangeListener != null) {
						NetworkInfo networkInfo = (NetworkInfo)msg.obj;
						mNetworkChangeListener.onNetworkChanged(networkInfo);
					}
				}
				break;
				// Keeps reposting itself every 5 ms until the controller is running and a status
				// listener is set, and only then calls onPrepared.
				case AV_ENGINE_STATUS_PREPARED:{
					if(mTbConroller != null && mTbConroller.isRunning() && mCallStatusListener != null){
						mCallStatusListener.onPrepared();
					}else{
						// not ready yet: check again shortly
						mEventHandler.sendEmptyMessageDelayed(AV_ENGINE_STATUS_PREPARED, 5);
					}
				}
				break;
				case AV_ENGINE_STATUS_CALL_READY:{
					if (mCallStatusListener != null) {
						Bundle csDatas = msg.getData();
						String callID = csDatas.getString("call_id");
						mCallStatusListener.onStartCallReady(callID);
					}
				}
				break;
				case AV_ENGINE_STATUS_CALL_FAILED:{
					mCallState = VideoCallState.hungup;
					if (mCallErrorListener != null) {
						mCallErrorListener.onErrorOccur(msg.arg1, null);
					}
				}
				break;
				case AV_ENGINE_STATUS_CALL_COMING:{
					if (mComingListener != null) {
						Bundle bundle = msg.getData();
						boolean beAudio = bundle.getBoolean("call_be_audio");
						String fromUsr = bundle.getString("call_usr_id");
						mComingListener.onCallComing(beAudio, fromUsr);
					}
				}
				break;
				case AV_ENGINE_STATUS_CALL_ACCEPT:{
					// Once the call is answered, re-sends the current local filter to the
					// controller. Nothing is sent when the filter is null or origin.
					if (mTbConroller != null) {
						VideoFilterDefine.FilterType filterType = getVideoFilter();
						if (filterType != null && filterType != VideoFilterDefine.FilterType.origin) {
							Logger2.verbose(TAG, " onAnswer filter type: " + filterType.name());
							mTbConroller.updateVideoFilter(mUsrId, filterType.name());
						}
					}
					if (mCallStatusListener != null) {
						Bundle caDatas = msg.getData();
						String callID = caDatas.getString("call_id");
						boolean beAudio = caDatas.getBoolean("call_be_audio");
						mCallStatusListener.onAnswer(callID, beAudio);
					}
				}
				break;
				case AV_ENGINE_ERROR_NORMAL:{
					mCallState = VideoCallState.hungup;
					if (mCallErrorListener != null) {
						int errorCode = msg.arg1;
						Bundle bundle = msg.getData();
						String error = bundle.getString("call_error");
						mCallErrorListener.onErrorOccur(errorCode, error);
					}
				}
				break;
				case AV_ENGINE_STATUS_RECEIVE_RING:{
					if (mCallStatusListener != null) {
						Bundle rrDatas = msg.getData();
						String callID = rrDatas.getString("call_id");
						String extMsg = rrDatas.getString("ext_msg");
						mCallStatusListener.onReceiveRing(callID, extMsg);
					}
				}
				break;
				case AV_ENGINE_STATUS_CALL_DISCONNECT:{
					mCallState = VideoCallState.hungup;
					if (mCallErrorListener != null) {
						Bundle bundle = msg.getData();
						int callCode = bundle.getInt("call_code");
						String callError = bundle.getString("call_error");
						mCallErrorListener.onErrorOccur(callCode, callError);
					}
				}
				break;
				case AV_ENGINE_STATUS_CALL_HUNGUP:{
					mCallState = VideoCallState.hungup;
					if (mCallStatusListener != null) {
						Bundle bundle = msg.getData();
						String callID = bundle.getString("call_id");
						String callError = bundle.getString("call_error");
						int callCode = bundle.getInt("call_code");
						mCallStatusListener.onHangup(callID, callCode, callError);
					}
				}
				break;
				case AV_ENGINE_STATUS_MEDIA_START:{
					if (mCallStatusListener != null) {
						Bundle bundle = msg.getData();
						String callID = bundle.getString("call_id");
						mCallStatusListener.onMediaStart(callID);
					}
				}
				break;
				case AV_ENGINE_ACTION_ADD_WINDOWS:{
					// Runs only when both surfaces and both areas are present. The surfaces are
					// detached from their old parents only when both have one, then attached. The
					// remote surface is marked as a media overlay so that it draws above the local
					// one.
					if (mLocalSurfaceView != null && mLocalWindowArea != null && mRemoteSurfaceView != null && mRemoteWindowArea != null) {
						if (mLocalSurfaceView.getParent() != null && mRemoteSurfaceView.getParent() != null) {
							((ViewGroup)mLocalSurfaceView.getParent()).removeView(mLocalSurfaceView);
							((ViewGroup)mRemoteSurfaceView.getParent()).removeView(mRemoteSurfaceView);
						}
						mLocalWindowArea.addView(mLocalSurfaceView);
						mRemoteWindowArea.addView(mRemoteSurfaceView);
						mRemoteSurfaceView.setZOrderMediaOverlay(true);
					}
				}
				break;
				case AV_ENGINE_STATUS_VIDEO_ENDABLE:{
					if (mCallStatusListener != null) {
						Bundle bundle = msg.getData();
						boolean beEnable = bundle.getBoolean("call_be_enable");
						mCallStatusListener.onSwitchToAudioSuccess(!beEnable);
					}
				}
				break;
				case AV_ENGINE_ACTION_HIDE_WINDOWS:{
					// Stops the preview, detaches both surfaces from their areas and forgets all
					// four references. After this the surfaces are recreated on the next
					// createWindows.
					if (mLocalSurfaceView != null && mRemoteSurfaceView != null && mLocalWindowArea != null && mRemoteWindowArea != null) {
						if (mTbConroller != null) {
							mTbConroller.stopPreview();
						}
						Logger2.verbose(TAG, "Hide surface views");
						mLocalWindowArea.removeView(mLocalSurfaceView);
						mRemoteWindowArea.removeView(mRemoteSurfaceView);
						mLocalSurfaceView = null;
						mLocalWindowArea = null;
						mRemoteSurfaceView = null;
						mRemoteWindowArea = null;
					}
				}
				break;
				case AV_ENGINE_ACTION_REMOVE_WINDOWS:{
					// Unlike HIDE, this forgets the four references without detaching the surfaces
					// from their areas.
					if (mLocalSurfaceView != null && mRemoteSurfaceView != null && mLocalWindowArea != null && mRemoteWindowArea != null) {
						if (mTbConroller != null) {
							mTbConroller.stopPreview();
						}
						Logger2.verbose(TAG, "Reset surface views");
						mLocalSurfaceView = null;
						mLocalWindowArea = null;
						mRemoteSurfaceView = null;
						mRemoteWindowArea = null;
					}
				}
				break;
				case AV_ENGINE_ACTION_START_PREVIEW:{
					// Skipped for audio-only calls, where no preview is wanted.
					if (mBePrepreForVideo && mTbConroller != null) {
						Logger2.verbose(TAG, "START PREVIEW");
						mTbConroller.startPreview();
					}
				}
				break;
				case AV_ENGINE_ACTION_STOP_PREVIEW:{
					if (mBePrepreForVideo && mTbConroller != null) {
						Logger2.verbose(TAG, "STOP PREVIEW");
						mTbConroller.stopPreview();
					}
				}
				break;
				case AV_ENGINE_ACTION_UPDATE_FILTER:{
					// arg1 above 0 means the local side, and 0 or below means the remote side. A
					// null or empty obj leaves filterType null, so setFilter reuses the stored
					// filter. An unknown name is logged, and the break leaves the switch without
					// changing anything.
					boolean beRemote = (msg.arg1 > 0 ? false : true);
					VideoFilterDefine.FilterType filterType = null;
					if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
						try {
							filterType = VideoFilterDefine.FilterType.valueOf(msg.obj.toString());
						} catch (IllegalArgumentException e) {
							Logger2.warn(TAG, "Unknown filter:" + msg.obj.toString());
							break;
						}
					}
					Logger2.info(TAG, "update filter:" + (filterType != null ? filterType.name() : "null"));
					setFilter(beRemote, filterType);
				}
				break;
				case AV_ENGINE_INFO_LOG:{
					if(mCallInfoListener != null){
						int arg1 = msg.arg1;
						Bundle bundle = msg.getData();
						String info = bundle.getString("call_info");
						mCallInfoListener.onDebugInfo(info);
					}
				}
				break;
				case AV_ENGINE_INFO_SESSION_LOG:{
					// The three callbacks run in a fixed order from the single bundle: intensity
					// first, then flow cost, then duration.
					if(mCallInfoListener != null){
						Bundle bundle = msg.getData();
						String callID = bundle.getString("call_id");
						int intensity = bundle.getInt("session_intensity");
						int remoteIntentsity = bundle.getInt("session_remote_intensity");
						int cost = bundle.getInt("session_cost");
						int duration = bundle.getInt("session_duration");
						mCallInfoListener.onTransportIntensity(intensity, remoteIntentsity);
						mCallInfoListener.onTotalFlowCost(callID, cost);
						mCallInfoListener.onTalkingDuration(callID, duration);
					}
				}
				break;
				default:
					Logger2.warn(TAG, "Invalid msg:" + msg.toString());
					break;
			}
		}
	};
	class PhoneStatusChangedReceiver extends  BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Passes the new info to the controller first. It then compares the controller's
			// status with the type parsed from the info, and posts to the listener only when they
			// differ. Without a controller the status defaults to 1.
			if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
				if (mTbConroller != null) {
					mTbConroller.setNetworkStatus(networkInfo);
				}
				int status = 1; 
				if (mTbConroller != null) {
					status = mTbConroller.getNetworkStatus();
				}
				int currStatus = SystemInfo.parseNetWorkType(networkInfo);
				if (mEventHandler != null && status != currStatus) {
					Message netMsg = Message.obtain();
					netMsg.what = AV_ENGINE_NETWORK_CHANGE;
					netMsg.obj = networkInfo;
					mEventHandler.sendMessage(netMsg);
				}
			} else if (TextUtils.equals(action, "android.intent.action.BATTERY_CHANGED")) {
				// Missing extras default to 0. status goes in arg1 and level in arg2, matching
				// onBatteryChange's parameter order.
				int level = intent.getIntExtra("level", 0);
				int status = intent.getIntExtra("status", 0);
				if (mEventHandler != null) {
					Message netMsg = Message.obtain();
					netMsg.what = AV_ENGINE_BATTERY_CHANGE;
					netMsg.arg1 = status;
					netMsg.arg2 = level;
					mEventHandler.sendMessage(netMsg);
				}
			}
		}
	}

	/**
	 * Construction.
	 * @param context
	 */
	private OpenAVEngine(Context context){
		Logger2.verbose(TAG, "initSDK");
		mContext = context;
		mCallState = VideoCallState.hungup;
		// The handler is bound to the main looper whatever thread creates the engine. The context
		// is kept for receiver registration.
		mEventHandler = new EventHandler(Looper.getMainLooper());
		initSDK(context);
	}

	private void registerNetworkReceiver(Context context){
		// Registration is skipped for a null context or when the receiver is already registered.
		// The receiver object is reused across registrations.
		if (context != null && !mPhoneReceiverRegistered) {
			if (phoneStatusChangedReceiver == null) {
				phoneStatusChangedReceiver = new PhoneStatusChangedReceiver();
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction("android.intent.action.BATTERY_CHANGED");
			filter.setPriority(1000);
			context.registerReceiver(phoneStatusChangedReceiver, filter);
			mPhoneReceiverRegistered = true;
		}
	}

	private void unRegisterNetworkReceiver(Context context){
		if (context != null && phoneStatusChangedReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered. That is swallowed, and the flag is cleared in every case.
			try {
				context.unregisterReceiver(phoneStatusChangedReceiver);
			} catch(IllegalArgumentException e) {
			}
			phoneStatusChangedReceiver = null;
		}
		mPhoneReceiverRegistered = false;
	}

	private void initSDK(Context c){
		if (c != null) {
			// The callback is attached before anything else talks to the controller. With a null
			// context no controller exists, and every method that checks mTbConroller does
			// nothing.
			mTbConroller = new TBConfController(c);
			mTbConroller.setTbConfCallback(mCallback);
			mTbConroller.setNetworkStatus(CallUtils.getActiveNetworkInfo(c));
			resetFilter();
		}
	}

	private void deinitSDK(){
		// Releases the native controller and drops it, so later calls on this instance do nothing.
		if (mTbConroller != null) {
			mTbConroller.release();
			mTbConroller = null;
		}
	}

	private static synchronized void syncGetInstance(Context context){
		// Checked again under the class lock, so concurrent first calls still build only one
		// engine.
		if(mOpenAVEngine==null){
			mOpenAVEngine = new OpenAVEngine(context);
		}
	}

	/**
	 * Get the instance of the OpenAVSDK, creating it if needed.
	 * 
	 * @param c
	 *            The Android activity context
	 * 
	 * @return The OpenAV instance
	 */
	public synchronized static OpenAVEngine getOpenAVSDKInstance(Context c){
		// Only the first call's context is used. Later calls return the existing engine and ignore
		// their argument.
		if(mOpenAVEngine == null){
			syncGetInstance(c);
		}
		return mOpenAVEngine;
	}

	public synchronized static boolean isSDKInitailized(){
		return mOpenAVEngine != null;
	}

	/**
	 * Release the instance of the OpenAVSDK.
	 * 
	 */
	public synchronized static void releaseSDKInstance(){
		// Unregisters the receiver before releasing the controller. Clearing the static field lets
		// the next getOpenAVSDKInstance build a fresh engine.
		if (mOpenAVEngine != null) {
			mOpenAVEngine.unRegisterNetworkReceiver(mOpenAVEngine.mContext);
			mOpenAVEngine.deinitSDK();
			mOpenAVEngine = null;
		}
	}

	/**
	 * Open native crash callstack catcher
	 * @param logPath
	 */
	public void openNativeCrashCatch(String logPath){
		// A null path is ignored; otherwise the native crash catcher is enabled with that path.
		if (logPath != null) {
			TBConfExternal.SetCrashHolderEnable(logPath, true);
		}
	}

	/**
	 * Close native crash callstack catcher
	 */
	public void closeNativeCrashCatch(){
		TBConfExternal.SetCrashHolderEnable("", false);
	}

	public static String getOpenAVSDKVersion(){
		return "1.0.0";
	}

	public VideoCallState getCallState(){
		return mCallState;
	}

	public void initState(VideoCallState state){
		// Setting the state it already holds only logs a warning. Any other state is accepted
		// without a transition check.
		if (mCallState == state) {
			Logger2.warn(TAG, "Invalid state init.");
		} else {
			mCallState = state;
		}
	}

	/**
	 * Register the user; skipped when the same user is already registered
	 * and the controller is running.
	 */
	public void registerUser(String usr, String loginId, String appVersion){
		Logger2.verbose(TAG, "registerUser");
		// Skipped only for the same user with a running controller. The same user with a stopped
		// controller is registered again, and a different user overwrites all three fields.
		if (mUsrId != null && mUsrId.equals(usr) && mTbConroller != null && mTbConroller.isRunning()) {
			Logger2.warn(TAG, "The user: " + usr + " has been registered");
		} else {
			mUsrId = usr;
			mLoginId = loginId;
			mAppVersion = appVersion;
			if (mTbConroller != null) {
				mTbConroller.register(mUsrId, mLoginId, mAppVersion);
			}
		}
	}

	/**
	 * Set to user id
	 */
	public void prepareVideoCall(String touser, boolean isComingCall){
		Logger2.verbose(TAG, "prepareVideoCall");
		// Accepts calling, called or prepared. prepared is the state startVideoCall needs next.
		if (mCallState != VideoCallState.calling && mCallState != VideoCallState.called && mCallState != VideoCallState.prepared) {
			Logger2.warn(TAG, "Invalid state:" + mCallState);
			return;
		}
		if (mUsrId == null || mLoginId == null || mAppVersion == null) {
			Logger2.error(TAG, "No user registered");
			return;
		}
		if (touser == null) {
			Logger2.error(TAG, "Invalid to-user");
			return;
		}
		// Video needs both surfaces from createWindows. The second argument to setToUser is true
		// for outgoing calls.
		if (mLocalSurfaceView != null && mRemoteSurfaceView != null) {
			mBePrepreForVideo = true;
			mBeComingCall = isComingCall;
			if (mTbConroller != null) {
				mTbConroller.setToUser(touser, !isComingCall);
			}
			if (mEventHandler != null) {
				// The PREPARED message waits, retrying, until the controller reports running
				// before calling onPrepared.
				mEventHandler.sendEmptyMessage(AV_ENGINE_STATUS_PREPARED);
			}

		} else {
			Logger2.error(TAG, "No video windows");
		}
	}

	/**
	 * Start the local preview
	 */
	public void startPreview(){
		// Needs the surfaces from createWindows. The handler also skips the preview when the call
		// is audio-only.
		if (mLocalSurfaceView != null && mRemoteSurfaceView != null) {
			if (mEventHandler != null) {
				mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_START_PREVIEW);
			}
		} else {
			Logger2.error(TAG, "No video windows");
		}
	}

	public void stopPreview(){
		if (mEventHandler != null) {
			// Queued in this order, so the preview stop runs before the surfaces are detached and
			// forgotten.
			mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_STOP_PREVIEW);
			mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_HIDE_WINDOWS);
		}
	}

	/**
	 * Set to user id
	 */
	public void prepareAudioCall(String touser, boolean isComingCall){
		Logger2.verbose(TAG, "prepareAudioCall");
		// Unlike the video variant, this accepts only calling or called and needs no windows.
		if (mCallState != VideoCallState.calling && mCallState != VideoCallState.called) {
			Logger2.warn(TAG, "Invalid state:" + mCallState);
		} else if (mUsrId == null || mLoginId == null || mAppVersion == null) {
			Logger2.error(TAG, "No user registered");
		} else if (touser == null) {
			Logger2.error(TAG, "Invalid to-user");
		} else {
			mBePrepreForVideo = false;
			mBeComingCall = isComingCall;
			if (mTbConroller != null) {
				mTbConroller.setToUser(touser, !isComingCall);
			}
			if (mEventHandler != null) {
				mEventHandler.sendEmptyMessage(AV_ENGINE_STATUS_PREPARED);
			}
		}
	}

	private void fetchRender(final boolean beLocal){
		Logger2.verbose(TAG, "fetch render: " + beLocal);
		// The surface comes from the current full-screen layout, so local and remote may map to
		// either view.
		final SurfaceView retSurfaceView = getSurfaceViewBySide(beLocal);
		// Step 1, bind surface view to av engine
		if (mTbConroller != null) {
			mTbConroller.addRenderer(beLocal, retSurfaceView);
		}
		// Step 2, update filter after a delay
		if (mEventHandler != null) {
			Message accMsg = Message.obtain();
			accMsg.what = AV_ENGINE_ACTION_UPDATE_FILTER;
			accMsg.arg1 = (beLocal ? 1 : 0);
			mEventHandler.sendMessageDelayed(accMsg, FILTER_APPLY_DELAY);
		}
	}

	private SurfaceView createSurfaceView(Context context){
		return ViERenderer.CreateRemoteRender(context);
	}

	private SurfaceView getSurfaceViewBySide(final boolean beLocalSide){
		// When me-full-screen is true, local maps to mLocalSurfaceView and remote to
		// mRemoteSurfaceView; when false, the two are swapped. It returns null when there is no
		// controller or the chosen surface is missing.
		SurfaceView retSurfaceView = null;
		if (mTbConroller == null) {
			// no controller, no view
		} else if (beLocalSide) {
			if (mTbConroller.isMeBeFullScreen()) {
				if (mLocalSurfaceView != null) {
					retSurfaceView = mLocalSurfaceView;
				}
			} else {
				if (mRemoteSurfaceView != null) {
					retSurfaceView = mRemoteSurfaceView;
				}
			}
		} else {
			if (mTbConroller.isMeBeFullScreen()) {
				if (mRemoteSurfaceView != null) {
					retSurfaceView = mRemoteSurfaceView;
				}
			} else {
				if (mLocalSurfaceView != null) {
					retSurfaceView = mLocalSurfaceView;
				}
			}
		}
		return retSurfaceView;
	}

	private SurfaceView getRemoteSurfaceView(Context context){
		// Created once and reused until the hide or remove handler clears the field.
		if(mRemoteSurfaceView == null){
			mRemoteSurfaceView = createSurfaceView(context);  
		}
		return mRemoteSurfaceView;
	}

	private SurfaceView getLocalSurfaceView(Context context){
		if (mLocalSurfaceView == null) {
			mLocalSurfaceView = createSurfaceView(context);
		}
		return mLocalSurfaceView;
	}

	/** The method include create remote/local SurfaceViews */
	public void createWindows(Context c, FrameLayout localWindow, FrameLayout remoteWindow){
		Logger2.verbose(TAG, "createWindows");
		// Video windows are refused during an audio-only call. Null arguments return silently.
		if (mCallState == VideoCallState.audiotalking) {
			Logger2.warn(TAG, "Invalid state:" + mCallState);
			return;
		}
		if (c == null || localWindow == null || remoteWindow == null) {
			return;
		}
		mLocalWindowArea = localWindow;
		mRemoteWindowArea = remoteWindow;
		getLocalSurfaceView(c);
		getRemoteSurfaceView(c);
		if (mEventHandler != null) {
			// Attaching is posted, so it happens on the main thread even if this method is called
			// from elsewhere.
			mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_ADD_WINDOWS);
		}
	}

	public void switchVideoWindows(){
		Logger2.verbose(TAG, "switchWindows");
		if (mCallState != VideoCallState.videotalking) {
			Logger2.warn(TAG, "Invalid state:" + mCallState);
			return;
		}
		if (mLocalSurfaceView == null || mRemoteSurfaceView == null) {
			Logger2.error(TAG, "Invalid video windows");
			return;
		}
		if (mTbConroller != null) {
			// The controller flips the layout and then drops every renderer.
			mTbConroller.doSwitchWindows();
			mTbConroller.removeAllRenderer(true);
		}
	}

	public boolean isLocalVideoInFront(){
		// Reports false when there is no controller.
		return mTbConroller != null ? mTbConroller.isMeBeFullScreen() : false;
	}

	public void startVideoCall(){
		Logger2.verbose(TAG, "startVideoCall");
		// Only a prepared engine can dial. The state moves to calling after makeCall, which is
		// passed false for video and an empty extra message.
		if (mCallState != VideoCallState.prepared) {
			Logger2.warn(TAG, "Invalid state:" + mCallState);
		} else {
			if (mTbConroller != null) {
				mTbConroller.makeCall(false, "");
			}
			mCallState = VideoCallState.calling;
		}
	}

	public void startAudioCall(){
		Logger2.verbose(TAG, "startAudioCall");
		// Acts only when the state is already calling, and leaves the state unchanged.
		if (mCallState != VideoCallState.calling) {
			Logger2.warn(TAG, "Invalid state:" + mCallState);
		} else if (mTbConroller != null) {
			mTbConroller.makeCall(true, "");
		}
	}

	public boolean isCommunicating(){
		return mTbConroller != null ? mTbConroller.isRunning() : false;
	}

	public boolean isCaller(){
		return !mBeComingCall;
	}

	public void acceptVideoCall(){
		Logger2.verbose(TAG, "acceptVideoCall");
		// Only a called engine can accept. The state moves straight to videotalking after the
		// controller accepts.
		if (mCallState != VideoCallState.called) {
			Logger2.warn(TAG, "Invalid state:" + mCallState);
		} else {
			mBePrepreForVideo = true;
			if (mTbConroller != null) {
				mTbConroller.acceptVideoCall();
			}
			mCallState = VideoCallState.videotalking;
		}
	}

	public void acceptAudioOnly(){
		Logger2.verbose(TAG, "acceptAudioCall");
		if (mCallState != VideoCallState.called) {
			Logger2.warn(TAG, "Invalid state:" + mCallState);
		} else {
			mBePrepreForVideo = false;
			if (mTbConroller != null) {
				mTbConroller.acceptAudioCall();
			}
			if (mEventHandler != null) {
				// The windows are hidden because an audio-only call shows no video.
				mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_HIDE_WINDOWS);
			}
			mCallState = VideoCallState.audiotalking;
		}
	}

	public void hungupCall(int errCode){
		Logger2.verbose(TAG, "hungupCall");
		// Any state except hungup can hang up. The controller is hung up and reset before the
		// filters and windows are cleared. STOP_PREVIEW is queued ahead of REMOVE_WINDOWS, so the
		// handler processes them in that order.
		if (mCallState == VideoCallState.hungup) {
			Logger2.warn(TAG, "Invalid state:" + mCallState);
		} else {
			if (mTbConroller != null) {
				mTbConroller.hungup(errCode);
				if (mEventHandler != null) {
					mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_STOP_PREVIEW);
				}
				mTbConroller.resetTBConf();
			}
			resetFilter();
			if (mEventHandler != null) {
				mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_REMOVE_WINDOWS);
			}
			mCallState = VideoCallState.hungup;
		}
	}

	public void rejectCall(){
		Logger2.verbose(TAG, "rejectCall");
		// Only an incoming call that has not been accepted can be rejected. Cleanup then follows
		// the same order as hungupCall.
		if (mCallState != VideoCallState.called) {
			Logger2.warn(TAG, "Invalid state:" + mCallState);
		} else {
			if (mTbConroller != null) {
				mTbConroller.reject();
				if (mEventHandler != null) {
					mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_STOP_PREVIEW);
				}
				mTbConroller.resetTBConf();
			}
			resetFilter();
			if (mEventHandler != null) {
				mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_REMOVE_WINDOWS);
			}
			mCallState = VideoCallState.hungup;
		}
	}

	public void cancelCall(){
		Logger2.verbose(TAG, "cancelCall");
		// Only an outgoing call still in the calling state can be cancelled. The controller is
		// hung up with the fixed code 200.
		if (mCallState != VideoCallState.calling) {
			Logger2.warn(TAG, "Invalid state:" + mCallState);
		} else {
			if (mTbConroller != null) {
				mTbConroller.hungup(200);
				if (mEventHandler != null) {
					mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_STOP_PREVIEW);
				}
				mTbConroller.resetTBConf();
			}
			resetFilter();
			if (mEventHandler != null) {
				mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_REMOVE_WINDOWS);
			}
			mCallState = VideoCallState.hungup;
		}
	}

	public void changeToAudioOnly(){
		Logger2.verbose(TAG, "changeToAudioOnly");
		// Only an active video call can drop to audio. The windows are hidden and the state
		// becomes audiotalking.
		if (mCallState != VideoCallState.videotalking) {
			Logger2.warn(TAG, "Invalid state:" + mCallState);
		} else {
			mBePrepreForVideo = false;
			if (mTbConroller != null) {
				mTbConroller.switchToAudioOnly(true);
			}
			if (mEventHandler != null) {
				mEventHandler.sendEmptyMessage(AV_ENGINE_ACTION_HIDE_WINDOWS);
			}
			mCallState = VideoCallState.audiotalking;
		}
	}

	public int getCurrentNetworkStatus() {
		return 0;
	}

	public void receiveSignalMsg(String msg){
		Logger2.verbose(TAG, "receiveSignalMsg:" + msg);
		// A null message is ignored, as is any message when there is no controller.
		if (msg != null && mTbConroller != null) {
			mTbConroller.receiveSignalMsg(msg);
		}
	}

	public void setMicVolume(int rate){
	}

	public void muteMic(boolean mute){
		Logger2.verbose(TAG, "muteMic");
		if (mTbConroller != null) {
			mTbConroller.setMicMute(mute);
		}
	}

	public void toggleCamera(){
		Logger2.verbose(TAG, "toggleCamera");
		if (mTbConroller != null) {
			mTbConroller.toggleCamera();
		}
	}

	public void setAudioRouterMode(int aecmMode){
		Logger2.verbose(TAG, "setAudioRouterMode:" + aecmMode);
		if (mTbConroller != null) {
			mTbConroller.setAudioRouterMode(aecmMode);
		}
	}

	public void setVideoFilter(VideoFilterDefine.FilterType type){
		// A null type is ignored. So is a type equal to the current local filter, which avoids
		// repeat updates to the controller.
		if (type == null) {
			return;
		}
		VideoFilterDefine.FilterType filterType = getVideoFilter();
		if (filterType != type) {
			Logger2.verbose(TAG, " setVideoFilter filter type: " + type.name());
			if (mTbConroller != null) {
				// The controller is told first. The local surface is then updated through the
				// handler, with arg1 1 marking the local side and obj holding the filter name.
				mTbConroller.updateVideoFilter(mUsrId, type.name());
			}
			if (mEventHandler != null) {
				int localFlag = 1;
				Message accMsg = Message.obtain();
				accMsg.what = AV_ENGINE_ACTION_UPDATE_FILTER;
				accMsg.arg1 = localFlag;
				accMsg.obj = type.name();
				mEventHandler.sendMessage(accMsg);
			}
		}
	}

	private void resetFilter() {
		// Both sides go back to origin at init and at every call end.
		mLocalFilter = mRemoteFilter = VideoFilterDefine.FilterType.origin;
	}

	private void setFilter(boolean beRemote, VideoFilterDefine.FilterType type){
		Logger2.verbose(TAG, "SET filter: " + (type != null ? type.name() : "null") + " ; side: " + beRemote);
		// The surface is chosen with the side inverted, because setFilter takes a remote flag and
		// getSurfaceViewBySide takes a local flag.
		final SurfaceView retSurfaceView = getSurfaceViewBySide(!beRemote);
		if (type != null) {
			if (beRemote) {
				mRemoteFilter = type;
			} else {
				mLocalFilter = type;
			}
		} else {
			// With no type given, nothing happens while both sides share a filter. Otherwise the
			// side's own stored filter is re-applied. Example: local origin, remote set to some
			// filter, a remote fetch re-applies that filter.
			if (mRemoteFilter == mLocalFilter) {
				return;
			}
			type = beRemote ? mRemoteFilter : mLocalFilter;
		}
		Logger2.verbose(TAG, "filter: " + type.name() + " ; local filter: " + mLocalFilter.name() + " ; remote filter: " + mRemoteFilter.name());
		// Only ViEAndroidGLES20 surfaces can show filters. Other surfaces, or a null one, are
		// skipped, although the stored filter has already changed.
		if (retSurfaceView != null && retSurfaceView instanceof ViEAndroidGLES20) {
			((ViEAndroidGLES20)retSurfaceView).updateFilterType(type);
		}
	}

	public VideoFilterDefine.FilterType getVideoFilter(){
		// Reports the local side only; the remote filter is not exposed.
		return mLocalFilter;
	}

	public void setVideoBeauty(int strengthValue){
		// Values outside 0 to 100 inclusive are ignored; for example, 101 and -1 change nothing.
		if (strengthValue >= 0 && strengthValue <= 100 ) {
			if (mTbConroller != null) {
				mTbConroller.setBeautify(strengthValue);
			}
		}
	}

	public void setAudioPlayout(boolean enable){
		Logger2.verbose(TAG, "setAudioPlayout:" + enable);
		if (mTbConroller != null) {
			mTbConroller.setAudioPlayout(enable);
		}
	}

	@SuppressLint("NewApi")
	public boolean hasMultipleCameras(){
		// Asks the controller when there is one. Otherwise more than one camera reported by Camera
		// counts as multiple.
		boolean beMulti = true;
		if (mTbConroller != null) {
			beMulti = mTbConroller.hasMultipleCameras();
		} else {
			beMulti = Camera.getNumberOfCameras() > 1;
		}
		return beMulti;
	}

	public void setCallStatusListener(ICallStatusListener callStatusListener){
		mCallStatusListener = callStatusListener;
	}

	public void setCallErrorListener(ICallErrorListener errorListener){
		mCallErrorListener = errorListener;
	}

	public void setComingCallListener(IComingCallListener comingListener){
		mComingListener = comingListener;
	}

	public void setCallInfoListener(ICallInfoListener infoListener){
		mCallInfoListener = infoListener;
	}

	public void setLogUploadListener(ILogUploadListener uploadListener){
		TBConfExternal.setILogUploadListener(uploadListener);
	}

	public void setNetworkStatus(NetworkInfo networkInfo) {
		if (mTbConroller != null) {
			mTbConroller.setNetworkStatus(networkInfo);
		}
	}

	public void setNetworkChangeListener(INetworkChangeListener listener){
		// Both listeners share one receiver. Clearing either listener unregisters it, so the other
		// listener also stops receiving events until it is set again.
		if (listener != null) {
			registerNetworkReceiver(mContext);
		} else {
			unRegisterNetworkReceiver(mContext);
		}
		mNetworkChangeListener = listener;
	}

	public void setBatteryChangeListener(IBatteryChangeListener listener){
		if (listener != null) {
			registerNetworkReceiver(mContext);
		} else {
			unRegisterNetworkReceiver(mContext);
		}
		mBatteryChangeListener = listener;
	}
}
