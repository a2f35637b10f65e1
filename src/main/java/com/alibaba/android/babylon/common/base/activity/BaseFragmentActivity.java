package com.alibaba.android.babylon.common.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Base of the fragment screens. Subclasses that hold fragments hand a result on to one of them
 * through {@link #dispatchActivityResult}; BaseActionbarActivity routes it to fragments that
 * listen for results.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * The support fragment manager, set in onCreate.
     */
    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * This screen, as the context its helpers load and show things with.
     */
    public Context getContext() {
        return this;
    }

    /**
     * This screen, for helpers that need an activity (to start screens, show dialogs).
     */
    public Activity getActivityContext() {
        return this;
    }

    /**
     * Hands an activity result to the given fragment.
     */
    public void dispatchActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
