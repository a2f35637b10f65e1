/*
 * Hosts the nearby-people screens. It starts with the search fragment and swaps in the
 * group-creation fragment when showCreateChatGroup is called. While in front it holds a
 * bright-screen wake lock, and it finishes on resume if the static finishOnResume flag is set.
 * Back either pops to the search fragment or finishes, and every activity result is forwarded to
 * the search fragment.
 */
package com.alibaba.android.babylon.biz.map;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.map.widget.RadarItemView;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;

import java.util.ArrayList;

/**
 * 附近的人界面
 * 
 */
public class RadarSearchActivity extends BaseActionbarActivity {
	private RadarSearchFragment searchFragment;
	private RadarCreateChatGroupFragment createChatGroupFragment;

	private PowerManager.WakeLock wakeLock;

	/**
	 * Written by the group-creation fragment on pause; cleared once the activity is finishing.
	 */
	public ArrayList<RadarItemView.RadarItemBean> selectedItems = null;

	private PowerManager powerManager;

	/**
	 * 启动当前Activity
	 * 
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, RadarSearchActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gx);
		setTitle(getString(R.string.a0a));

		// The search fragment is added only on a fresh start; after a restore the existing one is
		// found by its tag instead of being added twice.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			searchFragment = new RadarSearchFragment();
			ft.add(R.id.l5, searchFragment, "radar_search");
			// Putting the first screen on the back stack makes the count 1 with only search
			// showing and 2 with the group screen, which applyContentInsets relies on.
			ft.addToBackStack(null);
			ft.commit();
		} else {
			searchFragment = (RadarSearchFragment) getSupportFragmentManager()
					.findFragmentByTag("radar_search");
		}

		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Taken once per resume and released and nulled in onPause, so the next resume takes a new
		// lock. ON_AFTER_RELEASE keeps the screen on briefly after the release.
		if (wakeLock == null) {
			powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
					"NearbyPeopleActivity");
			wakeLock.acquire();
		}
		if (finishOnResume) {
			finishOnResume = false;
			finish();
		}
	}

	/**
	 * Checked and reset in onResume, so a set flag finishes the activity only once.
	 */
	public static boolean finishOnResume = false;

	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		if (isFinishing()) {
			selectedItems = null;
		}
	}

	@Override
	public void onBackPressed() {
		applyContentInsets();
	}

	public void showCreateChatGroup(ArrayList<RadarItemView.RadarItemBean> data, int scrollPosition) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		createChatGroupFragment = new RadarCreateChatGroupFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", data);
		bundle.putInt("position", scrollPosition);

		createChatGroupFragment.setArguments(bundle);

		ft.setCustomAnimations(R.anim.ao, R.anim.ap, R.anim.am, R.anim.an);
		ft.replace(R.id.l5, createChatGroupFragment);
		setTitle(R.string.a0_);
		ft.addToBackStack(null);
		ft.commit();
	}

	public void applyContentInsets() {
		// With the group screen showing, the count is 2: its entry is popped and the search title
		// restored. With only search showing, the count is 1 and the activity finishes.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			setTitle(R.string.a0a);
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// All results are passed to the search fragment, including request 1000 started from the
		// group-creation fragment.
		searchFragment.onActivityResult(requestCode, resultCode, data);
	}

}
