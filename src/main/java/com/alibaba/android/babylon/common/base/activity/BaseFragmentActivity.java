package com.alibaba.android.babylon.common.base.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the fragment screens. Subclasses that hold fragments hand a result on to one of them
 * through {@link #dispatchActivityResult}; BaseActionbarActivity routes it to fragments that
 * listen for results.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Hands an activity result to the given fragment.
     */
    public void dispatchActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
