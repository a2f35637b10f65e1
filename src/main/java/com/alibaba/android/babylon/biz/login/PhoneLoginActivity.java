/*
 * Phone-number login flow built from two panels: number entry with country code first, then
 * password entry. The "type" extra (loginType) decides what the next button does. Type 1 requests
 * a reset code, 2 a modify-phone code, 3 a bind code, and 4 a modify-phone code with a different
 * validation type. Any other value checks the number with checkLoginPhone, which then opens
 * ValidateCodeActivity or switches to the password panel. The check's result code is kept in
 * loginCheckCode and later picks the login type string when the password is submitted. Back moves
 * from the password panel to the number panel before finishing.
 */
package com.alibaba.android.babylon.biz.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.PhoneEditText;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;
import com.ut.device.UTDevice;

import unnamed.SelrovelApiCallback;
import unnamed.SecurityTokenProvider;
import unnamed.UriRouter;
import unnamed.StatsTracker;

public class PhoneLoginActivity extends AbsLoginActivity implements View.OnClickListener {

    /**
     * Number-entry panel; showLoginPanel and updateShareAuthority keep exactly one of this and
     * validatePanel visible.
     */
    private LinearLayout loginPanel;

    private LinearLayout validatePanel;

    private PhoneEditText phoneInput;

    private EditText passwordInput;

    private Button nextButton;

    private Button loginButton;

    private TextView forgetPasswordView;

    private View otherLoginView;

    private TextView countryCodeView;

    private TextView countryNameView;

    /**
     * Code from the last checkLoginPhone response, 0 until one arrives; a value of 8 makes the
     * password login use type "1.1".
     */
    private int loginCheckCode;

    private int loginType; // 0: 登入, 1: 找回密码, 2: 修改手机号, 3: 绑定手机号

    /**
     * When the caller is an Activity, its "jumpParam" extra is forwarded. No "type" is set, so
     * loginType defaults to 0.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        if (context instanceof Activity) {
            Intent src = ((Activity)context).getIntent();
            Parcelable p = src.getParcelableExtra("jumpParam");
            if (p != null) {
                intent.putExtra("jumpParam", (Intent) p);
            }
        }
        context.startActivity(intent);
    }

    /**
     * Same forwarding as start, plus the type that onCreate reads into loginType.
     */
    public static void startWithType(Context context, int type) {
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        intent.putExtra("type", type);
        if (context instanceof Activity) {
            Intent src = ((Activity)context).getIntent();
            Parcelable p = src.getParcelableExtra("jumpParam");
            if (p != null) {
                intent.putExtra("jumpParam", (Intent) p);
            }
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginType = getIntent().getIntExtra("type", 0);

        loginPanel = (LinearLayout)findViewById(R.id.kg);
        validatePanel = (LinearLayout)findViewById(R.id.ki);

        phoneInput = (PhoneEditText) findViewById(R.id.s8);

        passwordInput = (EditText)findViewById(R.id.kk);

        nextButton = (Button)findViewById(R.id.kh);
        nextButton.setOnClickListener(this);

        loginButton = (Button)findViewById(R.id.g6);
        loginButton.setOnClickListener(this);

        forgetPasswordView = (TextView)findViewById(R.id.kl);
        forgetPasswordView.setOnClickListener(this);

        otherLoginView = findViewById(R.id.s5);
        otherLoginView.setOnClickListener(this);

        countryCodeView = (TextView) findViewById(R.id.s6);
        countryNameView = (TextView) findViewById(R.id.s7);

        // Types 2 and 3 get their own titles and hide R.id.g7. Every other type, including 1, uses
        // the login title.
        if (loginType == 2) {
            setTitle(R.string.se);
            findViewById(R.id.g7).setVisibility(View.GONE);
        } else if (loginType == 3) {
            setTitle(R.string.a32);
            findViewById(R.id.g7).setVisibility(View.GONE);
        } else {
            setTitle(R.string.qy);
        }

        final ScrollView loginScroll = (ScrollView)findViewById(R.id.kf);
        // The scroll is delayed 800 ms so the view has been laid out. ScrollView clamps the
        // offset, so passing its own height scrolls as far down as the content allows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loginScroll.scrollTo(0, loginScroll.getHeight());
            }
        }, 800);
        StatsTracker.clickButton("login_phone");
    }

    private void showLoginPanel() {
        loginPanel.setVisibility(View.VISIBLE);
        validatePanel.setVisibility(View.GONE);
    }

    /**
     * permissionHint为null或者empty的时候不做变化，否则设置为该提示。
     */
    private void updateShareAuthority(String permissionHint) {
        // 埋点分析
        StatsTracker.clickButton("login_phone_password");
        // Any earlier password is cleared each time the password panel opens.
        passwordInput.setText("");
        if(permissionHint != null && !permissionHint.equals("")) {
            ((TextView)findViewById(R.id.kj)).setText(permissionHint);
        }
        validatePanel.setVisibility(View.VISIBLE);
        loginPanel.setVisibility(View.GONE);
    }

    /**
     * Opens TaobaoLoginActivity; the View argument is not used.
     */
    public void loginWithOther(View source) {
        TaobaoLoginActivity.start(this);
    }

    @Override
    public void onBackPressed() {
        // isShown is true only when the panel and all its ancestors are visible.
        if (validatePanel.isShown()) {
            showLoginPanel();
        } else {
            finish();
        }
    }

    @Override
    protected int applyContentInsets() {
        return R.layout.b_;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10039 is the request code the country picker is opened with in the R.id.s5 case. A code
        // of "86" turns on China formatting and shows "+86". The number is cleared because its
        // format depends on the code. An empty code ignores the result, including the name.
        if (requestCode == 10039 && resultCode == RESULT_OK) {
            final String code = data.getStringExtra("code");
            if (!TextUtils.isEmpty(code)) {
                phoneInput.setText("");
                if ("86".equals(code)) {
                    phoneInput.setChinaCode(true);
                } else {
                    phoneInput.setChinaCode(false);
                }
                countryCodeView.setText("+" + code);
                final String name = data.getStringExtra("name");
                if (!TextUtils.isEmpty(name)) {
                    countryNameView.setText(name);
                }
            }
        } else if (requestCode == 10043 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            // The country label text, for example "+86", is passed to formatPhone. An empty result
            // means the number was rejected, and a toast is shown instead of any request.
            case R.id.kh: {
                final String validateCode = countryCodeView.getText().toString();
                final String mobilePhone = phoneInput.formatPhone(validateCode);
                if (!TextUtils.isEmpty(mobilePhone)) {
                    // 手机号码格式没问题
                    final String tDeviceId = UTDevice.getUtdid(this);
                    final String tSecurityToken = SecurityTokenProvider.getSecurityToken(this);
                    // Each code request opens ValidateCodeActivity on success with a type for its
                    // purpose: loginType 1 maps to 3, 2 to 4, 4 to 6003, and 3 to 5. The response
                    // is cast to Callback.Void, and its value is not used.
                    if (loginType == 1) {

                        Selrovel.getInternalService().sendResetPhoneCode(mobilePhone, tDeviceId,
                                tSecurityToken, new SelrovelApiCallback(this, true, "", "正在加载...") {

                                    @Override
                                    public void onSuccess(Object o) {
                                        final Callback.Void resp = (Callback.Void) o;
                                        onCodeSent(resp);
                                    }

                                    public void onCodeSent(Callback.Void resp) {
                                        ValidateCodeActivity.startForResult(PhoneLoginActivity.this, validateCode,
                                                phoneInput.getPhoneNumber(), 3);
                                    }
                                });
                    } else if (loginType == 2) {
                        Selrovel.getUserService().sendCodeModifyPhone(mobilePhone, tDeviceId, tSecurityToken,
                                new SelrovelApiCallback(this) {

                                    @Override
                                    public void onSuccess(Object o) {
                                        final Callback.Void resp = (Callback.Void) o;
                                        onCodeSent(resp);
                                    }

                                    public void onCodeSent(Callback.Void resp) {
                                        ValidateCodeActivity.startForResult(PhoneLoginActivity.this, validateCode,
                                                phoneInput.getPhoneNumber(), 4);
                                    }
                                });
                    } else if (loginType == 4) {
                        Selrovel.getUserService().sendCodeModifyPhone(mobilePhone, tDeviceId, tSecurityToken,
                                new SelrovelApiCallback(this) {

                                    @Override
                                    public void onSuccess(Object o) {
                                        final Callback.Void resp = (Callback.Void) o;
                                        onCodeSent(resp);
                                    }

                                    public void onCodeSent(Callback.Void resp) {
                                        ValidateCodeActivity.startForResult(PhoneLoginActivity.this, validateCode,
                                                phoneInput.getPhoneNumber(), 6003);
                                    }
                                });
                    }else if (loginType == 3) {
                        Selrovel.getUserService().sendCodeBindPhone(mobilePhone, tDeviceId, tSecurityToken,
                                new SelrovelApiCallback(this) {

                                    @Override
                                    public void onSuccess(Object o) {
                                        final Callback.Void resp = (Callback.Void) o;
                                        onCodeSent(resp);
                                    }

                                    public void onCodeSent(Callback.Void resp) {
                                        ValidateCodeActivity.startForResult(PhoneLoginActivity.this, validateCode,
                                                phoneInput.getPhoneNumber(), 5);
                                    }
                                });
                    } else {

                        // checkLoginPhone response code 6 opens validation type 1, and 7 opens
                        // type 2. Codes 8, 9 and 14 switch to the password panel. Any other code
                        // changes nothing on screen but is still stored in loginCheckCode. A null
                        // response does nothing.
                        Selrovel.getInternalService().checkLoginPhone(mobilePhone, tDeviceId, tSecurityToken,
                                new SelrovelApiCallback(this, true, "", "正在加载...") {

                                    @Override
                                    public void onSuccess(Object o) {
                                        final JSONObject targetObject = (JSONObject) o;
                                        onPhoneChecked(targetObject);
                                    }

                                    public void onPhoneChecked(JSONObject targetObject) {
                                        if (targetObject != null) {
                                            int code = targetObject.getIntValue("code");
                                            loginCheckCode = code;
                                            if (code == 6) {
                                                ValidateCodeActivity.startForResult(PhoneLoginActivity.this, validateCode,
                                                        phoneInput.getPhoneNumber(), 1);
                                            } else if (code == 7) {
                                                ValidateCodeActivity.startForResult(PhoneLoginActivity.this, validateCode,
                                                        phoneInput.getPhoneNumber(), 2);
                                            } else if(code == 9 || code == 14) {
                                                updateShareAuthority(null);
                                            } else if (code == 8) {
                                                updateShareAuthority(null);
                                            }
                                        }
                                    }
                                });
                    }
                } else {
                    Toast.makeText(PhoneLoginActivity.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.s5: {
                // Opens the country picker with request code 10039, which onActivityResult
                // handles.
                UriRouter.routeActivity(this, R.string.uz, 10039).navigate(null);
                break;
            }
            // The number is formatted again from the current inputs. The button is disabled before
            // the request. loginCheckCode 8 logs in with type "1.1"; anything else logs
            // login_phone_ok and uses "2.2".
            case R.id.g6: {
                final String code = countryCodeView.getText().toString();
                final String mobilePhone = phoneInput.formatPhone(code);
                final String pwd = passwordInput.getText().toString();
                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
                } else {
                    v.setEnabled(false);

                    if (loginCheckCode == 8) {
                        loginWithType("1.1", mobilePhone, pwd);
                    } else {
                        StatsTracker.clickButton("login_phone_ok");
                        loginWithType("2.2", mobilePhone, pwd);
                    }

                }
                break;
            }
            // Forgotten password from the password panel sends the same reset-code request as
            // loginType 1, then opens validation type 3. An empty formatted number does nothing,
            // with no toast.
            case R.id.kl: {
                final String validateCode = countryCodeView.getText().toString();
                final String mobilePhone = phoneInput.formatPhone(validateCode);
                if (!TextUtils.isEmpty(mobilePhone)) {
                    // 手机号码格式没问题
                    final String tDeviceId = UTDevice.getUtdid(this);
                    final String tSecurityToken = SecurityTokenProvider.getSecurityToken(this);

                    StatsTracker.clickButtonWithArgs("login_phone_forget_password",
                            "phone_number=" + mobilePhone);

                    Selrovel.getInternalService().sendResetPhoneCode(mobilePhone, tDeviceId,
                            tSecurityToken, new SelrovelApiCallback(this) {

                                @Override
                                public void onSuccess(Object o) {
                                    final Callback.Void resp = (Callback.Void) o;
                                    onCodeSent(resp);
                                }

                                public void onCodeSent(Callback.Void resp) {
                                    ValidateCodeActivity.startForResult(PhoneLoginActivity.this, validateCode,
                                            phoneInput.getPhoneNumber(), 3);
                                }
                            });
                }
            }
            default:
                break;
        }
    }
}
