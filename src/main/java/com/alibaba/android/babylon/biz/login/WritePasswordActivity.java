/*
 * Collects a new password, checks it locally, then sends it through one of three service calls
 * chosen by the integer "type" extra. Type 1 is a registration step: the password is checked for
 * weakness and then handed on to the profile screen with the mobile and token extras. Types 2 and
 * 4 set the password and record hasLwPassword in preferences, and type 4 then logs out and returns
 * to LoginActivity. Type 3 changes an existing password and also needs the old one, the device id
 * and a security token.
 */
package com.alibaba.android.babylon.biz.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.selrovel.openapi.model.ResultValue;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;
import com.ut.device.UTDevice;

import unnamed.PreferenceUtils;
import unnamed.SelrovelApiCallback;
import unnamed.ActivityTracker;
import unnamed.StatsTracker;
import unnamed.SecurityTokenProvider;

public class WritePasswordActivity extends BaseActionbarActivity {

    /**
     * Read once from the "type" extra, with a default of 0. With 0 or any value outside 1–4, the
     * submit button validates but sends nothing.
     */
    private int flowType;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private EditText oldPasswordInput;
    private Button submitButton;
    private String token;
    private String mobile;

    /**
     * Leaves token and mobile null; only the type 1 hand-off to the profile screen uses them.
     */
    public static void startWithType(Context context, int type) {
        Intent intent = new Intent(context, WritePasswordActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void startWithToken(Context context, int type, String mobile, String token) {
        Intent intent = new Intent(context, WritePasswordActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("token", token);
        intent.putExtra("mobile", mobile);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        flowType = getIntent().getIntExtra("type", 0);
        token = getIntent().getStringExtra("token");
        mobile = getIntent().getStringExtra("mobile");

        setContentView(R.layout.oy);
        newPasswordInput = (EditText)findViewById(R.id.aki);
        confirmPasswordInput = (EditText)findViewById(R.id.akk);

        // Type 3 reveals the old-password row, relabels the fields and hides another view.
        // oldPasswordInput is only assigned here, so it stays null for every other type.
        if (flowType == 3) {
            findViewById(R.id.akf).setVisibility(View.VISIBLE);
            findViewById(R.id.akh).setVisibility(View.VISIBLE);
            oldPasswordInput = (EditText)findViewById(R.id.akg);
            newPasswordInput.setHint(R.string.pu);
            ((TextView)findViewById(R.id.akj)).setText(R.string.a6t);
            setTitle(getString(R.string.a6q));
            ((TextView)findViewById(R.id.ake)).setVisibility(View.GONE);
        } else {
            setTitle(getString(R.string.a2y));
        }

        // Runs after the else branch above and overwrites that title with a step counter.
        if (flowType == 1) {
            setTitle(getString(R.string.a2y) + "(3/4)");
            StatsTracker.clickButton("register_phone_password");
        }
        submitButton = (Button)findViewById(R.id.akl);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String password = newPasswordInput.getText().toString();
                String confirmPassword = confirmPasswordInput.getText().toString();

                // Checks run in order, and the first failure shows a toast and stops: both fields
                // filled, then a length of 6 to 16 inclusive (5 characters is rejected, 16
                // accepted), then an exact match. Only the new password's length is checked; the
                // match check then forces the same length on the confirmation.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(WritePasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (password.length() < 6 || password.length() > 16) {
                    Toast.makeText(WritePasswordActivity.this, "密码最少6位，最多16位", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!password.equals(confirmPassword)) {
                    Toast.makeText(WritePasswordActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (flowType == 1) {
                    // The cast assumes the callback delivers a ResultValue<Boolean>. True means
                    // weak, which asks the user first; false goes straight to the profile step.
                    Selrovel.getInternalService().isWeakPassword(password, new SelrovelApiCallback(WritePasswordActivity.this) {
                        @Override
                        public void onSuccess(Object o) {
                            handleWeakPasswordResult((ResultValue<Boolean>) o);
                        }

                        public void handleWeakPasswordResult(ResultValue<Boolean> result) {
                            if (result.getValue()) {
                                confirmWeakPassword(password);
                            } else {
                                openProfileSetting(password);
                            }
                        }
                    });
                } else if (flowType == 2
                        || flowType == 4) {
                    Selrovel.getUserService().setLwpassword(password, new SelrovelApiCallback(WritePasswordActivity.this) {
                        @Override
                        public void onSuccess(Object o) {
                            handleSetPasswordResult((Callback.Void) o);
                        }

                        public void handleSetPasswordResult(Callback.Void result) {
                            Toast.makeText(WritePasswordActivity.this, "设置密码成功", Toast.LENGTH_SHORT).show();
                            // Marks locally that a password now exists; types 2 and 4 both set
                            // this before branching.
                            PreferenceUtils.getInstance().putBoolean2("hasLwPassword", true);
                            if (flowType == 4) {
                                // After a type 4 change, the session is ended and tracked
                                // activities are finished before LoginActivity starts with
                                // FLAG_ACTIVITY_CLEAR_TOP.
                                BBLApplication.getInstance().logout();
                                ActivityTracker.finishRegisteredActivities();
                                Intent intent = new Intent(WritePasswordActivity.this, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                WritePasswordActivity.this.startActivity(intent);
                            } else {
                                WritePasswordActivity.this.finish();
                            }
                        }
                    });
                } else if (flowType == 3 && oldPasswordInput != null) {
                    String oldPassword = oldPasswordInput.getText().toString();

                    if (TextUtils.isEmpty(oldPassword)) {
                        Toast.makeText(WritePasswordActivity.this, "原密码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The device id from UTDevice and the security token are passed along with
                    // both passwords to updateLwpassword.
                    String deviceId = UTDevice.getUtdid(WritePasswordActivity.this);
                    String securityToken = SecurityTokenProvider.getSecurityToken(WritePasswordActivity.this);
                    Selrovel.getUserService().updateLwpassword(oldPassword, password, deviceId, securityToken, new SelrovelApiCallback(WritePasswordActivity.this) {
                        @Override
                        public void onSuccess(Object o) {
                            handleSetPasswordResult((Callback.Void) o);
                        }

                        public void handleSetPasswordResult(Callback.Void result) {
                            Toast.makeText(WritePasswordActivity.this, "设置密码成功", Toast.LENGTH_SHORT).show();
                            // Unlike types 2 and 4, this path writes no preference and only closes
                            // the screen.
                            WritePasswordActivity.this.finish();
                        }
                    });

                }
            }
        });

    }

    /**
     * Shown when the service reports a weak password. The negative button accepts it and continues
     * to the profile step; the positive button only dismisses, so the user can type another.
     */
    private void confirmWeakPassword(final String password) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.a98));
        builder.setNegativeButton(getString(R.string.hi), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                openProfileSetting(password);
            }
        });
        builder.setPositiveButton(getString(R.string.a), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Finishing after the launch removes this step from the back stack, so Back from the profile
     * screen does not return here.
     */
    private void openProfileSetting(String password) {
        TaobaoSettingProfileActivity.startRegister(this, password, mobile, token);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
