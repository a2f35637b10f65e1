/*
 * Shows the emotion store layout with a title and a right-hand action that opens the management
 * screen.
 */
package com.alibaba.android.babylon.emotion.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.emotion.fragment.EmotionFragment;

public class EmotionStoreActivity extends BaseActionbarActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, EmotionStoreActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at);
        setTitle(R.string.cq);
        setRightText(getString(R.string.a30));
    }

    @Override
    public void onRightMenuClick() {
        super.onRightMenuClick();
        // The store is not finished here, so it stays beneath the management screen.
        EmotionManageActivity.start(this);
    }
    
    @Override
    protected void onDestroy() {
        // Like the management screen, sets EmotionFragment.enabled back to true when destroyed.
        EmotionFragment.enabled = true;
        super.onDestroy();
    }

}
