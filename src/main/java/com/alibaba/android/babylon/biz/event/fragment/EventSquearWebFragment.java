/*
 * Web-view fragment for the event plaza, built on the shared web-view fragment. The static factory
 * passes the page URL through the arguments under "url". onActivityCreated hides one view in the
 * inflated root. onSaveInstanceState adds seven boolean settings to the saved state on top of the
 * parent's own state.
 */
package com.alibaba.android.babylon.biz.event.fragment;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.search.activity.event.SearchEventActivity;
import com.alibaba.android.babylon.biz.web.CommonWebviewFragment;

import java.util.ArrayList;

import unnamed.StatsTracker;

/**
 * 来往动态广场webview
 */
public class EventSquearWebFragment extends CommonWebviewFragment {
    private boolean jsBridgeEnable2;

    private boolean oldJsBridgeEnable2;

    private boolean cookieEnable2;

    private boolean bottomBarEnable2 = true;

    private boolean localStorageEnable2 = false;

    private boolean transparent = false;

    private boolean zoomSupport2 = true;

    public EventSquearWebFragment(){

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The parent saves its state first, then these keys are added. Any code that reads this
        // bundle must use exactly the key spellings written here, or that setting comes back
        // unset.
        super.onSaveInstanceState(outState);
        outState.putBoolean("jsBridgeEnable", jsBridgeEnable2);
        outState.putBoolean("oldJsBridgeEnable", oldJsBridgeEnable2);
        outState.putBoolean("cookieEnable", cookieEnable2);
        outState.putBoolean("bottomBarEnable", bottomBarEnable2);
        outState.putBoolean("localStoregeEnable", localStorageEnable2);
        outState.putBoolean("isTransparent", transparent);
        outState.putBoolean("isZoomSuport", zoomSupport2);

    }

    /**
     * The URL goes into the arguments bundle rather than a field, because Android keeps a
     * fragment's arguments when it recreates the fragment.
     */
    public static EventSquearWebFragment newInstance(String url){
        EventSquearWebFragment eventSquearWebFragment = new EventSquearWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        eventSquearWebFragment.setArguments(bundle);
        return eventSquearWebFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after the parent's onActivityCreated and relies on rootView already holding
        // the inflated layout; it hides the view with id s_.
        rootView.findViewById(R.id.s_).setVisibility(View.GONE);
    }

    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SearchEventActivity.startWithHotWords(hostActivity, (ArrayList) null);
            StatsTracker.clickButton("event_search_from_plaza");
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.ec;
    }


}
