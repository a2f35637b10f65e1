/*
 * Shows a web page inside a fragment, optionally tagged with an account and its type. The page
 * address lives in the static url field, which every instance shares. onCreate first appends the
 * two account values to it and then builds the web fragment from the result, so the append must
 * run before showWebviewFragment.
 */
package com.alibaba.android.babylon.biz.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.web.CommonWebviewFragment;

import unnamed.StringUtils;

public class ShensuDetailActivity extends FragmentActivity {
    /**
     * Static, so a value appended in appendAccountParams stays in place for later launches in the
     * same process.
     */
    public static String url;
    public static String complaintUrl = "http://m.social.example/market/social/plead.php?showmenu=false";
    private CommonWebviewFragment webviewFragment;

    /**
     * mobile is stored as account_t and account as account_type_t; the parameter names and the
     * extra names differ.
     */
    public static void start(Context toActivity, String mobile, String account) {
        Intent intent = new Intent(toActivity, ShensuDetailActivity.class);
        intent.putExtra("account_t", mobile);
        intent.putExtra("account_type_t", account);
        toActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aq);
        appendAccountParams(getIntent());
        showWebviewFragment();
    }

    private void appendAccountParams(Intent intent) {
        String account_t = intent.getStringExtra("account_t");
        String account_type_t = intent.getStringExtra("account_type_t");
        // Both values must be non-blank; if either is missing, the url is left unchanged.
        if (!StringUtils.isBlank(account_t) && !StringUtils.isBlank(account_type_t)) {
            // For example, account_t "abc" and account_type_t "2" add
            // "&account_t=abc&account_type_t=2" to the end of the url.
            ShensuDetailActivity.url = ShensuDetailActivity.url + "&account_t="
                    + account_t + "&account_type_t=" + account_type_t;
        }
    }

    private void showWebviewFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        webviewFragment = CommonWebviewFragment.newInstanceByUrl(url);
        ft.add(R.id.h8, webviewFragment);
        ft.commit();
        webviewFragment.setCookieEnable(true);
        webviewFragment.setJsBridgeEnable(true);
        webviewFragment.setTopRightEnable(false);
        webviewFragment.setBottomBarEnable(false);
    }

}
