/*
 * Shows a captcha image for a login that needs extra verification, then resubmits the login with
 * the typed code. The calling screen passes the login credentials, a session id and the image URL
 * as intent extras. The image is fetched on a pool thread and shown on the main thread through a
 * Handler. sessionId and authImgUrl are shared state: onAuthImageRequired replaces both and
 * reloads the image, so the next submit sends the newest session.
 */
package com.alibaba.android.babylon.biz.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.ThreadPools;
import unnamed.StringUtils;

public class VerifyLoginActivity extends AbsLoginActivity implements View.OnClickListener {
    private TextView titleText;
    private LinearLayout imageContainer;
    private TextView tipText;
    private EditText authCodeInput;
    private Button submitButton;

    private ImageView authImageView;
    private TextView refreshButton;
    private String authImgUrl;
    private String sessionId;

    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper;
     * background loads post their UI updates through it.
     */
    private Handler mainHandler = new Handler();

    /**
     * Each argument goes into an extra under a fixed key, and onCreate and the submit listener
     * read them back by the same keys, so the keys must stay in sync.
     */
    public static void startVerifyLogin(Activity caller, String loginType,
                                        String loginId, String uid, String pwd,
                                        String sessionId, String authImgUrl) {
        Intent intent = new Intent(caller, VerifyLoginActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("uid", uid);
        intent.putExtra("loginId", loginId);
        intent.putExtra("password", pwd);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("authImgUrl", authImgUrl);
        caller.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = (TextView)findViewById(R.id.m1);
        findViewById(R.id.rx).setVisibility(View.VISIBLE);
        ImageButton leftButton = (ImageButton)findViewById(R.id.ry);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imageContainer = (LinearLayout)findViewById(R.id.ah7);
        tipText = (TextView)findViewById(R.id.ah6);
        authCodeInput = (EditText)findViewById(R.id.ah8);
        submitButton = (Button)findViewById(R.id.ah4);
        // submitClickListener is a field initializer, so it is already set when onCreate runs even
        // though it is declared lower in the class.
        submitButton.setOnClickListener(submitClickListener);
        authImageView = (ImageView)findViewById(R.id.ah9);
        authImageView.setOnClickListener(this);
        refreshButton = (TextView)findViewById(R.id.ah_);
        refreshButton.setOnClickListener(this);

        // Seeds the shared session state from the launch intent; onAuthImageRequired may replace
        // both later.
        sessionId = getIntent().getStringExtra("sessionId");
        authImgUrl = getIntent().getStringExtra("authImgUrl");

        tipText.setText(getString(R.string.pn));
        imageContainer.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.a6x));
        refreshAuthImage();
    }

    @Override
    protected void onAuthImageRequired(String sessionId, String authImgUrl) {
        // Stores the new session and URL before reloading, so both the image fetch and a later
        // submit use them.
        this.sessionId = sessionId;
        this.authImgUrl = authImgUrl;
        refreshAuthImage();
    }

    @Override
    protected int applyContentInsets() {
        // Hands the base class this screen's layout resource.
        return R.layout.nu;
    }

    /**
     * Disables both refresh triggers until the fetch finishes, so taps cannot start overlapping
     * loads. authImgUrl is read when the pool thread runs, not when this is called. Both triggers
     * are re-enabled whether or not the fetch worked, and a null bitmap shows a retry toast
     * instead.
     */
    public void refreshAuthImage() {
        authImageView.setEnabled(false);
        refreshButton.setEnabled(false);

        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadAuthBitmap(authImgUrl);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        authImageView.setEnabled(true);
                        refreshButton.setEnabled(true);
                        if (bitmap != null) {
                            authImageView.setImageBitmap(bitmap);
                        } else {
                            Toast.makeText(VerifyLoginActivity.this, "更新验证码失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null instead of throwing: a malformed URL or any I/O error is logged and swallowed,
     * and BitmapFactory also returns null for data it cannot decode. Connect and read each time
     * out after 10 seconds (10*1000 ms).
     */
    private Bitmap loadAuthBitmap(String authImgUrl) {
        URL url;
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            url = new URL(authImgUrl);
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(10*1000);
            conn.setReadTimeout(10*1000);
            conn.connect();

            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on the error path too, where the close above was skipped.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    @Override
    public void onClick(View view) {
        // Tapping the captcha image or the refresh text reloads the image.
        switch (view.getId()) {
            case R.id.ah9:
            case R.id.ah_:
                refreshAuthImage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stops with a toast when StringUtils.isBlank rejects the code. Otherwise the
            // credentials come from the intent, while sessionId comes from the field, which may
            // have changed since launch.
            String authCode = authCodeInput.getText().toString();
            if (StringUtils.isBlank(authCode)) {
                Toast.makeText(VerifyLoginActivity.this, "请填写验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            loginWithSessionCode(getIntent().getStringExtra("loginType"),
                    getIntent().getStringExtra("loginId"),
                    getIntent().getStringExtra("uid"),
                    getIntent().getStringExtra("password"),
                    sessionId,
                    authCode);
        }
    };

}
