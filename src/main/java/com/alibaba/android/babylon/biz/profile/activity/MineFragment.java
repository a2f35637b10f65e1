package com.alibaba.android.babylon.biz.profile.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.MyEventFlowActivity;
import com.alibaba.android.babylon.biz.home.BaseTabFragment;
import com.alibaba.android.babylon.biz.home.MoreActivity;
import com.alibaba.android.babylon.biz.moment.activity.MomentActivity;
import com.alibaba.android.babylon.biz.setting.SettingActivity;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

import unnamed.StatsTracker;
import unnamed.UserSession;

/**
 * The "me" tab: the signed-in user's avatar and name (a tap opens the profile editor), and the
 * entries to the user's home page, QR card, moments, events, settings and more.
 */
public class MineFragment extends BaseTabFragment implements View.OnClickListener {

    private LWUserAvatarImage avatarView;
    private TextView nameView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public CharSequence getTabTitle(Context context) {
        return context.getString(R.string.mine_tab_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        avatarView = (LWUserAvatarImage) rootView.findViewById(R.id.mine_avatar);
        nameView = (TextView) rootView.findViewById(R.id.mine_name);
        rootView.findViewById(R.id.mine_header).setOnClickListener(this);
        rootView.findViewById(R.id.mine_home_page).setOnClickListener(this);
        rootView.findViewById(R.id.mine_card).setOnClickListener(this);
        rootView.findViewById(R.id.mine_moments).setOnClickListener(this);
        rootView.findViewById(R.id.mine_events).setOnClickListener(this);
        rootView.findViewById(R.id.mine_settings).setOnClickListener(this);
        rootView.findViewById(R.id.mine_more).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The name and avatar may have been changed in the profile editor.
        UserSession session = UserSession.getInstance();
        nameView.setText(session.getName());
        avatarView.loadAvatar(session.getAvatar());
    }

    @Override
    public void onClick(View v) {
        UserSession session = UserSession.getInstance();
        int id = v.getId();
        if (id == R.id.mine_header) {
            EditProfileActivity.start(getActivity(), session.getUid(), session.getAvatar());
        } else if (id == R.id.mine_home_page) {
            StatsTracker.clickButton("mine_home_page");
            ProfileActivity.launch(getActivity(), session.getUid());
        } else if (id == R.id.mine_card) {
            ProfileCardActivity.start(getActivity());
        } else if (id == R.id.mine_moments) {
            StatsTracker.clickButton("story_main");
            MomentActivity.start(getActivity());
        } else if (id == R.id.mine_events) {
            StatsTracker.clickButton("event_enter_main");
            MyEventFlowActivity.start(getActivity());
        } else if (id == R.id.mine_settings) {
            StatsTracker.clickButton("my_setting_click");
            SettingActivity.start(getActivity());
        } else if (id == R.id.mine_more) {
            StatsTracker.clickButton("more_function");
            MoreActivity.startMoreActivity(getActivity());
        }
    }
}
