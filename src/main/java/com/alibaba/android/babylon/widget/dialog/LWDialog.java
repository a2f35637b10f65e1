/*
 * Dialog that shows only while its activity is alive and, after each show, attaches a lifecycle
 * helper bound to that activity. dismiss detaches the helper before closing. dismissInternal
 * closes through the plain Dialog path without detaching.
 */
package com.alibaba.android.babylon.widget.dialog;

import android.app.Activity;
import android.app.Dialog;

import unnamed.DialogLifecycleHelper;
import unnamed.DisplayUtils;

/**
 * {@link android.app.Dialog}及其子类，请使用该类或其子类替代；仅在所属 Activity 可用时显示。
 */
public class LWDialog extends Dialog implements DialogLifecycleHelper.Action {

    private Activity activity;
    private DialogLifecycleHelper lifecycleHelper;

    protected LWDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void show() {
        // If the activity is not alive, nothing is shown and no helper is attached.
        if (!DisplayUtils.isActivityAlive(activity)) {
            return;
        }
        super.show();

        // One helper is created lazily and reused on later shows.
        if(lifecycleHelper == null){
            lifecycleHelper = new DialogLifecycleHelper();
        }

        lifecycleHelper.attach(activity, this);
    }

    @Override
    public void dismiss() {
        if(lifecycleHelper != null){
            lifecycleHelper.detach();
        }
        super.dismiss();
    }

    @Override
    public final void dismissInternal() {
        // Skips the detach that the public dismiss performs.
        super.dismiss();
    }
}
