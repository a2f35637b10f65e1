/*
 * Hosts a CommonWebviewFragment for the URL and optional title that start passes as intent extras.
 * onCreate reuses the fragment already held in R.id.h8, as after recreation, and creates and adds
 * one only when none is found. It then turns off the top-right action, the bottom bar and zoom on
 * whichever fragment it got.
 */
package com.alibaba.android.babylon.biz.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.web.CommonWebviewFragment;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;

/** 未登录状态下的web view
 * 用于 {@link LoginActivity}的忘记密码
 */
public class NoLoginWebviewActivity extends BaseFragmentActivity {

    private CommonWebviewFragment webviewFragment;
    /**
     * An empty title leaves the fragment's own title unchanged, since onCreate skips setTitle2 for
     * it.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, NoLoginWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aq);
        final Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");

        FragmentManager fragmentManager = getSupportFragmentManager();
        webviewFragment = (CommonWebviewFragment) fragmentManager.findFragmentById(R.id.h8);
        // The null check prevents a second fragment on recreation. A restored fragment keeps the
        // URL it was created with.
        if (webviewFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            webviewFragment = CommonWebviewFragment.newInstanceByUrl(url);
            transaction.add(R.id.h8, webviewFragment);
            transaction.commit();
        }

        // For a newly added fragment, commit() only schedules the add, so these setters reach
        // the fragment before it is attached.
        webviewFragment.setTopRightEnable(false);
        webviewFragment.setBottomBarEnable(false);
        webviewFragment.setZoomSupport(false);
        if (!TextUtils.isEmpty(title)) {
            webviewFragment.setTitle2(title);
        }
    }
}
