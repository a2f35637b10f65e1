/*
 * Hosts CommonWebviewFragment for a URL taken from the intent's data URI or, failing that, from
 * the url extra. It then decides whether to show the bottom bar and the top-right menu. Each flag
 * starts true, is overridden by the showtabbar or showmenu query parameter in the URL, and is
 * overridden again by the isShowBar or isShowMenu extra when present. startWithOptions always sets
 * both extras, so for those launches the URL parameters never affect the final flags.
 */
package com.alibaba.android.babylon.biz.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BrowserShareUnit;
import unnamed.ShareUnit;
import unnamed.ViewUrlShareUnit;

public class CommonWebViewActivity extends BaseFragmentActivity {

    private CommonWebviewFragment webviewFragment;

    public static void start(Activity context, String url) {
        Intent intent = buildIntent(context, url);
        context.startActivity(intent);
    }

    public static void startWithOptions(Context context, String url, String extra, boolean isShowBottomBar, boolean isShowMenu) {
        Intent intent = buildIntent(context, url);
        intent.putExtra("isShowBar", isShowBottomBar);
        intent.putExtra("isShowMenu", isShowMenu);
        intent.putExtra("extra", extra);
        context.startActivity(intent);
    }

    /**
     * Shared by both starters: every launch carries the url extra, which onCreate uses when there
     * is no data URI.
     */
    private static Intent buildIntent(Context context, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = "";
        String title = "";
        //优先使用getData()取url
        Intent intent = getIntent();
        if(intent != null){
            Uri data = intent.getData();
            if(data != null){
                url = data.toString();
            }

            // The title extra is read only when the URL came from extras, so a launch with a data
            // URI never gets a preset title.
            if(TextUtils.isEmpty(url)){
                Bundle extras = intent.getExtras();
                if(extras != null) {
                	if(extras.containsKey("url")) {
                        url = extras.getString("url");
                	}
                    
                	if(extras.containsKey("title")) {
                		title = extras.getString("title");
                	}
                }
            }
        }
        
        // With no URL from either source there is nothing to load, so the activity toasts and
        // closes before any layout is set.
        if(TextUtils.isEmpty(url)){
            Toast.makeText(this, "url不能为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        String extra = getIntent().getStringExtra("extra");
        setContentView(R.layout.aq);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // The fragment goes into R.id.h8 of layout aq. The setters below act on this same instance
        // after commit() has been scheduled.
        webviewFragment = CommonWebviewFragment.newInstance(url, extra);
        ft.add(R.id.h8, webviewFragment);
        ft.commit();
        if(!TextUtils.isEmpty(title)) {
            webviewFragment.setTitle2(title);
        }
        
        boolean isShowTab = true;
        boolean isShowMenu = true;
        Uri uri = Uri.parse(url);
        
        String showTabbar = uri.getQueryParameter("showtabbar");
        String showMenu = uri.getQueryParameter("showmenu");
        
        // url参数设置了showtabbar后，优先使用url参数的值
        isShowTab = !(TextUtils.isEmpty(showTabbar)) ? ("true".equals(showTabbar) ? true : false) : isShowTab;
        
        // url参数设置了showmenu后，优先使用url参数的值
        isShowMenu = !(TextUtils.isEmpty(showMenu)) ? ("true".equals(showMenu) ? true : false) : isShowMenu;

        // intent参数设置了true/false后，优先使用intent参数
        if (getIntent().hasExtra("isShowBar")) {
            // For example, startWithOptions(ctx, url, extra, true, false) yields bar true and menu
            // false, whatever the URL parameters say.
            isShowTab = getIntent().getBooleanExtra("isShowBar", true);
        }
        
        if (getIntent().hasExtra("isShowMenu")) {
            isShowMenu = getIntent().getBooleanExtra("isShowMenu", true);
        }
        
        // 设置底栏、menu
        webviewFragment.setBottomBarEnable(isShowTab);
        webviewFragment.setTopRightEnable(isShowMenu);
        // Share entries are supplied only when the menu is visible: one browser unit followed by
        // one view-url unit.
        if(isShowMenu) {
            List<ShareUnit> list = new ArrayList<ShareUnit>();
            list.add(new BrowserShareUnit(this));
            list.add(new ViewUrlShareUnit(this));
            webviewFragment.setShareItems(list);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
