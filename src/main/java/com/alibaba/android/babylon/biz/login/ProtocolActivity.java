/*
 * Shows a web page under a header with a back arrow. Callers start it through launch, which puts
 * the URL and title into intent extras; onCreate reads them back to set the centred header text
 * and load the page.
 */
package com.alibaba.android.babylon.biz.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

public class ProtocolActivity extends Activity {

    private TextView headerTitle;
    private WebView webView;

    /**
     * The extra keys "url" and "title" must match the ones onCreate reads.
     */
    public static void launch(Context context, String url, String title) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_protocol);
        // Runs after setContentView, because initHeader looks up header views in the inflated
        // layout.
        initHeader();
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setGravity(Gravity.CENTER);
        webView = (WebView) findViewById(R.id.welcome_web);
        webView.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        headerTitle.setText(title);
        String url = intent.getStringExtra("url");
        webView.loadUrl(url);
    }

    /**
     * Hides the right header slot and makes the left button a back arrow that finishes this
     * screen.
     */
    private void initHeader() {
        findViewById(R.id.header_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.header_left).setVisibility(View.VISIBLE);
        ImageButton headerLeftBtn = (ImageButton) findViewById(R.id.left_button);
        headerLeftBtn.setImageResource(R.drawable.actionbar_left_arrow);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key so no menu opens; other keys, including back, keep
        // default handling.
        return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
    }
}
