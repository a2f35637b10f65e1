/*
 * Starts the push service whenever this receiver gets any broadcast. Anything thrown while
 * starting it, including an Error, is caught and dropped.
 */
package com.alibaba.android.babylon.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.babylon.push.CMNSService;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            CMNSService.startService(context);
        } catch (Throwable t) {
        }
    }
}
