/*
 * A fragment that shows one web page in a WebView with a JavaScript bridge, a configurable top
 * bar, an optional back/forward/refresh bar, and a share menu. onActivityCreated restores saved
 * flags and calls initViews, which reads the "url" and "extra" arguments, applies hiding flags
 * from the URL query, and hands off to configureWebView. That method sets up the WebView and its
 * clients, then either loads the URL at once or first asks a remote white-list service to rate it.
 * The rating decides whether the bridge is on and whether the page is loaded, posted, or replaced
 * by a warning dialog. The WebViewClient re-applies bar visibility, colors, bridge access and
 * share data on every page start. It also routes non-http links to intents and serves images and
 * resources from a local H5 cache.
 */
package com.alibaba.android.babylon.biz.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.pp.presenter.PubAccountChatListActivity;
import com.alibaba.android.babylon.biz.login.ShensuDetailActivity;
import com.alibaba.android.babylon.biz.search.activity.event.SearchEventActivity;
import com.alibaba.android.babylon.biz.web.bridge.DefaultJsBridgeController;
import com.alibaba.android.babylon.biz.web.bridge.JsBridgeWebView;
import com.alibaba.android.babylon.biz.web.bridge.JsCommonCallback;
import com.alibaba.android.babylon.biz.web.bridge.LaunchController;
import com.alibaba.android.babylon.common.base.fragment.FragmentBase;
import com.alibaba.android.babylon.tools.SafeLinkUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;

import unnamed.SelrovelChatShareUnit;
import unnamed.SelrovelFeedShareUnit;
import unnamed.LinkShareAction;
import unnamed.WechatBundleShareAction;
import unnamed.SinaBundleShareAction;
import unnamed.Logger2;
import unnamed.DisplayUtils;
import unnamed.UrlUtil2;
import unnamed.LocationCallback;
import unnamed.LocationHelper2;
import unnamed.NetworkUtils2;
import unnamed.NetworkUtils3;
import unnamed.StatusBarUtils;
import unnamed.UserSession;
import unnamed.SelrovelApiCallback;
import unnamed.ShareUnit;
import unnamed.ShareContent;
import unnamed.DrawableTinter;
import unnamed.UrlWhitelist;
import unnamed.H5Updater;
import unnamed.H5CacheManager;
import unnamed.CacheEntry2;
import unnamed.ResourceTypes;
import unnamed.StatsTracker;
import unnamed.ShareDialog;
import unnamed.BrowserShareUnit;
import unnamed.ViewUrlShareUnit;

/**
 * The public flag setters only store a value, or also update an existing view. They must run
 * before onActivityCreated for initViews and configureWebView to see them. Flags restored from a
 * saved state overwrite whatever was set before the fragment was recreated.
 */
@SuppressLint("NewApi")
public class CommonWebviewFragment extends FragmentBase implements
        View.OnClickListener {
    private static final String TAG = CommonWebviewFragment.class
            .getSimpleName();
    /**
     * Assigned only in initViews from the layout. The lifecycle methods and click handlers use it
     * on the assumption that initViews has already run.
     */
    protected JsBridgeWebView webView;
    /**
     * Captured in initViews so that onDestroy can detach the WebView from its parent before
     * releasing its resources.
     */
    private ViewGroup webViewParent;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private TextView titleView;
    private ImageButton topRightButton;
    private Button menuButton;
    private View feedbackView;
    private View topBar;
    private View bottomBar;
    private View goBackView;
    private View goForwardView;
    private View refreshView;
    private View errorPageView;

    /**
     * Handle for the attachment request that fetchShareAttachment sends on every page start. Any
     * previous handle is cancelled before a new request is made.
     */
    ServiceTicket ticket;
    /**
     * 服务器返回错误页面前，错误的URL
     */
    private String failedUrl;
    /**
     * A fixed title from setTitle2 or the saved state. While it is non-empty, updateTitle ignores
     * titles reported by the page or the bridge.
     */
    private String title;
    private String pageName;
    /**
     * jsBridgeEnable installs a DefaultJsBridgeController. oldJsBridgeEnable installs a
     * LaunchController, and it is applied later, so it replaces the default one when both are set.
     * cookieEnable makes syncCookies write session cookies and makes onDestroy clear them.
     */
    private boolean jsBridgeEnable, oldJsBridgeEnable, cookieEnable;
    /**
     * 最初的默认是显示底部导航栏的，而后会根据URL参数进行调整
     */

    private boolean bottomBarEnable = true;
    /**
     * Only saved and restored in this class; no WebView setting reads it here.
     */
    private boolean localStorageEnable = false;
    private boolean topBarEnable = true;
    private boolean topRightEnable = true;
    /**
     * Read only in initViews, where it clears the background of the container and of the WebView.
     * It is set only by restoring the saved state.
     */
    private boolean transparentBackground = false;
    /**
     * Passed to both setBuiltInZoomControls and setSupportZoom in configureWebView.
     */
    private boolean zoomSupport = true;

    /**
     * When true, the WebView stays GONE behind a centered indicator (R.id.ai). showPageView
     * reveals it when the page finishes or when the first sub-resource other than the page URL
     * loads.
     */
    private boolean displayCenterLoading = false;

    /**
     * 当前页面是否请求过 .manifest 资源
     */
    private boolean manifestPending = false;

    /**
     * The share units that onShareClicked shows. fetchShareAttachment replaces this list on every
     * qualifying page start.
     */
    private List<ShareUnit> shareItems;
    private ShareDialog.ShareListener shareListener;
    /**
     * Share content returned by the white-list service for the current page. It fills the share
     * menu's title, text, link and picture.
     */
    private WebAttachment attachment;

    /*
     * 分享字段
     */
    ShareDialog shareMenu;
    /**
     * shareMenu backs the top-right button and shareCard backs share requests from the page
     * through the custom scheme. Both are created lazily by their getters and then reused.
     */
    ShareDialog shareCard;
    /**
     * 第三方控制的token
     */
    private String token;
    /**
     * Receives every URL passed to shouldOverrideUrlLoading before any other routing happens.
     */
    public interface PageUrlCallback {
        public void onUrlLoading(WebView view, String url);
    }

    private PageUrlCallback pageUrlCallback;

    private View.OnTouchListener touchListener;

    /**
     * These two flags record whether a custom color is applied. The reset methods then touch the
     * views only when something has to be restored.
     */
    private boolean topBarColorSet = false;

    private boolean titleColorSet = false;

    /**
     * Keys used to navigate the JSON that the white-list service returns: result, then
     * content_security.
     */
    private final String resultKey = "result";
    private final String contentSecurityKey = "content_security";
    /**
     * 保存界面状态
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(title)) {
            outState.putString("title", title);
        }

        outState.putBoolean("jsBridgeEnable", jsBridgeEnable);
        outState.putBoolean("oldJsBridgeEnable", oldJsBridgeEnable);

        outState.putBoolean("cookieEnable", cookieEnable);
        outState.putBoolean("bottomBarEnable", bottomBarEnable);
        outState.putBoolean("localStoregeEnable", localStorageEnable);
        outState.putBoolean("topBarEnable", topBarEnable);
        outState.putBoolean("topRightEnable", topRightEnable);
        outState.putBoolean("isTransparent", transparentBackground);
        outState.putBoolean("isZoomSuport", zoomSupport);
    }

    /**
     * The page name is reported to StatsTracker on resume and pause, and it is cleared in
     * onDestroy.
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            String title = savedInstanceState.getString("title");
            if (!TextUtils.isEmpty(title)) {
                this.title = title;
            }

            jsBridgeEnable = savedInstanceState.getBoolean("jsBridgeEnable");
            oldJsBridgeEnable = savedInstanceState.getBoolean("oldJsBridgeEnable");

            cookieEnable = savedInstanceState.getBoolean("cookieEnable");
            bottomBarEnable = savedInstanceState
                    .getBoolean("bottomBarEnable");
            localStorageEnable = savedInstanceState.getBoolean("localStoregeEnable");
            topBarEnable = savedInstanceState.getBoolean("topBarEnable");
            topRightEnable = savedInstanceState.getBoolean("topRightEnable");
            transparentBackground = savedInstanceState.getBoolean("isTransparent");
            zoomSupport = savedInstanceState.getBoolean("isZoomSuport");
        }
        // R.id.s_ is the same view that initViews stores as topBar, so the status-bar padding goes
        // on the top bar.
        StatusBarUtils.applyStatusBarPadding(getActivity(), rootView.findViewById(R.id.s_));
        initViews();
    }

    public void scrollToTop() {
        if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }

    public static CommonWebviewFragment newInstanceByUrl(String url) {
        return newInstance(url, null);
    }

    /**
     * initViews reads back both arguments. "extra" is forwarded unchanged to the content-security
     * check, and null is allowed.
     */
    public static CommonWebviewFragment newInstance(String url, String extra) {
        CommonWebviewFragment fragment = new CommonWebviewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("extra", extra);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOldJsBridgeEnable(boolean enable) {
        this.oldJsBridgeEnable = enable;
    }

    /**
     * Enabling the bridge creates a DefaultJsBridgeController only when no controller exists yet,
     * so a LaunchController installed earlier is kept. Disabling turns the bridge off but leaves
     * the controller in place. onPageStarted calls this on every page, so a value set by the host
     * is overwritten after the first navigation.
     */
    public void setJsBridgeEnable(boolean enable) {
        jsBridgeEnable = enable;
        if (enable && webView != null) {
            webView.setJsBridgeEnable(true);

            if (webView.getDefaultController() == null) {
                webView.setDefaultController(new DefaultJsBridgeController(
                                                       hostActivity, webView, new JsCallbackImpl()
                                               )
                );
            }
        } else if (webView != null) {
            webView.setJsBridgeEnable(false);
        }
    }

    public void setZoomSupport(boolean enable) {
        zoomSupport = enable;
    }

    public void setCookieEnable(boolean enable) {
        this.cookieEnable = enable;
    }

    public void setDisplayCenterLoading(boolean isDisplayCentenLoading) {
        displayCenterLoading = isDisplayCentenLoading;
    }

    /**
     * Does nothing before initViews has found topBar. The flag it sets lets resetTopBarColor
     * restore the default background drawable later.
     */
    public void setTopBarColor(int color) {
        if (topBar != null) {
            topBar.setBackgroundColor(color);
            topBarColorSet = true;
        }
    }

    public void resetTopBarColor() {
        if (topBar != null && topBarColorSet) {
            topBar.setBackgroundResource(R.drawable.ii);
            topBarColorSet = false;
        }
    }

    /**
     * Tints the back button's current drawable to match the title. An OutOfMemoryError from
     * tinting is swallowed, so the title color and flag are still applied.
     */
    public void setTitleColor(int color) {
        if (titleView != null && getActivity() != null) {
            titleView.setTextColor(color);
            try {
                backButton.setImageDrawable(DrawableTinter.tintDrawable(
                                                    getResources(),
                                                    backButton.getDrawable(), color));
            } catch (OutOfMemoryError e) {
            }
            titleColorSet = true;
        }
    }

    /**
     * Restores the default title color and the untinted back icon. It runs only if setTitleColor
     * changed them.
     */
    public void resetTitleColor() {
        if (titleView != null && getActivity() != null && titleColorSet) {
            titleView.setTextColor(getResources().getColor(R.color.am));
            backButton.setImageResource(R.drawable.xy);
            titleColorSet = false;
        }
    }

    /**
     * The flag is stored even while topBar is still null. initViews then applies it when it looks
     * up the view.
     */
    public void setTopBarEnable(boolean enable) {
        topBarEnable = enable;

        if (topBar != null) {
            if (enable) {
                topBar.setVisibility(View.VISIBLE);
            } else {
                topBar.setVisibility(View.GONE);
            }
        }
    }

    public void setBottomBarEnable(boolean enable) {
        bottomBarEnable = enable;
        if (bottomBar != null) {
            if (enable) {
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * R.id.sc is shown and hidden together with the share button. Here a disabled state uses GONE,
     * while initViews uses INVISIBLE, which keeps the layout space.
     */
    public void setTopRightEnable(boolean enable) {
        topRightEnable = enable;
        if (topRightButton != null) {
            if (enable) {
                topRightButton.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.sc).setVisibility(View.VISIBLE);
            } else {
                topRightButton.setVisibility(View.GONE);
                rootView.findViewById(R.id.sc).setVisibility(View.GONE);
            }
        }
    }

    public void setLocalStorageEnable(boolean enable) {
        this.localStorageEnable = enable;
    }

    public void setShareItems(List<ShareUnit> shareItems) {
        this.shareItems = shareItems;
    }

    public void setShareListenerAndItems(ShareDialog.ShareListener shareListener, List<ShareUnit> shareItems) {
        this.shareListener = shareListener;
        this.shareItems = shareItems;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTitle2(String title) {
        this.title = title;
    }

    /**
     * The WebView is resumed only when the fragment is visible, so a fragment hidden through
     * onHiddenChanged stays paused. The page still gets the bridge 'resume' event.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!TextUtils.isEmpty(pageName)) {
            StatsTracker.enterPage(pageName);
        }
        if (!isHidden()) {
            webView.onResume();
        }
        triggerPageResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!TextUtils.isEmpty(pageName)) {
            StatsTracker.leavePage(pageName);
        }
        webView.onPause();
        triggerPagePause();
    }

    /**
     * The WebView stops loading, is detached, and is then released. Any error there is swallowed
     * so that clearing cookies and super.onDestroy still run.
     */
    @Override
    public void onDestroy() {
        pageName = null;

        try {
            if (webView != null) {
                this.webView.stopLoading();
                this.webViewParent.removeView(webView);

                webView.releaseWebViewResouce(new Handler());
            }
        } catch (Throwable e) {
        }

        if (cookieEnable && hostActivity != null) {
            UrlUtil2.clearCookies(hostActivity);
        }

        super.onDestroy();
    }

    /**
     * Hiding and showing the fragment pause and resume both the WebView and the page's bridge
     * events, the same as onPause and onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            this.webView.onPause();
            triggerPagePause();
        } else {
            this.webView.onResume();
            triggerPageResume();
        }
    }

    /**
     * The pause event is sent only to pages whose URL contains "recommend/index.php". It is fired
     * by loading a javascript: URL that calls js_bridge.trigger.
     */
    private void triggerPagePause() {
        if (webView != null
                && webView.getUrl() != null
                && webView.getUrl().contains("recommend/index.php")) {
            webView.loadUrl("javascript:js_bridge.trigger('pause')");
        }
    }

    private void triggerPageResume() {
        if (webView != null
                && webView.getUrl() != null
                && webView.getUrl().contains("recommend/index.php")) {
            webView.loadUrl("javascript:js_bridge.trigger('resume')");
        }
    }

    /**
     * With no URL argument, the host activity is finished and no view or WebView field is
     * assigned.
     */
    public void initViews() {
        String url = "";
        String extra = "";
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            extra = args.getString("extra");
        }
        if (TextUtils.isEmpty(url)) {
            hostActivity.finish();
        } else {

            // The token is added before parsing, so the query flags below are read from the URL
            // that will actually load.
            url = appendAccessToken(url);
            Uri uri = Uri.parse(url);
            String hideActionBar = uri.getQueryParameter("hidenavbar");
            String showShareTabbar = uri.getQueryParameter("showsharetabbar");

            // "showsharetabbar=false" hides the share button, and "hidenavbar=true" hides the top
            // bar. On the first run topBar is still null, so setTopBarEnable only stores the flag
            // and the check at topBar lookup applies it.
            if (!TextUtils.isEmpty(showShareTabbar) && showShareTabbar.equals("false")) {
                setTopRightEnable(false);
            }

            if (!TextUtils.isEmpty(hideActionBar) && hideActionBar.equals("true")) {
                setTopBarEnable(false);
            }

            String showFeedBackBtn = uri.getQueryParameter("showfeedbackbtn");

            // Only the exact value "true" shows the feedback button. In that case the share button
            // is also hidden further down.
            boolean isShowFeedBackBtn = "true".equals(showFeedBackBtn);
            this.progressBar = (ProgressBar) rootView.findViewById(R.id.sb);
            this.webView = (JsBridgeWebView) rootView.findViewById(R.id.sf);
            this.webViewParent = (ViewGroup) this.webView.getParent();

            // The user agent is set before any URL loads, so the first request already carries the
            // extra tokens.
            setUserAgent();

            if (transparentBackground) {
                rootView.findViewById(R.id.s9).setBackgroundColor(Color.TRANSPARENT);

                webView.setBackgroundColor(Color.TRANSPARENT);
            }

            this.webView.setIsH5OnScrollHorizontally(false);

            errorPageView = rootView.findViewById(R.id.sg);
            errorPageView.setOnClickListener(this);

            topBar = rootView.findViewById(R.id.s_);
            if (!topBarEnable) {
                topBar.setVisibility(View.GONE);
            }

            feedbackView = rootView.findViewById(R.id.sd);
            feedbackView.setOnClickListener(this);
            if (isShowFeedBackBtn) {
                feedbackView.setVisibility(View.VISIBLE);
            } else {
                feedbackView.setVisibility(View.GONE);
            }

            backButton = ((ImageButton) rootView.findViewById(R.id.ry));
            backButton.setOnClickListener(this);

            topRightButton = ((ImageButton) rootView.findViewById(R.id.s3));
            topRightButton.setOnClickListener(this);

            menuButton = ((Button) rootView.findViewById(R.id.se));
            titleView = ((TextView) rootView.findViewById(R.id.sa));
            titleView.setOnClickListener(this);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }

            // Runs after the views are found, so a topRightEnable of false from a setter or from
            // "showsharetabbar=false" takes effect here.
            if (!topRightEnable) {
                topRightButton.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.sc).setVisibility(
                        View.INVISIBLE);
            }

            if (isShowFeedBackBtn) {
                topRightButton.setVisibility(View.GONE);
            }

            // The navigation views are looked up only when the bottom bar is enabled. They stay
            // null otherwise, which is why updateNavButtons, showLoading and hideLoading check
            // bottomBarEnable before using them.
            this.bottomBar = rootView.findViewById(R.id.sh);
            if (!bottomBarEnable) {
                this.bottomBar.setVisibility(View.GONE);
            } else {
                goBackView = rootView.findViewById(R.id.si);
                goBackView.setOnClickListener(this);
                goForwardView = rootView.findViewById(R.id.sj);
                goForwardView.setOnClickListener(this);
                refreshView = rootView.findViewById(R.id.sk);
                refreshView.setOnClickListener(this);
                updateNavButtons();
            }


            // Any exception while configuring or starting the load is swallowed. The fragment then
            // shows its views with no page loaded.
            try {
                configureWebView(url, extra);
            } catch (Exception e) {
            }
        }
    }

    /***
     * 设置客户端标识
     */
    private void setUserAgent() {
        // The first call appends a token holding the app version name to the default user agent.
        // The second appends a fixed canvas token, so the result reads "<default>
        // AliApp(LW/<version>) GCanvas/1.4.1".
        if (webView != null) {
            webView.getSettings().setUserAgentString(String.format("%1$s AliApp(LW/%2$s)", webView.getSettings().getUserAgentString(), DisplayUtils.getVersionName(hostActivity)));
            webView.getSettings().setUserAgentString(String.format("%1$s GCanvas/1.4.1", webView.getSettings().getUserAgentString()));
        }
    }

    /**
     * A title from the page or the bridge is shown only while the top bar is enabled and no fixed
     * title was given.
     */
    private void updateTitle(String title) {
        if (topBarEnable && !TextUtils.isEmpty(title)
                && TextUtils.isEmpty(this.title)) {
            titleView.setText(title);
        }
    }

    /**
     * The order matters. Bridge controllers come first, then clients, settings and the download
     * listener, and loading comes last so that the clients see the first page.
     */
    @SuppressLint("NewApi")
    private void configureWebView(final String url, String extra) {
        if (jsBridgeEnable) {
            this.webView.setJsBridgeEnable(true);
            this.webView.setDefaultController(
                    new DefaultJsBridgeController(hostActivity,
                                                  webView, new JsCallbackImpl()
                    )
            );
        }

        // Applied after the default controller, so when both flags are set the LaunchController
        // replaces it.
        if (oldJsBridgeEnable) {
            this.webView.setJsBridgeEnable(true);

            this.webView.setDefaultController(new LaunchController(hostActivity));
        }

        this.webView.setWebViewClient(createWebViewClient());
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setWebChromeClient(new CustomChromeClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes the JavaScript interface of this name that some platform WebView versions
            // add on their own.
            this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        // 设置缓存cache的最大值是8M
        settings.setAppCacheMaxSize(8 * 1024 * 1024);

        // 设置缓存的模式：默认的缓存使用模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSavePassword(false);

        String databasePath = hostActivity
                .getDir("webview_data", Context.MODE_PRIVATE).getPath();
        // App-cache data goes to the app's private "cache" directory, limited to 8 MB by the
        // earlier setting.
        final String appCacheDir = getActivity().getDir("cache",
                                   Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCacheDir);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // From Lollipop on, HTTPS pages may load HTTP sub-resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (DisplayUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            try {
                settings.setMediaPlaybackRequiresUserGesture(false);
            } catch (Throwable e) {
            }
        }
        settings.setBuiltInZoomControls(zoomSupport);
        settings.setSupportZoom(zoomSupport);

        // The method is looked up by reflection and called only where the device's WebSettings
        // class declares it. Elsewhere the lookup fails and only a log line is written.
        Method setHardwareAccelSkiaEnabledMethod = null;
        try {
            setHardwareAccelSkiaEnabledMethod = WebSettings.class.getMethod("setHardwareAccelSkiaEnabled", boolean.class);
        } catch (NoSuchMethodException e) {
            Logger2.info(TAG, "the setHardwareAccelSkiaEnabled is not defined");
        }

        if (setHardwareAccelSkiaEnabledMethod != null) {
            Logger2.info(TAG, "the setHardwareAccelSkiaEnabled is defined");
            try {
                setHardwareAccelSkiaEnabledMethod.invoke(settings, true);
            } catch (IllegalAccessException e) {
                Logger2.info(TAG, "call setHardwareAccelSkiaEnabled error");
            } catch (InvocationTargetException e) {
                Logger2.info(TAG, "call setHardwareAccelSkiaEnabled error");
            }
        }

        // Audio and video downloads get the MIME type on the intent so that media players match
        // it; every other type gets a plain VIEW intent. An activity is started only when
        // something can resolve the intent, and launch failures are only printed.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = null;
                if (mimetype.startsWith("video") || mimetype.startsWith("audio")) {
                    intent = new Intent(
                            Intent.ACTION_VIEW);
                    intent.setDataAndType(
                            Uri.parse(url), mimetype);
                } else {
                    intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                    );
                }

                try {
                    if (canResolveIntent(hostActivity, intent)) {
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (touchListener != null) {
            this.webView.setOnTouchListener(touchListener);
        }

        // When a check is needed, the page is not loaded here; the service callback loads it, or
        // the exception handlers do. Otherwise the bridge is turned on and the URL loads at once.
        // For example, a file: URL inside the H5 root without ".." skips the check.
        if (needsSecurityCheck(url)) {
            // isTrustedUrl is always true when jsBridgeEnable is true, so this test holds exactly
            // when jsBridgeEnable is set and oldJsBridgeEnable is not.
            if (isTrustedUrl(url) && !(oldJsBridgeEnable) && jsBridgeEnable) {
                setJsBridgeEnable(true);
            }
            checkUrlSecurity(url, extra);
        } else {
            setJsBridgeEnable(true);
            loadUrl(url);
        }

        // The WebView stays GONE behind the center indicator until showPageView runs from the
        // WebViewClient.
        if (displayCenterLoading) {
            this.webView.setVisibility(View.GONE);
            rootView.findViewById(R.id.ai).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true if the URL is on the local white-list, has any level from SafeLinkUtils, either
     * bridge flag is set, or no user is logged in.
     */
    private boolean isTrustedUrl(String url) {
        boolean isWhiteLink = UrlWhitelist.isWhiteLink(getActivity(), url);
        boolean embedLink = !TextUtils.isEmpty(SafeLinkUtils.getInstance().getLevel(url));

        return isWhiteLink || embedLink || jsBridgeEnable || oldJsBridgeEnable || !UserSession.getInstance().isLoggedIn();
    }

    /**
     * Cookies are written before the load so that the first request already carries them.
     */
    public void loadUrl(String url) {
        if (webView != null) {
            syncCookies(url);
            webView.loadUrl(url);
        }
    }

    /**
     * Returns true when at least one activity matches the intent. startActivity can then be called
     * without ActivityNotFoundException in the usual case.
     */
    private boolean canResolveIntent(Context context, Intent intent) {

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    /**
     * While a page loads, the refresh button is hidden and the share button is disabled.
     * hideLoading(true) re-enables sharing after a finish, and hideLoading(false) keeps it
     * disabled after an error.
     */
    protected void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        if (bottomBarEnable) {
            refreshView.setVisibility(View.INVISIBLE);
        }
        if (topBarEnable) {
            topRightButton.setEnabled(false);
        }
    }

    /**
     * Delegates to JsBridgeWebView.onBackPressed. The host uses the return value to decide whether
     * it should handle back itself.
     */
    public boolean handleBackPressed() {
        return webView.onBackPressed();
    }

    protected void hideLoading(boolean enable) {
        progressBar.setVisibility(View.GONE);
        if (bottomBarEnable) {
            refreshView.setVisibility(View.VISIBLE);
        }
        if (topBarEnable) {
            topRightButton.setEnabled(enable);
        }
    }

    /**
     * Called for the custom-scheme share_menu path. It shows the share card only when all four
     * values are non-empty.
     */
    protected void share(String title, String content, String picurl, String link) {
        updateShareInfo(title, content, picurl, link);
    }

    /**
     * Loading either of two specific hosts sets cookieEnable for good. That also makes onDestroy
     * clear cookies later.
     */
    private void syncCookies(String url) {
        boolean isWhiteLink = UrlWhitelist.isWhiteLink(getActivity(), url);

        if ("redenvelop.example".equalsIgnoreCase(UrlUtil2.getHost(url)) || "pre-redenvelop.example".equalsIgnoreCase(UrlUtil2.getHost(url))) {
            cookieEnable = true;
        }

        // Cookies are written only for cookie-enabled, white-listed or "safe"-level URLs. They are
        // _lt_ holding the token when there is one, _lc_ holding "Android" plus the version name
        // (version "5.0" gives "Android5.0"), and _net_ holding the network type name.
        if (cookieEnable || isWhiteLink || "safe".equals(SafeLinkUtils.getInstance().getLevel(url))) {
            if (TextUtils.isEmpty(token)) {
                token = UserSession.getInstance().getAccessToken();
            }

            HashMap<String, String> cookies = new HashMap<String, String>();
            if (!TextUtils.isEmpty(token)) {
                cookies.put("_lt_", token);
            }
            cookies.put("_lc_", "Android" + DisplayUtils.getVersionName(hostActivity));
            cookies.put("_net_", NetworkUtils3.getNetworkTypeName(hostActivity));

            UrlUtil2.setCookies(hostActivity, url,
                        cookies);
        }
    }

    /**
     * currentUrl is shared by the methods below. onPageStarted sets it, and it is the origin
     * passed to the cache and the URL checked by onLoadResource.
     */
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            String currentUrl;

            // Returns true when the fragment handles the URL itself. There are three routes: the
            // app's custom scheme, other non-http(s) schemes, and http(s), which returns false so
            // the WebView loads it. Any exception, such as a missing share parameter that makes
            // URLDecoder.decode throw, ends in the final return of false.
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (pageUrlCallback != null) {
                    pageUrlCallback.onUrlLoading(view, url);
                }

                // The text menu button shown by setRightItemTitle is hidden again on every
                // navigation.
                if (menuButton.getVisibility() == View.VISIBLE) {
                    menuButton.setVisibility(View.INVISIBLE);
                }

                try {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    if ("selrovel".equals(scheme)) {
                        String pathString = uri.getPath();
                        // A share_menu path needs the title, content, picurl and url parameters,
                        // each URL-decoded as UTF-8, before they are passed to share.
                        if (pathString.startsWith("/share_menu")) {
                            // 共享数据
                            String title = URLDecoder.decode(
                                                   uri.getQueryParameter("title"), "utf-8");
                            String content = URLDecoder.decode(uri
                                                               .getQueryParameter("content"), "utf-8");
                            String picurl = URLDecoder.decode(uri
                                                              .getQueryParameter("picurl"), "utf-8");
                            String linkUrl = URLDecoder.decode(uri
                                                               .getQueryParameter("url"), "utf-8");
                            share(title, content, picurl, linkUrl);
                        } else if (pathString.startsWith("/web_close")) {
                            // 代表退出
                            hostActivity.finish();
                        } else {

                            // 特殊处理laiwang://go/web_page请求
                            if (url != null && (url.length() > "selrovel://go/web_page?url=".length())) {
                                String rUrl = URLDecoder.decode(url.substring("selrovel://go/web_page?url=".length()), "UTF-8");
                                if (rUrl != null && rUrl.startsWith("http://m.example/market/h5/widget/help/declare")) {
                                    ShensuDetailActivity.url = rUrl;
                                    ShensuDetailActivity.start(hostActivity, "", "");
                                    return false;
                                }
                            }

                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW);
                            intent.setData(uri);
                            startActivityForResult(intent, 0);
                        }
                        return true;
                    } else if (!TextUtils.isEmpty(url)
                            && !url.startsWith("http:") && !url
                                .startsWith("https:")) {
                        if (!TextUtils.isEmpty(url)
                                && url.startsWith("file:")) {
                            Uri inUri = Uri.parse(url);
                            String netInfo = NetworkUtils3
                                             .getNetworkTypeName(hostActivity);
                            if (TextUtils
                                    .isEmpty(inUri.getEncodedQuery())) {
                                url += "?" + "app_net" + "=" + netInfo;
                            } else {
                                String[] querys = inUri
                                                  .getEncodedQuery().split("&");
                                List<String> queryList = new ArrayList<String>();
                                for (String query : querys) {
                                    if (!query.startsWith("app_net")) {
                                        queryList.add(query);
                                    }
                                }

                                StringBuffer urlBuf = new StringBuffer(
                                        url.substring(0,
                                                      url.indexOf("?") + 1));
                                for (String query : queryList) {
                                    urlBuf.append(query).append("&");
                                }
                                url = urlBuf
                                      .append("app_net")
                                      .append("=")
                                      .append(netInfo)
                                      .toString();

                            }
                            syncCookies(url);
                            view.loadUrl(url);
                            return true;
                        }

                        Intent intent;
                        // An "intent:" URL is parsed into an intent and marked BROWSABLE. Its
                        // component and selector are cleared, so only implicit matching can pick
                        // the target.
                        if ("intent".equals(scheme)) {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        }
                        // If the intent resolves to one specific package whose installed version
                        // code is below 88, false is returned and the WebView handles the URL.
                        // Otherwise the intent starts only after the service rates the URL "safe".
                        // True is returned in every case, so the WebView never loads it.
                        if (canResolveIntent(hostActivity, intent)) {
                            try {
                                ResolveInfo info = hostActivity.getPackageManager().resolveActivity(intent, 0);
                                if (info != null && info.activityInfo != null && "com.taobao.taobao".equals(info.activityInfo.packageName)) {
                                    PackageInfo pinfo = hostActivity.getPackageManager().getPackageInfo("com.taobao.taobao", 0);
                                    if (pinfo != null && pinfo.versionCode < 88) {
                                        return false;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            final Intent cbIntent = intent;
                            checkUrlSecurityWithCallback(url,
                                                         new ResultCallback() {
                                                             public void onResult(
                                                                     JSONObject result) {
                                                                 startActivity(cbIntent);
                                                             }

                                                             public void onError(
                                                                     Exception e) {
                                                             }
                                                         });
                        }
                        return true;
                    }
                } catch (Exception e) {

                }
                return false;
            }

            // For a page URL, the cache manager is asked to refresh its entry and null is
            // returned, so the WebView fetches the page itself. For other URLs, a missing or
            // expired entry is requested again and returned only if it has a MIME type. Every
            // other case returns null and leaves the request to the WebView.
            private CacheEntry2 interceptResource(WebView view,
                                                         String url, String originUrl) {

                if (url != null) {
                    boolean isPage = ResourceTypes.isPage(url);

                    CacheEntry2 cacheHolderInfo = H5CacheManager
                                                          .getInstance().getResource(url);
                    if (isPage) {
                        H5CacheManager.getInstance().refreshResource(url,
                                cacheHolderInfo, originUrl);
                        return null;
                    } else if (cacheHolderInfo == null || cacheHolderInfo.isExpired()) {
                        CacheEntry2 reqHolder = H5CacheManager
                                                        .getInstance().requestResource(url,
                                                                cacheHolderInfo, originUrl);
                        if (!TextUtils.isEmpty(reqHolder.mimeType)) {
                            return reqHolder;
                        } else {
                            return null;
                        }
                    }
                }
                return null;
            }

            // The first ".manifest" request while a page loads sets manifestPending, and
            // onPageFinished then drops that page's cache entry. Only images and resources that
            // the cache manager accepts are considered, and "lwcache=false" in the query opts a
            // URL out.
            @Override
            public WebResourceResponse shouldInterceptRequest(
                    WebView view, String url) {
                if (!manifestPending && url.endsWith(".manifest")) {
                    manifestPending = true;
                }
                boolean isImg = ResourceTypes.isImage(url);
                boolean isRes = ResourceTypes.isResource(url);

                if (isImg || isRes) {
                    if (H5CacheManager.getInstance().isInterceptable(
                                url)) {
                        Uri uri = Uri.parse(url);
                        String enable = uri.getQueryParameter("lwcache");
                        if ("false".equals(enable)) {
                            return super.shouldInterceptRequest(view, url);
                        }
                        CacheEntry2 info = interceptResource(
                                                   view, url, currentUrl);
                        if (info != null) {
                            return new WebResourceResponse(
                                info.mimeType,
                                info.encoding, info.stream);
                        }
                    }
                }

                return super.shouldInterceptRequest(view, url);
            }

            // Resets manifestPending and records currentUrl for this page, starts the attachment
            // fetch, and turns the bridge on only for white-listed or "safe"-level URLs. Then the
            // query parameters are applied to the bars and colors.
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                manifestPending = false;
                currentUrl = url;

                Uri uri = Uri.parse(url);

                boolean isWhiteLink = UrlWhitelist.isWhiteLink(getActivity(), url);

                fetchShareAttachment(url);

                if (isWhiteLink || "safe".equals(SafeLinkUtils.getInstance().getLevel(url))) {
                    setJsBridgeEnable(true);
                } else {
                    setJsBridgeEnable(false);
                }
                String hideActionBar = uri.getQueryParameter("hidenavbar");
                String showtabbar = uri.getQueryParameter("showtabbar");
                String navbarcolorStr = uri.getQueryParameter("navbarcolor");
                String navtitlecolorStr = uri.getQueryParameter("navtitlecolor");

                // Only "showtabbar=false" changes the bottom bar, and nothing here turns it back
                // on for later pages.
                if (!TextUtils.isEmpty(showtabbar) && showtabbar.equals("false")) {
                    setBottomBarEnable(false);
                }

                // Because setTopBarEnable(false) clears topBarEnable, a hidden top bar stays
                // hidden on later pages. Only the bridge's showTopBar brings it back.
                if ((!TextUtils.isEmpty(hideActionBar) && hideActionBar
                        .equals("true")) || !topBarEnable) {
                    setTopBarEnable(false);
                } else {
                    setTopBarEnable(true);
                }

                Integer navbarcolor = null;
                // A value without "#" gets one, so "navbarcolor=ff0000" becomes "#ff0000" and
                // parses to red. An unparsable value is caught, and the bar is reset to its
                // default background.
                if (!TextUtils.isEmpty(navbarcolorStr)) {
                    if (!navbarcolorStr.startsWith("#")) {
                        navbarcolorStr = "#" + navbarcolorStr;
                    }
                    try {
                        navbarcolor = Color.parseColor(navbarcolorStr);
                    } catch (Exception e) {

                    }
                }
                if (navbarcolor != null) {
                    setTopBarColor(navbarcolor);
                } else {
                    resetTopBarColor();
                }

                Integer navtitlecolor = null;
                // Parsed the same way as the bar color. A valid value tints the title and back
                // icon, and a missing or invalid one restores the defaults.
                if (!TextUtils.isEmpty(navtitlecolorStr)) {
                    if (!navtitlecolorStr.startsWith("#")) {
                        navtitlecolorStr = "#" + navtitlecolorStr;
                    }
                    try {
                        navtitlecolor = Color.parseColor(navtitlecolorStr);
                    } catch (Exception e) {
                    }
                }
                if (navtitlecolor != null) {
                    setTitleColor(navtitlecolor);
                } else {
                    resetTitleColor();
                }

                showLoading();
                super.onPageStarted(view, url, favicon);
            }

            // The load is cancelled on any SSL certificate error, and no prompt is shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            // Loading ends with sharing enabled and the history buttons refreshed. The error
            // overlay shows only while the bundled 404 page is displayed.
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading(true);
                updateNavButtons();
                if (displayCenterLoading) {
                    showPageView();
                }
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("file:///android_asset/404.html")) {
                        errorPageView.setVisibility(View.VISIBLE);
                    } else {
                        errorPageView.setVisibility(View.GONE);
                    }
                }
                if (manifestPending) {
                    H5CacheManager.getInstance()
                    .removeResource(currentUrl);
                }

                super.onPageFinished(view, url);
            }

            // Only a host-lookup failure swaps in the bundled 404 page. It also records failingUrl
            // so the error view or the refresh button can retry it.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                hideLoading(false);
                updateNavButtons();

                if (errorCode == ERROR_HOST_LOOKUP) {
                    failedUrl = failingUrl;
                    try {
                        webView.loadUrl("file:///android_asset/404.html");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.onReceivedError(view, errorCode, description,
                                      failingUrl);
            }

            // With center loading on, the first resource whose URL differs from the page URL
            // reveals the hidden WebView.
            @Override
            public void onLoadResource(WebView view, String url) {
                if (displayCenterLoading) {
                    if (!currentUrl.equals(url)
                            && view.getVisibility() == View.GONE) {
                        showPageView();
                    }
                }
                super.onLoadResource(view, url);
            }

        };
    }

    /**
     * Reverses the hiding done in configureWebView: the WebView becomes visible and the center
     * indicator R.id.ai is hidden.
     */
    private void showPageView() {
        this.webView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ai).setVisibility(View.GONE);
    }

    /**
     * Runs only when the share button is enabled, the URL is http(s) and a session token exists. A
     * two-item fallback list is set at once. If the service then returns an attachment that passes
     * checkArgs, it stores that attachment and installs the full seven-item list.
     */
    protected  void fetchShareAttachment(String url) {
        if (topRightEnable &&
                (!TextUtils.isEmpty(url) &&
                 url.startsWith("http") &&
                 !TextUtils.isEmpty(UserSession.getInstance().getAccessToken()))) {

            List<ShareUnit> items = new ArrayList<>();
            items.add(new BrowserShareUnit(hostActivity));
            items.add(new ViewUrlShareUnit(hostActivity));
            setShareItems(items);
            if (ticket != null) {
                ticket.cancle();
            }
            ticket = Selrovel.getWhiteListUrlService().checkUrl(url, "create_attachment", new SelrovelApiCallback() {
                @Override
                public void onSuccess(Object resultObj) {
                    handleResult((JSONObject) resultObj);
                }

                public void handleResult(JSONObject result) {
                    try {
                        if (result != null && result.get(resultKey) != null) {
                            JSONObject result2 = result
                                                         .getJSONObject(resultKey);
                            String shareJsont = result2
                                                        .getString("create_attachment");
                            WebAttachment attachment = JSON.parseObject(shareJsont, WebAttachment.class);
                            if (attachment != null && attachment.checkArgs()) {
                                setAttachment(attachment);

                                List<ShareUnit> items = new ArrayList<>();
                                items.add(new SelrovelChatShareUnit(hostActivity));
                                items.add(new SelrovelFeedShareUnit(hostActivity));
                                items.add(new LinkShareAction(hostActivity));
                                items.add(new SinaBundleShareAction(hostActivity));
                                items.add(new WechatBundleShareAction(hostActivity));
                                items.add(new BrowserShareUnit(hostActivity));
                                items.add(new ViewUrlShareUnit(hostActivity));
                                setShareItems(items);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    /**
     * Reads result.content_security from the response into a SecurityInfo. The "params" array is
     * joined as "k=v&" pairs, so [{k:a,v:1},{k:b,v:2}] gives "a=1&b=2&". A missing result returns
     * null, and any parse failure is logged and also returns null.
     */
    private SecurityInfo parseSecurityInfo(JSONObject result) {
        try {
            if (result == null || result.get(resultKey) == null) {
                return null;
            }
            SecurityInfo securityInfo = new SecurityInfo();

            JSONObject result2 = result.getJSONObject(resultKey);
            JSONObject contentResult = result2.getJSONObject(contentSecurityKey);
            securityInfo.url = contentResult.getString("url");
            securityInfo.level = contentResult.getString("level");
            securityInfo.msg = contentResult.getString("msg");
            securityInfo.authorization = contentResult.getString("authorization");
            securityInfo.requestType = contentResult.getString("request_type");

            JSONArray jsonArray = contentResult.getJSONArray("params");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject param = jsonArray.getJSONObject(i);
                    securityInfo.params = (securityInfo.params == null ? "" : securityInfo.params)
                                          + param.getString("k") + "="
                                          + param.getString("v") + "&";
                }
            }
            return securityInfo;
        } catch (Throwable tr) {
            Logger2.error(TAG, "Parse SelrovelCallback Result Failed", tr);
        }

        return null;
    }


    /**
     * Acts only when authorization is "false". A "get" request type loads info.url, the URL
     * returned by the service, and a "post" type posts the joined params to it. Any other type is
     * only logged, so nothing is loaded.
     */
    private void handleSecurityInfo(SecurityInfo info) {
        try {
            if (info.authorization != null && info.authorization.equals("false")) {
                if (info.requestType != null && info.requestType.equalsIgnoreCase("get")) {
                    loadUrl(info.url);
                } else if (info.requestType != null && info.requestType.equalsIgnoreCase("post")) {
                    postUrl(info.url, EncodingUtils.getBytes(info.params, "uft-8"));
                } else {
                    Logger2.error(TAG, "checkUrlDirect - Return unSupport request_tyoe: "
                                       + info.requestType);
                }
            }
        } catch (Throwable tr) {
            Logger2.error(TAG, "requestOnMethod Error ", tr);
        }
    }

    /**
     * Level "safe" turns the bridge on and "normal" turns it off, and both then go through
     * handleSecurityInfo. Any other level turns the bridge off and shows the service message in a
     * dialog. A service or network failure loads the original URL without a rating.
     */
    public void checkUrlSecurity(final String url, String extra) {
        Selrovel.getWhiteListUrlService().checkUrlAndExtra(url, "content_security", extra, new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object resultObj) {
                handleResult((JSONObject) resultObj);
            }

            public void handleResult(JSONObject result) {
                try {
                    SecurityInfo info = parseSecurityInfo(result);
                    if (info != null) {
                        if (info.level.equals("safe") || info.level.equals("normal")) {
                            if (info.level.equals("safe")) {
                                setJsBridgeEnable(true);
                            } else {
                                setJsBridgeEnable(false);
                            }
                            handleSecurityInfo(info);
                        } else {
                            setJsBridgeEnable(false);
                            showSecurityDialog(info.url, info.msg, getString(R.string.a4v));
                        }
                    }
                } catch (Throwable tr) {
                    Logger2.error(TAG, "checkUrlDirect", tr);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                super.onServiceException(exception);
                loadUrl(url);

            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
                Log.e("checkUrlDirect", "onNetworkException", exception);
                loadUrl(url);
            }
        });
    }

    /**
     * Posts through the WebView; the service-check path uses it for the "post" request type.
     */
    public void postUrl(String url, byte[] postData) {
        if (webView != null) {
            webView.postUrl(url, postData);
        }
    }

    /**
     * The callback's onResult runs only for level "safe". Other levels show a dialog only when the
     * message is non-empty, and failures reach onError. An unparsable response calls neither.
     */
    public void checkUrlSecurityWithCallback(String url,
            final ResultCallback callbaack) {
        Selrovel.getWhiteListUrlService().checkUrlAndExtra(url, "content_security", "", new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object resultObj) {
                handleResult((JSONObject) resultObj);
            }

            public void handleResult(JSONObject result) {
                try {
                    SecurityInfo info = parseSecurityInfo(result);
                    if (info != null) {
                        if (info.level.equals("safe")) {
                            callbaack.onResult(result);
                        } else if (!TextUtils.isEmpty(info.msg)) {
                            showSecurityDialog(info.url, info.msg,
                                               getString(R.string.a4v));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                super.onServiceException(exception);
                callbaack.onError(exception);
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
                callbaack.onError(exception);
            }
        });
    }

    /**
     * Returns false for a file: URL inside the H5 root directory that has no ".." segment, so that
     * URL skips the remote check. Every other URL needs a check only when
     * UrlWhitelist.isAllowedUrl accepts it.
     */
    private boolean needsSecurityCheck(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(H5Updater.getRootDir())) {
            Uri uri = Uri.parse(url);
            // 应用目录下的本地文件不做安全校验
            if (uri.getScheme().equals("file")
                    && !TextUtils.isEmpty(uri.getPath())
                    && uri.getPath().startsWith(H5Updater.getRootDir())
                    && !uri.getPathSegments().contains("..")) {
                return result;
            }
        }
        if (UrlWhitelist.isAllowedUrl(url)) {
            result = true;
        }
        return result;
    }

    private void showSecurityDialog(String url, String promotion,
                                    String negativeHint) {
        showDialog(url, promotion, negativeHint, null);
    }

    /**
     * With no positive hint, as showSecurityDialog passes, the single button finishes the activity
     * when the WebView has no history. With a positive hint, the negative button loads the URL and
     * the positive button finishes the activity in the same case.
     */
    private void showDialog(final String url, String promotion,
                            String negativeHint, final String positiveHint) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(promotion);
        builder.setNegativeButton(negativeHint,
                                  new DialogInterface.OnClickListener() {

                                      @Override
                                      public void onClick(DialogInterface dialog,
                                              int which) {
                                          if (!TextUtils.isEmpty(positiveHint)) {
                                              loadUrl(url);
                                          } else if (webView.canGoBack() == false) {
                                              getActivity().finish();
                                          }
                                      }
                                  });
        if (!TextUtils.isEmpty(positiveHint)) {
            builder.setPositiveButton(positiveHint,
                                      new DialogInterface.OnClickListener() {

                                          @Override
                                          public void onClick(DialogInterface dialog,
                                                  int which) {
                                              if (webView.canGoBack() == false) {
                                                  getActivity().finish();
                                              }
                                          }
                                      });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private String appendParam(String sourceStr, String key, String value) {
        String resultStr = sourceStr;

        if (!TextUtils.isEmpty(sourceStr)) {
            if (sourceStr.indexOf("?") > 0) {
                resultStr = String.format("%1$s&%2$s=%3$s", sourceStr, key,
                                          value);
            } else {
                resultStr = String.format("%1$s?%2$s=%3$s", sourceStr, key,
                                          value);
            }
        }
        return resultStr;
    }

    /**
     * Only URLs that start with the fixed lucky-draw list prefix get the session access token as
     * an access_token parameter.
     */
    private String appendAccessToken(String url) {
        String resultUrl = url;

        String luckyDrawUrl = "http://luckydraw.example/luckydraw/list";
        if (url.startsWith(luckyDrawUrl)
                && UserSession.getInstance() != null) {
            resultUrl = appendParam(url, "access_token",
                                    UserSession.getInstance().getAccessToken());
        }

        return resultUrl;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ec;
    }

    /**
     * Runs after every load, error and history button click, so the back and forward buttons
     * follow the WebView history.
     */
    protected void updateNavButtons() {
        if (bottomBarEnable) {
            if (webView.canGoForward()) {
                goForwardView.setEnabled(true);
            } else {
                goForwardView.setEnabled(false);
            }
            if (webView.canGoBack()) {
                goBackView.setEnabled(true);
            } else {
                goBackView.setEnabled(false);
            }
        }
    }

    /**
     * The last values requested through share. They are stored even when the card is not shown
     * because one of them is empty.
     */
    private String shareTitle, shareContent, shareCard_picture, shareLink;

    /**
     * The card uses the dialog's default share units rather than shareItems, and is shown only
     * when all four values are non-empty.
     */
    private void updateShareInfo(String title, String content, String picurl, String link) {
        shareTitle = title;
        shareContent = content;
        shareCard_picture = picurl;
        shareLink = link;

        if (TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(shareContent) ||
                TextUtils.isEmpty(shareCard_picture) || TextUtils.isEmpty(shareLink)) {
            return;
        }
        shareCard = getShareCard();
        shareCard.setShareUnits(shareCard.getDefaultShareUnits());
        ShareContent sinaContent = new ShareContent();
        sinaContent.setTitle(title);
        sinaContent.setContent(content);
        sinaContent.setLinkUrl(link);
        sinaContent.setPictureUrl(picurl);
        shareCard.show(sinaContent);
    }

    /**
     * Nothing is shown while shareItems is null or empty. Without an attachment, the menu opens
     * with empty share content.
     */
    public void onShareClicked(View view) {
        if (shareItems != null && !shareItems.isEmpty()) {
            shareMenu = getShareMenu();
            shareMenu.setShareUnits(shareItems);
            shareMenu.setShareListener(shareListener);
            ShareContent protocolShareContent=new ShareContent();
            if (attachment!=null){
                protocolShareContent.setTitle(attachment.getTitle());
                protocolShareContent.setContent(attachment.getDescription());
                protocolShareContent.setLinkUrl(attachment.getLink());
                protocolShareContent.setPictureUrl(attachment.getPicture());
            }
            shareMenu.show(protocolShareContent);

        }

    }

    public ShareDialog getShareMenu() {
        if (shareMenu == null) {
            shareMenu = new ShareDialog(hostActivity);
        }
        return shareMenu;
    }

    public ShareDialog getShareCard() {
        if (shareCard == null) {
            shareCard = new ShareDialog(hostActivity);
        }

        return shareCard;
    }

    public void setAttachment(WebAttachment attachment) {
        this.attachment = attachment;
    }

    /**
     * The back button and the title finish the activity, unless registerBackButtonEvent has
     * replaced the back button's listener. The error view retries failedUrl only with a network
     * connection and while the 404 page is showing. Refresh does the same in that case and reloads
     * otherwise.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.ry:
        case R.id.sa:
            getActivity().finish();
            break;
        case R.id.sd:
            //好友添加ID 点点虫小助手
            PubAccountChatListActivity.open(getActivity(), "1783101", "\u70b9\u70b9\u866b\u5c0f\u52a9\u624b");
            break;
        case R.id.s3:
            onShareClicked(view);
            break;
        case R.id.sg:
            if (NetworkUtils2.isNetworkAvailable(hostActivity)) {
                String url = webView.getUrl();
                if (!TextUtils.isEmpty(url) && url.startsWith("file:///android_asset/404.html") &&
                        !TextUtils.isEmpty(failedUrl)) {
                    webView.loadUrl(failedUrl);
                }
            }
            break;
        case R.id.si:
            if (webView.canGoBack()) {
                webView.goBack();
            }
            updateNavButtons();
            break;
        case R.id.sj:
            if (webView.canGoForward()) {
                webView.goForward();
            }
            updateNavButtons();
            break;
        case R.id.sk:
            if (NetworkUtils2.isNetworkAvailable(hostActivity)) {
                String url = webView.getUrl();
                if (!TextUtils.isEmpty(url) && url.startsWith("file:///android_asset/404.html") &&
                        !TextUtils.isEmpty(failedUrl)) {
                    webView.loadUrl(failedUrl);
                } else {
                    webView.reload();
                }
            }
            break;
        case R.id.a0u:
            SearchEventActivity.startWithHotWords(hostActivity, (ArrayList) null);
            StatsTracker.clickButton("event_search_from_feeds");
            break;
        default:
            break;
        }
    }

    public JsBridgeWebView getWebView() {
        return this.webView;
    }

    /**
     * The success and failure hooks that checkUrlSecurityWithCallback uses. onResult receives the
     * raw service response.
     */
    interface ResultCallback {
        public void onResult(JSONObject result);

        public void onError(Exception exception);
    }

    /**
     * Holds the content_security fields parsed by parseSecurityInfo. params is already joined into
     * "k=v&" form for posting.
     */
    public class SecurityInfo {
        String url;
        String level;
        String msg;
        String authorization;
        String requestType;
        String params;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(200);
            sb.append(" parsedUrl: ").append(url);
            sb.append(" level: ").append(level);
            sb.append(" msg: ").append(msg);
            sb.append(" authorization: ").append(authorization);
            sb.append(" method: ").append(requestType);
            sb.append(" params: ").append(params);

            return sb.toString();
        }
    }

    /**
     * Supplies page titles to updateTitle and handles fullscreen video. The custom view takes the
     * WebView's place in its parent, and the bars are hidden until it closes.
     */
    class CustomChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            updateTitle(title);
            super.onReceivedTitle(view, title);
        }

        private View customView = null;
        private CustomViewCallback customViewCallback = null;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while a callback is pending only closes the pending one. The new
            // view is not shown.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            } else {
                // The WebView is removed so the custom view can fill the same parent on a black
                // background.
                ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                                          ViewGroup.LayoutParams.MATCH_PARENT,
                                                          ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(params);
                view.setBackgroundColor(Color.BLACK);
                parent.addView(view);

                customView = view;
                customViewCallback = callback;
                topBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onHideCustomView() {
            if (customView != null) {
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                ViewGroup parent = (ViewGroup) customView.getParent();
                parent.removeView(customView);
                // The WebView is put back at child index 1, which depends on its position in the
                // layout. The bars come back only if their flags are still enabled.
                parent.addView(webView, 1);

                customView = null;
                if (topBarEnable) {
                    topBar.setVisibility(View.VISIBLE);
                }
                if (bottomBarEnable) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Bridge commands from the page. setTitle and hideRightMenuButton are posted to the main
     * looper, and the other commands act directly on the views.
     */
    public class JsCallbackImpl implements JsCommonCallback {
        @Override
        public void hideTopBar() {
            setTopBarEnable(false);
        }

        @Override
        public void showTopBar() {
            setTopBarEnable(true);
        }

        @Override
        public void hideBottomBar() {
            setBottomBarEnable(false);
        }

        @Override
        public void showBottomBar() {
            setBottomBarEnable(true);
        }

        @Override
        public void quit() {
            if(hostActivity != null && !hostActivity.isFinishing()){
                hostActivity.finish();
            }
        }

        @Override
        public void showProgress() {
            // Shows and hides the same center indicator used by displayCenterLoading.
            rootView.findViewById(R.id.ai).setVisibility(View.VISIBLE);
        }

        @Override
        public void hideProgress() {
            rootView.findViewById(R.id.ai).setVisibility(View.GONE);
        }

        @Override
        public void requestLocation(final String callbackId) {
            sendLocation(callbackId);
        }

        @Override
        public void registerBackButtonEvent(String callbackId, final String methodName) {
            // Replaces the back button's listener, so a tap fires the named page event instead of
            // finishing the activity. That lasts for the rest of the fragment's life.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    webView.triggerEvent(methodName);
                }
            });
        }

        @Override
        public void registerMenuButtonEvent(String callbackId, final String methodName) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.triggerEvent(methodName);
                }
            });
        }

        /**
         * Shows the text menu button with the given title and hides the share button. The menu
         * button is hidden again on the next navigation.
         */
        @Override
        public void setRightItemTitle(final String title) {
            menuButton.setText(title);
            menuButton.setVisibility(View.VISIBLE);
            setTopRightEnable(false);
        }

        @Override
        public void reloadUrl() {
            reloadPage();
        }

        @Override
        public void setTitle(final String title) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (hostActivity != null) {
                        updateTitle(title);
                    }
                }
            });
        }

        @Override
        public void hideRightMenuButton() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (hostActivity != null) {
                        setTopRightEnable(false);
                    }
                }
            });

        }

        @Override
        public void onH5ScrollHorizontally(final boolean isH5ScrollHorizontally) {
            CommonWebviewFragment.this.webView.setIsH5OnScrollHorizontally(isH5ScrollHorizontally);
        }
    }


    /**
     * On success, it sends {"type":"GCJ02","coords":{"longitude","latitude","status":"true"}} to
     * js_bridge.resultForCallback. Longitude comes from the first double and latitude from the
     * second, both as strings. callbackId is inserted into the script as is, so it must already be
     * a valid JavaScript value. On error, nothing is sent back.
     */
    private void sendLocation(final String callbackId) {
        final org.json.JSONObject jsonObject = new org.json.JSONObject();
        LocationHelper2 locationHelper = new LocationHelper2();
        locationHelper.locate(getActivity(), new LocationCallback() {
            @Override
            public void onLocated(String s, double v, double v1) {
                try {
                    jsonObject.put("type", "GCJ02");
                    org.json.JSONObject coordsJson = new org.json.JSONObject();
                    coordsJson.put("longitude", String.valueOf(v));
                    coordsJson.put("latitude", String.valueOf(v1));
                    coordsJson.put("status", "true");
                    jsonObject.put("coords", coordsJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String result = jsonObject.toString();
                webView.loadUrl(String.format("javascript:js_bridge.resultForCallback(%1$s,%2$s)", callbackId, result));
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    /**
     * Called by the bridge's reloadUrl; it reloads the current page and does nothing before the
     * WebView exists.
     */
    private void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }
}
