package com.alibaba.android.babylon.biz.friend.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.fragment.GroupListFragment;

import unnamed.ActivityResultDispatcher;

/**
 * The group chats the user saved to the address book (GroupListFragment); a tap opens the chat.
 */
public class GroupListActivity extends FragmentActivity {
    private static final String FRAGMENT_TAG = "group_list";

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GroupListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.group_list_title);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.group_list_container);
        setContentView(container);
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.group_list_container, new GroupListFragment(), FRAGMENT_TAG).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            ActivityResultDispatcher.dispatchActivityResult(fragment, requestCode, resultCode, data);
        }
    }
}
