/*
 * Gathers static helpers for the call screens: duration formatting, a cached inner-user check with
 * retries, call logs, event timing, the ongoing-call notification, network and Wi-Fi lookups,
 * string preferences, a screen wake lock, busy toasts and media-engine state checks. Three pieces
 * of state are static and shared by every caller: the retry counter, the timestamp map and the
 * wake lock. Events are timed with recordTimestamp during a call, summarised by buildTimingReport
 * and dropped by clearTimestamps.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.push.common.NotificationManage;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import org.webrtc.voipengine.MediaEngine;
import org.webrtc.voipengine.OpenAVEngine;

import java.util.HashMap;
import java.util.Map;

public class CallUtils {
	private static final String TAG = CallUtils.class.getSimpleName();
	
	/**
	 * Event keys run consecutively from 1000 to 1011. recordTimestamp accepts only that range, so
	 * a new key must lie between keyCallingStart and keyActivityDestroy or it is silently ignored.
	 */
	public static int keyCallingStart = 1000;
	public static int keyCallingUp = keyCallingStart + 1;
// 被叫摘机
	public static int keyCalledUp = keyCallingStart + 2;
	public static int keyPushReceived = keyCallingStart + 3;
	public static int keyCancelCalling = keyCallingStart + 4;
	public static int keyHungUp = keyCallingStart + 5;
	public static int keyHungedUp = keyCallingStart + 6;
	public static int keyRefuseCall = keyCallingStart +7;
	public static int keyRefusedCall = keyCallingStart + 8;
	public static int keyBusyCall = keyCallingStart + 9;
	public static int keyErrCall = keyCallingStart + 10;
	public static int keyActivityDestroy = keyCallingStart + 11;
	
	/**
	 * Offset from the session notification id so the call notification has its own slot.
	 * showCallNotification posts and cancels with this same id.
	 */
	private static final int notificationId = NotificationType.SESSION_NOTIFICATION_ID + 100;
	
	/**
	 * Shared by acquireWakeLock and releaseWakeLock and null until the first acquire.
	 * releaseWakeLock dereferences it, so acquire must have run first.
	 */
	private static PowerManager.WakeLock wakeLock = null;
	
	/**
	 * Formats seconds as mm:ss below 3600 and as h:mm:ss above it. For example, 75 gives 01:15 and
	 * 3725 gives 1:02:05. Exactly 3600 takes the middle branch and gives 60:00.
	 */
	public static String formatDuration(int time) {
		
		StringBuilder sb = new StringBuilder("");
		int minute, hours;
		if (time < 60) {
			sb.append("00:");
			sb.append(String.format("%02d", time));
		} else if (time <= 3600) {
			minute = time / 60;
			time -= minute * 60;
			sb.append(String.format("%02d", minute)).append(":");
			sb.append(String.format("%02d", time));
		} else { // hours
			// Seconds, then minutes, then hours are peeled off: 3725 becomes 62 minutes and 5
			// seconds, then 1 hour and 2 minutes. Hours are not zero-padded.
			minute = time / 60;
			time -= minute * 60;
			hours = minute / 60;
			minute -= hours * 60;
			
			sb.append(hours).append(":");
			sb.append(String.format("%02d", minute)).append(":");
			sb.append(String.format("%02d", time));
		}
		return sb.toString();
	}
	
	public static String toSelrovelAddress(String userId) {
		return userId + "@selrovel.com";
	}
	
	/**
	 * Counts consecutive failed inner-user checks across all callers. It resets to 0 only after
	 * the retries are used up, not on success.
	 */
	public static int retryCount = 0;
	
	@SuppressLint("NewApi")
	public static void checkInnerUser(final Handler handler, String uid) {
		// Asynchronous: the result is stored in preferences by the callback, not returned. Read it
		// afterwards with isInnerUser2.
		Selrovel.getVoipMessageService().isInnerUser(uid, new SelrovelApiCallback() {
			
			@Override
			public void onSuccess(Object o) {
				handleResult((Map<String, Object>)o);
			}
				
			@SuppressWarnings("unchecked")
			public void handleResult(Map<String, Object> result) {
				boolean isInner = false;
				if (result != null) {
					Integer code = (Integer) result.get("code");
					// Only a response code of 200 counts as inner. A null result, a missing code
					// or any other code stores false. Network or service failures store nothing.
					if (code != null && code == 200) {
						isInner = true;
					}
				}
				
				saveInnerFlag(isInner);
			}

			@Override
			public void onNetworkException(NetworkException exception) {
				super.onNetworkException(exception);
				// Allows up to three retries 500 ms apart, four attempts in all. The fourth
				// consecutive failure resets the counter and saves no flag.
				if (retryCount < 3) {
					retryCount++;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							 // The retry reads the uid from the current session rather than
							 // reusing the uid argument.
							 checkInnerUser(handler, UserSession.getInstance().getUid());
						}
					}, 500);
				} else {
					retryCount = 0;
				}
				
			}
			
			@Override
			public void onServiceException(ServiceException exception) {
				super.onServiceException(exception);
				if (retryCount < 3) {
					retryCount++;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							checkInnerUser(handler, UserSession.getInstance().getUid());
						}
					}, 500);
				} else {
					retryCount = 0;
				}
			}
		});
	}
	
	/**
	 * Returns the flag cached for the current session's user, or false when none has been saved.
	 */
	public static boolean isInnerUser2() {
		return PreferenceUtils.getInstance().getBoolean(innerFlagKey(), false);
	}
	
	private static void saveInnerFlag(boolean isInner) {
		SharedPreferences.Editor editor = PreferenceUtils.getInstance().getEditor();
		editor.putBoolean(innerFlagKey(), isInner);
		editor.commit();
	}
	
	/**
	 * The key is per user, so switching users reads a different flag; for example, uid 42 uses
	 * 42_IS_INNER.
	 */
	private static String innerFlagKey() {
		return UserSession.getInstance().getUid() + "_IS_INNER";
	}
	
	
	
	/**
	 * Packs the fields into a map keyed by the parameter names and sends it for the current
	 * session's user. The local callback overrides only success, which it logs together with msg.
	 */
	public static void sendVideoLog(String ltype, String callid, String code, String appver, String inter_name, String oper_name, final String msg, String from_id, String to_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ltype", ltype);
		map.put("callid", callid);
		map.put("code", code);
		map.put("appver", appver);
		map.put("inter_name", inter_name);
		map.put("oper_name", oper_name);
		map.put("msg", msg);
		map.put("from_id", from_id);
		map.put("to_id", to_id);
		
		Callback<Callback.Void> callback = new SelrovelApiCallback() {
			@Override
			public void onSuccess(Object o) {
				handleResult((Callback.Void)o);
			}
			
			public void handleResult(Callback.Void result) {
				Logger2.debug(TAG, "send " + msg + " success");
			}
		};
		
		Logger2.debug(TAG, "send " + msg + " log");
		Selrovel.getVoipMessageService().sendCommonVideoLog(UserSession.getInstance().getUid(), map, callback);
	}
	
	private static HashMap<Object, Object> timestamps = null;
	
	/**
	 * Flags outside the key range are ignored. A repeated flag overwrites the earlier time, so the
	 * report shows the latest occurrence.
	 */
	public static void recordTimestamp(int flag) {
		if (flag >= keyCallingStart && flag <= keyActivityDestroy) {
			if (timestamps == null) {
				timestamps = new HashMap<Object, Object>();
			}
			long currTime = System.currentTimeMillis();
			timestamps.put(flag, currTime);
		}
	}
	
	/**
	 * Returns null until a timestamp is recorded. Each line pairs a start event with an end event
	 * and shows both times and their difference. A pair with either time missing prints as 0 - 0
	 * (0 ms).
	 */
	public static String buildTimingReport() {
		String info = null;
		if (timestamps != null) {
			long callingStart  = 0;
			long callingUp  = 0;
			
// 被叫摘机
			long calledUp	= 0;
			long pushRec	= 0;
			long cancelCalling = 0;
			long activityDestroy = 0;
			
			long hungUp = 0;
			long hungedUp = 0;
			long refuseCall = 0;
			long refusedCall = 0;
			long busyCall = 0;
			long errCall = 0;
			
			// Values are stored as Long, and String.valueOf followed by parseLong reads them back
			// as long. A missing key leaves 0, which the pair checks treat as not recorded.
			Object value = timestamps.get(keyCallingStart);
			if (value != null) {
				callingStart = Long.parseLong(String.valueOf(value));
			}
			value = timestamps.get(keyCallingUp);
			if (value != null) {
				callingUp = Long.parseLong(String.valueOf(value));
			}
			
			String callingUpTime;
			if (callingStart != 0 && callingUp != 0) {
				callingUpTime = "呼叫-界面唤起：" + callingStart + " - " + callingUp + " (" + (callingUp - callingStart) +" ms)";
			} else {
				callingUpTime = "呼叫-界面唤起：0 - 0 (0 ms)" ;
			}
			
			value = timestamps.get(keyPushReceived);
			if (value != null) {
				pushRec = Long.parseLong(String.valueOf(value));
			}
			value = timestamps.get(keyCalledUp);
			if (value != null) {
				calledUp = Long.parseLong(String.valueOf(value));
			}
			
			String calledUpTime;
			if (pushRec != 0 && calledUp != 0) {
				calledUpTime = "收到push通知-接听唤起：" + pushRec + " - " + calledUp + " (" + (calledUp - pushRec) +" ms)";
			} else {
				calledUpTime = "收到push通知-接听唤起：0 - 0 (0 ms)" ;
			}
			
			value = timestamps.get(keyCancelCalling);
			if(value != null) {
				cancelCalling = Long.parseLong(String.valueOf(value));
			}
			
			value = timestamps.get(keyHungUp);
			if(value != null) {
				hungUp = Long.parseLong(String.valueOf(value));
			}
			
			value = timestamps.get(keyHungedUp);
			if(value != null) {
				hungedUp = Long.parseLong(String.valueOf(value));
			}
			
			value = timestamps.get(keyRefuseCall);
			if(value != null) {
				refuseCall = Long.parseLong(String.valueOf(value));
			}
			
			value = timestamps.get(keyRefusedCall);
			if(value != null) {
				refusedCall = Long.parseLong(String.valueOf(value));
			}
			
			value = timestamps.get(keyBusyCall);
			if(value != null) {
				busyCall = Long.parseLong(String.valueOf(value));
			}
			
			value = timestamps.get(keyErrCall);
			if(value != null) {
				errCall = Long.parseLong(String.valueOf(value));
			}
			
			value = timestamps.get(keyActivityDestroy);
			if(value != null) {
				activityDestroy = Long.parseLong(String.valueOf(value));
			}
			
			String cancelCallingTime;
			// Every end-of-call line uses the activity-destroy time as its end point. For example,
			// a cancel at 5000 and a destroy at 5350 report 350 ms.
			if (cancelCalling != 0 && activityDestroy != 0) {
				cancelCallingTime = "取消通话-界面销毁" + cancelCalling + " - " + activityDestroy + " (" + (activityDestroy - cancelCalling) +" ms)";
			} else {
				cancelCallingTime = "取消通话-界面销毁" + "0 - 0 (0 ms)";
			}
			
			String hungupTime;
			if (hungUp != 0 && activityDestroy != 0) {
				hungupTime = "挂断-界面销毁：" + hungUp + " - " + activityDestroy + " (" + (activityDestroy - hungUp) +" ms)";
			} else {
				hungupTime = "挂断-界面销毁：0 - 0 (0 ms)" ;
			}
			
			String hungedupTime;
			if (hungedUp != 0 && activityDestroy != 0) {
				hungedupTime = "被挂断-界面销毁：" + hungedUp + " - " + activityDestroy + " (" + (activityDestroy - hungedUp) +" ms)";
			} else {
				hungedupTime = "被挂断-界面销毁：0 - 0 (0 ms)" ;
			}
			
			String refuseCallTime;
			if (refuseCall != 0 && activityDestroy != 0) {
				refuseCallTime = "拒绝接听-界面销毁：" + refuseCall + " - " + activityDestroy + " (" + (activityDestroy - refuseCall) +" ms)";
			} else {
				refuseCallTime = "拒绝接听-界面销毁：0 - 0 (0 ms)" ;
			}
			
			String refusedCallTie;
			if (refusedCall != 0 && activityDestroy != 0) {
				refusedCallTie = "被拒绝接听-界面销毁：" + refusedCall + " - " + activityDestroy + " (" + (activityDestroy - refusedCall) +" ms)";
			} else {
				refusedCallTie = "被拒绝接听-界面销毁：0 - 0 (0 ms)" ;
			}
			
			String busyCallTime;
			if (busyCall != 0 && activityDestroy != 0) {
				busyCallTime = "对方忙-界面销毁：" + busyCall + " - " + activityDestroy + " (" + (activityDestroy - busyCall) +" ms)";
			} else {
				busyCallTime = "对方忙-界面销毁：0 - 0 (0 ms)" ;
			}
			
			String errCallTime;
			if (errCall != 0 && activityDestroy != 0) {
				errCallTime = "异常-界面销毁" + errCall + " - " + activityDestroy + " (" + (activityDestroy - errCall) +" ms)";
			} else {
				errCallTime = "异常-界面销毁" + "0 - 0 (0 ms)";
			}
			
			// Lines appear in this fixed order, and each one, the last included, ends with a
			// newline.
			info = callingUpTime + "\n" + cancelCallingTime + "\n" + calledUpTime + "\n" + hungupTime + "\n" + hungedupTime + "\n" 
						+ refuseCallTime + "\n" + refusedCallTie + "\n" + busyCallTime + "\n" + errCallTime + "\n";
		}
		
		return info;
	}
	
	/**
	 * Dropping the map means the next accepted recordTimestamp creates a new one, and
	 * buildTimingReport returns null until then.
	 */
	public static void clearTimestamps() {
		if (timestamps != null) {
			timestamps.clear();
			timestamps = null;
		}
	}
	
	/**
	 * With cancel true, the notification is only removed. Otherwise a persistent notification that
	 * opens the given intent is posted, replacing any earlier one with the same id.
	 */
	public static void showCallNotification(Context context, int resId, Intent it, boolean cancel) {
		if (cancel) {
			NotificationManager nfm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nfm.cancel(notificationId);
			
		} else {
			// FLAG_UPDATE_CURRENT makes an existing pending intent with request code 1 take this
			// intent's extras, so a repost carries the newest intent.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1, it, PendingIntent.FLAG_UPDATE_CURRENT);
			// The icon resource must be a BitmapDrawable, or this cast throws.
			Bitmap largeIcon = ((BitmapDrawable)(context.getResources().getDrawable(R.drawable.selrovel_icon_v2)))
					.getBitmap();
			Notification notify = NotificationManage.generalNotification(BBLApplication.getInstance(), contentIntent, notificationId, R.drawable.ju, largeIcon, 
					"点点虫通话中...", "点点虫", "点点虫通话中...", false);
			// FLAG_NO_CLEAR keeps clear-all from dismissing the notification; only the cancel path
			// removes it.
			notify.flags |= Notification.FLAG_NO_CLEAR;
			NotificationManager nfm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nfm.notify(notificationId, notify);
		}
	}
	
	/**
	 * Any throwable yields null, the same result as having no active network, so callers must
	 * handle null.
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		NetworkInfo result =null;
		try {
            ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectManager != null) {
                result = connectManager.getActiveNetworkInfo();
            }
        } catch (Throwable e) {
        }
		
        return result;
	}

	public static String getWifiSsid(Context context) {
        if (context == null) {
            return null;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Logger2.debug("wifiInfo", wifiInfo.toString());
        // The platform may return the SSID wrapped in double quotes, and it is passed on as
        // reported.
        return wifiInfo.getSSID();
    }
	
	public static String getPreference(String key) {
		
		if (key == null) {
			Logger2.warn(TAG, "Invalid key:" + key);
			return null;
		}
		
		// A missing key reads as an empty string while a null key returns null, so callers can
		// tell the two apart.
		String value = PreferenceUtils.getInstance().getStringWithDefault(key,"");
		
		return value;
	}
	
	public static void putPreference(String key, String value) {
		if (key == null) {
			Logger2.warn(TAG, "Invlid key:" + key);
			return;
		}
		// With a null editor the value is silently dropped.
		SharedPreferences.Editor editor = PreferenceUtils.getInstance().getEditor();
		if (editor != null) {
			editor.putString(key, value);
			// apply() writes asynchronously and exists from Gingerbread on; older releases fall
			// back to the synchronous commit().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				editor.apply();
			} else {
				editor.commit();
			}
		}
	}
	
	/**
	 * Each call replaces the stored lock reference unless the stored lock is still held, in which
	 * case that lock is kept. The lock is acquired only when the screen is
	 * off. ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it on briefly
	 * after release.
	 */
	public static void acquireWakeLock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (wakeLock != null && wakeLock.isHeld()) {
			return;
		}
		wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK, "BRIGHT");
		
		if (!pm.isScreenOn() && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		
	}
	
	public static void releaseWakeLock() {
		 if (wakeLock.isHeld()) {
			 wakeLock.release();
		 }
	}
	
	public static boolean isRingingSuppressed() {
		return false;
	}
	
	public static boolean isHeadsetAttached() {
		return false;
	}
	
	public static void showCallFailedToast(Context context) {
		ToastUtils.showLongToast(context, (CharSequence) context.getString(R.string.a70));
	}
	
	public static void showCallErrorToast(Context context) {
		ToastUtils.showLongToast(context, (CharSequence) context.getString(R.string.dn));
	}

	/**
	 * True while a video call is under way: the camera and microphone belong to the call.
	 */
	public static boolean isVideoDisabled() {
		// The instance check runs before getInstance is called, so with no engine both checks
		// report not busy.
		if (!MediaEngine.hasInstance()) {
			return false;
		}
		OpenAVEngine.VideoCallState state = MediaEngine.getInstance(BBLApplication.getInstance()).getState();
		return state == OpenAVEngine.VideoCallState.videotalking;
	}

	/**
	 * True while a call rings or an audio call is under way: the microphone belongs to the call.
	 */
	public static boolean isAudioDisabled() {
		if (!MediaEngine.hasInstance()) {
			return false;
		}
		OpenAVEngine.VideoCallState state = MediaEngine.getInstance(BBLApplication.getInstance()).getState();
		return state == OpenAVEngine.VideoCallState.calling || state == OpenAVEngine.VideoCallState.called
				|| state == OpenAVEngine.VideoCallState.audiotalking;
	}

	public static void showVideoBlockTips(Context context) {
		ToastUtils.showLongToast(context, (CharSequence) context.getString(R.string.voip_video_busy_tips));
	}

	public static void showAudioBlockTips(Context context) {
		ToastUtils.showLongToast(context, (CharSequence) context.getString(R.string.voip_audio_busy_tips));
	}
}
