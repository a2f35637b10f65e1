// Stand-in for the payment SDK class com.alipay.android.app.pay.PayTask (the maker's payment SDK,
// not fetched). No payment can be made here: every pay answers, on the main thread, that nothing
// was paid (onPayFailed with status "unpaid").
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PayTask {

    /** The outcome of a payment: its status, a note, and the order result. */
    public interface OnPayListener {
        void onPaySuccess(Context context, String resultStatus, String memo, String result);

        void onPayFailed(Context context, String resultStatus, String memo, String result);
    }

    public static final String STATUS_UNPAID = "unpaid";

    private final Activity activity;
    private final OnPayListener listener;

    public PayTask(Activity activity, OnPayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void pay(final String orderInfo) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPayFailed(activity, STATUS_UNPAID, "payment is not available", "");
                }
            }
        });
    }
}
