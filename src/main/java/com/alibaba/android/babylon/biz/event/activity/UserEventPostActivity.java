/*
 * Hosts one user's event posts: onCreate reads the uid from the "uid_key" extra, builds the post
 * fragment for it and swaps it into the container.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.fragment.UserEventPostFragment;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;

public class UserEventPostActivity extends BaseActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av);

        showPostFragment(getIntent().getStringExtra("uid_key"));
        setTitle(R.string.ov);
    }


    private void showPostFragment(String uid) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = UserEventPostFragment.newInstance(uid);
        // replace removes anything already in R.id.hn, so the container only ever holds this one
        // fragment.
        transaction.replace(R.id.hn, fragment);
        transaction.commitAllowingStateLoss();
    }

}
