/*
 * Base for API tasks that show an inline progress bar instead of a dialog. The constructor turns
 * the parent's dialog off. onPreExecute looks up the view with id android.R.id.progress inside the
 * given root view, shows it and remembers it. onPostExecute hides that same bar before the
 * parent's post-processing.
 */
package com.selvanix.xiamisdk.asynctasks;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.selvanix.xiamisdk.oauth.XiamiOAuth;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class ProgressBarApiGetTask<Result> extends
        DialogApiGetTask<Result> {
    /**
     * Both views are held weakly; if either has been collected, the show or hide step is skipped.
     */
    private WeakReference<View> mRootViewWeakReference;
    private WeakReference<ProgressBar> mProgressBarWeakReference;
    boolean isEnableProcessBar = true;

    public ProgressBarApiGetTask(Context context, View rootView,
                                 XiamiOAuth xiamiApi, String apiName, Map<String, Object> params) {
        super(context, xiamiApi, apiName, params);
        mRootViewWeakReference = new WeakReference<View>(rootView);
        disableDialog();
    }

    /**
     * Call before the task starts. Turning it off after onPreExecute leaves a shown bar visible,
     * because onPostExecute then skips hiding it.
     */
    public void disableProcessBar() {
        isEnableProcessBar = false;
    }


    @Override
    protected void onPreExecute() {
        if (isEnableProcessBar && mRootViewWeakReference != null) {
            View rootView = mRootViewWeakReference.get();
            if (rootView != null) {
                // The view found under that id must be a ProgressBar, or the cast throws.
                ProgressBar mProgressBar = (ProgressBar) rootView
                        .findViewById(android.R.id.progress);
                if (mProgressBar != null) {
                    mProgressBarWeakReference = new WeakReference<ProgressBar>(
                            mProgressBar);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Result result) {
        if (isEnableProcessBar && mProgressBarWeakReference != null) {
            ProgressBar mProgressBar = mProgressBarWeakReference.get();
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
        super.onPostExecute(result);
    }
}
