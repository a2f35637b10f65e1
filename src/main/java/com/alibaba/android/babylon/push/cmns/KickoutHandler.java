/*
 * Forces a local sign-out. It clears the tracked activity history, logs out of the SDK, stops the
 * send service and push service, and removes the stored access and refresh tokens. It opens the
 * login screen only when the app is in the foreground, then shows the given tip as a long toast.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.push.CMNSService;
import com.selrovel.sdk.android.Selrovel;

import unnamed.ActivityTracker;
import unnamed.Logger2;
import unnamed.PreferenceUtils;
import unnamed.DisplayUtils;

public class KickoutHandler {
	static final String TAG = "lwp_kickout";

	/**
	 * 逻辑
	 * 1 调用logout
	 * 2 删除其他痕迹
	 * 3 前台启动登陆activity
	 * 4 toast
	 * @param context
	 */
	public static void kickout(Context context, String tip) {
		// The empty catch swallows any failure in these steps, so the toast below still appears
		// even if the logout fails partway.
		try {
            ActivityTracker.history.clear();
			Logger2.debug(TAG, "kickout and logout");
			Selrovel.logout();
        	SendJobService.stopSendService(context);
			CMNSService.onLogout(context);
			PreferenceUtils.getInstance()
				.getEditor().remove("access_token")
					.remove("refresh_token").commit();
			// The login activity starts only when the app package is in the foreground.
			// FLAG_ACTIVITY_NEW_TASK is required because the context passed in need not be an
			// activity.
			if (isAppFront(context)) {
				final Intent loginAction = new Intent("com.alibaba.android.selrovel.login");
				loginAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(loginAction);
                ActivityTracker.finishRegisteredActivities();
			}
		} catch (Throwable t) {
		}
		Toast.makeText(context.getApplicationContext(), tip, Toast.LENGTH_LONG).show();
	}

	private static boolean isAppFront(Context context) {
		return DisplayUtils.isAppInForeground(context, "com.alibaba.android.babylon");
	}
}
