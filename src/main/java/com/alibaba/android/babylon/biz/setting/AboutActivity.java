/*
 * Shows the app version and two links that open the agreement and privacy pages in
 * ProtocolActivity, plus two hidden gestures on the logo. Tapping the logo more than five times
 * opens DevSettingActivity. The taps are counted in clickCount, which is reset after each trigger
 * and when the activity is destroyed. Long-pressing the logo starts a log upload task through
 * TaskEngine, shows a toast and asks HotPatchManager for a hot patch.
 */
package com.alibaba.android.babylon.biz.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.login.ProtocolActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.push.CMNSService;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.HotPatchManager;
import unnamed.InstructionParser;
import unnamed.TaskEngine;
import unnamed.ToastUtils;
import unnamed.UrlRouter;

public class AboutActivity extends BaseActionbarActivity {

    private TextView versionText;
    private View userAgreementView;
    private View privacyView;

    /**
     * Counts logo taps toward the developer settings gesture; only the logo click listener
     * increments it.
     */
    AtomicInteger clickCount = new AtomicInteger(0);

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a4);
        setTitle(R.string.ch);

        // version starts null, so the text always shows the name returned by
        // UrlRouter.getAppVersionName.
        String version = null;
        if (TextUtils.isEmpty(version)) {
            version = UrlRouter.getAppVersionName(this);
        }
        versionText = (TextView) findViewById(R.id.e1);
        versionText.setText("点点虫 Version " + version);

        userAgreementView = findViewById(R.id.e2);
        userAgreementView.setOnClickListener(userAgreementListener);
        privacyView = findViewById(R.id.e3);
        privacyView.setOnClickListener(privacyListener);

	    // Attaches the hidden tap and long-press gestures to the logo.
	    applyContentInsets();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clickCount.set(0);
	}

	private View.OnClickListener userAgreementListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProtocolActivity.launch(AboutActivity.this, "http://m.chat.example/market/app/profile.php", getString(R.string.zc));
        }
    };

    private View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProtocolActivity.launch(AboutActivity.this, "http://m.chat.example/market/app/privacy.php", getString(R.string.yt));
        }
    };

	private void applyContentInsets() {
		ImageView logo = (ImageView) findViewById(R.id.e0);
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// incrementAndGet returns the new count, so the sixth tap is the first to exceed
				// 5. The reset means another six taps are needed to trigger it again.
				if (clickCount.incrementAndGet() > 5) {
					clickCount.set(0);
					DevSettingActivity.start(AboutActivity.this);
				}
			}
		});
		logo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				TaskEngine.startTasks(AboutActivity.this, InstructionParser.parseLocal("$:uploadLog"), CMNSService.class);
				ToastUtils.showToastCentered(AboutActivity.this, "日志上传成功:)");
				HotPatchManager.queryHotPatch(true);
				// Returning false leaves the long press unconsumed, so the release can still be
				// delivered as a click and add one to clickCount.
				return false;
			}
		});
	}
}
