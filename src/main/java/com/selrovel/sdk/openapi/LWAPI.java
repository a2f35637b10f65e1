package com.selrovel.sdk.openapi;

import android.app.Application;

import com.selrovel.sdk.android.Selrovel;

/**
 * The share channel's settings: debug toasts on or off, and the running application.
 */
public class LWAPI {

    public static boolean DEBUG = false;

    public static Application getApplication() {
        return Selrovel.getApplication();
    }
}
