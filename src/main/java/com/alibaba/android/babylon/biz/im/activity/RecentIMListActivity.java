package com.alibaba.android.babylon.biz.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.presenter.RecentIMFragment;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;

/**
 * The recent chats to forward something to (a picture, a text): it holds the recent chats list,
 * which reads what to forward from this screen's intent (its action and extras).
 */
public class RecentIMListActivity extends BaseActionbarActivity {

    private Fragment listFragment;

    /**
     * Opens the list for the forward named by the action, with its extras.
     */
    public static void start(Activity activity, Bundle extras, String action) {
        Intent intent = new Intent(activity, RecentIMListActivity.class);
        intent.setAction(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    public static void open(Activity activity, Bundle extras, String action) {
        start(activity, extras, action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_recent_im_list);
        setTitle(R.string.recent_im_title);
        if (savedInstanceState == null) {
            listFragment = new RecentIMFragment();
            fragmentManager.beginTransaction().replace(R.id.recent_im_container, listFragment)
                    .commitAllowingStateLoss();
        } else {
            listFragment = fragmentManager.findFragmentById(R.id.recent_im_container);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatchActivityResult(listFragment, requestCode, resultCode, data);
    }
}
