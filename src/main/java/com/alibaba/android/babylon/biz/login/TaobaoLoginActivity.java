/*
 * Account-and-password login screen, with links to password recovery and to phone login. Input is
 * checked locally, and then loginWithType from the base class sends the request. The layout comes
 * from applyContentInsets: onCreate never sets a content view and looks up views right after
 * super.onCreate. A forgot-password tap logs the typed account and opens a recovery page in a web
 * view that needs no login.
 */
package com.alibaba.android.babylon.biz.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.android.babylon.R;

import unnamed.DisplayUtils;
import unnamed.StringUtils;
import unnamed.StatsTracker;

public class TaobaoLoginActivity extends AbsLoginActivity implements View.OnClickListener {
    
    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private View forgotPasswordView;
    private View swiftPhoneView;

    /**
     * When the caller is an Activity, its 'jumpParam' Intent is copied along so it is still
     * available on this screen. A non-Activity context passes no jumpParam.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TaobaoLoginActivity.class);
        if (context instanceof Activity) {
            Intent parent = ((Activity)context).getIntent();
            intent.putExtra("jumpParam", (Intent)parent.getParcelableExtra("jumpParam"));
        }
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle(R.string.a5j);
        
        accountEdit = (EditText) findViewById(R.id.g4);
        passwordEdit = (EditText) findViewById(R.id.g5);
        loginButton = (Button) findViewById(R.id.g6);
        loginButton.setOnClickListener(this);
        forgotPasswordView = findViewById(R.id.g8);
        forgotPasswordView.setOnClickListener(this);
        swiftPhoneView = findViewById(R.id.g7);
        swiftPhoneView.setOnClickListener(this);
        
        StatsTracker.clickButton("login_phone_swift_taobao");
    }
    
    private void login() {
        String loginId = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // The account is checked before the password, so at most one toast shows per tap, and a
        // blank account hides any password problem.
        if (StringUtils.isBlank(loginId)) {
            Toast.makeText(this, R.string.qr, Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isBlank(password)) {
            Toast.makeText(this, R.string.ui, Toast.LENGTH_SHORT).show();
        } else {
            // The button is disabled so a second request can't start while this one is pending;
            // nothing in this class enables it again.
            loginButton.setEnabled(false);
            DisplayUtils.hideSoftInput(this);
            
            loginWithType("1.1", loginId, password);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Supplies the layout resource to the base class. The findViewById calls in onCreate depend on
     * the base having set this layout during super.onCreate.
     */
    @Override
    protected int applyContentInsets() {
        return R.layout.ac;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.g6:
            StatsTracker.clickButton("login_taobao_password");
            login();
            break;
        case R.id.g8:
            // The account text is read at tap time, so the stats event carries whatever is typed,
            // even an empty string.
            String loginId = accountEdit.getText().toString();
            StatsTracker.clickButtonWithArgs("login_taobao_forget_password", new String[] { 
                "taobao_nick=" + loginId, 
                });
            NoLoginWebviewActivity.start(this, "http://u.m.shop.example/reg/retrieve_pwd_index.htm", "");
            break;
        case R.id.g7:
            StatsTracker.clickButton("login_taobao_swift_phone");
            PhoneLoginActivity.start(this);
            break;
        }
    }
}
