package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;

/**
 * The neighbourhood (xiaoqu) pages of an event: the common web page screen, started with or
 * without its bottom bar.
 */
public class XiaoquWebViewActivity extends CommonWebViewActivity {

    public static void start(Activity context, String url, boolean isShowBottomBar) {
        Intent intent = new Intent(context, XiaoquWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isShowBar", isShowBottomBar);
        context.startActivity(intent);
    }
}
