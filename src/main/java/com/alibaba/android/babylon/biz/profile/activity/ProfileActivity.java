package com.alibaba.android.babylon.biz.profile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.fragment.UserEventPostFragment;
import com.alibaba.android.babylon.biz.moment.task.BasicPostJob;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.biz.profile.widget.ProfileCoverView;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.imageedit.home.activity.SelrovelImageFilterAndVoiceActivity;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.UserPageVO;
import com.selrovel.sdk.android.Selrovel;

import java.io.File;

import unnamed.ImagePickerUtils;
import unnamed.SelrovelApiCallback;
import unnamed.StatsTracker;
import unnamed.UserSession;

/**
 * A user's home page: cover, avatar and name from the user's page, and the user's posts below.
 * On the signed-in user's own page a photo taken from the post menu is edited and posted.
 */
public class ProfileActivity extends BaseActionbarActivity {

    private static final String EXTRA_UID = "uid";
    private static final String EXTRA_SOURCE_TYPE = "sourceType";
    private static final String EXTRA_FROM_CHAT_SETTING = "fromChatSetting";

    /** Camera capture for a new post (the request code the post menu passes). */
    private static final int REQUEST_CAPTURE = 108;
    private static final int REQUEST_EDIT = 2001;

    private String uid;
    private Uri imageUri;

    private ProfileCoverView coverView;
    private LWUserAvatarImage avatarView;
    private TextView nameView;
    private TextView postCountView;

    public static void start(Context context, String uid) {
        launch(context, uid, null);
    }

    public static void launch(Context context, String uid) {
        launch(context, uid, null);
    }

    public static void startWithSource(Context context, String uid, String sourceType) {
        launch(context, uid, sourceType);
    }

    public static void launch(Context context, String uid, String sourceType) {
        context.startActivity(buildIntent(context, uid, sourceType, false));
    }

    /**
     * Opened from the settings of a one-to-one chat with the user.
     */
    public static void launchFromChatSetting(Context context, String uid, String sourceType) {
        context.startActivity(buildIntent(context, uid, sourceType, true));
    }

    private static Intent buildIntent(Context context, String uid, String sourceType, boolean fromChatSetting) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_SOURCE_TYPE, sourceType);
        intent.putExtra(EXTRA_FROM_CHAT_SETTING, fromChatSetting);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_profile);
        uid = getIntent().getStringExtra(EXTRA_UID);
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("uri");
        }

        coverView = (ProfileCoverView) findViewById(R.id.profile_cover);
        avatarView = (LWUserAvatarImage) findViewById(R.id.profile_avatar);
        nameView = (TextView) findViewById(R.id.profile_name);
        postCountView = (TextView) findViewById(R.id.profile_post_count);
        // Only the signed-in user may change the cover.
        coverView.setChangeable(isOwnPage());

        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.profile_posts, UserEventPostFragment.newInstance(uid));
            transaction.commitAllowingStateLoss();
        }
        loadUserPage();
    }

    private boolean isOwnPage() {
        return !TextUtils.isEmpty(uid) && uid.equals(UserSession.getInstance().getUid());
    }

    private void loadUserPage() {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Selrovel.getUserService().getUserPage(uid, new SelrovelApiCallback<UserPageVO>(this) {
            @Override
            public void onSuccess(UserPageVO page) {
                showUserPage(page);
            }
        });
    }

    private void showUserPage(UserPageVO page) {
        if (page == null || isFinishing()) {
            return;
        }
        String name = TextUtils.isEmpty(page.getAliasName()) ? page.getName() : page.getAliasName();
        nameView.setText(name);
        setTitle(name);
        avatarView.loadAvatar(page.getAvatarBig());
        postCountView.setText(getString(R.string.profile_post_count, page.getPostCount()));
        coverView.showCoverForUser(page.getUserCoverPic(), uid);
    }

    /**
     * Runs an item of the post menu; REQUEST_CAPTURE takes a photo for a new post.
     */
    public void handleMenuItem(int requestCode) {
        if (requestCode == REQUEST_CAPTURE) {
            imageUri = ImagePickerUtils.captureImage(this, REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageUri != null) {
            outState.putParcelable("uri", imageUri);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAPTURE && imageUri != null) {
            SelrovelImageFilterAndVoiceActivity.launch(this, imageUri, REQUEST_EDIT);
        } else if (requestCode == REQUEST_EDIT && data != null) {
            String picPath = data.getStringExtra("filePath");
            if (picPath != null) {
                File audioFile = (File) data.getSerializableExtra("audioFile");
                int duration = data.getIntExtra("duration", 0);
                BasicPostJob job = new BasicPostJob(UserSession.getInstance().getUid(), "", "",
                        new File[]{new File(picPath)}, audioFile, duration, null);
                SendJobService.saveJob(this, job);
                StatsTracker.clickButton("story_post_new_success");
            }
        }
    }
}
