/*
 * Hosts a FriendsFragment found in the layout, passes it an isShowDialog argument of true, and
 * adds a right-hand action that opens AddFriendActivity. The back key simply finishes the screen,
 * activity results are passed on to the fragment, and every touch first asks the fragment to hide
 * the keyboard.
 */
package com.alibaba.android.babylon.biz.friend.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.fragment.FriendsFragment;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;

public class FindFriendsActivity extends BaseActionbarActivity {
    private FriendsFragment friendsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hf);
        setTitle(getString(R.string.ob));
        // The fragment comes from the layout, so it can only be looked up after setContentView.
        friendsFragment = (FriendsFragment) fragmentManager.findFragmentById(R.id.a2m);
        Bundle arguments = new Bundle();
        arguments.putBoolean("isShowDialog",true);
        friendsFragment.setArguments(arguments);
        setRightTip(R.drawable.a71,getString(R.string.a21));
    }

    @Override
    public void onRightMenuClick() {
        super.onRightMenuClick();
        AddFriendActivity.start(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatchActivityResult(friendsFragment,requestCode,resultCode,data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        friendsFragment.hideKeyboard();
        return super.dispatchTouchEvent(ev);
    }
}
