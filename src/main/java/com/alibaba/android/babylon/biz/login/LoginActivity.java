/*
 * Re-login screen for the account already held in UserSession. The stored name and cached avatar
 * are shown, so the user only enters a password; that password is passed with the stored login id
 * and uid to the inherited loginWithUidPassword. The other taps open a MoreItemDialog, and
 * onItemClick routes the chosen item to password recovery, phone login or the other login screen.
 * A soft-keyboard listener is attached in onResume and detached in onPause; while the keyboard is
 * up it shifts the scroll view and the avatar margin.
 */
package com.alibaba.android.babylon.biz.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.CircularRemoteImageView;
import com.alibaba.android.babylon.widget.LinearLayoutThatDetectsSoftKeyboard;
import com.alibaba.android.babylon.widget.MoreItemDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ActivityTracker;
import unnamed.DisplayUtils;
import unnamed.PreferenceUtils;
import unnamed.RomDetector;
import unnamed.UserSession;
import unnamed.StatsTracker;

public class LoginActivity extends AbsLoginActivity implements View.OnClickListener, MoreItemDialog.ItemClickListener {
    private TextView loginTypeView;

    private TextView forgetPasswordView;

    private TextView accountNameView;

    private EditText passwordInput;

    private TextView loginButton;

    private TextView registerView;

    private CircularRemoteImageView avatarView;

    private LinearLayoutThatDetectsSoftKeyboard keyboardLayout;

    /**
     * Holds the session uid, not a nickname; it is the second argument of loginWithUidPassword.
     */
    private String userNick;

    /**
     * Login id from UserSession, passed as the first argument of loginWithUidPassword.
     */
    private String account;

    private ScrollView scrollView;

    private MoreItemDialog moreItemDialog;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity in the task, and
     * the caller is finished so it does not stay under the login screen.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        context.finish();
    }

    /**
     * Stores the caller's own launching Intent under "jumpParam", which PhoneLoginActivity.start
     * and startWithType copy forward. Unlike start, the caller is not finished.
     */
    public static void startWithJumpParam(Activity context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("jumpParam", context.getIntent());
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ids are read only once, so a later session change is not seen until the activity is
        // recreated.
        userNick = UserSession.getInstance().getUid();
        account = UserSession.getInstance().getLoginId();

        // The views are looked up right after super.onCreate, so the content view must already be
        // set by then.
        loginTypeView = (TextView)findViewById(R.id.jf);
        loginTypeView.setOnClickListener(this);

        forgetPasswordView = (TextView)findViewById(R.id.jd);
        forgetPasswordView.setOnClickListener(this);

        accountNameView = (TextView)findViewById(R.id.g9);

        passwordInput = (EditText)findViewById(R.id.g5);

        registerView = (TextView)findViewById(R.id.je);
        registerView.setOnClickListener(this);

        avatarView = (CircularRemoteImageView)findViewById(R.id.jc);
        avatarView.setOnClickListener(this);

        loginButton = (TextView)findViewById(R.id.g6);
        loginButton.setOnClickListener(this);

        String name = UserSession.getInstance().getName();
        accountNameView.setText(name);

        keyboardLayout = (LinearLayoutThatDetectsSoftKeyboard)findViewById(R.id.keyboard_layout);

        scrollView = (ScrollView) findViewById(R.id.jb);

        moreItemDialog = new MoreItemDialog(this, this);
        TextView mTopTitle = (TextView) findViewById(R.id.m1);
        // The title view is optional and a null is tolerated, but R.id.q on the next line must
        // exist.
        if (mTopTitle != null) {
            mTopTitle.setText(R.string.dj);
        }
        findViewById(R.id.q).setVisibility(View.GONE);

        // On MIUI devices the push client registration is dropped while on this screen.
        if (RomDetector.isMiui()) {
            MiPushClient.unregisterPush(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Registered activities are finished before the default back handling closes this one.
        ActivityTracker.finishRegisteredActivities();
        super.onBackPressed();
    }

    /**
     * When the keyboard appears, a negative top padding pulls the content up and the avatar margin
     * is changed. If either step throws, only the padding is reset to zero. When the keyboard
     * hides, the dimension ds margin and zero padding are restored.
     */
    LinearLayoutThatDetectsSoftKeyboard.SoftKeyboardVisibleListener softKeyboardListener =
            new LinearLayoutThatDetectsSoftKeyboard.SoftKeyboardVisibleListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                try {
                    scrollView.setPadding(
                            0, -getResources().getDimensionPixelSize(R.dimen.dm), 0, 0);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                            avatarView.getLayoutParams();
                    params.topMargin = getResources().getDimensionPixelSize(2131361998);
                } catch (Throwable t) {
                    scrollView.setPadding(0, 0, 0, 0);
                }
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        avatarView.getLayoutParams();
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.ds);
                scrollView.setPadding(0, 0, 0, 0);
            }
        }
    };

    /**
     * Counts avatar taps in onClick. It wraps: values 1 to 5 are kept, and the sixth tap gives 6,
     * which is reset to 0.
     */
    AtomicInteger clickCount = new AtomicInteger(0);

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume and cleared in onPause, so no layout callbacks arrive while paused.
        if (keyboardLayout != null && softKeyboardListener != null) {
            keyboardLayout.setSoftKeyboardVisibleListener(softKeyboardListener);
        }

        // A missing or empty stored avatar URL shows the placeholder drawable; otherwise the image
        // is loaded remotely.
        String url = PreferenceUtils.getInstance().getStringWithDefault("userAvatar", "");
        if (TextUtils.isEmpty(url)) {
            avatarView.setImageResource(R.drawable.l5);
        } else {
            avatarView.loadImage(url);
        }

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (keyboardLayout != null) keyboardLayout.setSoftKeyboardVisibleListener(null);
    }

    @Override
    protected int applyContentInsets() {
        return R.layout.b3;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // An empty password only shows a toast. Otherwise the button is disabled before the
            // request so a second tap cannot send a duplicate login; nothing in this class enables
            // it again.
            case R.id.g6: {
                final String password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, R.string.ui, Toast.LENGTH_SHORT).show();
                } else {
                    v.setEnabled(false);
                    loginWithUidPassword(account, userNick, password);
                }
                break;
            }
            // Logs the forgotten-password event with the account id, then offers items qk and o2,
            // which onItemClick handles.
            case R.id.jd: {
                DisplayUtils.hideSoftInput(this, passwordInput);
                // 埋点
                UserSession help = UserSession.getInstance();
                // For accounts where isTaobaoAccount is true, an empty getTaobaoNick falls back to
                // the login id.
                if (help.isTaobaoAccount()) {
                    String taobaoId = help.getTaobaoNick();
                    if (TextUtils.isEmpty(taobaoId)) {
                        taobaoId = help.getLoginId();
                    }
                    StatsTracker.clickButtonWithArgs("login_again_forget_password", "taobao_nick=" + taobaoId);
                } else {
                    String account = help.getLoginId();
                    StatsTracker.clickButtonWithArgs("login_again_forget_password", "phone_number=" + account);
                }
                moreItemDialog.showResources(R.string.qk, R.string.o2);
                break;
            }
            case R.id.je: {
                RegisterPhoneActivity.start(this);
                break;
            }
            // Offers the two alternative login screens, items qy and qm.
            case R.id.jf: {
                DisplayUtils.hideSoftInput(this, passwordInput);
                moreItemDialog.showResources(R.string.qy, R.string.qm);
                break;
            }
            case R.id.jc: {
                // 头像点击计数，超过5次后归零
                if (clickCount.incrementAndGet() > 5) {
                    clickCount.set(0);
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tap counter is reset to 0 when the activity is destroyed.
        clickCount.set(0);
    }

    /**
     * Items are matched by the same string resource ids passed to showResources. o2 opens the
     * recovery web page with an empty title. qk opens PhoneLoginActivity with type 1, the
     * password-reset path. qy opens it with the default type 0.
     */
    @Override
    public void onItemClick(MoreItemDialog.MoreItem item) {
        switch (item.textResId) {
            case R.string.o2: {
                StatsTracker.clickButton("forget_taobao");
                NoLoginWebviewActivity.start(LoginActivity.this, "http://u.m.taobao.com/reg/retrieve_pwd_index.htm", "");
                break;
            }
            case R.string.qk: {
                StatsTracker.clickButton("forget_message");
                PhoneLoginActivity.startWithType(LoginActivity.this, 1);
                break;
            }
            case R.string.qm: {
                TaobaoLoginActivity.start(LoginActivity.this);
                break;
            }
            case R.string.qy: {
                PhoneLoginActivity.start(LoginActivity.this);
                break;
            }
        }
    }

    /**
     * Dismissing the dialog needs no action here.
     */
    @Override
    public void onCancel2() {

    }
}
