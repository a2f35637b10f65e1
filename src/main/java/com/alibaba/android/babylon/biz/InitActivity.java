package com.alibaba.android.babylon.biz;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.login.LoginActivity;
import com.alibaba.android.babylon.biz.upgrade.SlideForNewVersionActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.DbUtils;
import unnamed.DisplayUtils;
import unnamed.InitActivityClickListener;
import unnamed.InitActivityRunnable;
import unnamed.ConfigProperties;
import unnamed.SelrovelCacheHelper;
import unnamed.PreferenceUtils;
import unnamed.UserSession;

/**
 * Splash and permission gate. It checks runtime permissions, then routes to the intro slides, the
 * login page or the main screen.
 */
public class InitActivity extends BaseActionbarActivity {
    private static final String TAG = InitActivity.class.getSimpleName();
    /**
     * This flag is static, so it holds for the whole process. Only the first creation shows the
     * splash layout and waits 500 ms. Later creations set no content view and go straight to the
     * permission check.
     */
    private static boolean initialized = false;
    String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE
    };
    List<String> deniedPermissions = new ArrayList<>();
    private Handler handler = new Handler();

    private boolean isNewVersionInstall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initialized) {
            initialized = true;
            setContentView(R.layout.ox);
            applyContentInsets();

            isNewVersionInstall = checkVersionUpgrade();

            handler.postDelayed(InitActivityRunnable.create(this), 500);
        } else {
            checkPermissions();
        }
    }

    public void initAppAndCheckPermissions() {
        DbUtils.resetDbKey(getApplicationContext());
        checkPermissions();
    }

    protected void checkPermissions() {
        // Cleared first so that repeated checks do not pile up duplicate entries.
        deniedPermissions.clear();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(this, PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(PERMISSIONS[i]);
            }
        }
        if (deniedPermissions.isEmpty()) {
            enterNextPage();
        } else if (shouldShowRationale(this, deniedPermissions)) {
            new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.bg)
                    .setPositiveButton(R.string.uc, InitActivityClickListener.create(this)).create().show();
        } else {
            String[] permission = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            requestPermissions(this, permission);
        }
    }

    public void onRationaleConfirmed(DialogInterface dialog, int which) {
        // Reuses the list built by the last checkPermissions call.
        String[] permission = deniedPermissions.toArray(new String[deniedPermissions.size()]);
        requestPermissions(this, permission);
    }


    public static void requestPermissions(Activity activity, String[] permissions) {
        // Request code 16 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, permissions, 16);
    }

    /**
     * Returns true as soon as any one permission in the list would show a rationale. An empty list
     * returns false.
     */
    public static boolean shouldShowRationale(Activity activity, List<String> permissionList) {
        for (String permission : permissionList) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allPermissionGranted = true;
        deniedPermissions.clear();
        // For any other request code, allPermissionGranted stays true and the app goes straight to
        // the next page.
        if (requestCode == 16) {//当前activity请求 判断结果并执行方法
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allPermissionGranted = false;
                    deniedPermissions.add(permissions[i]);
                }
            }
        }
        // When some permissions stay denied but at least one may still show a rationale, the check
        // runs again and the dialog reappears. When none can show a rationale, the app moves on
        // without them.
        if (!allPermissionGranted && shouldShowRationale(this, deniedPermissions)) {
            checkPermissions();
        } else {
            enterNextPage();
        }
    }

    private void applyContentInsets() {
        final String logoSrc = ConfigProperties.getProperty("logo_src");
        if (!TextUtils.isEmpty(logoSrc)) {
            // getIdentifier returns 0 for an unknown name, and the logo view is then left as the
            // layout defines it.
            final int logoSrcId = getResources().getIdentifier(logoSrc, "drawable", getPackageName());
            if (0 != logoSrcId) {
                ImageView logoImage = (ImageView) findViewById(R.id.akd);
                logoImage.setVisibility(View.VISIBLE);
                logoImage.setImageResource(logoSrcId);
            }
        }
    }

    private void enterNextPage() {
        String uid = UserSession.getInstance().getUid();
        // A newer version code or an empty uid leads to the intro slides, whatever the login
        // state.
        if (isNewVersionInstall || TextUtils.isEmpty(uid)) {
            SlideForNewVersionActivity.launch(this);
            finish();
        } else if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.start(this);
        } else {
            MainActionBarActivity.start(this);
        }
    }

    private boolean checkVersionUpgrade() {
        int lastVersionCode = PreferenceUtils.getInstance().getInt2("last_version_code");
        int currentVersionCode = DisplayUtils.getVersionCode(getApplicationContext());
        // The cache flag is set only when a positive earlier version below 14010110 was recorded
        // and a uid exists.
        if (lastVersionCode > 0 && lastVersionCode < 14010110) {
            String userId = UserSession.getInstance().getUid();
            if (!TextUtils.isEmpty(userId)) {
                SelrovelCacheHelper.getInstance().saveBooleanStatusAsync(userId, "need_clear_address_cache", true);
            }
        }
        // For example, last 14010100 and current 14010200 gives true. An equal or lower current
        // code gives false.
        return currentVersionCode > lastVersionCode;
    }
}
