/*
 * Opens an authorization web page for a client app in a WebView, passing the client id and the
 * logged-in user's access token in the query string. Launch extras supply the scheme, client_id,
 * result code and request code; without client_id the activity finishes at once. If no user is
 * logged in, it shows a toast and starts login, then loads the page from onStart, onNewIntent or
 * onActivityResult once a session exists. The pageLoaded flag keeps the onStart and onNewIntent
 * paths from loading twice, while onActivityResult loads again whenever logged in.
 */
package com.alibaba.android.babylon.biz.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.web.bridge.JsBridgeWebView;
import com.alibaba.android.babylon.common.base.activity.BaseActivity;

import unnamed.Logger2;
import unnamed.SchemeController;
import unnamed.UserSession;

@SuppressLint("NewApi")
public class EmpowerActivity extends BaseActivity {

    JsBridgeWebView webView;
    ProgressBar progressBar;
    String scheme;
    String clientId;
    String token;
    String sign;
    String accessToken;
    int requestCode;
    int resultCode;
    /**
     * Set to true by loadAuthorizePage and never reset to false in this class.
     */
    boolean pageLoaded=false;
    private final String authorizeUrl="https://api.service.example/oauth/sso/authorize.htm";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gi);
        Intent intent = getIntent();
        try {
            scheme = intent.getStringExtra("scheme");
            clientId = intent.getStringExtra("client_id");
            if(TextUtils.isEmpty(clientId)){
                finish();
                return;
            }
            token = intent.getStringExtra("t");
            sign = intent.getStringExtra("sign");
            // Defaults to -2 when the caller supplies no result code; the value is later handed to
            // SchemeController.
            resultCode=intent.getIntExtra("result_code", -2);
            requestCode=intent.getIntExtra("request_code", 0);
            // When not logged in, the activity stays open behind the login screen. The page is
            // then loaded by onStart, onNewIntent or onActivityResult once a session exists.
            if(!UserSession.getInstance().isLoggedIn()||pageLoaded){
                Toast.makeText(getApplicationContext(), "请先登录点点虫", Toast.LENGTH_SHORT).show();
                LoginActivity.startWithJumpParam(EmpowerActivity.this);
                return;
            }
            accessToken=UserSession.getInstance().getAccessToken();
            loadAuthorizePage();
        } catch (Throwable e) {

        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's extras are not read, so the client_id and scheme from the first launch
        // are kept.
        if(UserSession.getInstance().isLoggedIn()&&!pageLoaded){
            accessToken=UserSession.getInstance().getAccessToken();
            loadAuthorizePage();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate; if onCreate already loaded the page, pageLoaded makes
        // this a no-op.
        if(UserSession.getInstance().isLoggedIn()&&!pageLoaded){
            accessToken=UserSession.getInstance().getAccessToken();
            loadAuthorizePage();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadAuthorizePage() {
        // Set first, so later lifecycle callbacks see the page as loaded even if the setup below
        // throws.
        pageLoaded=true;
        progressBar = (ProgressBar) findViewById(R.id.hx);
        webView = (JsBridgeWebView) findViewById(R.id.zu);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // An SSL error cancels the load rather than proceeding with it.
                handler.cancel();
            }
        });
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDatabaseEnabled(true);
        // Web databases are stored in a private app directory named webview_data.
        String dir = this.getDir("webview_data", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(dir);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setJsBridgeEnable(true);
        webView.setHandler(new Handler());
        // The controller receives the caller's scheme, which is null when that extra was absent,
        // and the result code.
        SchemeController controller = new SchemeController(EmpowerActivity.this, scheme, resultCode);
        webView.setDefaultController(controller);
        // Only client_id is URL-encoded; the access token is appended as is.
        String url=authorizeUrl+"?client_id="+Uri.encode(clientId)+"&access_token="+accessToken;
        // The logged line carries only the client id, not the access token.
        Logger2.info("com.alibaba.android.babylon.oauth.EmpowerActivity",authorizeUrl+"?client_id="+clientId);
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Loads again whenever a session is logged in, without checking pageLoaded, so returning
        // here from any started activity reloads the page.
        if(UserSession.getInstance().isLoggedIn()){
            accessToken=UserSession.getInstance().getAccessToken();
            loadAuthorizePage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
