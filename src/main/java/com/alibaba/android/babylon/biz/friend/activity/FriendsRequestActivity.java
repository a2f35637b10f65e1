package com.alibaba.android.babylon.biz.friend.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.fragment.FriendNotificationFragment;

import unnamed.ActivityResultDispatcher;

/**
 * The friend requests the user received, where each can be confirmed (FriendNotificationFragment).
 * Closing it gives RESULT_OK to the friends list, which then reloads.
 */
public class FriendsRequestActivity extends FragmentActivity {
    private static final String FRAGMENT_TAG = "friend_requests";

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, FriendsRequestActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.friends_request_title);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.friends_request_container);
        setContentView(container);
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.friends_request_container, new FriendNotificationFragment(), FRAGMENT_TAG).commit();
        }
        setResult(Activity.RESULT_OK);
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
