package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The microblog client reached through intents. A share opens the client's share screen with the
 * message in the extras; the client's api level is read from its manifest meta-data.
 */
class WeiboClientApi implements WeiboApi {
    static final String CLIENT_PACKAGE = "com.sina.weibo";
    static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    static final String ACTION_RESPONSE = "com.sina.weibo.sdk.action.ACTION_SDK_RESP_ACTIVITY";
    private static final String META_API_LEVEL = "com.sina.weibo.sdk.api_level";

    private final Context context;
    private final String appKey;
    private boolean registered;

    WeiboClientApi(Context context, String appKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appKey = appKey;
    }

    @Override
    public boolean registerApp() {
        registered = appKey != null && appKey.length() > 0;
        return registered;
    }

    @Override
    public boolean isWeiboAppInstalled() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public int getSupportApiLevel() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(CLIENT_PACKAGE, PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                return info.metaData.getInt(META_API_LEVEL, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no client
        }
        return 0;
    }

    @Override
    public boolean sendRequest(Activity activity, WeiboSendRequest request) {
        if (!registered || request == null || !isWeiboAppInstalled()) {
            return false;
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(CLIENT_PACKAGE);
        intent.putExtras(toBundle(request.transaction, request.message));
        try {
            activity.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean sendResponse(WeiboResponse response) {
        if (!registered || response == null || !isWeiboAppInstalled()) {
            return false;
        }
        Intent intent = new Intent(ACTION_RESPONSE);
        intent.setPackage(CLIENT_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = toBundle(response.transaction, response.message);
        extras.putString("_weibo_appPackage", response.packageName);
        intent.putExtras(extras);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private Bundle toBundle(String transaction, WeiboMessage message) {
        Bundle b = new Bundle();
        b.putString("_weibo_appKey", appKey);
        b.putString("_weibo_transaction", transaction);
        b.putString("_weibo_appPackage", context.getPackageName());
        if (message != null) {
            if (message.textObject != null) {
                b.putString("_weibo_message_text", message.textObject.g);
            }
            if (message.imageObject != null) {
                b.putByteArray("_weibo_message_image", message.imageObject.imageData);
            }
            if (message.mediaObject != null) {
                b.putString("_weibo_message_media_url", message.mediaObject.a);
                b.putString("_weibo_message_media_id", message.mediaObject.c);
                b.putString("_weibo_message_media_title", message.mediaObject.d);
                b.putString("_weibo_message_media_desc", message.mediaObject.e);
                b.putByteArray("_weibo_message_media_thumb", message.mediaObject.thumbData);
            }
        }
        return b;
    }
}
