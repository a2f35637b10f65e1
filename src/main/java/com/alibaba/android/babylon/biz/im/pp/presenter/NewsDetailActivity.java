/*
 * Shows a news article from a public-account message in a web view fragment; callers open it
 * through start with a Bundle such as the one MutiNewsItemView builds. onCreate copies the extras
 * into fields and finishes at once when no detailUrl is given. Otherwise it adds a ttid query
 * parameter to the URL, adds the web fragment to the layout, and wires four share targets, logging
 * the chat and feed choices through StatsTracker. The activity registers with ActivityTracker in
 * onCreate and unregisters in onDestroy, while trackOpen is a static logging helper the caller
 * runs before start.
 */
package com.alibaba.android.babylon.biz.im.pp.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.web.CommonWebviewFragment;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityTracker;
import unnamed.AppIdentity;
import unnamed.BrowserShareUnit;
import unnamed.SelrovelChatShareUnit;
import unnamed.SelrovelFeedShareUnit;
import unnamed.NetworkUtils3;
import unnamed.ShareDialog;
import unnamed.ShareUnit;
import unnamed.StatsTracker;
import unnamed.ViewUrlShareUnit;

public class NewsDetailActivity extends BaseFragmentActivity {
    private Bundle          extras;
    private String          title;
    private String          detailUrl;
    private String          newsDetail;
    private String          newsOwner;
    private String          conversationId;
    private String          newsIcon;
    private String          picUrl;
    private String          messageId       = "";
    /**
     * Defaults to 1, and the same 1 is the fallback when the "index" extra is absent.
     */
    private int             index           = 1;

    private CommonWebviewFragment webFragment;

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * All three values are joined into one comma-separated argument, e.g. pubAccountId "p1",
     * messageId "m2", index "0" give "pub_id=p1,pub_msg_id=m2,pub_item_id=0"; a null value appears
     * as the text null through string concatenation.
     */
    public static void trackOpen(String pubAccountId, String messageId, String index) {
        StatsTracker.clickButtonWithArgs("pub_account_newsdetail", new String[]{"pub_id=" + pubAccountId + ",pub_msg_id=" + messageId + ",pub_item_id=" + index});
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            extras = intent.getExtras();
            title = extras.getString("title");
            detailUrl = extras.getString("detailUrl");
            conversationId = extras.getString("conversationId");
            index = extras.getInt("index", 1);
            messageId = extras.getString("messageId");
            newsDetail = extras.getString("newsDetail");
            // An empty or missing summary falls back to the title, and an empty or missing owner
            // falls back to a fixed default label.
            if (TextUtils.isEmpty(newsDetail)) {
                newsDetail = title;
            }
            newsOwner = extras.getString("newsOwner");
            if (TextUtils.isEmpty(newsOwner)) {
                newsOwner = "公众账号";
            }
            picUrl = extras.getString("picUrl");
            newsIcon = extras.getString("newsIcon");
        }

        // With no URL there is nothing to load, so the activity finishes before any layout is set.
        // Only the else branch registers with ActivityTracker.
        if (TextUtils.isEmpty(detailUrl)) {
            finish();
        } else {
            setContentView(R.layout.aq);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The field is reassigned before the fragment is built, so the fragment loads the
            // tagged URL and the share listener below also logs the tagged URL.
            detailUrl = NetworkUtils3.setUrlParam(detailUrl, "ttid", AppIdentity.getUserAgentTag((this)));
            webFragment = CommonWebviewFragment.newInstanceByUrl(detailUrl);
            ft.add(R.id.h8, webFragment);
            ft.commit();
            // commit() schedules the transaction rather than running it, so these settings reach
            // the fragment instance right after it is queued.
            webFragment.setJsBridgeEnable(true);
            webFragment.setLocalStorageEnable(true);
            webFragment.setCookieEnable(true);
            // Share targets are offered in this order: chat, feed, browser, view-URL. The list is
            // handed to the fragment together with the listener.
            List<ShareUnit> shareItems = new ArrayList<ShareUnit>();
            shareItems.add(new SelrovelChatShareUnit(this));
            shareItems.add(new SelrovelFeedShareUnit(this));
            shareItems.add(new BrowserShareUnit(this));
            shareItems.add(new ViewUrlShareUnit(this));
            webFragment.setShareListenerAndItems(new ShareDialog.ShareListener() {
                @Override
                public void onShare(ShareUnit shareunit) {
                    // Only the chat and feed targets are logged, each with the current detailUrl
                    // including its ttid parameter; the browser and view-URL choices trigger no
                    // logging here.
                    if (shareunit instanceof SelrovelChatShareUnit) {
                        StatsTracker.clickButtonWithArgs("pub_transmit_to_chat", new String[]{"obj_id=" + detailUrl});

                    }
                    if (shareunit instanceof SelrovelFeedShareUnit) {
                        StatsTracker.clickButtonWithArgs("pub_transmit_to_story", new String[]{"obj_id=" + detailUrl});
                    }

                }
            }, shareItems);


            ActivityTracker.addTrackedActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addTrackedActivity in onCreate, and also runs when onCreate finished early
        // without registering.
        ActivityTracker.removeTrackedActivity(this);
    }

}
