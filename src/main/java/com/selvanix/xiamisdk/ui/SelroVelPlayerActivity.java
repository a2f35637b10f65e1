/*
 * Shows the song PlayService is playing: its title, artist, background cover, play/pause state and
 * remaining time, plus lyrics and cover pages in a two-page pager. When the binding made in
 * onCreate connects, setMeta runs; it fills the views once a song with a listen file exists and
 * then pushes that song to both fragments. Broadcasts received while the activity is resumed
 * refresh the lyrics, cover, meta and state. A handler message loop aligned to whole seconds
 * refreshes the remaining time and the lyric position. If the stored invalidate_ip flag is false,
 * a dialog that can't be dismissed is shown, and its button ends the activity.
 */
package com.selvanix.xiamisdk.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvanix.xiamisdk.IGetIpStatusListener;
import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.service.PlayService;
import com.selvanix.xiamisdk.ui.widget.IconPageIndicator;
import com.selvanix.xiamisdk.ui.widget.IconPagerAdapter;
import com.selvanix.xiamisdk.ui.widget.RecyclingImageView;
import com.selvanix.xiamisdk.util.Preferences;
import com.selvanix.xiamisdk.util.TimeUtil;
import com.selvanix.xiamisdk.util.image.SimpleImageUtil;

import java.lang.ref.WeakReference;

/**
 * Player screen with a lyrics page and a cover page. Every layout, view, string and drawable is
 * looked up by name with getIdentifier in the running package, so a missing name yields 0 and the
 * lookup or cast fails. Back, completion and the dialog's button all set RESULT_OK.
 */
public class SelroVelPlayerActivity extends FragmentActivity {

	public static final int TAB_LRCPLAYERFRAGMENT = 0;
	/**
	 * Page indexes match the positions handled by MyFragmentAdapter.getItem: 0 is lyrics and 1 is
	 * the cover page.
	 */
	public static final int TAB_MUSICPLAYERFRAGMENT = TAB_LRCPLAYERFRAGMENT + 1;
	private static final int MSG_CHECKTIME = 6;
	private PlayService mPlayService;
	private LrcFragment mLrcFragment;
	private MusicPlayerFragment mMusicPlayerFragment;
	private IconPageIndicator mPlayerIndicator;
	private Song mCurrentSong;
	private boolean mIsUpdateLyrc = false; // update
											// songs
											// lrc ?
	private boolean mIsUpdateCover = false; // update
											// songs
											// cover
											// ?
	private boolean mIsSetMeta = false; // set
												// songs
												// info
												// ?
	private SimpleImageUtil mSimpleImageUtil;

	private boolean mIsUpdateToalTime = false;
	private PlayHandler mPlayHandler = new PlayHandler(this);

	public interface IFragementResumeListener {
		void onResume();
	}

	/**
	 * The service connects asynchronously after onCreate, so the first meta fill happens here
	 * rather than in onCreate.
	 */
	ServiceConnection mPlayServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mPlayService = ((PlayService.PlayBinder) service).getService();
			update();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive before the service is bound are dropped, including the
			// completion broadcast.
			if (mPlayService != null) {
				String action = intent.getAction();
				// setMeta is the path that retries when the first attempt found no playable song;
				// after it succeeds, only updateLrc does work here.
				if ("fm.xiami.bc.player_prepared_lw".equals(action)) {
					updateLrc(mPlayService);
					setMeta(mPlayService);
				} else if ("com.selvanix.meta_changed_lw".equals(action)) {
					updateLrc(mPlayService);
					updateMusicPlayerFrament(mPlayService);
				} else if ("fm.xiami.bc.audio_source_changed_lw".equals(action)) {
					updateLrc(mPlayService);
				} else if ("fm.xiami.bc.play_state_changed_lw".equals(action)) {
					updateState(mPlayService);
				} else if ("fm.xiami.bc.player_complete_lw".equals(action)) {
				    SelroVelPlayerActivity.this.setResult(Activity.RESULT_OK);
					finish();
				}
			}
		}
	};
	IGetIpStatusListener mListener = new IGetIpStatusListener() {
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onResponse(boolean isSuccess) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layout = getResources().getIdentifier("xiami_activity_main",
				"layout", getPackageName());
		// Every lookup below uses getIdentifier, so a resource name missing from the running
		// package gives 0 and the following findViewById returns null.
		setContentView(layout);
		int pageId = getResources().getIdentifier("xiami_viewpager", "id",
				getPackageName());
		ViewPager pager = (ViewPager) findViewById(pageId);
		pager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
		// Opens on the cover page (index 1), not the lyrics page; the indicator is set to the same
		// index further down.
		pager.setCurrentItem(TAB_MUSICPLAYERFRAGMENT);
		mSimpleImageUtil = new SimpleImageUtil(SelroVelPlayerActivity.this);
		int timeId = getResources().getIdentifier("xiami_textview_play_times",
				"id", getPackageName());
		TextView textViewTime = (TextView) findViewById(timeId);
		textViewTime.setText("0");
		int backId = getResources().getIdentifier("xiami_v3_back_icon", "id",
				getPackageName());
		ImageView v = (ImageView)findViewById(backId);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		int stateId = getResources().getIdentifier(
				"xiami_play_state_layout", "id", getPackageName());
		RelativeLayout stataLayout = (RelativeLayout) findViewById(stateId);
		stataLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// When the flag reads false the dialog appears, but the play/pause toggle below
				// still runs for this tap.
				boolean isCanPlay = Preferences.getPreferences(
						SelroVelPlayerActivity.this).getBoolean("invalidate_ip", true);
				if (!isCanPlay) {
					showDialog();
				}
				if (mPlayService != null) {
					if (mPlayService.isPlaying()) {
						// A tap pauses when playing and resumes otherwise; only a resume resets
						// the title to the playing text. updateState then flips the label to match
						// the new state.
						mPlayService.pauseNow();
					} else {
						int id = getResources().getIdentifier(
								"xiami_song_playing", "string",
								getPackageName());
						mPlayService.resume();
						change(id);
					}
					updateState(mPlayService);
				}
			}
		});
		int indicatorId = getResources().getIdentifier(
				"xiami_iconpageindicator", "id", getPackageName());
		mPlayerIndicator = (IconPageIndicator) findViewById(indicatorId);
		mPlayerIndicator.setViewPager(pager);
		mPlayerIndicator.setCurrentItem(TAB_MUSICPLAYERFRAGMENT);
		Intent intent = new Intent(this, PlayService.class);
		bindService(intent, mPlayServiceConnection, Context.BIND_AUTO_CREATE);
		// The same check is repeated 500 ms after creation, so the dialog also appears without a
		// tap.
		mPlayHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				boolean isCanPlay = Preferences.getPreferences(
						SelroVelPlayerActivity.this).getBoolean("invalidate_ip", true);
				if (!isCanPlay) {
					showDialog();
				}
			}
		}, 500);

	}
	
	@SuppressLint("NewApi")
	private void showDialog() {
		// Any exception, such as a missing string resource making getString fail, is swallowed,
		// and then no dialog is shown.
		try {
			int id = getResources().getIdentifier("xiamiDialog", "style",
					getPackageName());
			int hintId = getResources().getIdentifier("xiami_ip_hint",
					"string", getPackageName());

			AlertDialog dialog = new AlertDialog.Builder(SelroVelPlayerActivity.this).setTitle("提示").setMessage(getString(hintId)).setCancelable(false)
					.setNeutralButton("知道了", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(Activity.RESULT_OK);
							finish();
						}
					}).create();
			// The dialog can't be cancelled, so its neutral button is the only way out, and it
			// finishes the activity with RESULT_OK.
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}

	private void update() {
		if (mPlayService != null) {
			setMeta(mPlayService);
		}
	}

	/**
	 * Swaps the empty placeholder for the song layout; it is called only from setMeta once a
	 * playable song is known.
	 */
	private void showSongView() {

		int noSongId = getResources().getIdentifier(
				"xiami_no_song_layout", "id", getPackageName());
		RelativeLayout noSongLayout = (RelativeLayout) findViewById(noSongId);
		noSongLayout.setVisibility(View.GONE);

		int playSongId = getResources().getIdentifier(
				"xiami_play_song_layout", "id", getPackageName());
		RelativeLayout playSongLayout = (RelativeLayout) findViewById(playSongId);
		playSongLayout.setVisibility(View.VISIBLE);

	}

	private void change(int stringId) {

		int titleId = getResources().getIdentifier("xiami_titlebar_title",
				"id", getPackageName());
		TextView textViewTitle = (TextView) findViewById(titleId);
		textViewTitle.setText(getString(stringId));
	}

	private void updateState(PlayService playService) {
		if (playService != null) {
			int stateId = getResources().getIdentifier(
					"xiami_textview_state", "id", getPackageName());
			TextView textViewState = (TextView) findViewById(stateId);

			// The label shows what a tap will do: pause text and icon while playing, play text and
			// icon otherwise.
			if (playService.isPlaying()) {
				int pauseId = getResources().getIdentifier("xiami_song_pause",
						"string", getPackageName());
				textViewState.setText(getString(pauseId));
				int pauseDrawableId = getResources().getIdentifier(
						"xiami_radio_suspend", "drawable", getPackageName());
				textViewState.setCompoundDrawablesWithIntrinsicBounds(
						pauseDrawableId, 0, 0, 0);
			} else {
				int playId = getResources().getIdentifier("xiami_song_play",
						"string", getPackageName());
				textViewState.setText(getString(playId));
				int playDrawableId = getResources().getIdentifier(
						"xiami_radio_play", "drawable", getPackageName());
				textViewState.setCompoundDrawablesWithIntrinsicBounds(
						playDrawableId, 0, 0, 0);
			}
		}
	}

	private void setMeta(PlayService playService) {
		if (!mIsSetMeta) {
			// mCurrentSong is updated even when the song has no listen file, but the views and the
			// flag change only when it has one. A later prepared broadcast therefore retries.
			Song song = playService.getCurrentSong();
			mCurrentSong = song;
			if (song != null && song.getListenFile() != null) {
				showSongView();
				int id = getResources().getIdentifier("xiami_song_playing",
						"string", getPackageName());
				change(id);
				int backgroundId = getResources().getIdentifier(
						"xiami_imageview_background", "id", getPackageName());
				RecyclingImageView backGroundImage = (RecyclingImageView) findViewById(backgroundId);
				if (mSimpleImageUtil != null) {
					String url = SimpleImageUtil.transferImgUrl(
							song.getImageUrl(), SimpleImageUtil.ImageSize.little);
					mSimpleImageUtil.getAsyncImage(url, backGroundImage, true);
				}

				int songNameId = getResources().getIdentifier(
						"xiami_textview_songname", "id", getPackageName());
				TextView textViewSongName = (TextView) findViewById(songNameId);
				textViewSongName.setText(song.getSongName());

				int artistNameId = getResources().getIdentifier(
						"xiami_textview_artistname", "id", getPackageName());
				TextView textViewArtistName = (TextView) findViewById(artistNameId);
				textViewArtistName.setText(song.getArtistName());

				// The flag is set before the follow-up updates, and those updates read
				// mPlayService rather than the parameter.
				mIsSetMeta = true;
				updateLrc(mPlayService);
				updateMusicPlayerFrament(mPlayService);
				updateState(mPlayService);

			}
		}
	}

	/**
	 * Runs without a once-only guard, so every lyric-related broadcast and every LrcFragment
	 * resume passes the service's current song again.
	 */
	private void updateLrc(PlayService playService) {

		if (playService != null) {
		    Song song = playService.getCurrentSong();
			if (mLrcFragment != null) {
				mLrcFragment.updateLyricData(song);
			}
		}
	}

	private void updateMusicPlayerFrament(PlayService playService) {

		// Stops trying once updateCover returns true. It uses mCurrentSong from setMeta, so before
		// setMeta has run it passes null or a song without a listen file.
		if (!mIsUpdateCover && playService != null) {
			if (mMusicPlayerFragment != null) {
				mIsUpdateCover = mMusicPlayerFragment.updateCover(mCurrentSong,
						mSimpleImageUtil);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        setResult(Activity.RESULT_OK);
		// Removing the pending tick ends the once-per-second loop that onResume started; onPause
		// leaves it running.
		mPlayHandler.removeMessages(MSG_CHECKTIME);
		if (mLrcFragment != null) {
			// The listeners are cleared so that a fragment resuming later can't call back into
			// this destroyed activity.
			mLrcFragment.setReumeListener(null);
		}
		if (mMusicPlayerFragment != null) {
			mMusicPlayerFragment.setReumeListener(null);
		}
		unbindService(mPlayServiceConnection);
		int backGroundId = getResources().getIdentifier(
				"xiami_imageview_background", "id", getPackageName());
		ImageView backGroundImage = (ImageView) findViewById(backGroundId);
		backGroundImage.setImageBitmap(null);
		if (mSimpleImageUtil != null) {
			mSimpleImageUtil.destroy();
			mSimpleImageUtil = null;
		}
	}


	/**
	 * Each page, made by getItem or restored after a configuration change (without getItem), gets
	 * its field and resume listener here, before it resumes.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof LrcFragment) {
			mLrcFragment = (LrcFragment) fragment;
			mLrcFragment
					.setReumeListener(new IFragementResumeListener() {

						@Override
						public void onResume() {
							updateLrc(mPlayService);
						}
					});
		} else if (fragment instanceof MusicPlayerFragment) {
			mMusicPlayerFragment = (MusicPlayerFragment) fragment;
			mMusicPlayerFragment
					.setReumeListener(new IFragementResumeListener() {

						@Override
						public void onResume() {
							updateMusicPlayerFrament(mPlayService);
						}
					});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerReceiver in onResume; broadcasts sent while paused are missed, and
		// onResume calls updateState to catch up.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		final IntentFilter filter = new IntentFilter();
		filter.addAction("fm.xiami.bc.player_prepared_lw");
		filter.addAction("com.selvanix.meta_changed_lw");
		filter.addAction("fm.xiami.bc.audio_source_changed_lw");
		filter.addAction("fm.xiami.bc.play_state_changed_lw");
		filter.addAction("fm.xiami.bc.player_complete_lw");
		registerReceiver(mReceiver, filter);
		// Removing before sending keeps a single tick loop after repeated pause and resume, since
		// onPause doesn't stop the loop.
		mPlayHandler.removeMessages(MSG_CHECKTIME);
		mPlayHandler.sendEmptyMessage(MSG_CHECKTIME);
		updateState(mPlayService);
	}

	class MyFragmentAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {

		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int positon) {
			Fragment fragment = null;
			// Only positions 0 and 1 occur because getCount returns 2; any other value would
			// return null.
			switch (positon) {
			case TAB_LRCPLAYERFRAGMENT:
				fragment = new LrcFragment();
				break;

			case TAB_MUSICPLAYERFRAGMENT:
				fragment = new MusicPlayerFragment();
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public int getIconResId(int index) {
			// Both pages use the same indicator drawable.
			int drawableId = getResources().getIdentifier(
					"xiami_player_indicator", "drawable", getPackageName());
			return drawableId;
		}

	}

	private void updateTime() {
		long currentTime = 0;
		if (mPlayService != null && mPlayService.isInitialized()) {
			Pair<Long, Long> pair = mPlayService.getMillistimes();
			// The pair holds total duration first and current position second, in milliseconds.
			currentTime = pair.second;
			long mTotalTime = pair.first;
			int timeId = getResources().getIdentifier(
					"xiami_textview_play_times", "id", getPackageName());
			TextView textViewTime = (TextView) findViewById(timeId);
			// A total of 0 or -1 is treated as still loading. Otherwise the remaining time is
			// shown with a minus sign: total 240000 and position 60000 show the formatted 180000.
			if (mTotalTime == 0 || mTotalTime == -1) {
				textViewTime.setText("加载中");
			} else {
				long playedTime = (mTotalTime - currentTime);
				textViewTime.setText("-"
						+ TimeUtil.formatToPlayTime(playedTime));
			}
			if (mLrcFragment != null) {
				mLrcFragment.updateTime(currentTime);
			}
		}
		// Aligns the next tick to the next whole second of playback. For example, position 2350
		// gives a delay of 650, so the next tick falls at 3000. When the service isn't ready, the
		// position stays 0 and the delay is 1000.
		long delay = 1000 - currentTime % 1000;
		mPlayHandler.sendEmptyMessageDelayed(MSG_CHECKTIME, delay);
	}

	static class PlayHandler extends Handler {
		/**
		 * A weak reference lets a pending tick arrive without keeping the activity alive.
		 */
		WeakReference<SelroVelPlayerActivity> mSelroVelPlayerActivityWeakReference;

		public PlayHandler(SelroVelPlayerActivity activity) {
			mSelroVelPlayerActivityWeakReference = new WeakReference<SelroVelPlayerActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SelroVelPlayerActivity selrovelPlayerActivity = mSelroVelPlayerActivityWeakReference
					.get();
			// If the activity is gone, the message is dropped and no further tick is scheduled,
			// which ends the loop.
			if (selrovelPlayerActivity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_CHECKTIME:
				selrovelPlayerActivity.updateTime();
				break;
			}
		}
	}
}
