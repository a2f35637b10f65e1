/*
 * Runs the SMS verification-code step for several phone flows, chosen by the integer type passed
 * in the launching intent: type 1 logs in, and the commented branches cover register (2),
 * forgotten password (3), changing the number (4, and 6003 through the same calls) and binding one
 * (5). onCreate reads the intent extras, formats the number for display, adapts the labels and the
 * agreement links, and starts a 60-second timer that keeps the resend button disabled. onClick
 * branches on the same type for the resend, confirm and help views. Resend requests a new code and
 * restarts the timer on success. Confirm checks the typed code with the matching service call,
 * then logs in, opens a follow-up screen, or saves the new number to preferences and closes. Back
 * navigation goes through a confirmation dialog, and onDestroy cancels the timer.
 */
package com.alibaba.android.babylon.biz.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.ut.device.UTDevice;

import unnamed.ActivityLauncher;
import unnamed.ActivityTracker;
import unnamed.DisplayUtils;
import unnamed.SelrovelApiCallback;
import unnamed.PreferenceUtils;
import unnamed.SecurityTokenProvider;
import unnamed.UserSession;
import unnamed.StatsTracker;

/**
 * Screen whose phone number, country code, type and token fields are filled from the intent in
 * onCreate and then read by every click handler and callback.
 */
public class ValidateCodeActivity extends AbsLoginActivity
    implements View.OnClickListener {

    private EditText codeInput;
    private Button resendButton;
    private Button confirmButton;
    private TextView phoneNumberView;
    private CheckBox agreementCheckBox;
    private TextView agreementText;
    private TextView titleView;
    private TextView cannotReceiveView;

    /**
     * Number as passed in, possibly without a country code; buildFullPhoneNumber prefixes the code
     * unless a dash already appears after the first character.
     */
    private String phoneNumber;
    private String countryCode;
    /**
     * Selects the flow; it is 0 when the extra is missing, and 0 matches no branch in onClick.
     */
    private int type;
    /**
     * Null unless the intent carries a token, as startWithToken sets; for type 1 a non-empty token
     * switches both resend and confirm to the token-based calls.
     */
    private String token;
    final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * onDestroy unregisters this receiver only when the field is non-null.
     */
    private SmsRecevier smsReceiver;
    /**
     * Sixty seconds in one-second ticks; the single instance is started in onCreate and started
     * again after each successful send.
     */
    private SendCodeTimer countDownTimer = new SendCodeTimer(60 * 1000, 1000);

    /**
     * Opens the screen for a result with request code 10043; the caller gets RESULT_OK only after
     * a successful type 4 change or type 5 bind.
     */
    public static void startForResult(Activity activity, String countryCode, String phoneNumber, int type) {
        Intent intent = new Intent(activity, ValidateCodeActivity.class);
        intent.putExtra("code", countryCode);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("type",type);
        activity.startActivityForResult(intent, 10043);
    }

    /**
     * Same as startForResult plus the isFromRegister flag, which onCreate reads only for type 2.
     */
    public static void startForResultFromRegister(Activity activity, String countryCode, String phoneNumber, int type, boolean isFromRegister) {
        Intent intent = new Intent(activity, ValidateCodeActivity.class);
        intent.putExtra("code", countryCode);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("type",type);
        intent.putExtra("isFromRegister", isFromRegister);
        activity.startActivityForResult(intent, 10043);
    }

    /**
     * Uses startActivity rather than startActivityForResult, so no caller receives what setResult
     * reports; the token extra changes how type 1 sends and checks codes.
     */
    public static void startWithToken(Context context, String countryCode, String phoneNumber, int type, String token) {
        Intent intent = new Intent(context, ValidateCodeActivity.class);
        intent.putExtra("code", countryCode);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("type", type);
        intent.putExtra("token", token);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first; every findViewById below relies on the content view being
        // in place by then.
        super.onCreate(savedInstanceState);

        phoneNumber = getIntent().getStringExtra("phoneNumber");
        type = getIntent().getIntExtra("type", 0);
        countryCode = getIntent().getStringExtra("code");
        token = getIntent().getStringExtra("token");

        titleView = (TextView) findViewById(R.id.m1);
        titleView.setText(getString(R.string.a0v));
        findViewById(R.id.rx).setVisibility(View.VISIBLE);
        ImageButton headerLeftBtn = (ImageButton) findViewById(R.id.ry);
        // The header back button shares the confirm-before-leaving dialog with onBackPressed.
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateShareAuthority(getString(R.string.y2));
            }
        });
        codeInput = (EditText) findViewById(R.id.ah2);
        confirmButton = (Button) findViewById(R.id.ah4);
        confirmButton.setOnClickListener(this);
        cannotReceiveView = (TextView) findViewById(R.id.ah5);
        cannotReceiveView.setOnClickListener(this);
        resendButton = (Button) findViewById(R.id.ah3);
        resendButton.setOnClickListener(this);

        phoneNumberView = (TextView) findViewById(R.id.ah1);
        // Builds the display text in groups of three and four digits, prefixed by the country code
        // and a space when one is present.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(countryCode)) {
            builder.append(countryCode).append(" ");
        }
        // Example: "13812345678" becomes "138 1234 5678", a five-digit "12345" becomes "123 45",
        // and a number of three digits or fewer is shown unchanged.
        if (phoneNumber.length() > 3) {
            builder.append(phoneNumber.substring(0, 3)).append(" ");
            if (phoneNumber.length() > 7) {
                builder.append(phoneNumber.substring(3, 7)).append(" ");
                builder.append(phoneNumber.substring(7, phoneNumber.length()));
            } else {
                builder.append(phoneNumber.substring(3, phoneNumber.length()));
            }
        }else{
            builder.append(phoneNumber);
        }
        phoneNumberView.setText(builder.toString());

        // Starting the timer here keeps resend disabled for the first 60 seconds after the screen
        // opens; only onFinish enables it again.
        findViewById(R.id.s0).setVisibility(View.INVISIBLE);
        countDownTimer.start();

        // Types 4 and 2 relabel the confirm button; for type 2 the label may be replaced again
        // below.
        if(type == 4){
            confirmButton.setText(getString(R.string.a4v));
        }

        if (type == 1){
            StatsTracker.clickButton("login_phone_code");
        }

        // Becomes true only for type 2 without isFromRegister, the case that shows the agreement
        // box; it decides the help link's margin at the end.
        boolean isRegister;
        isRegister = false;
        if (type == 2){
            confirmButton.setText(getString(R.string.a4v));
            // From the register flow the title gets a step counter and the agreement box stays
            // hidden, so agreementCheckBox stays null and the confirm check skips it.
            if(getIntent().getBooleanExtra("isFromRegister", false)) {
                titleView.setText(getString(R.string.a0v) + "(2/4)");
                StatsTracker.clickButton("register_phone_code");
            }else {
                isRegister = true;
                confirmButton.setText(getString(R.string.tu));

                agreementCheckBox = (CheckBox) findViewById(R.id.ad6);
                agreementText = (TextView) findViewById(R.id.ad7);
                agreementCheckBox.setVisibility(View.VISIBLE);
                agreementText.setVisibility(View.VISIBLE);

                // Two tappable, coloured ranges are laid over the agreement text, each opening its
                // document in ProtocolActivity with its own title.
                SpannableString sp = new SpannableString(getString(R.string.a6w));

                ClickableSpan protocolSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ProtocolActivity.launch(ValidateCodeActivity.this,"http://m.messenger.example/market/portal/app/profile.php",getString(R.string.zc));
                    }
                };
                // The offsets 2–7 and 9–14 are fixed character positions within the R.string.a6w
                // text; they must move if that text changes, and setSpan throws if the text is
                // shorter than 14 characters.
                sp.setSpan(protocolSpan, 2, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.rgb(76, 151, 221)), 2, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ClickableSpan privacySpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ProtocolActivity.launch(ValidateCodeActivity.this,"http://m.messenger.example/market/portal/app/privacy.php",getString(R.string.yt));
                    }
                };
                sp.setSpan(privacySpan, 9, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.rgb(76, 151, 221)), 9, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // LinkMovementMethod is what lets the ClickableSpans receive taps inside the
                // TextView.
                agreementText.setMovementMethod(LinkMovementMethod.getInstance());
                agreementText.setText(sp);
            }
        }

        // Outside the agreement case the help link gets a different top margin; this runs before
        // the first layout pass, so editing the params object in place is enough.
        if (!isRegister) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cannotReceiveView.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.dl);
        }
    }

    /**
     * Example: "13812345678" with country code "+86" gives "+86-13812345678", while
     * "86-13812345678" is returned as it is; a dash at index 0 does not count.
     */
    private String buildFullPhoneNumber() {
        return phoneNumber.indexOf("-") > 0 ? phoneNumber : countryCode + "-" + phoneNumber;
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the same dialog, so leaving needs the user to confirm.
        updateShareAuthority(getString(R.string.y2));
    }

    /**
     * The negative button dismisses and finishes the activity, while the positive button only
     * dismisses and keeps the user on this screen.
     */
    private void updateShareAuthority(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setNegativeButton(getString(R.string.hi), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setPositiveButton(getString(R.string.a), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    protected int applyContentInsets() {
        // Hands the base class this screen's layout resource id.
        return R.layout.nt;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onClick(View v) {
        // Device id and security token are read fresh for each request; the type 2 send does not
        // pass them.
        String utdid;
        String security_token;
        switch (v.getId()){
            case R.id.ah3:
                utdid = UTDevice.getUtdid(this);
                security_token = SecurityTokenProvider.getSecurityToken(ValidateCodeActivity.this);
                // Disabled before sending so a second tap cannot fire another request; the
                // callbacks re-enable it on error, and on success the restarted timer keeps it
                // disabled until onFinish. Type values with no branch below send nothing.
                resendButton.setEnabled(false);
                final String phoneNumber = buildFullPhoneNumber();

                if(type == 1){
                    if (TextUtils.isEmpty(token)) {
                        // Without a token the full number is sent; this inline callback behaves
                        // the same as sendCodeCallback.
                        Selrovel.getInternalService().checkLoginPhone(phoneNumber, utdid, security_token, new SelrovelApiCallback<JSONObject>(this, true, "", "正在发送...") {

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                countDownTimer.start();
                            }

                            @Override
                            public void onServiceException(ServiceException e) {
                                super.onServiceException(e);
                                resendButton.setEnabled(true);
                            }

                            @Override
                            public void onNetworkException(NetworkException e) {
                                super.onNetworkException(e);
                                resendButton.setEnabled(true);
                            }
                        });
                    }else{
                        // With a token the request identifies the user by the token instead of the
                        // number.
                        Selrovel.getInternalService().loginSendPhoneCode(token, utdid, security_token, sendCodeCallback);
                    }
                }else if (type == 2) { //注册
                    Selrovel.getInternalService().sendRegisterPhoneCode(phoneNumber, sendCodeCallback);
                }else if (type == 3) { //忘记密码
                    Selrovel.getInternalService().sendResetPhoneCode(phoneNumber, utdid, security_token, sendCodeCallback);
                } else if(type == 4) { //修改手机号
                    Selrovel.getUserService().sendCodeModifyPhone(phoneNumber,utdid, security_token, sendCodeCallback);
                } else if(type == 5) { //绑定手机号
                    Selrovel.getUserService().sendCodeBindPhone(phoneNumber , utdid, security_token, sendCodeCallback);
                } else if(type == 6003) {
                    Selrovel.getUserService().sendCodeModifyPhone(phoneNumber,utdid, security_token, sendCodeCallback);
                }

                break;
            case R.id.ah4:
                final String fullPhoneNumber = buildFullPhoneNumber();
                // An empty code sends nothing and only shows a toast.
                String validateCode = codeInput.getText().toString();
                if(!TextUtils.isEmpty(validateCode)) {
                    if(type == 1){
                        if (TextUtils.isEmpty(token)) {
                            loginWithSmsCode(fullPhoneNumber, validateCode);
                        }else {
                            loginWithSmsToken(fullPhoneNumber,validateCode,token);
                        }
                    }else if (type == 2) {
                        // The box exists only in the agreement case; when it is unchecked a toast
                        // is shown and no request is made.
                        if (agreementCheckBox != null && !agreementCheckBox.isChecked()) {
                            Toast.makeText(this, getResources().getString(R.string.d2), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The response carries mobileRelated, token and, when related, nick.
                        Selrovel.getInternalService().validateRegisterPhoneCode(fullPhoneNumber, validateCode, new SelrovelApiCallback<JSONObject>(this, true, "", "正在验证...") {

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                boolean isMobileRelated = jsonObject.getBooleanValue("mobileRelated");
                                String token = jsonObject.getString("token");
                                // When the number is already related to an account, a dialog
                                // decides the next step; otherwise password entry opens with the
                                // returned token and this screen closes.
                                if (isMobileRelated) {
                                    String nick = jsonObject.getString("nick");
                                    showPhoneRegisterDialog(nick, fullPhoneNumber, token);
                                } else {
                                    WritePasswordActivity.startWithToken(ValidateCodeActivity.this, 1, fullPhoneNumber, token);
                                    ValidateCodeActivity.this.finish();
                                }
                            }
                        });
                    }else if (type == 3) {
                        utdid = UTDevice.getUtdid(this);
                        security_token = SecurityTokenProvider.getSecurityToken(this);
                        // The response's code field picks the next step, and the token is read
                        // from its data field.
                        Selrovel.getInternalService().validateResetPhoneCode(fullPhoneNumber, validateCode, utdid, security_token, new SelrovelApiCallback<JSONObject>(this, true, "", "正在验证...") {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                try {
                                    if (jsonObject != null) {
                                        int code = jsonObject.getIntValue("code");
                                        String token = jsonObject.getString("data");
                                        String message = jsonObject.getString("message");
                                        // Code 15 logs in directly with the token, and code 16
                                        // opens the password-reset login screen. Any other code, a
                                        // null response, or an exception while reading it leaves
                                        // the user here with no message.
                                        if (code == 15) {
                                            loginWithToken(fullPhoneNumber, token);
                                        } else if (code == 16) {
                                            ForgetPasswordLoginActivity.launch(ValidateCodeActivity.this, fullPhoneNumber, token);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                    } else if(type == 4) {
                        utdid = UTDevice.getUtdid(this);
                        security_token = SecurityTokenProvider.getSecurityToken(this);
                        // On success the full number is saved twice, encrypted under mobile and
                        // plain under loginId, then RESULT_OK goes back to the startForResult
                        // caller.
                        Selrovel.getUserService().modifyPhone(fullPhoneNumber, validateCode, utdid, security_token, new SelrovelApiCallback<Callback.Void>(this, true, "", "正在验证...") {
                            @Override
                            public void onSuccess(Callback.Void aVoid) {
                                Toast.makeText(ValidateCodeActivity.this, "手机号修改成功", Toast.LENGTH_SHORT).show();
                                SharedPreferences.Editor sharedPreferences = PreferenceUtils.getInstance().getEditor();
                                sharedPreferences.putString("mobile", UserSession.encrypt(fullPhoneNumber))
                                        .putString("loginId", fullPhoneNumber);
                                // apply() exists from API 9 on, which is why onClick carries
                                // @TargetApi(Build.VERSION_CODES.GINGERBREAD). Older devices fall back to the blocking commit().
                                if(DisplayUtils.hasApiLevel(Build.VERSION_CODES.GINGERBREAD)) {
                                    sharedPreferences.apply();
                                }else {
                                    sharedPreferences.commit();
                                }
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                    } else if(type == 6003) {
                        utdid = UTDevice.getUtdid(this);
                        security_token = SecurityTokenProvider.getSecurityToken(this);
                        // Same request and preference writes as type 4, but instead of returning a
                        // result it opens a fresh main tab and finishes the activities
                        // ActivityTracker holds.
                        Selrovel.getUserService().modifyPhone(fullPhoneNumber, validateCode, utdid, security_token, new SelrovelApiCallback<Callback.Void>(this, true, "", "正在验证...") {
                            @Override
                            public void onSuccess(Callback.Void aVoid) {
                                Toast.makeText(ValidateCodeActivity.this, "手机号修改成功", Toast.LENGTH_SHORT).show();
                                SharedPreferences.Editor sharedPreferences = PreferenceUtils.getInstance().getEditor();
                                sharedPreferences.putString("mobile", UserSession.encrypt(fullPhoneNumber))
                                        .putString("loginId", fullPhoneNumber);
                                if(DisplayUtils.hasApiLevel(Build.VERSION_CODES.GINGERBREAD)) {
                                    sharedPreferences.apply();
                                }else {
                                    sharedPreferences.commit();
                                }
                                ActivityLauncher.openNewMainTab(ValidateCodeActivity.this);
                                ActivityTracker.finishTrackedActivities();
                            }
                        });
                    } else if(type == 5) {
                        utdid = UTDevice.getUtdid(this);
                        security_token = SecurityTokenProvider.getSecurityToken(this);
                        // Binds the number with the same preference writes and result as type 4;
                        // only the request and the toast text differ.
                        Selrovel.getUserService().bindPhone(fullPhoneNumber, validateCode, utdid, security_token, new SelrovelApiCallback<Callback.Void>(this, true, "", "正在验证...") {
                            @Override
                            public void onSuccess(Callback.Void aVoid) {
                                Toast.makeText(ValidateCodeActivity.this, "手机号设置成功", Toast.LENGTH_SHORT).show();
                                SharedPreferences.Editor sharedPreferences = PreferenceUtils.getInstance().getEditor();
                                sharedPreferences.putString("mobile", UserSession.encrypt(fullPhoneNumber))
                                        .putString("loginId", fullPhoneNumber);
                                if(DisplayUtils.hasApiLevel(Build.VERSION_CODES.GINGERBREAD)) {
                                    sharedPreferences.apply();
                                }else {
                                    sharedPreferences.commit();
                                }
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                    }
                }else {
                    Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
                }
                break;
            // Records the tap, then opens a help page in a web view that needs no login.
            case R.id.ah5:
                StatsTracker.clickButton("cannot_receive_code");
                NoLoginWebviewActivity.start(this, "http://m.messenger.example/market/h5/widget/help/emo.php", null);
                break;
        }
    }

    /**
     * Offers the next step after registration finds the number already in use; whether a nick came
     * back chooses the message, the button label and where the action leads.
     */
    private void showPhoneRegisterDialog(final String nick, final String mobile, final String token) {
        String message;
        String sureStr;
        if (TextUtils.isEmpty(nick)) {
            message = getString(R.string.a5h);
            sureStr = getString(R.string.hc);
        } else {
            // The tracking event is recorded only when a nick is present.
            StatsTracker.clickButtonWithArgs("register_phone_taobao", new String[]{"phone_number=" + mobile});
            message = getString(R.string.y1, nick);
            sureStr = getString(R.string.qx);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // The action sits on the negative slot and the plain dismiss on the positive one. With no
        // nick the action logs in with the token; otherwise it opens another login screen with the
        // nick and number and closes this one.
        builder.setNegativeButton(sureStr, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (TextUtils.isEmpty(nick)) {
                    loginWithToken(mobile, token);
                    StatsTracker.clickButtonWithArgs("register_phone_login", new String[]{"phone_number=" + mobile});
                } else {
                    StatsTracker.clickButtonWithArgs("register_phone_swift_taobao", new String[]{"phone_number=" + mobile});
                    TaobaoLoginFromPhoneActivity.start(ValidateCodeActivity.this, nick, mobile);
                    ValidateCodeActivity.this.finish();
                }
            }
        });

        builder.setPositiveButton(getString(R.string.h_), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();

    }

    /**
     * Shared by every resend except tokenless type 1; it is built during field initialisation with
     * this activity, before onCreate runs.
     */
    private SelrovelApiCallback<Callback.Void> sendCodeCallback = new SelrovelApiCallback<Callback.Void>(this, true, "", "正在发送...") {
        @Override
        public void onSuccess(Callback.Void aVoid) {
            countDownTimer.start();
        }

        @Override
        public void onServiceException(ServiceException e) {
            super.onServiceException(e);
            resendButton.setEnabled(true);
        }

        @Override
        public void onNetworkException(NetworkException e) {
            super.onNetworkException(e);
            resendButton.setEnabled(true);
        }
    };

    /**
     * Drives the resend button: each tick shows the remaining seconds, and the finish restores the
     * button's enabled state, colour and text.
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // This is the only place the timer re-enables resend.
            resendButton.setEnabled(true);
            resendButton.setTextColor(Color.BLACK);
            resendButton.setText("重新发送");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Re-disabled on every tick, so the button cannot be used while a countdown runs.
            resendButton.setEnabled(false);
            resendButton.setTextColor(getResources().getColor(R.color.cx));
            // Integer division floors the remaining time: 59,400 ms shows 59 and 999 ms shows 0.
            resendButton.setText(millisUntilFinished / 1000 + "秒后重新发送");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops tick and finish callbacks from reaching the views of a destroyed
        // activity.
        countDownTimer.cancel();
        if(smsReceiver != null){
            unregisterReceiver(smsReceiver);
        }
    }

    /**
     * Pulls a verification code out of incoming SMS text and types it into codeInput.
     */
    public class SmsRecevier extends BroadcastReceiver {
        /**
         * Must be assigned before a broadcast arrives, because onReceive writes straight into its
         * codeInput.
         */
        ValidateCodeActivity activity;

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Broadcasts without extras or without PDUs are ignored.
            if (intent.getExtras() != null) {
                //获取intent里面的短信对象
                Object pdus[] = (Object[]) intent.getExtras().get("pdus");
                if (pdus != null && pdus.length > 0) {
                    // Each PDU becomes its own SmsMessage, and each message is scanned for the
                    // keyword on its own.
                    SmsMessage[] message = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        byte[] pdu = (byte[]) pdus[i];
                        message[i] = SmsMessage.createFromPdu(pdu);
                    }
                    //遍历短信对象
                    for (SmsMessage currentMessage : message) {
                        //获取短信内容
                        String msg = currentMessage.getMessageBody();
                        //获取短信来源即发送方号码
                        String from = currentMessage.getOriginatingAddress();
                        // Messages with an empty sender or body are skipped.
                        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(msg)) {
                            int result = msg.indexOf("点点虫验证码");
                            // Requiring result > 7 keeps result - 8 non-negative; for example, a
                            // keyword at index 20 yields the characters at indices 12 to 17.
                            if (result > 7) {
                                // the code is the six characters ending two before the keyword
                                String verifyCode = msg.substring(result - 8, result - 2);
                                // The found code replaces the current input, and the cursor moves
                                // to its end.
                                activity.codeInput.setText(verifyCode);
                                activity.codeInput.setSelection(verifyCode.length());
                            }
                        }
                    }
                }
            }
        }
    }
}
