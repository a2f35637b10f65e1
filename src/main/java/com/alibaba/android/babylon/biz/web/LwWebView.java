/*
 * Extends WebView and keeps its own DelegatingWebViewClient installed at all times. Any client set
 * from outside becomes that wrapper's delegate, so each overridden callback goes to the outside
 * client, or to WebViewClient's default when none is set. The wrapper also logs finished pages and
 * drops resource loads from one fixed host. The view refuses three JavaScript interface names,
 * catches exceptions from focus and touch handling, and tells the page's js_bridge about pause and
 * resume. releaseWebViewResouce tears the view down and retries destroy once on a handler if the
 * first attempt throws.
 */
package com.alibaba.android.babylon.biz.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

import unnamed.DisplayUtils;
import unnamed.StatsTracker;

public class LwWebView extends WebView {
    
    private final static String TAG = LwWebView.class.getSimpleName();

    /**
     * The last client passed in from outside; the same reference is stored as the wrapper's
     * delegate.
     */
    private WebViewClient sourceClient;

    /**
     * Created in init before anything else, so setWebViewClient can always reach its delegate
     * field.
     */
    private DelegatingWebViewClient mInnerAgentWebViewClient;

    public LwWebView(Context context) {
        super(context);
        init();
    }

    public LwWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LwWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void addJavascriptInterface(Object obj, String interfaceName) {
        // Registrations under any of these three names are silently dropped; every other name is
        // passed on to WebView.
        if (!("accessibility".equals(interfaceName) || "accessibilityTraversal".equals(interfaceName) || "searchBoxJavaBridge_".equals(interfaceName))) {
            super.addJavascriptInterface(obj, interfaceName);
        }
    }

    @SuppressLint("NewApi")
    private void init() {
        mInnerAgentWebViewClient = new DelegatingWebViewClient();
        super.setWebViewClient(mInnerAgentWebViewClient);

        // Software layer rendering applies only on API 14 and 15; other levels keep the default
        // layer type.
        if (DisplayUtils.isSdkVersion(14) || DisplayUtils.isSdkVersion(15)) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        // Every constructor ends here, so each new view immediately runs the platform resume on
        // API 11+ and sends the resume trigger to the page.
        onResume();
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
		// 外部传入的client不直接设置，而是交给内部代理client转发
			boolean isInner = client instanceof DelegatingWebViewClient;

			// Only a DelegatingWebViewClient reaches WebView's own setter. Any other client,
			// including null, becomes the delegate and leaves the wrapper installed; null restores
			// the default callbacks.
			if (isInner) {
				super.setWebViewClient(client);
			} else {
				this.sourceClient = client;
				this.mInnerAgentWebViewClient.delegate = sourceClient;
			}
    }

	@Override
	public void onWindowFocusChanged(boolean bHasWindowFocus) {
		// Exceptions from the platform's focus handling are printed and discarded instead of
		// propagating.
		try {
			super.onWindowFocusChanged(bHasWindowFocus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		// WebView's public onPause and onResume exist from API 11; below that, only the JavaScript
		// trigger is sent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.onPause();
		}

		// 暂停所有前端定义在 pause 事件 bhv 中的动作
		super.loadUrl("javascript:js_bridge.trigger('pause')");
	}

	@Override
	public void onResume() {
		// Mirrors onPause: the platform resume runs on API 11+, then the page's resume trigger is
		// sent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.onResume();
		}

		// 激活所有前端定义在 resume 事件 bhv 中的动作
		super.loadUrl("javascript:js_bridge.trigger('resume')");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		try {
			result = super.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
			// 这里禁止其他的view也接收到touch事件。
			result = true;
		}
		return result;
	}

	/**
	 * 销毁webview
	 * 
	 */
	public void releaseWebViewResouce(Handler handler) {
		// The view is hidden and emptied before destroy. If any step throws, destroy is retried
		// later; handler is used only then, but it must be non-null in that case.
		try {
			setVisibility(View.GONE);
			super.removeAllViews();
			super.destroy();
		} catch (Exception e) {
			delayDestroy(handler);
		} catch (Throwable e) {
			delayDestroy(handler);
		}
	}

	private void delayDestroy(Handler handler) {

		// The retry runs once after 3000 ms. Any failure on this second attempt is ignored, so
		// there is no further retry.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					LwWebView.super.destroy();
				} catch (Exception e) {

				} catch (Throwable e) {

				}
			}

		}, 3000);

	}
	
    /**
     * Delegating WebViewClient 
     * 
     */
    
    static class DelegatingWebViewClient extends WebViewClient {

        /**
         * Null means each overridden callback falls back to WebViewClient's default behaviour.
         */
        public WebViewClient delegate;

        public DelegatingWebViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return delegate != null ? delegate.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (delegate != null) {
                delegate.onPageStarted(view, url, favicon);
            } else {
                super.onPageStarted(view, url, favicon);
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (delegate != null) {
                delegate.onPageFinished(view, url);
            } else {
                super.onPageFinished(view, url);
            }

            // Logged after the delegate runs. URLs longer than 100 characters are cut, so a
            // 250-character URL logs url= plus its first 100 characters.
            if (url != null) {
                StatsTracker.clickButtonWithArgs("webview", new String[]{"url=" + (url.length() > 100 ? url.substring(0, 100) : url)});
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Resource loads from this one host are not forwarded at all, neither to the delegate
            // nor to the default. A malformed URL is printed and still forwarded.
            try {
                URL u = new URL(url);
                if (u.getHost().equals("218.205.48.202")) {
                    return;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (delegate != null) {
                delegate.onLoadResource(view, url);
            } else {
                super.onLoadResource(view, url);
            }

        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Whatever response the delegate returns is used; the default returns null, which lets
            // WebView load the request itself.
            return delegate != null ? delegate.shouldInterceptRequest(view, url) : super.shouldInterceptRequest(view, url);
        }

        @Deprecated
        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            if (delegate != null) {
                delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
            } else {
                super.onTooManyRedirects(view, cancelMsg, continueMsg);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (delegate != null) {
                delegate.onReceivedError(view, errorCode, description, failingUrl);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if (delegate != null) {
                delegate.onFormResubmission(view, dontResend, resend);
            } else {
                super.onFormResubmission(view, dontResend, resend);
            }

        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (delegate != null) {
                delegate.doUpdateVisitedHistory(view, url, isReload);
            } else {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // With no delegate, the default handling cancels the load on an SSL error.
            if (delegate != null) {
                delegate.onReceivedSslError(view, handler, error);
            } else {
                super.onReceivedSslError(view, handler, error);
            }

        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if (delegate != null) {
                delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // With no delegate, the default returns false, so WebView handles the key itself.
            return delegate != null ? delegate.shouldOverrideKeyEvent(view, event) : super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (delegate != null) {
                delegate.onUnhandledKeyEvent(view, event);
            } else {
                super.onUnhandledKeyEvent(view, event);
            }

        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (delegate != null) {
                delegate.onScaleChanged(view, oldScale, newScale);
            } else {
                super.onScaleChanged(view, oldScale, newScale);
            }

        }
    }

}
