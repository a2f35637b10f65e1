/*
 * Hosts the moments feed screen around a MomentFragment, letting the user switch between two feed
 * modes that are stored per user in preferences under "<uid>_isStartHome". onCreate reads the
 * stored mode, builds the action-bar title view and hands the mode and an optional incoming FeedVO
 * to the fragment. onResume refreshes the fragment and ties music player state changes to a redraw
 * of visible rows, and onPause undoes that. A captured or picked photo comes back through
 * onActivityResult, goes to an image editor, and the edited result becomes a BasicPostJob queued
 * with SendJobService.
 */
package com.alibaba.android.babylon.biz.moment.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.moment.fragment.MomentFragment;
import com.alibaba.android.babylon.biz.moment.task.BasicPostJob;
import com.alibaba.android.babylon.biz.notification.activity.NotificationActivity;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.common.audio.AudioPlayView;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.imageedit.home.activity.SelrovelImageFilterAndVoiceActivity;
import com.alibaba.android.babylon.widget.CustomMenu;
import com.selrovel.openapi.model.FeedVO;

import java.io.File;

import unnamed.FriendsCache;
import unnamed.ImagePickerUtils;
import unnamed.PreferenceUtils;
import unnamed.ResultCallback;
import unnamed.TextHolder;
import unnamed.UserSession;
import unnamed.StatsTracker;
import unnamed.PostUtils;
import unnamed.XiamiPlayManager;

public class MomentActivity extends BaseActionbarActivity implements ResultCallback {

    private MomentFragment momentFragment;

    private String          currentId;
    private Uri             imageUri;

    private CustomMenu      menu;
    private TextView        titleText;

    private ImageView starIcon;

    private boolean         startHome          = false;
    private boolean         stopAudioOnPause   = true;

    /**
     * launch activity
     * 
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MomentActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the capture URI across recreation, because the result for request 108 needs it
        // after the camera returns.
        if (imageUri != null) {
            outState.putParcelable("uri", imageUri);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Stays null when nothing was saved.
        imageUri = savedInstanceState.getParcelable("uri");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ks);
        setRightTip(R.drawable.xm, getString(R.string.ua));
        startHome = PreferenceUtils.getInstance().getBoolean(
                UserSession.getInstance().getUid() + "_isStartHome", false);
        // Must run after startHome is read and before it reaches the fragment: with no cached
        // friends it clears both the stored flag and startHome, so the fragment then gets false.
        applyContentInsets();

        momentFragment = (MomentFragment) fragmentManager.findFragmentById(R.id.a_j);
        // Set before the first refreshAll in onResume, so the first load already uses the chosen
        // mode.
        momentFragment.showAll = startHome;
        // The "newFeedVo" extra is optional, so lastFeed may be null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            FeedVO newFeedVo = (FeedVO) getIntent().getSerializableExtra("newFeedVo");
            momentFragment.lastFeed = newFeedVo;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        momentFragment.refreshAll();
        // The player is registered once, and only when the feed adapter holds a music attachment.
        if (!XiamiPlayManager.getInstance().isRegistered()
                && momentFragment.getFeedAdapter().hasMusicAttachment()) {
            XiamiPlayManager.getInstance().register();
        }
        // Each player state change redraws the visible rows so play indicators stay current; the
        // listener is cleared again in onPause.
        XiamiPlayManager.getInstance().setStateListener(new XiamiPlayManager.PlayStateCallback() {
            @Override
            public void onStateChanged(int resId) {
                momentFragment.getFeedAdapter().refreshVisibleViews();
            }
        });
        momentFragment.getFeedAdapter().refreshVisibleViews();
    }

    @Override
    public void onRightMenuClick() {
        NotificationActivity.launch(this, false, 2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stopAudioOnPause lasts for one pause only: onFinished(false) lets audio keep playing
        // through the next pause, and the flag is then set back to true.
        if (stopAudioOnPause) {
            AudioPlayView.stopAll();
        }
        stopAudioOnPause = true;
        XiamiPlayManager.getInstance().setStateListener((XiamiPlayManager.PlayStateCallback) null);
        // The player is torn down only when idle, so music that is playing keeps going after the
        // screen is left.
        if (!XiamiPlayManager.getInstance().isPlaying()) {
            XiamiPlayManager.getInstance().destroy2();
        }
    }

    private void applyContentInsets() {
        // inflate custom view
        View customView = getLayoutInflater().inflate(R.layout.ep, null);
        titleText = (TextView) customView.findViewById(R.id.uc);
        starIcon = (ImageView) customView.findViewById(R.id.ud);

        // set list style based on cached value

        boolean hasStarFriends = FriendsCache.hasCachedFriends();
        // Only with cached friends is the title tappable and the mode menu offered; otherwise the
        // mode is forced to false and saved that way.
        if (hasStarFriends) {
            starIcon.setVisibility(View.VISIBLE);
            if (startHome) {
                titleText.setText(R.string.a42);
            } else {
                titleText.setText(R.string.dc);
            }

            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMenu().show();
                }
            });
        } else {
            starIcon.setVisibility(View.GONE);
            titleText.setText(R.string.dc);
            PreferenceUtils.getInstance().putBoolean2(
                    UserSession.getInstance().getUid() + "_isStartHome", false);
            startHome = false;
        }

        // set custom view for actionbar
        setShowTitle(false);
        setActionBarCustomView(customView);
        setShowCustom(true);
    }

    /**
     * Builds the menu lazily, once. The string array needs at least two entries, and their order
     * must match handleMenuItem, where position 0 means false and 1 means true.
     */
    private CustomMenu getMenu() {
        if (menu == null) {
            menu = new CustomMenu(this);
            menu.setLeftAligned(true);
            String[] items = getResources().getStringArray(R.array.p);
            menu.addItem(new TextHolder(items[0]));
            menu.addItem(new TextHolder(items[1]));
            menu.setOnItemClickListener(menuItemListener);
        }
        return menu;
    }

    private AdapterView.OnItemClickListener menuItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (menu != null) {
                menu.dismiss();
            }
            handleMenuItem(position);
        }
    };

    /**
     * Saves the chosen mode, updates the title and reloads the fragment in that mode; any position
     * other than 0 or 1 does nothing.
     */
    public void handleMenuItem(int i) {
        switch (i) {
            case 0:
                PreferenceUtils.getInstance().putBoolean2(
                        UserSession.getInstance().getUid() + "_isStartHome", false);
                titleText.setText(R.string.dc);
                momentFragment.setShowAll(false);
                break;
            case 1:
                PreferenceUtils.getInstance().putBoolean2(
                        UserSession.getInstance().getUid() + "_isStartHome", true);
                titleText.setText(R.string.a42);
                momentFragment.setShowAll(true);
                break;
            default:
                break;
        }
    }

    /**
     * The returned URI is what the result for request 108 later passes to the editor, and
     * onSaveInstanceState keeps it.
     */
    public void createImageUri(int raw) {
        imageUri = ImagePickerUtils.captureImage(this, raw);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment sees every result first; the activity then handles its own request codes.
        dispatchActivityResult(momentFragment, requestCode, resultCode, data);
        // 108: camera capture, 109: album pick, 2001: edited image ready to post
        if (requestCode == 108 && resultCode == RESULT_OK) {
            // Uses the URI stored by createImageUri, which may have been restored after
            // recreation.
            SelrovelImageFilterAndVoiceActivity.launch(this, imageUri, 2001);
        } else if (requestCode == 109 && resultCode == RESULT_OK) {
            // A pick result with no Intent is ignored.
            if (data != null) {
                Uri selectedImage = data.getData();
                SelrovelImageFilterAndVoiceActivity.launch(this, selectedImage, 2001);
            }
        } else if (requestCode == 2001
                && resultCode == RESULT_OK) {
            postMoment(data);
        }
    }

    /**
     * No job is made when "filePath" is missing. If "duration" is absent it becomes 0 and
     * audioFile may be null: for example, filePath "/x/a.jpg" with no audio gives a job with one
     * picture, null audio and duration 0. The stat is recorded only after the job is saved.
     */
    public void postMoment(Intent data) {
        String picPath = data.getStringExtra("filePath");
        if (picPath != null) {
            File audioFile = (File) data
                    .getSerializableExtra("audioFile");
            int duration = data.getIntExtra("duration", 0);
            BasicPostJob job = new BasicPostJob(PostUtils.getUserId(this), "", "", new File[] {
                new File(picPath)
            }, audioFile, duration, null);
            SendJobService.saveJob(this, job);
            StatsTracker.clickButton("story_post_new_success");
        }
    }

    @Override
    public String getFilePath() {
        // Returns the last path given to onPathReady, or null before any.
        return currentId;
    }

    @Override
    public void onFinished(boolean isStop) {
        stopAudioOnPause = isStop;
    }

    @Override
    public void onPathReady(String path) {
        this.currentId = path;
    }

}
