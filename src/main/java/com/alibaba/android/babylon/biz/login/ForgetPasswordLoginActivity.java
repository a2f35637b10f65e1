/*
 * Lets a user set a new password during password recovery, using a mobile number and a token
 * passed in at launch. The submit handler validates the two fields. It then sends the token, the
 * new password, a device identifier and a security token to resetPassword, and LoginCallback
 * handles the outcome. The layout id comes from applyContentInsets, and views are looked up right
 * after super.onCreate, so the layout must be in place by then.
 */
package com.alibaba.android.babylon.biz.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.selrovel.sdk.android.Selrovel;
import com.ut.device.UTDevice;

import unnamed.SecurityTokenProvider;

public class ForgetPasswordLoginActivity extends AbsLoginActivity {

    private String    token;
    private String    mobile;

    private EditText  newPasswordField;
    private EditText  confirmPasswordField;
    private Button    submitButton;

    /**
     * Both extras are plain strings, read back under the same keys in onCreate and not checked for
     * null.
     */
    public static void launch(Context context, String mobile, String token) {
        Intent intent = new Intent(context, ForgetPasswordLoginActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("mobile", mobile);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        token = getIntent().getStringExtra("token");
        mobile = getIntent().getStringExtra("mobile");
        setTitle(getString(R.string.a2y));
        newPasswordField = (EditText) findViewById(R.id.aki);
        confirmPasswordField = (EditText) findViewById(R.id.akk);
        submitButton = (Button) findViewById(R.id.akl);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pswd1 = newPasswordField.getText().toString();
                String pswd2 = confirmPasswordField.getText().toString();
                // Checks stop at the first failure with a toast: both fields filled, then a length
                // of 6 to 16, then a match. Only the first field's length is tested, since the
                // equality check covers the second. Example: "abc12" fails on length before the
                // match is checked.
                if (TextUtils.isEmpty(pswd1) || TextUtils.isEmpty(pswd2)) {
                    Toast.makeText(ForgetPasswordLoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pswd1.length() < 6 || pswd1.length() > 16) {
                    Toast.makeText(ForgetPasswordLoginActivity.this, "密码最少6位，最多16位", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!pswd1.equals(pswd2)) {
                    Toast.makeText(ForgetPasswordLoginActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The device identifier and the security token are read on every tap, just before
                // the request is sent.
                String td = UTDevice.getUtdid(ForgetPasswordLoginActivity.this);
                String sm = SecurityTokenProvider.getSecurityToken(ForgetPasswordLoginActivity.this);
                // The reset result is handled by LoginCallback, tagged "forget_password".
                Selrovel.resetPassword(token,
                                      pswd1,
                                      td,
                                      sm,
                                      new LoginCallback(ForgetPasswordLoginActivity.this,
                                                                "forget_password",
                                                                mobile,
                                                                null,
                                                                null,
                                                                null));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Supplies this screen's layout resource id to the base class instead of calling
     * setContentView here.
     */
    @Override
    protected int applyContentInsets() {
        return R.layout.oy;
    }
}
