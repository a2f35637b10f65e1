/*
 * Turns push payloads into status-bar notifications. handler runs the subclass's business step,
 * then runs its notify step only when the global remind preference is on. The notify overloads
 * build a Notification and queue it on the shared NotificationFunnel; each constructor registers a
 * fire callback on that funnel, and that callback posts the notification through
 * NotificationManage. Session notification ids go into the static notificationQueue, which every
 * handler shares; it keeps at most MAX_NOTIFICATION_SIZE ids by cancelling the oldest before
 * adding a new one, and clearChatNotifications empties it. notifyLpn separately acknowledges a
 * received lpnId to the service.
 */
package com.alibaba.android.babylon.push.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.push.common.NotificationManage;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.alibaba.android.babylon.push.mqtt.NotificationFunnel;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONObject;

import unnamed.ErrorKeyBuilder;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.StringUtils;
import unnamed.UserPreferences;
import unnamed.UserSession;

/**
 * 处理推送业务
 */
public abstract class PushHandler {
	private static final String TAG = "PushHandler";

	/**
	 * Cap on session notifications held in notificationQueue, and also the queue's capacity, so
	 * clearOldNotifications must make room before put or put would block.
	 */
	protected static final int MAX_NOTIFICATION_SIZE = 3;

	protected Context context;

	protected static NotificationFunnel mNotificationFunnel = NotificationFunnel.getInstance();

	public static ArrayBlockingQueue<Integer> notificationQueue = new ArrayBlockingQueue<Integer>(MAX_NOTIFICATION_SIZE);

	/**
	 * Lazily filled cache of the session uid; see getCurrentUid.
	 */
	private String mCurrentUserId = null;

	protected String tickerTitle;

	/**
	 * Reads the uid from UserSession only while the cache is empty, so once a non-empty uid is
	 * cached this handler keeps reusing it.
	 */
	public String getCurrentUid() {
		if (TextUtils.isEmpty(mCurrentUserId)) {
			mCurrentUserId = UserSession.getInstance().getUid();
		}

		return mCurrentUserId;
	}

	protected NotificationFunnel.FireNotification mFireNotification;

	public PushHandler(Context ctx) {
		this.context = ctx;
		// Cancelling the same tag and id before notifying makes the new notification replace any
		// one already shown. A SecurityException from the manager is only logged, and the queue
		// bookkeeping below still runs.
		mFireNotification = new NotificationFunnel.FireNotification() {
			@Override
			public void fire(String tag, int notificationId, Notification notification, int notifyType) {

				Context tmpContext = BBLApplication.getInstance().getApplicationContext();
				try {
					if (StringUtils.isBlank(tag)) {
						NotificationManage.getInstance(tmpContext).cancel(notificationId);
						NotificationManage.getInstance(tmpContext).notify(notificationId, notification);
					} else {
						NotificationManage.getInstance(tmpContext).cancel(tag, notificationId);
						NotificationManage.getInstance(tmpContext).notify(tag, notificationId, notification);
					}
				} catch (SecurityException es) {
					Logger2.errorOrFile("COMMON", "notification error", es, true);
				}

				// A re-posted session id moves to the newest end: queue [1,2,3] with id 2 becomes
				// [1,3] with its funnel entry cleared, then [1,3,2]. A new id 4 on [1,2,3] cancels
				// 1 and leaves [2,3,4].
				if (notifyType == NotificationType.SESSION_NOTIFICATION_ID) {
					try {
						Integer nid = Integer.valueOf(notificationId);
						if(notificationQueue.contains(nid)){
							notificationQueue.remove(nid);
							mNotificationFunnel.clear(nid);
						}
						clearOldNotifications(NotificationManage.getInstance(tmpContext));
						notificationQueue.put(nid);
					} catch (Throwable e) {
						Logger2.errorOrFile(TAG, "clearOldNotifications ex", e, true);
					}
				}
			}
		};

		// The funnel is a process-wide static instance, so this hands the shared funnel this
		// handler's callback.
		mNotificationFunnel.setFireNotification(mFireNotification);
	}

	/**
	 * Defaults isRemind to true; the next overload then defaults notifyType to -1.
	 */
	protected void notify(PendingIntent intent, int code, String name, String message, String tag, Bitmap avatar) {
		notify(intent, code, name, message, true, tag, avatar);
	}

	protected void notify(PendingIntent intent, int code, String name, String message, boolean isRemind, String tag, Bitmap avatar) {
		notify(intent, code, name, message, isRemind, tag, avatar, -1);
	}

	protected void notify(PendingIntent intent, int notifyId, String title, String center, boolean isRemind, String tag, Bitmap avatar, int notifyType) {
		Notification notification = NotificationManage.generalNotification(context, intent, notifyId, getNotifyIcon(), avatar, getTickerTitle(), title, center, isRemind);
		Logger2.infoOrFile(ErrorKeyBuilder.buildKey("IM", "L_PUSH-003"), "Push Notification ",
				true);
		// The notification is not shown here; it is queued on the funnel with its tag and type,
		// and the funnel holds the fire callback registered in the constructor.
		mNotificationFunnel.put(notifyId, notification, tag, notifyType);
	}

	/**
	 * Takes ids from the head of the queue, oldest first, and cancels each one until fewer than
	 * MAX_NOTIFICATION_SIZE remain. take cannot wait here, because the loop only runs while the
	 * queue holds at least that many ids.
	 */
	protected void clearOldNotifications(NotificationManager notificationManager) throws Throwable {
		while (notificationQueue.size() >= MAX_NOTIFICATION_SIZE) {
			Integer id = notificationQueue.take();
			notificationManager.cancel(Integer.valueOf(id.intValue()));
		}
	}
	
	
	/**
	 * Takes and cancels every queued session id by id alone. Any error, including an interrupted
	 * take, is logged and ends the drain.
	 */
	public static void clearChatNotifications(Context context){
		try{
			NotificationManager notificationManager = NotificationManage.getInstance(context);
			while (notificationQueue.size() != 0){
				Integer id = notificationQueue.take();
				notificationManager.cancel(Integer.valueOf(id.intValue()));
			}
		}catch (Throwable e) {
			Logger2.errorOrFile(TAG, "clearOldNotifications ex", e, true);
		}
	}
	

	protected int getNotifyIcon() {
		return R.drawable.selrovel_icon_v2;
	}

	public abstract String getTickerTitle();

	public abstract void handlerBiz(Map<String, Object> content);

	public abstract void  notify(Map<String, Object> content);

	/**
	 * handlerBiz always runs first. notify runs only when checkSwtich returns true, so a subclass
	 * that returns false never posts through this path.
	 */
	public void handler(Map<String, Object> notify, Map<String, Object> biz) {
		handlerBiz(biz);
		if (checkSwtich()) {
			Logger2.infoOrFile(ErrorKeyBuilder.buildKey("IM", "L_PUSH-003"),
					"Gloabl setting " + " remind:", true);
			notify(notify);
		}
	}

	/**
	 * 防打扰模式
	 */
	@Deprecated
	public static final boolean isNotNotifyTime() {
		// Quiet hours apply only when the "anti_disturb" preference is set, and cover hours 23
		// through 7. For example, 22:30 gives hour 22 and returns false, while 07:59 gives hour 7
		// and returns true.
		boolean isNeedHibernate = UserPreferences.getBoolean("anti_disturb", false);
		if (isNeedHibernate) {
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if (hour > 22 || hour < 8) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the "system_notify_remind" preference and defaults to true when it is unset.
	 */
	public boolean checkSwtich() {
		return UserPreferences.getBoolean("system_notify_remind", true);
	}
	
	public void notifyLpn(JSONObject jsonInfo) {
		try {
			// getString throws when "lpnId" is missing; the catch below logs that with the whole
			// payload, and no acknowledgement is sent.
			String lpnId = jsonInfo.getString("lpnId");
			// callback: receive lpn
			Selrovel.getInternalService().lpnReceived(lpnId, new SelrovelApiCallback<Callback.Void>() {
				@Override
				public void onSuccess(Callback.Void result) {
					Logger2.debug(TAG, "lpnReceived success");
				}
			});
		} catch (Exception e) {
			Logger2.warn(TAG, "NotifyLpn error: " + e.getMessage() + " With: " + jsonInfo.toString());
		}
	}
}
