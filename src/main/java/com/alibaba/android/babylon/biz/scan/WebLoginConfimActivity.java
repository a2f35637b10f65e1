/*
 * Asks the user to confirm a web login for a scanned QR code and, on confirm, sends the code to
 * the login-by-QR service. start passes the code as the "qrcode" extra, onCreate reads it and
 * shows the prompt, and the confirm button stays disabled while the call is pending. Success
 * returns RESULT_OK with result type 3 and closes; a network or service failure logs
 * "weblogin_fail" and re-enables confirm so the user can retry.
 */
package com.alibaba.android.babylon.biz.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActivity;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import unnamed.SelrovelApiCallback;
import unnamed.StatsTracker;

public class WebLoginConfimActivity extends BaseActivity {
	private TextView titleText;
	private TextView messageText;
	private Button confirmButton;
	private Button cancelButton;
	/**
	 * Null when the activity was started without the "qrcode" extra; confirm still sends it as it
	 * is.
	 */
	private String qrCode;
	private ImageButton backButton;
	
	public static void start(Activity activity, String result){
		Intent intent = new Intent(activity, WebLoginConfimActivity.class);
		intent.putExtra("qrcode", result);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bo);

		titleText = (TextView) findViewById(R.id.m1);
		titleText.setText(getString(R.string.qc_code_login));

		findViewById(R.id.rx).setVisibility(View.VISIBLE);
        findViewById(R.id.s0).setVisibility(View.INVISIBLE);

		backButton = (ImageButton) findViewById(R.id.ry);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		messageText = (TextView) findViewById(R.id.lx);
		confirmButton = (Button) findViewById(R.id.lz);
		cancelButton = (Button) findViewById(R.id.hc);

		Intent intent = getIntent();
		if (intent != null) {
			qrCode = intent.getStringExtra("qrcode");
		}
		
		showPrompt();
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabling first stops a second tap from sending the same code again while the
				// request is pending.
				confirmButton.setEnabled(false);
				loginByQrCode(qrCode);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	private void showPrompt(){
		confirmButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		messageText.setText(R.string.a9a);
	}
	
	
	private void loginByQrCode(String qrCode) {
		Selrovel.getInternalService().loginByQRCode(qrCode, "logged", null, new SelrovelApiCallback<Callback.Void>(this) {
			
			@Override
			public void onSuccess(Callback.Void result) {
                StatsTracker.clickButton("weblogin_success");
                Intent i = new Intent();
                i.putExtra("QR_CODE_RESULT_TYPE", 3);
                // Type 3 is the same result type CaptureActivity reports for its login scheme.
                WebLoginConfimActivity.this.setResult(RESULT_OK, i);
                confirmButton.setEnabled(true);
                WebLoginConfimActivity.this.finish();
			}

            // Both failure paths let the base callback handle the error first, then log the
            // failure and re-enable confirm; the screen stays open.
            @Override public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                StatsTracker.clickButton("weblogin_fail");
                confirmButton.setEnabled(true);
            }

            @Override public void onServiceException(ServiceException e) {
                super.onServiceException(e);
                StatsTracker.clickButton("weblogin_fail");
                confirmButton.setEnabled(true);
            }
        });

	}
}
