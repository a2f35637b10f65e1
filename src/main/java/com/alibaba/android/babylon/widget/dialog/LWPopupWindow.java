/*
 * PopupWindow whose show methods display nothing unless the content view's context is a live
 * Activity. After showing, they attach a lifecycle helper to that activity, and dismiss detaches
 * it. The activity is found through getContentView, so the content view has to be set before any
 * show call for the check to see an Activity.
 */
package com.alibaba.android.babylon.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import unnamed.DialogLifecycleHelper;
import unnamed.DisplayUtils;

public class LWPopupWindow extends PopupWindow implements DialogLifecycleHelper.Action {

    private DialogLifecycleHelper lifecycleHelper = null;

    public LWPopupWindow() {
        super();
    }

    public LWPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LWPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null when there is no content view or its context is not itself an Activity
     * instance.
     */
    private Activity getActivity(){
        Activity activity = null;
        View contentView = getContentView();
        if(contentView != null) {
            Context context = contentView.getContext();
            if (context != null && context instanceof Activity){
                activity = (Activity) context;
            }
        }
        return activity;
    }

    private boolean isActivityAvailable(){
        Activity activity = getActivity();

        // Receives null when getActivity found no Activity.
        return DisplayUtils.isActivityAlive(activity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if(!isActivityAvailable()){
            return;
        }
        super.showAtLocation(parent, gravity, x, y);

        ensureHelper();
        // getActivity is looked up again here rather than reused from the availability check.
        lifecycleHelper.attach(getActivity(), this);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if(!isActivityAvailable()){
            return;
        }
        super.showAsDropDown(anchor);

        ensureHelper();
        lifecycleHelper.attach(getActivity(), this);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if(!isActivityAvailable()){
            return;
        }
        super.showAsDropDown(anchor, xoff, yoff);

        ensureHelper();
        lifecycleHelper.attach(getActivity(), this);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // This overload also returns without showing below KitKat, the API level where PopupWindow
        // gained the gravity variant.
        if(!isActivityAvailable() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            return;
        }
        super.showAsDropDown(anchor, xoff, yoff, gravity);

        ensureHelper();
        lifecycleHelper.attach(getActivity(), this);
    }

    @Override
    public void dismiss() {
        // Unlike the dialog classes, the popup closes first and detaches the helper afterward.
        super.dismiss();

        if(lifecycleHelper != null){
            lifecycleHelper.detach();
        }
    }

    /**
     * A single helper is created on the first successful show and reused for every later one.
     */
    private void ensureHelper() {
        if(lifecycleHelper == null){
            lifecycleHelper = new DialogLifecycleHelper();
        }
    }

    @Override
    public final void dismissInternal() {
        // Closes without detaching the helper, unlike dismiss.
        super.dismiss();
    }
}
