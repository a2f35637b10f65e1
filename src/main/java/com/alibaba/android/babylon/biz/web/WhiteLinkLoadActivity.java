/*
 * Opens a URL in CommonWebviewFragment for a logged-in session. The session's access token is
 * passed to the fragment, and cookies and local storage are turned on. Both the url extra and a
 * non-empty token are required; otherwise the activity finishes before showing anything. The bar
 * and menu flags come from intent extras (default true), and showtabbar or showmenu URL parameters
 * may then turn them off. The JS bridge depends on safeLevel, the back key goes to the fragment
 * first, and resume and pause report the URL to StatsTracker.
 */
package com.alibaba.android.babylon.biz.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.BrowserShareUnit;
import unnamed.ShareUnit;
import unnamed.UserSession;
import unnamed.StatsTracker;
import unnamed.ViewUrlShareUnit;

/**
 * 白名单-显示类-
 *
 */
public class WhiteLinkLoadActivity extends BaseFragmentActivity {
    
    /**
     * Kept for the pause-time stats call, which logs it URL-encoded.
     */
    private String targetUrl;
    private CommonWebviewFragment webviewFragment;
    
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WhiteLinkLoadActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void startWithBars(Context context, String url, boolean isShowBottomBar, boolean isTopRightEnable) {
        Intent intent = new Intent(context, WhiteLinkLoadActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isShowBar", isShowBottomBar);
        intent.putExtra("isShowMenu", isTopRightEnable);
        context.startActivity(intent);
    }

    /**
     * safeLevel decides in onCreate whether the fragment gets the JS bridge.
     */
    public static void startWithSafeLevel(Context context, String url, String safeLevel, boolean isShowBottomBar, boolean isTopRightEnable) {
        Intent intent = new Intent(context, WhiteLinkLoadActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("safeLevel", safeLevel);
        intent.putExtra("isShowBar", isShowBottomBar);
        intent.putExtra("isShowMenu", isTopRightEnable);
        context.startActivity(intent);
    }

    public static void startWithExtra(Context context, String url, String extra, String safeLevel, boolean isShowBottomBar, boolean isTopRightEnable) {
        Intent intent = new Intent(context, WhiteLinkLoadActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("safeLevel", safeLevel);
        intent.putExtra("isShowBar", isShowBottomBar);
        intent.putExtra("isShowMenu", isTopRightEnable);
        intent.putExtra("extra", extra);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        targetUrl = intent.getStringExtra("url");
        String extra = intent.getStringExtra("extra");
        String token = UserSession.getInstance().getAccessToken();
        
        // A missing token also finishes the activity, so the page is never loaded without a
        // session token.
        if (TextUtils.isEmpty(targetUrl) || TextUtils.isEmpty(token)) {
            this.finish();
            return;
        }
        
        setContentView(R.layout.aq);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        webviewFragment = CommonWebviewFragment.newInstance(targetUrl, extra) ;
        ft.add(R.id.h8, webviewFragment);
        ft.commit();
        //设置各种属性
        boolean isShowMenu = getIntent().getBooleanExtra("isShowMenu", true);
        boolean isShowBar = getIntent().getBooleanExtra("isShowBar", true);
        Uri uri = Uri.parse(targetUrl);
        if (uri != null) {
            //如果没有明确指定属性，需要检验url中是否需要显示menu和bar
            if(isShowMenu){
                String urlShowMenu = uri.getQueryParameter("showmenu");
                if (!TextUtils.isEmpty(urlShowMenu)) {
                    if("true".equals(urlShowMenu)){
                        isShowMenu = true;
                    }else{
                        isShowMenu = false;
                    }
                }
            }
            if(isShowBar){
                String urlShowBar = uri.getQueryParameter("showtabbar");
                if (!TextUtils.isEmpty(urlShowBar)) {
                    if("true".equals(urlShowBar)){
                        isShowBar = true;
                    }else{
                        isShowBar = false;
                    }
                }
            }
        }
        String safeLevel = getIntent().getStringExtra("safeLevel");
        
        webviewFragment.setBottomBarEnable(isShowBar);
        webviewFragment.setTopRightEnable(isShowMenu);
        // None of the start methods above set isTopShow, so launches through them keep the top
        // bar.
        webviewFragment.setTopBarEnable(getIntent().getBooleanExtra("isTopShow", true));
        webviewFragment.setCookieEnable(true);
        // An absent or empty safeLevel counts as the accepted level, so start and startWithBars
        // launches get the JS bridge.
        if (TextUtils.isEmpty(safeLevel) || "safe".equals(safeLevel)) {
            // 可以使用jsbridge
            webviewFragment.setJsBridgeEnable(true);
        }
        webviewFragment.setToken(token);
        //开启本地存储功能
        webviewFragment.setLocalStorageEnable(true);
        //Title获取
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
           webviewFragment.setTitle2(title);
        }
        //开启item菜单
        if(isShowMenu){
            List<ShareUnit> list = new ArrayList<ShareUnit>();
            list.add(new BrowserShareUnit(this));
            list.add(new ViewUrlShareUnit(this));
            webviewFragment.setShareItems(list);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child activity returning RESULT_OK closes this screen too, whatever the request code.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stats failures are swallowed so they never interrupt the lifecycle.
        try {
            StatsTracker.enterActivity(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // If onCreate finished early with no url extra, encoding a null targetUrl throws, and
            // the catch discards it.
            StatsTracker.leaveActivityWithArgs(this, "url=" + URLEncoder.encode(targetUrl, "utf-8"));
        } catch (Exception e) {
        }
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// 返回键先交给网页处理
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back closes the activity through the default handling only when the fragment's
            // handleBackPressed returns false.
            return webviewFragment.handleBackPressed() ? true : super.onKeyDown(keyCode, event);
        } else {
	        return super.onKeyDown(keyCode, event);
        }
        
    }
    
    @Override
    public void finish() {
    	super.finish();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
