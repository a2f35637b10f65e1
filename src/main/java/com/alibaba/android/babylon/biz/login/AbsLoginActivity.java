/*
 * Runs one shared login flow for the screens that extend this class. Every login variant calls
 * doLogin, which adds a device id and a security token and sends the request to the SDK with a
 * LoginCallback. That callback shows a cancellable progress dialog before the request. On success
 * it stores the login flags, and then fetchUserProfile saves the user's profile to preferences and
 * jumpAfterLogin moves on. Service errors are routed by error code to other screens, to dialogs or
 * to a toast. The cancelled flag is set when the user cancels the progress dialog, and it makes
 * the login callbacks and the profile success handler drop late results.
 */
package com.alibaba.android.babylon.biz.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.selrovel.openapi.model.UserProfileVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.oauth.OAuthToken;
import com.ut.device.UTDevice;

import java.util.Date;
import java.util.Map;

import unnamed.DisplayUtils;
import unnamed.DbUtils;
import unnamed.SelrovelApiCallback;
import unnamed.SelrovelCacheHelper;
import unnamed.LoginErrorCallback;
import unnamed.PreferenceUtils;
import unnamed.SecurityTokenProvider;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.UriRouter;
import unnamed.UserSession;
import unnamed.ActivityTracker;
import unnamed.StatsTracker;

/**
 * 统一的基类，其内封装登陆流程
 *
 */
public abstract class AbsLoginActivity extends BaseActionbarActivity {
    /**
     * Dialog from the latest showLoginProgress call. It stays null until the first request, and
     * dismissLoginProgress checks for that.
     */
    private ProgressDialog progressDialog;

    /**
     * 是否取消登录
     */
    private boolean cancelled = false;
    /**
     * Set only when the "jumpParam" extra resolves to an activity inside this app's package.
     */
    private Intent jumpIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass supplies the layout id, so the views that subclasses look up exist after
        // this call.
        setContentView(applyContentInsets());
    }

    /**
     * 显示登录进度条
     */

    protected void showLoginProgress() {
        // Reset so that a new attempt is not dropped because an earlier one was cancelled.
        cancelled = false;
        // Cancelling with the back key does not stop the request. It only sets cancelled, so the
        // response still arrives but is ignored by the cancelled checks in the callbacks.
        progressDialog = ProgressDialog.show(this, "",
                "\u6b63\u5728\u767b\u5f55...", true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        progressDialog.dismiss();
                        cancelled = true;
                        // Re-enables the view with id g6, if the current layout has one, so the
                        // user can try again.
                        View loginBtn = findViewById(R.id.g6);
                        if (loginBtn != null) {
                            loginBtn.setEnabled(true);
                        }
                    }
                });
        // Touching outside the dialog does not cancel it, so only the back key reaches the
        // listener above.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 登录失败后的回调，子类可覆盖
     */
    protected void onLoginFinished() {
    }

    /**
     * 关闭登录进度条
     */
    protected void dismissLoginProgress() {

        // Does nothing when no dialog was ever shown or it is already closed, so error paths and
        // onDestroy can call it freely.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 获取用户配置（名称、头像、手机号、性别等）
     * @param isNewAccount 是否为新建的用户
     */
    protected void fetchUserProfile(final boolean isNewAccount) {
        // Called only after a successful login. The profile handler below writes preferences,
        // optionally sets share defaults, then navigates and resets the database key.
        Selrovel.getUserService().getUserProfile("", new SelrovelApiCallback(AbsLoginActivity.this) {

            @Override
            @SuppressLint("NewApi")
            public void onSuccess(Object o) {
                handleUserProfile((UserProfileVO) o);
            }

            @SuppressLint("NewApi")
            public void handleUserProfile(UserProfileVO result) {
                // If the user cancelled in the meantime, nothing is stored and no navigation
                // happens.
                if (!cancelled) {

                    String taobaoNick = result.getTaobaoNick();
                    // A null taobao nick is stored as an encrypted empty string. A missing
                    // hasSelrovelPassword is treated as true.
                    if (taobaoNick == null) {
                        taobaoNick = "";
                    }

                    boolean hasLwPassword = true;
                    Boolean hasPassword = result.getHasSelrovelPassword();
                    if (hasPassword != null) {
                        hasLwPassword = hasPassword;
                    }

                    SharedPreferences.Editor editor = PreferenceUtils.getInstance().getEditor();
                    String userId = result.getId();
                    // The session uid is set before the preferences are written, and is then used
                    // for stats and the share settings.
                    UserSession.getInstance().setUid(userId);
                    // Name, mobile and nick pass through UserSession.encrypt, while country code,
                    // avatar and gender are stored as-is. "scode" is removed in this chain and put
                    // again on the later line, so the stored value ends up as this profile's
                    // scode.
                    editor.putString("name",
                             UserSession.encrypt(result.getName()))
                            .putString("moblieCode",
                                    result.getCountryCode())
                            .putString("mobile",
                                    UserSession.encrypt(result.getMobileNoCode()))
                            .putString("userAvatar",
                                    result.getAvatarBig())
                            .putString("taobaoNick",
                                     UserSession.encrypt(taobaoNick))
                            .putBoolean("hasLwPassword", hasLwPassword).putString("gender", result.getGender()).remove("scode");
                    Date registrationDate = result.getCreatedAt();
                    // Only updated when the profile has a creation date, otherwise the earlier
                    // stored registrationTime stays.
                    if (registrationDate != null) {
                        editor.putLong("registrationTime",
                                registrationDate.getTime());
                    }
                    editor.putString("scode", result.getScode());

                    // apply() writes in the background and exists from API 9 on. Older devices use
                    // the blocking commit().
                    if (DisplayUtils.isApiLevelAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
                        editor.apply();
                    } else {
                        editor.commit();
                    }

                    StatsTracker.updateUserAccountIfPresent(userId);
                    // 第一次登陆加入默认设置
                    if (isNewAccount) {
                        // Runs only for accounts the login marked as new. It is asynchronous and
                        // does not delay the navigation below.
                        updateShareAuthority(userId);
                    }

                    // Navigation starts before the database key reset on the next line, and both
                    // run in this same callback.
                    jumpAfterLogin(isNewAccount);
                    DbUtils.resetDbKey(AbsLoginActivity.this);
                }

            }

            @Override
            public void onServiceException(ServiceException exception) {
                super.onServiceException(exception);
                // Closes the dialog on profile errors. Unlike the success path, these handlers run
                // even after a cancel.
                dismissLoginProgress();
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                dismissLoginProgress();
                super.onNetworkException(exception);
            }
        });
    }

    /**
     * 跳转到相应的页面（如果有）或者主界面
     */
    private void jumpAfterLogin(boolean inNew) {
        // The progress dialog is closed first, because this activity may finish or be covered
        // next.
        dismissLoginProgress();

        try {
            // The launching Intent may carry a target Intent under "jumpParam". Without one, the
            // user goes to the path in R.string.w_.
            Parcelable jumpParam = getIntent().getParcelableExtra("jumpParam");

            if (null != jumpParam) {
                // That action just finishes this screen. A null action makes this call throw, and
                // the catch below then opens the default path.
                if (((Intent) jumpParam).getAction().equals("com.selrovel.com.game.oauth")) {
                    finish();
                } else {
                    jumpIntent = (Intent) jumpParam;
                    ComponentName target = jumpIntent.resolveActivity(getPackageManager());
                    // Only an Intent that resolves to an activity of this app's own package is
                    // launched. An unresolvable or foreign target falls back to the default path.
                    if (target == null || !getPackageName().equals(target.getPackageName())) {
                        UriRouter.openPath(this, R.string.w_);
                    } else {
                        // The launch is pinned to the component that was checked. Read and write
                        // URI grant flags are stripped so the forwarded Intent grants no URI
                        // permissions.
                        jumpIntent.setComponent(target);
                        jumpIntent.setFlags(jumpIntent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        // "request_code" defaults to -1. With a negative code, Android delivers no
                        // onActivityResult, so the launch acts like startActivity.
                        int request = jumpIntent.getIntExtra("request_code", -1);
                        startActivityForResult(jumpIntent, request);
                    }
                }
            } else {
                UriRouter.openPath(this, R.string.w_);
            }

        } catch (Exception e) {
            // Any failure, such as a jumpParam that is not an Intent, ends on the default path.
            UriRouter.openPath(this, R.string.w_);
        }
        // Runs on every branch, after the next screen has been started or this one finished.
        ActivityTracker.finishTrackedActivities();
    }

    /**
     * 更新分享权限
     */
    private void updateShareAuthority(final String uid) {

        // Sends three true settings. Only on success are the friend, events and public-account
        // share statuses cached as true for this uid. Errors go only to the base callback.
        Selrovel.getInternalService().updateUserShareAuthoritySettings(true, true, true, new SelrovelApiCallback(AbsLoginActivity.this) {
            @Override
            public void onSuccess(Object o) {
                handleShareAuthorityResult((com.selrovel.sdk.android.spi.http.Callback.Void) o);
            }

            public void handleShareAuthorityResult(com.selrovel.sdk.android.spi.http.Callback.Void result) {
                // 关联缓存与用户id
                SelrovelCacheHelper.getInstance().saveBooleanStatusAsync(
                        uid, SelrovelCacheHelper.shareMyFriendKey,
                        true);
                SelrovelCacheHelper.getInstance().saveBooleanStatusAsync(
                        uid, SelrovelCacheHelper.shareMyEventsKey,
                        true);
                SelrovelCacheHelper.getInstance().saveBooleanStatusAsync(
                        uid, SelrovelCacheHelper.shareMyPubAccountKey,
                        true);
            }
        });
    }
    protected void loginWithUidPassword(String loginId, String uid, String password) {
        // Type "4.1" is the one that later records the "login_again_success" stat.
        doLogin("4.1", loginId, password, null, uid, null, null, null, null, null, null);
    }

    /**
     * 通过短信验证码登录
     *
     * @param mobile 手机号
     * @param code   验证码
     */
    protected void loginWithSmsCode(String mobile, String code) {

        doLogin("2.1", mobile, null, null, null, code, null, null, null, null, null);
    }

    /**
     * 发送短信登录
     *
     * @param token：淘宝返回的token
     * @param mobile：手机号
     * @param code：验证码
     */
    protected void loginWithSmsToken(String mobile, String code, String token) {
        doLogin("2.4", mobile, null, token, null, code, null, null, null, null, null);
    }

    /**
     * 通过token和密码进行登录
     *
     * @param partnerName：登录账号
     * @param token                   ：登录的token
     * @param password                ：登录密码
     */
    protected void loginWithTokenPassword(String partnerName, String token, String password) {
        doLogin("1.3", partnerName, password, token, null, null, null, null, null, null, null);
    }

    /**
     * 通过token进行登录
     *
     * @param token：登录的token
     * @param partnerName：登录账号
     */
    protected void loginWithToken(String partnerName, String token) {

        doLogin("2.3", partnerName, null, token, null, null, null, null, null, null, null);

    }

    protected void loginWithProfile(String partnerName, String name, String avatar, String gender, String token) {
        // Type "1.2" is the only variant that passes name, avatar and gender.
        doLogin("1.2", partnerName, null, token, null, null, name, avatar, null, null, gender);
    }

    /**
     * 带有密码的登录：uid,手机号
     */
    protected void loginWithType(String type, String account, String password) {
        doLogin(type, account, password, null, null, null, null, null, null, null, null);
    }

    /**
     * 带有图像验证码的登录
     */
    protected void loginWithSessionCode(String loginType, String account, String uid, String password, String sessionId, String imageCode) {
        // Used for the captcha retry. Passing a session id and image code here makes an unmatched
        // error code close this screen.
        doLogin(loginType, account, password, null, uid, null, null, null, sessionId, imageCode, null);

    }

    /**
     * 封装所有的登录接口
     */
    protected void doLogin(String loginType, String account, String password, String token, String uid,
                           String smsCode, String name, String avatar, String session_id, String auth_img_code, String gender) {
        String utdid;
        String security_token;
        // The device id and security token are fetched again for each attempt, not cached.
        utdid = UTDevice.getUtdid(this);
        security_token = SecurityTokenProvider.getSecurityToken(this);
        // The callback keeps the request inputs so the error paths can reopen verification with
        // them. uid stays null unless non-empty, and that decides the account type used in the
        // 10027 dialog.
        LoginCallback callback = new LoginCallback(this, loginType, account, password, session_id, auth_img_code);
        if (!TextUtils.isEmpty(uid)) {
            callback.setUid(uid);
        }
        Selrovel.login(loginType, account, password, token, uid, utdid, security_token, smsCode, name, avatar, session_id, auth_img_code, gender, callback);
    }

    public class LoginCallback extends SelrovelApiCallback {
        private String loginType;
        private String loginId;
        private String password;
        private String sessionId;
        private String authImgCode;
        private String uid;

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void onSuccess(Object o) {
            // The SDK result is cast to OAuthToken, and a non-token result would throw here.
            handleLoginResult((OAuthToken) o);
        }

        public LoginCallback(Context context, String loginType, String loginId,
                             String password, String session_id, String auth_img_code) {
            super(context);
            this.loginType = loginType;
            this.loginId = loginId;
            this.password = password;
            this.sessionId = session_id;
            this.authImgCode = auth_img_code;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        @Override
        public boolean onPreExecute(ServiceTicket ticket, Map parameters,
                                    Map headers) {
            // Shows the progress dialog just before sending. The base result is ignored and true
            // is always returned.
            super.onPreExecute(ticket, parameters, headers);
            showLoginProgress();
            return true;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public void handleLoginResult(OAuthToken result) {
            if (!cancelled) {
                if (!TextUtils.isEmpty(loginType) && "4.1".equals(loginType)) {
                    StatsTracker.clickButton("login_again_success");
                }
                // The attach map carries newAccount, joinFrom and newRegistered. Each missing key
                // defaults to false or 0. A null token or a missing map counts as a failure and
                // shows a toast.
                if (result != null && result.getAttach() != null) {
                    boolean newAccount = false;
                    Object newAcc = result.getAttach().get("newAccount");
                    if (newAcc != null) {
                        newAccount = (Boolean) newAcc;
                    }
                    int joinFrom = 0;
                    Object joinObj = result.getAttach().get("joinFrom");
                    if (joinObj != null) {
                        joinFrom = (Integer) joinObj;
                    }
                    Boolean newRegisteration = false;
                    Object objRegiser = result.getAttach().get("newRegistered");
                    if (objRegiser != null) {
                        newRegisteration = (Boolean) objRegiser;
                    }


                    // commit() stores these flags before the profile request starts.
                    PreferenceUtils.getInstance().getEditor().putBoolean("isNewAccount", newAccount).putString("loginId", loginId).putBoolean("newRegistered", newRegisteration).putInt("joinFrom", joinFrom).commit();

                    // The new-account flag decides in the profile step whether the share defaults
                    // are set.
                    fetchUserProfile(newAccount);
                } else {
                    dismissLoginProgress();
                    ToastUtils.showLongToast(AbsLoginActivity.this, R.string.a6h);
                }
            }
        }

        @Override
        public void onPostExecute() {
            super.onPostExecute();
            // Re-enables the g6 view at the end of the request, the same as the cancel listener
            // does.
            View loginBtn = findViewById(R.id.g6);
            if (loginBtn != null) {
                loginBtn.setEnabled(true);
            }
        }

        @Override
        public void onServiceException(ServiceException exception) {
            if (!cancelled) {
                String errorCode = exception.getError();
                boolean flag=false;
                boolean showErrorToast = true;
                dismissLoginProgress();

                // Reads token, mobile and countryCode from the error items, leaving empty strings
                // when absent. If a field repeats, the last item wins.
                ServiceException.ErrorItem[] items = exception.getError_items();

                String token = "";
                String mobile = "";
                String contryCode = "";
                if (null != items && items.length > 0) {
                    for (ServiceException.ErrorItem item : items) {
                        if ("token".equals(item.getField())) {
                            token = item.getMsg();
                        }
                        if ("mobile".equals(item.getField())) {
                            mobile = item.getMsg();
                        }
                        if ("countryCode".equals(item.getField())) {
                            contryCode = item.getMsg();
                        }
                    }
                }
                // Code "2" opens path R.string.uy with a LoginErrorCallback built from this
                // callback and the exception.
                if ("2".equals(errorCode)) {
                    UriRouter.openPathWithAction(AbsLoginActivity.this, R.string.uy, LoginErrorCallback.create(this, exception));
                    DisplayUtils.hideSoftKeyboard(AbsLoginActivity.this);
                } else if ("10".equals(errorCode)) {
                    // 淘宝注册，但是未绑定手机的
                    StatsTracker.clickButton("register_taobao_phone");
                    showPhoneRegisterDialog(contryCode, mobile, token);
                } else if ("11".equals(errorCode)) {
                    // Code "11" passes loginId twice, together with the token from the error
                    // items.
                    TaobaoSettingProfileActivity.startLogin(AbsLoginActivity.this, loginId, loginId, token);
                } else {
                    // All remaining codes share the toast, keyboard hiding and onLoginFinished
                    // steps at the end of this block.
                    if ("20014".equals(errorCode)) {
                        //需要图像验证
                        ServiceException.ErrorItem[] errors = exception.getError_items();
                        String sessionId = "";
                        String authImgUrl = "";
                        // The session id and image URL come from the error items and stay empty
                        // when absent.
                        for (ServiceException.ErrorItem error_item : errors) {
                            if ("session_id".equals(error_item.getField())) {
                                sessionId = error_item.getMsg();
                            } else if ("auth_img_url".equals(error_item.getField())) {
                                authImgUrl = error_item.getMsg();
                            }
                        }
                        // Reopens verification with this request's type, account, uid and password
                        // so the attempt can be repeated.
                        VerifyLoginActivity.startVerifyLogin(AbsLoginActivity.this, loginType, loginId, uid, password, sessionId, authImgUrl);
                    } else if ("40010".equals(errorCode)) {
                        ServiceException.ErrorItem[] errors = exception.getError_items();
                        String sessionId = "";
                        String authImgUrl = "";
                        for (ServiceException.ErrorItem error_item : errors) {
                            if ("session_id".equals(error_item.getField())) {
                                sessionId = error_item.getMsg();
                            } else if ("auth_img_url".equals(error_item.getField())) {
                                authImgUrl = error_item.getMsg();
                            }
                        }
                        // The base onAuthImageRequired does nothing, so code 40010 only has an
                        // effect in subclasses that override it.
                        onAuthImageRequired(sessionId, authImgUrl);
                    }  else if("10027".equals(errorCode)&&!TextUtils.isEmpty(loginType)) {
                        showErrorToast = false;
                        AlertDialog.Builder builder=new AlertDialog.Builder(AbsLoginActivity.this);
                        builder.setMessage(exception.getError_description());
                        builder.setNegativeButton(getString(R.string.qo), new DialogInterface.OnClickListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The account type is "uid" when uid is non-blank, "taobaoNick"
                                // for types starting with "1.", and "mobile" otherwise. For
                                // example, loginWithToken uses type "2.3" with no uid, so it gives
                                // "mobile".
                                String account_type_t = "mobile";
                                String account_t = loginId;
                                if (!StringUtils.isBlank(uid)) {
                                    account_type_t = "uid";
                                } else if (loginType.startsWith("1.")) {
                                    account_type_t = "taobaoNick";
                                }
                                // The static url is set before start so the opened screen uses the
                                // complaint URL.
                                ShensuDetailActivity.url = ShensuDetailActivity.complaintUrl;
                                ShensuDetailActivity.start(AbsLoginActivity.this, account_t, account_type_t);
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setPositiveButton(getString(R.string.a), new DialogInterface.OnClickListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog dialog=builder.create();
                        try{
                            // show() throws BadTokenException once this activity's window is gone,
                            // and that case is ignored.
                            dialog.show();
                        }catch(final WindowManager.BadTokenException e){
                            // 窗口已失效时忽略
                        }
                        // For the type "forget_password", the login screen is also restarted and
                        // the tracked activities are finished right after the dialog appears.
                        if("forget_password".equals(loginType))
                        {
                            LoginActivity.start(AbsLoginActivity.this);
                            ActivityTracker.finishTrackedActivities();
                        }

                    }
                    else {
                        // Set only for error codes not matched by any branch above.
                        flag=true;
                    }
                    if(showErrorToast){
                        ToastUtils.showToast(getApplicationContext(), exception.getError_description());

                    }
                    DisplayUtils.hideSoftKeyboard(AbsLoginActivity.this);
                    onLoginFinished();
                    // An unmatched code on a request that carried both a session id and an image
                    // code closes this screen after the toast. For example, code "999" with
                    // session "s" and image code "c" leads to finish().
                    if (flag&&!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(authImgCode)) {
                        finish();
                    }
                }
            }
        }

        public void putErrorExtras(ServiceException exception, Intent intent) {
            // These are the two extras ChooseAccountActivity reads: the description as the account
            // JSON, plus the login id.
            intent.putExtra("usersJson", exception.getError_description());
            intent.putExtra("loginId", loginId);
        }

        @Override
        public void onNetworkException(NetworkException exception) {
            if (!cancelled) {
                // Unlike the profile callback, this whole path is skipped after a cancel,
                // including the base network handling.
                dismissLoginProgress();
                ToastUtils.showLongToast(AbsLoginActivity.this,getString(com.alibaba.android.babylon.R.string.tm));

                onLoginFinished();

                super.onNetworkException(exception);
            }
        }
    }

    /**
     * 显示未激活的淘宝账户注册对话框
     */
    private void showPhoneRegisterDialog(final String contryCode, final String phoneNumber, final String token) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The prompt text is formatted with the phone number from the error items.
        builder.setMessage(getString(R.string.a5k, phoneNumber));
        builder.setNegativeButton(getString(R.string.a5i),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String utdid;
                        String security_token;
                        utdid = UTDevice
                                .getUtdid(AbsLoginActivity.this);
                        security_token = SecurityTokenProvider
                                .getSecurityToken(AbsLoginActivity.this);
                        // The code is requested with the token from the error items. Only on
                        // success does ValidateCodeActivity open with the country code, phone, 1
                        // and that token.
                        Selrovel.getInternalService().loginSendPhoneCode(token, utdid, security_token, new SelrovelApiCallback(AbsLoginActivity.this, true, null, String.valueOf(getResources().getText(R.string.qj))){
                            @Override
                            public void onSuccess(Object o) {
                                handleSendResult((com.selrovel.sdk.android.spi.http.Callback.Void) o);
                            }

                            public void handleSendResult(com.selrovel.sdk.android.spi.http.Callback.Void result) {
                                ValidateCodeActivity.startWithToken(
                                        AbsLoginActivity.this,
                                        contryCode, phoneNumber,
                                        1, token);

                            }
                        });
                    }
                });

        builder.setPositiveButton(
                getString(R.string.a),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This button only closes the dialog, so the login stays unfinished and
                        // the user stays on this screen.
                        dialog.dismiss();

                    }
                });

        builder.create().show();
    }

    /**
     * 返回界面的布局资源ID
     */
    protected abstract int applyContentInsets();

    /**
     * 请求图像验证码
     *
     * @param authUrl 验证码图片URL
     * @param sid     用于校验的session id
     */
    protected void onAuthImageRequired(String sid, String authUrl) {
        // NOOP
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a still-open progress dialog so it does not outlive the activity window.
        dismissLoginProgress();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every launch for result from this class gets FLAG_ACTIVITY_NO_USER_ACTION, which stops
        // onUserLeaveHint from firing here. This includes the jump target and any launch by a
        // subclass that goes through this method.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivityForResult(intent, requestCode);
    }
}
