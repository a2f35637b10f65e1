package com.selrovel.sdk.openapi;

import android.content.Intent;

import com.selrovel.sdk.message.LWMessage;

public class LWAPIIntent {

    /**
     * The message a sharing app put in the intent's extras.
     */
    public static LWMessage makeLWMessage(Intent intent) {
        LWMessage message = new LWMessage();
        message.fromBundle(intent.getExtras());
        return message;
    }
}
