/*
 * Shows the OAuth authorize page in a WebView inside a Dialog and turns the browser's arrival at
 * the redirect URI into a callback. onCreate builds the authorize URL from UserOAuthInfo, prepares
 * a progress dialog and builds the view tree. AuthWebViewClient watches page starts and
 * intercepted navigations. handleRedirect parses the query and fragment parameters into a map and
 * reports onDenied when an "error" key is present, or onSuccess otherwise. The finished flag stops
 * a second report, and after a result the page load is stopped and both dialogs are dismissed.
 */
package com.selrovel.sdk.android.spi.oauth;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrovel.sdk.android.common.RequestURLUtil;
import com.selrovel.sdk.android.support.APIUrls;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

class AuthDialog extends Dialog {

	/**
	 * Bridge to the owning provider: onSuccess and onDenied receive every redirect parameter as a
	 * name-to-value map, and onCancel is raised on a load error that comes before any result.
	 */
	public static interface InternalAuthorizeCallback {
		void onSuccess(Map<String, String> resp);
		void onDenied(Map<String, String> resp);
		void onCancel();
	}

	private WebView webView;
	private RelativeLayout webContainer;
	private UserOAuthInfo oauthInfo;
	private InternalAuthorizeCallback callback;
	private String authorizeUrl;
	/**
	 * Set once a result or cancel has been reported, so later redirects and errors report nothing
	 * further.
	 */
	private volatile boolean finished = false;
	private ProgressDialog loadingDialog;
	private RelativeLayout rootLayout;

	public AuthDialog(Context context, UserOAuthInfo oauthInfo,
			InternalAuthorizeCallback callback) {
		super(context);
		this.oauthInfo = oauthInfo;
		this.callback = callback;
	}

	/**
	 * Shared by every dialog and only assigned to the WebView, which then fills its container.
	 */
	static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URL has to exist before initWebView, which loads it at once; response_type token
		// asks for the token in the redirect itself, which is why handleRedirect also reads the
		// fragment.
		this.authorizeUrl = RequestURLUtil
				.buildURL(
						APIUrls.getAuthorizeURL(),
						new String[][] { { "client_id", oauthInfo.clientId },
								{ "client_secret", oauthInfo.clientSecret },
								{ "scope", oauthInfo.scope },
								{ "response_type", "token" },
								{ "redirect_uri", oauthInfo.redirectURI } });
		// show progress
		loadingDialog = new ProgressDialog(this.getContext());
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setMessage("Loading...");
		// requestWindowFeature must run before any content is added, so it comes ahead of
		// addContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootLayout = new RelativeLayout(this.getContext());
		initWebView();
		addContentView(rootLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void initWebView() {
		Context context = this.getContext();
		webContainer = new RelativeLayout(context);
		webView = new WebView(context);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.setWebViewClient(new AuthWebViewClient());
		webView.loadUrl(authorizeUrl);
		webView.setLayoutParams(fullScreenParams);
		// Kept invisible until onPageFinished so a half-loaded page is not shown while the
		// progress dialog covers the wait.
		webView.setVisibility(View.INVISIBLE);
		webContainer.addView(webView);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(webContainer, rootParams);
	}

	private void printError(Exception e) {
		e.printStackTrace();
	}

	/**
	 * Merges the query parameters with fragment pairs split on "&" and "=". A pair without a
	 * value, such as "x" or "x=", is dropped, and for "a=b=c" only "b" is kept. For
	 * "cb#access_token=abc&expires_in=3600" the map holds access_token=abc and expires_in=3600.
	 */
	private void handleRedirect(String url) {
		if(finished){
			return ;
		}
		List<NameValuePair> params;
		try {
			URI uri = new URI(url);
			params = URLEncodedUtils.parse(uri, "UTF-8");
			String fragment = uri.getFragment();
			if (fragment != null && !fragment.trim().equals("")) {
				// An empty or missing query list is swapped for a new list; a non-empty one
				// receives the fragment pairs as well.
				if (params == null || params.isEmpty()) {
					params = new ArrayList<NameValuePair>();
				}
				String[] kvs = fragment.split("&");
				for (String kv : kvs) {
					String[] arr = kv.split("=");
					if (arr.length > 1) {
						params.add(new BasicNameValuePair(arr[0], arr[1]));
					}
				}
			}
			if (params != null) {
				Map<String, String> resp = new HashMap<String, String>();
				for (NameValuePair nameValuePair : params) {
					// Duplicate names keep the last value, so a fragment pair overrides a query
					// pair with the same name.
					resp.put(nameValuePair.getName(), nameValuePair.getValue());
				}
				// Any "error" parameter counts as a denial, whatever its value.
				boolean access_denied = resp.containsKey("error");
				if (access_denied) {
					this.callback.onDenied(resp);
				} else {
					this.callback.onSuccess(resp);
				}
				// Set only after a callback, so a URISyntaxException leaves the dialog open and
				// still waiting.
				finished = true;
				stopAndDismiss();
			}
		} catch (URISyntaxException e) {
			printError(e);
		}
	}

	/**
	 * Stops the page, hides the progress dialog and closes this dialog; it runs after each
	 * reported result and on every load error.
	 */
	private void stopAndDismiss(){
		webView.stopLoading();
		loadingDialog.dismiss();
		this.dismiss();
	}

	class AuthWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("AuthDialog", "shouldOverrideUrlLoading called");
			// Redirect URLs are handled here and never loaded, while any other URL is loaded in
			// this same WebView. Once finished, redirect URLs fall to the else branch and are
			// loaded too. Returning true tells WebView that the app handled the navigation.
			if (url.startsWith(oauthInfo.redirectURI)&& !finished) {
				handleRedirect(url);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error closes the dialog and reports a cancel if no result was reported yet.
			if (!finished) {
				finished = true;
				callback.onCancel();
			}
			stopAndDismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("AuthDialog", "onPageStarted called");
			// A redirect seen here is parsed as well; the finished check inside handleRedirect
			// keeps it from reporting twice. The progress dialog is shown only for pages that are
			// not redirects.
			if (url.startsWith(oauthInfo.redirectURI)) {
				handleRedirect(url);
			} else {
				super.onPageStarted(view, url, favicon);
				loadingDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("AuthDialog", "onPageFinished called");
			super.onPageFinished(view, url);
			loadingDialog.dismiss();
			// Each finished page hides the spinner and reveals the WebView.
			AuthDialog.this.rootLayout.setBackgroundColor(Color.TRANSPARENT);
			AuthDialog.this.webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Pages with certificate errors are never loaded.
			handler.cancel();
		}
	}
}
