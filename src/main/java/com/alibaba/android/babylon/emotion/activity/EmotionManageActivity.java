/*
 * Hosts the emotion management fragment from its layout; tapping the right-hand action saves the
 * fragment's sort order and then closes the screen with its own exit animation.
 */
package com.alibaba.android.babylon.emotion.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.emotion.fragment.EmotionFragment;
import com.alibaba.android.babylon.emotion.fragment.EmotionManageFragment;

public class EmotionManageActivity extends BaseActionbarActivity {
    private EmotionManageFragment fragment;

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, EmotionManageActivity.class);
        // REORDER_TO_FRONT brings an existing instance of this screen forward instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.as);
        // The fragment is looked up from the layout, so R.layout.as must contain it before
        // onRightMenuClick calls saveSortOrder.
        fragment = (EmotionManageFragment) fragmentManager.findFragmentById(R.id.hf);
        applyContentInsets();
        overridePendingTransition(R.anim.b3, 0);
    }

    private void applyContentInsets() {
        setTitle(R.string.cr);
        setRightText(getString(R.string.o4));
    }

    @Override
    public void onRightMenuClick() {
        // The order is saved before finish so the screen closes only after the fragment has stored
        // it.
        fragment.saveSortOrder();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.b6);
    }

    @Override
    protected void onDestroy() {
        // Sets the shared EmotionFragment.enabled flag back to true whenever this screen is
        // destroyed, however it was closed.
        EmotionFragment.enabled = true;
        super.onDestroy();
    }
}
