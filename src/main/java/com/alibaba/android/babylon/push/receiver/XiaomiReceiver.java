/*
 * Handles Xiaomi push callbacks. An arriving notification starts the push service. A tapped
 * notification opens a screen chosen from its JSON content. A successful register command sets the
 * current user id as the alias and registers a device id with the Selrovel backend. Taps are
 * handled from a receiver context, so every screen started here begins with a NEW_TASK main
 * activity.
 */
package com.alibaba.android.babylon.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.home.ActionBarTabCategory;
import com.alibaba.android.babylon.biz.web.CommonRedirectActivity;
import com.alibaba.android.babylon.push.CMNSService;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONObject;

import unnamed.StringUtils;
import unnamed.UserSession;
import unnamed.SelrovelApiCallback;

public class XiaomiReceiver extends PushMessageReceiver {

    public static final String APP_ID = "YOUR_XIAOMI_APP_ID";

    public static final String APP_KEY = "YOUR_XIAOMI_APP_KEY";

    public static final String TOKEN_PREFIX = "mi_";

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message){
        try {
            JSONObject msgJSON = new JSONObject(message.getContent());

            if(!msgJSON.has("type")
                    || !"notify".equals(msgJSON.getString("type"))){
                String url = "selrovel://go/chat_detail?conversationId="
                        + msgJSON.get("conversationId")
                        + "&code="
                        + msgJSON.get("conversationCode");

                startCommonRedirect(context, url);
            } else if(msgJSON.has("url")
                    && !StringUtils.isBlank(msgJSON.getString("url"))){
                String url = msgJSON.getString("url");
                startCommonRedirect(context, url);
            } else {
                startMain(context);
            }
        } catch (Exception e){
            // Any parse failure falls back to the main screen, including a chat payload missing
            // conversationId, since org.json get throws for a missing key.
            startMain(context);
        }
    }

    private void startCommonRedirect(Context context, String url){
        // Builds one back stack: the main screen on the chat tab underneath, and the redirect
        // activity for the url on top, so backing out lands on chats. The first intent carries
        // FLAG_ACTIVITY_NEW_TASK because the context is not an activity.
        Intent[] intents = new Intent[2];

        intents[0] = new Intent(context, MainActionBarActivity.class);
        intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intents[0].putExtra("menu_category", ActionBarTabCategory.CHAT.getId());

        intents[1] = new Intent(context, CommonRedirectActivity.class);
        intents[1].setData(Uri.parse(url));

        context.startActivities(intents);
    }


    private void startMain(Context context){
        Intent intent = new Intent(context, MainActionBarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        try{
            // Exceptions from starting the service are swallowed.
            CMNSService.startService(context);
        }catch (Exception e){
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message){

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        // Only a register command with result code 0 is acted on; other commands and failed
        // registrations are ignored.
        if("register".equals(command)
                && message.getResultCode() == 0L ) {
            String uid = UserSession.getInstance().getUid();
            MiPushClient.setAlias(context, uid, null);

            // The device id is mi_ plus the current user id, e.g. user 42 gives mi_42, the same id
            // just set as the alias.
            String did = XiaomiReceiver.TOKEN_PREFIX + uid;

            // Only success is logged; failures get SelrovelApiCallback's default handling.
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

    }
}
