/*
 * Base for edit fragments that run numbered actions on behalf of a host, which registers listeners
 * to receive progress updates and a final result code.
 */
package com.alibaba.android.babylon.story.capture.ui;

import android.os.Bundle;

import com.alibaba.android.babylon.common.base.fragment.FragmentBase;

public abstract class BaseEditFragment extends FragmentBase {
    public BaseEditFragment.ProgressListener progressListener;
    public BaseEditFragment.ResultListener resultListener;

    public abstract void performTask(int action, Bundle bundle);

    public void performTask(int action) {
        // Implementations of the two-argument form must accept a null bundle.
        performTask(action, null);
    }

    public void setProgressListener(BaseEditFragment.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setResultListener(BaseEditFragment.ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public static interface ProgressListener {
        /**
         * Reports progress as a count out of max.
         */
        public void onProgress(int max, int progress);
    }

    public static interface ResultListener {
        public void onResult(int resultCode);
    }
}
