/*
 * Handles Huawei push events. A new push token is registered with the Selrovel backend as a device
 * id. Each pushed payload whose type is "notify" is shown as a system notification. onPushMsg
 * decodes the bytes to JSON and picks a target: a redirect to the payload's url, or the main
 * screen on the chat tab. startNotify then replaces any earlier system notification with the new
 * one.
 */
package com.alibaba.android.babylon.push.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.home.ActionBarTabCategory;
import com.alibaba.android.babylon.biz.web.CommonRedirectActivity;
import com.alibaba.android.babylon.push.Payload2String;
import com.alibaba.android.babylon.push.common.NotificationManage;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import org.json.JSONObject;

import unnamed.StringUtils;
import unnamed.SelrovelApiCallback;

public class HuaweiReceiver extends PushEventReceiver {

    public static final String TOKEN_PREFIX = "huawei_";

    public HuaweiReceiver(){
    }

    @Override
    public void onToken(Context context, String token, Bundle extras){
        // The device id is the token with the "huawei_" prefix, e.g. token abc becomes huawei_abc.
        String did = TOKEN_PREFIX + token;

        // Only success is handled here; failures fall to the default handling in
        // SelrovelApiCallback.
        Selrovel.getInternalService().didRegister(did, Build.MODEL, new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object o) {
                logRegisterSuccess((Callback.Void) o);
            }

            public void logRegisterSuccess(Callback.Void aVoid) {
                Log.d("didRegister", "success");
            }
        });
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle){
        // Any failure stops the method without showing a notification, such as undecodable JSON or
        // a missing alert or alertContent key.
        try{
            JSONObject msgJSON = new JSONObject(Payload2String.byteArry2String(msg));
            if(!msgJSON.has("type")
                    || !"notify".equals(msgJSON.getString("type"))){
                return false;
            }
            String title = msgJSON.getString("alert");
            String description = msgJSON.getString("alertContent");

            if(msgJSON.has("url")
                && !StringUtils.isBlank(msgJSON.getString("url"))){
                String url = msgJSON.getString("url");
                Intent intent1 = new Intent(context, CommonRedirectActivity.class);
                intent1.setData(Uri.parse(url));
                // Request code 0 with FLAG_UPDATE_CURRENT makes an already existing matching
                // PendingIntent take this intent's extras instead of creating a second one.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                this.startNotify(title, context, description, pendingIntent);
            } else {
                // Without a url, the implicit new-main-tab action opens the main screen, and
                // menu_category selects the chat tab.
                final String NEW_MAIN_TAB_ACATION = "com.alibaba.android.selrovel.newmaintab";
                Intent intent = new Intent(NEW_MAIN_TAB_ACATION);
                intent.putExtra("menu_category", ActionBarTabCategory.CHAT.getId());
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                this.startNotify(title, context, description, pendingIntent);
            }
        } catch (Exception e){
        }

        // Every path returns false, whether or not a notification was shown.
        return false;
    }

    private void startNotify(String title, Context context, String description, PendingIntent pendingIntent) {
        Notification notification = NotificationManage.generalNotification(context, pendingIntent, NotificationType.SYSTEM_NOTIFICATION_ID,
                R.drawable.selrovel_icon_v2, null, description, title, description, true);
        // Cancelling and then posting under the same fixed system id keeps at most one such
        // notification visible, so the newest push replaces the previous one.
        NotificationManage.getInstance(context).cancel(NotificationType.SYSTEM_NOTIFICATION_ID);
        NotificationManage.getInstance(context).notify(NotificationType.SYSTEM_NOTIFICATION_ID, notification);
    }
}
