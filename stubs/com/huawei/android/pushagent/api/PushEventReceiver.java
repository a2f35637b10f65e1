// Stand-in for the phone maker's push SDK class com.huawei.android.pushagent.api.PushEventReceiver
// (the phone maker's SDK, not served; its push service runs on the maker's phones and servers).
// The receiver hands what it receives on to the callbacks: the extra "token" (with the intent's
// extras) to onToken, the extra "msg" (bytes) to onPushMsg.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushEventReceiver extends BroadcastReceiver {

    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_MSG = "msg";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (intent.hasExtra(EXTRA_TOKEN)) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), extras);
        } else if (intent.hasExtra(EXTRA_MSG)) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MSG), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    /** Answers whether the message was taken. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }
}
