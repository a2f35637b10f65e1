/*
 * Main settings screen, with rows for about, cache clearing, update check, upload image size and
 * logout, plus public handlers taking a View that open the push, chat and privacy settings
 * screens. The image size choice is read from preferences when the activity is constructed, shown
 * on every onStart, and written back under userId + "_upload_image_size" when changed. Logout asks
 * for confirmation first, then either sends a user without a password to set one or logs out and
 * returns to the login screen.
 */
package com.alibaba.android.babylon.biz.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.login.LoginActivity;
import com.alibaba.android.babylon.biz.login.WritePasswordActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.widget.SettingItemView;

import unnamed.ActivityTracker;
import unnamed.PreferenceUtils;
import unnamed.UrlRouter;
import unnamed.UpdateManager;
import unnamed.UserSession;
import unnamed.StatsTracker;

@SuppressLint("NewApi")
public class SettingActivity extends BaseActionbarActivity {

    private View aboutItem;
    private View clearCacheItem;
    private SettingItemView updateItem;
    private Button logoutButton;
    private SettingItemView imageSizeItem;
    private String userId;
    /**
     * Read during construction, before onCreate, from the session uid. It defaults to 0, and the
     * values 0, 1 and 2 map to the three labels in updateImageSizeText.
     */
    private int imageSizeType = PreferenceUtils.getInstance().getIntWithDefault(UserSession.getInstance().getUid() + "_upload_image_size", 0);

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    private View.OnClickListener aboutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AboutActivity.start(SettingActivity.this);
        }
    };
    private View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpdateManager.getInstance().checkUpdate(SettingActivity.this, true, updateItem);
            StatsTracker.clickButton("user_check_newversion");
        }
    };

    private View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            applyContentInsets();
        }
    };
    private View.OnClickListener imageSizeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The stored choice is preselected. Picking an item updates the field, the label and
            // the preference together, then closes the dialog.
            new AlertDialog.Builder(SettingActivity.this).setTitle(R.string.pl).setSingleChoiceItems(R.array.z, imageSizeType, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    imageSizeType = whichButton;
                    updateImageSizeText(whichButton);
                    PreferenceUtils.getInstance().putInt2(userId + "_upload_image_size", whichButton);
                    dialog.dismiss();
                }
            }).create().show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ml);
        userId = UserSession.getInstance().getUid();

        this.setTitle(getString(R.string.a30));
        aboutItem = findViewById(R.id.aed);
        aboutItem.setOnClickListener(aboutListener);
        clearCacheItem = findViewById(R.id.h5);
        clearCacheItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearSdCardCacheActivity.start(SettingActivity.this);
            }
        });

        // displayVersion starts as null, so the emptiness check always passes and the app version
        // name is what the update row shows.
        String displayVersion = null;
        if (TextUtils.isEmpty(displayVersion)) {
            displayVersion = UrlRouter.getAppVersionName(this);
        }
        updateItem = (SettingItemView) findViewById(R.id.aec);
        updateItem.setOnClickListener(updateListener);
        updateItem.setRightContentText(displayVersion);

        logoutButton = (Button) findViewById(R.id.r2);
        logoutButton.setOnClickListener(logoutListener);
        imageSizeItem = (SettingItemView) findViewById(R.id.aeb);
        imageSizeItem.setOnClickListener(imageSizeListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshing here means the label matches imageSizeType each time the screen becomes
        // visible.
        updateImageSizeText(imageSizeType);
    }

    /**
     * Values outside 0 to 2 leave the current label unchanged.
     */
    private void updateImageSizeText(int imageSizeType) {
        switch (imageSizeType) {
            case 0:
                imageSizeItem.setRightContentText(R.string.pi);
                break;
            case 1:
                imageSizeItem.setRightContentText(R.string.pk);
                break;
            case 2:
                imageSizeItem.setRightContentText(R.string.pj);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the logout confirmation. The positive button only dismisses the dialog, and the
     * negative button carries out the logout. A user without a password is sent to
     * WritePasswordActivity with type 4 instead of being logged out.
     */
    protected void applyContentInsets() {
        // When this activity is hosted inside a parent, the parent is used as the dialog context.
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent() == null ? this : getParent());
        builder.setMessage(getString(R.string.r1));
        builder.setPositiveButton(getString(R.string.a), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.hi), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!UserSession.getInstance().hasLwPassword()) {
                    WritePasswordActivity.startWithType(SettingActivity.this, 4);
                } else {
                    BBLApplication.getInstance().logout();
                    logout2();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Finishes every activity registered with ActivityTracker, then starts the login screen with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    protected void logout2() {
        ActivityTracker.finishRegisteredActivities();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Request code 10013 gets no handling in this class's onActivityResult, which only calls
     * super.
     */
    public void notifyPush(View view) {
        Intent intent = new Intent(this, SystemSettingActivity.class);
        startActivityForResult(intent, 10013);
    }

    //设置界面，各项设置点击处理
    public void startSettingPage(View v) {
        // Views with any other id are ignored.
        int id = v.getId();
        if (id == R.id.aea) { //聊天设置
            ChatEnvSettingActivity.start(this);  //聊天界面设置
        } else if (id == R.id.ae_) {//隐私设置
            PrivacyActivity.start(this);        //隐私设置界面
        }
    }

}
