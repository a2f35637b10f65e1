/*
 * Password-only login for an account already shown by name, with its own title bar and back
 * button. onCreate reads name, phone and token from the launching intent. login then picks one of
 * two base-class requests depending on which of token and phone is set. start supplies only name
 * and phone, so launches through it take the phone path.
 */
package com.alibaba.android.babylon.biz.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;

import unnamed.DisplayUtils;
import unnamed.StringUtils;
import unnamed.StatsTracker;

public class TaobaoLoginFromPhoneActivity extends AbsLoginActivity implements View.OnClickListener {
    
    private TextView titleText;
    private TextView nameText;
    private EditText passwordEdit;
    private TextView forgotPasswordText;
    
    private Button loginButton;

    private String token;
    private String name;
    private String phone;
    
    public static void start(Context context, String name, String phone) {
        Intent intent = new Intent(context, TaobaoLoginFromPhoneActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getIntent().getStringExtra("name");
        token = getIntent().getStringExtra("token");
        phone = getIntent().getStringExtra("phone");
        
        ImageButton left_button = (ImageButton)findViewById(R.id.ry);
        // Both title-bar views are made visible here, and the left button acts as Back.
        findViewById(R.id.rx).setVisibility(View.VISIBLE);
        left_button.setVisibility(View.VISIBLE);
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        titleText = (TextView) findViewById(R.id.m1);
        titleText.setText(R.string.a5j);
        nameText = (TextView) findViewById(R.id.g9);
        // Shows the name from the intent; if the extra is absent, setText(null) leaves the label
        // empty.
        nameText.setText(name);
        passwordEdit = (EditText) findViewById(R.id.g_);
        forgotPasswordText = (TextView) findViewById(R.id.ga);
        forgotPasswordText.setOnClickListener(this);
        
        loginButton = (Button) findViewById(R.id.g6);
        loginButton.setOnClickListener(this);
        
        StatsTracker.clickButton("login_taobao");
    }
    
    private void login() {
        String password = passwordEdit.getText().toString();
        if (StringUtils.isBlank(password)) {
            Toast.makeText(this, R.string.ui, Toast.LENGTH_SHORT).show();
        } else {
            // Disabled before the request so repeated taps send only one login.
            loginButton.setEnabled(false);
            DisplayUtils.hideSoftInput(this);
            
            // Token set without a phone: log in with loginId, token and password.
            if (!TextUtils.isEmpty(token) && TextUtils.isEmpty(phone)) {
                String loginId = getIntent().getStringExtra("loginId");
                loginWithTokenPassword(loginId, token, password);
            } else if (TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone)) {
                // Phone set without a token: the phone number serves as the account for
                // loginWithType.
                loginWithType("1.1", phone, password);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int applyContentInsets() {
        return R.layout.ad;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.g6:
            login();
            break;
        case R.id.ga:
            // No break follows, which has no effect because this is the last case.
            NoLoginWebviewActivity.start(this, "http://u.m.shop.example/reg/retrieve_pwd_index.htm", "");
        }
    }
}
