package com.selrovel.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class LWAPINotification {

    public static void showToast(String text, Context context) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
