/*
 * Connects the native call engine with app services. OnSendLWPRequest turns a JSON request into
 * key/value pairs and either passes them to the registered log-upload listener or posts them over
 * HTTP with the session access token, then hands the response text to OnLWPResponse.
 * checkoutVoipEasy decides whether a call to a peer may start, based on the push-server connection
 * and any existing session with that peer. enableProximityOffscreen and disableProximityOffscreen
 * share static wake-lock state and are meant to be called in pairs. The remaining private static
 * helpers read and write stored preferences and the Wi-Fi SSID.
 */
package com.taobao.conf;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.push.CMNSService;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.voipengine.MediaEngine;
import org.webrtc.voipengine.OpenAVEngine;

import unnamed.CallUtils;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.UserSession;

public class TBConfExternal {
	
	/**
	 * TAG for Logging
	 */
	private static final String TAG = "TBConfExternal";
	
	/**
	 *  相关接口调用
	 */
	public interface IICheckoutVoipCallback{
		/**
		 * Receives the outcome of checkoutVoipEasy; the shown code calls it only with true, when
		 * no session with the peer exists.
		 */
		public void onCheckoutResuilt(Context context , boolean result);
	}
	
	/**
	 * Request type codes passed as lwpReqType to OnSendLWPRequest; only LWPRequestLog is routed
	 * differently, and every other value is posted over HTTP.
	 */
	public static final int LWPRequestSignal = 1;
	public static final int LWPRequestTurnAdmin = 2;
	public static final int LWPRequestLog = 3;
	public static final int LWPRequestAudioBulkDelay = 4;

	
	public static String AppName = "selrovel"; 
	public static String AppVersion = "5.5.0"; 
	
	/** 日志上传回调接口 */
	private static OpenAVEngine.ILogUploadListener mILogUploadListener;
	/**
	 * Keeps one listener in a static field; with null, LWPRequestLog requests are dropped without
	 * notice.
	 */
	public static void setILogUploadListener(OpenAVEngine.ILogUploadListener listener) {
		mILogUploadListener = listener;
	}
	

	/**
	 * 发送LWP请求
	 * @param lwpReqType
	 */
	public static void OnSendLWPRequest(final int lwpReqType, String domain, String requestName , String jsonRequest){
		Logger2.debug(TAG, "TBConf::OnSendLWPRequest called.domain: " + domain);
		// param stays null when jsonRequest is not valid JSON, and then nothing is sent. An empty
		// object {} gives a zero-length array, which is not null, so that request still goes out
		// with only the access token, or with no pairs for a log upload.
		Object[][] param = null;
		try {
			JSONObject jsonobj = new JSONObject(jsonRequest);
			if (jsonobj != null) {
				int nLen = jsonobj.length();
				param = new Object[nLen][];
				JSONArray arrNames = jsonobj.names();
				for (int i = 0; i < nLen; ++i) {
					String key = arrNames.getString(i);
					// getString coerces non-string values to text, so numbers reach the server as
					// strings; for example {"a":1} becomes the single pair {"a", "1"}.
					String value = jsonobj.getString(key);
					Object[] objectParam = { key, value };
					param[i] = objectParam; 
				}
			}
		} catch (JSONException e) {
		}
		
		if(param != null){
			if ( lwpReqType == LWPRequestLog ) {
				if ( mILogUploadListener != null ) {
					// The target passed on is domain and requestName joined with nothing between
					// them, the same as the HTTP URL below.
					mILogUploadListener.onLogUpload(domain+requestName, param);
				}
			} else {
				// The session access token is added to every non-log request alongside the JSON
				// pairs.
				Map<String, Object> mapParam = MapTool.create()
						.put("access_token", UserSession.getInstance().getAccessToken()).putAll(param).value();
				
				// Only success is handled; lwpReqType is final so the callback can pass it back
				// with the response.
				new ServiceClientProxy(domain+requestName).doPost(mapParam, new SelrovelApiCallback<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> stringObjectMap) {
						// 返回字串由TBConf处理，根据不同的lwpRequestArg
						Logger2.debug(TAG, "VOIP send LWP ok");
						// The response map is passed as its toString text, in {key=value} form
						// rather than JSON.
						OnLWPResponse(stringObjectMap.toString(), lwpReqType);
					}
				});
			}	
		}
	}
	
	//pass a received signal message to native
	public native static void OnReceiveSignalMsg(String peerId, boolean callIn);
	//set extra msg	
	public native static void SetCallExtraMsg(String callId, String extra);
	//set call crash holder enable
	public native static void SetCrashHolderEnable(String fileCompressKey, boolean enable);
	

	private static String getWifiSSID() {
		String ssid = CallUtils.getWifiSsid(BBLApplication.getInstance());		
		Logger2.verbose(TAG, "getWifiSSID:" + ssid);
		return ssid;
	}
	
	private static String getLocalValue(String dataType) {
		Logger2.verbose(TAG, "getLocalValue:" + dataType);
		// Returns whatever CallUtils stores under dataType; setLocalValue returns 0 whatever the
		// put does.
		return CallUtils.getPreference(dataType);
	}

	private static int setLocalValue(String dataType, String value) {
		Logger2.verbose(TAG, "setLocalValue:" + dataType + ":" + value);
		CallUtils.putPreference(dataType, value);
		return 0;
	}
	
	private static int getAvailBattery() {
		return 0;
	}
	
	private static int getWIFISignalIntensity() {
		return 0;
	}
	
	public native static void OnLWPResponse(String lwpData, int lwpRequestState);

	public native static void OnAppLog(String log);
	public native static void OnNetworkStatusChanged(int newStatus);
	public native static void SetNetworkStatus(int status);
	
	/**
	 * Returns false and shows a toast when the push service is not connected or a session with
	 * peerId already exists. Otherwise it records peerId as the current callee when an engine
	 * exists, calls the callback with true, and returns true.
	 */
	public static boolean checkoutVoipEasy(Context context, String peerId, IICheckoutVoipCallback checkoutCallbak) {
		boolean result = true;
		if(!CMNSService.isServerConnected) {
			Toast.makeText(context, context.getString(R.string.a7k), Toast.LENGTH_SHORT).show();
			result = false;
		}else{
			MediaEngine mediaEngine = MediaEngine.getInstance(context);
			
			// A null engine counts as having no session, so the call is allowed.
			if (mediaEngine == null || !mediaEngine.hasVoipSession(peerId)) {
				if (mediaEngine != null) {
					mediaEngine.setCurrCalleeId(peerId);
				}
				checkoutCallbak.onCheckoutResuilt(context, true);
			} else {
				String currCallName = mediaEngine.getCurrCallName();
				if(currCallName != null){
					// Names longer than three characters are cut to three plus an ellipsis, e.g.
					// "Alexander" becomes "Ale..."; with no name no toast is shown, but the result
					// is still false.
					if(currCallName.length() > 3){
						currCallName = currCallName.subSequence(0, 3) + "..."; 
					}
					Toast.makeText(context, context.getString(R.string.a92, currCallName), Toast.LENGTH_SHORT).show();
				}
				result = false;
			}
		}
		return result;
	}
	
	// Proximity wake lock
	static public int proximityScreenOffWakeLock = 0;
    /**
     * The lock is created lazily by enableProximityOffscreen and set back to null by
     * disableProximityOffscreen.
     */
    private static PowerManager.WakeLock mProximityWakeLock = null;
    public static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 32;
    /**
     * Stays false while the reflective lookup fails or reports no support, so each enable call
     * tries the lookup again.
     */
    private static boolean mIsupportProximity;


    public static void enableProximityOffscreen(Context context)
    {    	
		final PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		if ( !mIsupportProximity )
		{            	
	        try {
	            // The level is a non-public static field, so it is read by reflection with a null
	            // instance.
	            Field field = PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");	            
	            proximityScreenOffWakeLock = (Integer) field.get(null);

	            // From API 17 support is checked with isWakeLockLevelSupported(level); earlier
	            // releases return a bitmask of supported flags, tested with a bitwise AND.
	            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					Method method = pm.getClass().getDeclaredMethod("isWakeLockLevelSupported",
							Integer.TYPE);
					mIsupportProximity = (Boolean) method.invoke(pm, proximityScreenOffWakeLock);
				} else{
					Method method = pm.getClass().getDeclaredMethod("getSupportedWakeLockFlags");
					int supportedFlags = (Integer) method.invoke(pm);
					mIsupportProximity = (supportedFlags & proximityScreenOffWakeLock) != 0x0;
				}
	        }
	        catch (Exception e) { 
	            Log.d("VoipCallProximity",
	                        "Impossible to get power manager supported wake lock flags "); 
	        }

		}
		
    	if ( mIsupportProximity )
    	{
            // Reference counting is off, so repeated acquire calls need only one release.
            if (mProximityWakeLock == null) {
                mProximityWakeLock = pm.newWakeLock(proximityScreenOffWakeLock, "com.alibaba.VoipCallProximity");
                mProximityWakeLock.setReferenceCounted(false);
            }
            mProximityWakeLock.acquire();	    	
    	}
    }
    
    
    public static void disableProximityOffscreen(Context context)
    {
    	// Does nothing when no lock was created; otherwise releases it and drops it so the next
    	// enable builds a new one.
    	if ( mIsupportProximity && (mProximityWakeLock !=null))
    	{
            mProximityWakeLock.release();
            mProximityWakeLock = null;    		
    	}
    }
    
    public static boolean isScreenOn(Context context){
    	PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn(); // if screen is off, return false
    }
    
}
