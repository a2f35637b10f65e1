/*
 * Screen that only inflates its layout. Callers open it through launch, which starts it for a
 * result, so the calling activity gets the outcome in its onActivityResult under request code
 * 10015.
 */
package com.alibaba.android.babylon.biz.friend.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;

public class SystemRecommendActivity extends BaseFragmentActivity {

    public static void launch(Activity owner) {
        Intent intent = new Intent(owner, SystemRecommendActivity.class);
        intent.putExtra("launchForResult", true);
        owner.startActivityForResult(intent, 10015);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bj);
    }
}
