/*
 * Renders a side drawer with the signed-in user's avatar and name plus entries for profile,
 * friends, events, stories, more and settings. Each entry opens its screen and logs a click stat.
 * onCreateView inflates the layout and binds the views first. onActivityCreated then reads the
 * session, fills the header, wraps three menu items in remind controllers, and registers a local
 * broadcast receiver that refreshes the header when the avatar or name changes. onDestroy
 * unregisters the controllers and the receiver, and the header values survive recreation through
 * the instance state bundle.
 */
package com.alibaba.android.babylon.biz.home.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.MyEventFlowActivity;
import com.alibaba.android.babylon.biz.friend.activity.FindFriendsActivity;
import com.alibaba.android.babylon.biz.home.MoreActivity;
import com.alibaba.android.babylon.biz.moment.activity.MomentActivity;
import com.alibaba.android.babylon.biz.profile.activity.EditProfileActivity;
import com.alibaba.android.babylon.biz.setting.SettingActivity;
import com.alibaba.android.babylon.widget.CircularRemoteImageView;
import com.alibaba.android.babylon.widget.DrawerMenuItem;

import unnamed.GlobalCache;
import unnamed.MomentRemindMenuItem;
import unnamed.EventMenuItem;
import unnamed.NewFriendMenuItem;
import unnamed.RemindMenuItemBase;
import unnamed.StatsTracker;
import unnamed.UserSession;

/**
 * 左菜单
 */
@Deprecated
public class DrawerMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys that onSaveInstanceState writes the header values under and onViewStateRestored
     * reads them back from.
     */
    private static final String AVATAR_URL_KEY = "AVATAR_URL_KEY";
    private static final String NAME_KEY = "NAME_KEY";

    /**
     * Cached header values; refreshUi only copies these into the views, so they must be assigned
     * before it is called.
     */
    private String avatarUrl;
    private String userName;
    private CircularRemoteImageView avatarView;
    private TextView nameText;

    private DrawerMenuItem friendsItem;
    private DrawerMenuItem eventItem;
    private DrawerMenuItem storyItem;
    private DrawerMenuItem moreItem;

    /**
     * Optional listener told of every click before the fragment's own routing; when null, only the
     * built-in routing runs.
     */
    private MenuClickListener clickListener;

    /**
     * Remind controllers for the friends, event and story items; built in onActivityCreated, reset
     * when their item is opened, and unregistered in onDestroy.
     */
    private RemindMenuItemBase friendsController;
    private RemindMenuItemBase eventController;
    private RemindMenuItemBase storyController;

    /**
     * One remind-change listener shared by all three controllers.
     */
    private RemindMenuItemBase.RemindChangeListener itemListener;

    /**
     * Hook for a host that wants to react to any click in the drawer; it receives the clicked
     * view.
     */
    public interface MenuClickListener {
        void onMenuClick(View v);
    }

    /**
     * Runs after onCreateView, so the item views that the controllers wrap below already exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
//        init data.
        avatarUrl = UserSession.getInstance().getAvatar();
        userName = UserSession.getInstance().getName();

        refreshUi();

        // Each controller gets the activity and the item view bound in initViews, so this must
        // follow view creation.
        friendsController = new NewFriendMenuItem(getActivity(), friendsItem);
        friendsController.setRemindChangeListener(itemListener);
        eventController = new EventMenuItem(getActivity(), eventItem);
        eventController.setRemindChangeListener(itemListener);
        storyController = new MomentRemindMenuItem(getActivity(), storyItem);
        storyController.setRemindChangeListener(itemListener);

        // Paired with the unregisterReceiver call in onDestroy.
        registerUserChangeReceiver(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated without attaching, since the fragment manager adds the returned root to the
        // container itself.
        View root = inflater.inflate(R.layout.gy, container, false);
        initViews(root);
        return root;
    }

    /**
     * Binds the avatar, name, settings icon and label, and four menu items, and routes every click
     * to onClick.
     */
    private void initViews(View root) {
        avatarView = (CircularRemoteImageView) root.findViewById(R.id.xj);
        avatarView.setOnClickListener(this);

        nameText = (TextView) root.findViewById(R.id.rd);
        ImageView setting = (ImageView) root.findViewById(R.id.a0p);
        setting.setOnClickListener(this);
        // The settings label gets the same listener as the icon, so either one opens settings.
        View settingTxt = root.findViewById(R.id.a0q);
        settingTxt.setOnClickListener(this);
//        menu items.
        friendsItem = (DrawerMenuItem) root.findViewById(R.id.a0k);
        friendsItem.setOnClickListener(this);

        eventItem = (DrawerMenuItem) root.findViewById(R.id.a0l);
        eventItem.setOnClickListener(this);

        storyItem = (DrawerMenuItem) root.findViewById(R.id.a0m);
        storyItem.setOnClickListener(this);

        moreItem = (DrawerMenuItem) root.findViewById(R.id.a0o);
        moreItem.setOnClickListener(this);

    }

    /**
     * Keeps the header values so a recreated fragment can show them from the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(AVATAR_URL_KEY, avatarUrl);
        outState.putString(NAME_KEY, userName);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A null bundle means there is nothing saved, so the session values read in
        // onActivityCreated stay.
        if(savedInstanceState != null){
            avatarUrl = savedInstanceState.getString(AVATAR_URL_KEY);
            userName = savedInstanceState.getString(NAME_KEY);
            refreshUi();
        }
    }

    private void refreshUi() {
        // Null checks skip any view not yet bound by initViews.
        if(avatarView != null){
            avatarView.loadImage(avatarUrl);
        }

        if(nameText != null){
            nameText.setText(userName);
        }
    }

    @Override
    public void onClick(View v) {
        // The external listener runs first, then routing by view id; an id not listed below
        // reaches only the listener.
        if(clickListener != null){
            clickListener.onMenuClick(v);
        }

        switch (v.getId()){
            case R.id.xj:{
                openProfile();
                break;
            }
            case R.id.a0k: {
                openFriends();
                break;
            }

            case R.id.a0l: {
                openEvents();
                break;
            }

            case R.id.a0m: {
                openStory();
                break;
            }

            case R.id.a0o: {
                openMore();
                break;
            }

            // The settings icon and its text label share one case.
            case R.id.a0p:
            case R.id.a0q: {
                openSettings();
                break;
            }
        }
    }

    private void openProfile() {
        // Profile editing opens with the current session uid and avatar.
        EditProfileActivity.start(getActivity(), UserSession.getInstance().getUid(),
                UserSession.getInstance().getAvatar());
        StatsTracker.clickButton("my_profile_click");
    }

    private void openFriends() {
        // Both GlobalCache collections are emptied before the friends screen opens; the friends
        // remind state is reset after the launch.
        GlobalCache.connections.clear();
        GlobalCache.cache.clear();

        StatsTracker.clickButton("friends_main");
        Intent intent = new Intent(getActivity(), FindFriendsActivity.class);
        getActivity().startActivity(intent);
        friendsController.reset();
    }

    private void openStory() {
        StatsTracker.clickButton("story_main");
        MomentActivity.start(getActivity());
        storyController.reset();
    }

    private void openEvents() {
        eventController.reset();
        MyEventFlowActivity.start(getActivity());
        StatsTracker.clickButton("event_enter_main");
    }

    private void openSettings() {
        SettingActivity.start(getActivity());
        StatsTracker.clickButton("my_setting_click");
    }

    private void openMore() {
        MoreActivity.startMoreActivity(getActivity());
        StatsTracker.clickButton("more_function");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each controller is unregistered against the same activity it was built with.
        friendsController.unregister(getActivity());
        eventController.unregister(getActivity());
        storyController.unregister(getActivity());

        if (userChangeReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userChangeReceiver);
        }
    }

    private BroadcastReceiver userChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored; avatar and name are re-read from the session, so
            // either action triggers a full header refresh.
            avatarUrl = UserSession.getInstance().getAvatar();
            userName = UserSession.getInstance().getName();
            refreshUi();
        }
    };

    private void registerUserChangeReceiver(final Context context) {
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts sent through LocalBroadcastManager with one of these two actions reach
        // the receiver.
        intentFilter.addAction("avatar_change_drawer");
        intentFilter.addAction("user_name_change_drawer");

        LocalBroadcastManager.getInstance(context).registerReceiver(userChangeReceiver, intentFilter);
    }

}
