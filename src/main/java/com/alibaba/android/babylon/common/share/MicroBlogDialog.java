package com.alibaba.android.babylon.common.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alibaba.android.babylon.R;

/**
 * Turns a micro-blog link into a picture for sharing: the linked page is loaded into a web view
 * in the dialog and, once loaded, drawn into a bitmap handed to the action. A page that fails or
 * does not load in time gives a null picture; cancelling the dialog shares nothing.
 */
public class MicroBlogDialog extends Dialog {

    public interface Action {
        void onResult(Bitmap bitmap);
    }

    private static final long TIMEOUT = 15 * 1000;
    private static final int WIDTH_DP = 320;
    private static final int HEIGHT_DP = 480;

    private final String link;
    private final Action action;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private boolean done;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(null);
        }
    };

    public MicroBlogDialog(Activity activity, String link, Action action) {
        super(activity);
        this.link = link;
        this.action = action;
        setTitle(R.string.micro_blog_preparing);
        setCanceledOnTouchOutside(false);
        float density = activity.getResources().getDisplayMetrics().density;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                finish(capture());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                finish(null);
            }
        });
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(webView, new FrameLayout.LayoutParams((int) (WIDTH_DP * density), (int) (HEIGHT_DP * density)));
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show() {
        super.show();
        handler.postDelayed(timeout, TIMEOUT);
        webView.loadUrl(link);
    }

    @Override
    public void cancel() {
        // Cancelling shares nothing.
        done = true;
        handler.removeCallbacks(timeout);
        super.cancel();
    }

    private Bitmap capture() {
        if (webView.getWidth() <= 0 || webView.getHeight() <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.RGB_565);
            webView.draw(new Canvas(bitmap));
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void finish(Bitmap bitmap) {
        if (done) {
            return;
        }
        done = true;
        handler.removeCallbacks(timeout);
        if (isShowing()) {
            dismiss();
        }
        if (action != null) {
            action.onResult(bitmap);
        }
    }
}
