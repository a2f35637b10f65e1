/*
 * Lists the ways to add friends: scan, radar, people you may know, phone contacts, search, your
 * own QR card and a friends screen. Each click logs a stats event under a fixed name and then
 * opens the matching activity. A notice dot on the "may know" row is refreshed from per-user
 * preference flags in both onCreate and onResume. This means the dot updates after the user
 * returns from another screen.
 */
package com.alibaba.android.babylon.biz.friend.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.map.RadarSearchActivity;
import com.alibaba.android.babylon.biz.profile.activity.ProfileCardActivity;
import com.alibaba.android.babylon.biz.scan.CaptureActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.widget.SingleListItemView;

import unnamed.GlobalCache;
import unnamed.PreferenceUtils;
import unnamed.UserSession;
import unnamed.StatsTracker;

public class AddFriendActivity extends BaseActionbarActivity implements
		OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aj);
		setTitle("添加虫友");

		// Registers this activity as the click listener for the search, contacts, scan, radar and
		// QR rows found by id.
		this.applyContentInsets();
		this.updateRecommendDot();
	}

	public static void start(Context c) {
		Intent intent = new Intent(c, AddFriendActivity.class);
		c.startActivity(intent);
	}

	private void applyContentInsets() {
		findViewById(R.id.gq).setOnClickListener(this);
		findViewById(R.id.gp).setOnClickListener(this);
		findViewById(R.id.gm).setOnClickListener(this);
		findViewById(R.id.gn).setOnClickListener(this);
		findViewById(R.id.gr).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// 进入查找页、雷达、可能认识
		switch (v.getId()) {
		case R.id.gm:
			StatsTracker.clickButton("friend_scan_add");
			CaptureActivity.launch(this);
			break;
		case R.id.gn:
			StatsTracker.clickButton("friend_radar_enter");
			RadarSearchActivity.start(this);
			break;
		case R.id.go:
			StatsTracker.clickButton("mayknow_enter");
			SystemRecommendActivity.launch(this);
			break;
		case R.id.gp:
			StatsTracker.clickButton("friend_contact_invite_add");
			// The 0 is passed through unchanged as the launcher's second argument.
			PhoneContactsActivity.launch(this,0);
			break;
		case R.id.gq:
			StatsTracker.clickButton("friend_search_add");
			SearchActivity.launch(this);
			break;
		case R.id.gr:
			StatsTracker.clickButton("qr_code_enter");
			ProfileCardActivity.start(this);
			break;
		case R.id.a15:
			//进入蛙友
			GlobalCache.connections.clear();
			GlobalCache.cache.clear();
			StatsTracker.clickButton("friends_main");
			Intent intent = new Intent(this,FindFriendsActivity.class);
			this.startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-checking on every resume lets the dot hide once the recommendation screen has cleared
		// its flags.
		this.updateRecommendDot();
	}

	/**
	 * 是否需要刷新小红点
	 */
	private void updateRecommendDot() {
		// Both preference keys end with the current uid, so each account has its own flags. A key
		// that was never written reads as false.
		boolean first = PreferenceUtils.getInstance().getBoolean(
				"first_join_system_recommend_friend"
						+ UserSession.getInstance().getUid(), false);
		boolean updated = PreferenceUtils.getInstance().getBoolean(
				"has_new_system_recommend_friend"
						+ UserSession.getInstance().getUid(), false);

		SingleListItemView item_recommend = (SingleListItemView) this
				.findViewById(R.id.go);
		// The dot shows if either flag is true. For example, first=false and updated=true gives
		// VISIBLE, and only both false gives GONE.
		if (first || updated) {
			item_recommend.setDotNoticeViewVisibility(View.VISIBLE);
		} else {
			item_recommend.setDotNoticeViewVisibility(View.GONE);
		}
	}
	
}
