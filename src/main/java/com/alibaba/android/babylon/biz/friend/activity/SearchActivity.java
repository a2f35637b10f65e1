/*
 * Searches members by keyword through the Selrovel search service and lists them in pages of ten.
 * loadData requests the first page with dialogCallback, which shows a progress dialog and replaces
 * the list. onDataRequested fetches later pages with resultCallback, which appends them. An empty
 * first page falls back to searchByMobile, which shows one synthetic row for a mobile number or
 * the empty views otherwise. Tapping a row opens the member profile unless it is the placeholder
 * for an unregistered number.
 */
package com.alibaba.android.babylon.biz.friend.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConnectionListAdapter;
import unnamed.DisplayUtils;
import unnamed.StringUtils;
import unnamed.SourceLabels;
import unnamed.UserSession;

/**
 * 添加好友的搜索页面
 */
public class SearchActivity extends AbstractListActivity<ConnectionListAdapter> {
    /**
     * Created lazily by obtainAdapter; both callbacks and searchByMobile write into it.
     */
    ConnectionListAdapter adapter;

    private EditText searchInput;
    private Button searchButton;
    ImageButton emptyImage;

    @Override
    protected ListAdapter getAdapter() {
        return obtainAdapter();
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    public static void launchWithText(Context context, String searchText) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("searchText", searchText);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard opens on entry; onResume switches to hidden on later resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setTitle(getString(R.string.o3));
        searchInput = (EditText) findViewById(R.id.ku);
        searchInput.setHint(R.string.a1u);
        searchInput.requestFocus();
        hideFooter();
        refreshListView.setPullToRefreshEnabled(false);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });
        setPageSize(10);

        // Used for pages after the first; results are appended to the current list.
        resultCallback = new PageLoadCallback<List<ConnectionVO>>(this) {
            @Override
            public void handleResult(List<ConnectionVO> result) {
                adapter.appendItems(result);
            }
        };
        // Used for the first page; shows a dialog and replaces the list.
        dialogCallback = new RefreshLoadCallback<List<ConnectionVO>>(this) {

            @Override
            public void handleResult(List<ConnectionVO> result) {
                // An empty list falls back to mobile search. A null result takes the else branch
                // and is passed to setItems as is.
                if (result != null && result.size() < 1) {
                    searchByMobile();
                } else {
                    findViewById(R.id.adu).setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    findViewById(R.id.adv).setVisibility(View.VISIBLE);
                    adapter.setItems(result);
                    listView.setSelection(0);
                }

                hideKeyboard();
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
            }
        };
        dialogCallback.setShowDialog(true);
        dialogCallback.setTitle(getString(R.string.a5p));
        dialogCallback.setContent(getString(R.string.a5t));

        searchButton = (Button) findViewById(R.id.st);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                findViewById(R.id.adu).setVisibility(View.GONE);
                startQuery();
            }
        });
        setupNoResultView();
        // Shows the list page of the flipper, with the no-result text hidden until finishLoad.
        contentFlipper.setDisplayedChild(1);
        findViewById(R.id.h0).setVisibility(View.GONE);
        findViewById(R.id.ma).setVisibility(View.GONE);

        resumeCount = 0;

        // Set by launchWithText; the query runs right away.
        String searchText = getIntent().getStringExtra("searchText");
        if(!StringUtils.isBlank(searchText)) {
            searchInput.setText(searchText);
            startQuery();
        }
        emptyImage = (ImageButton) findViewById(R.id.h1);
        emptyImage.setImageResource(R.drawable.a4u);

    }

    protected void searchByMobile() {

        String queryString = searchInput.getText().toString().trim();

        boolean isMobile = StringUtils.isMobile(queryString);
        // Text that is not a mobile number shows the adu and emptyImage views and clears the
        // adapter.
        if (queryString == null || !isMobile) {
            findViewById(R.id.adu).setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
            findViewById(R.id.adv).setVisibility(View.GONE);
            adapter.replaceItems(null);

        } else {
            List<ConnectionVO> mobileResult = new ArrayList<ConnectionVO>();
            ConnectionVO tmpConnectionVO = new ConnectionVO();
            // Any mobile number other than the user's own gets a placeholder row with connection
            // type NOT_EXISTS and the number as its name; onItemClick2 ignores taps on it.
            if (!queryString.equals(UserSession.getInstance().getMobile())) {
                tmpConnectionVO.setId("未加入点点虫");
                tmpConnectionVO.setName(queryString);
                tmpConnectionVO.setConnectionType("NOT_EXISTS");
                mobileResult.add(tmpConnectionVO);


            } else {
                // The user's own number shows the current user as a BILATERAL connection.
                tmpConnectionVO.setId(UserSession.getInstance().getUid());
                tmpConnectionVO.setName(UserSession.getInstance().getName());
                tmpConnectionVO.setConnectionType("BILATERAL");
                tmpConnectionVO.setAvatar(UserSession.getInstance().getAvatar());
                mobileResult.add(tmpConnectionVO);
            }

            adapter.setItems(mobileResult);
            listView.setSelection(0);
            findViewById(R.id.adu).setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            findViewById(R.id.adv).setVisibility(View.VISIBLE);


        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // keep the keyboard hidden when coming back to this page
        if (resumeCount != 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // Counting after the check lets the first resume keep the ALWAYS_VISIBLE mode set in
        // onCreate.
        resumeCount++;
    }

    protected void setupNoResultView() {

        // Touching the no-result page hides the keyboard; returning false lets the touch continue.
        contentFlipper.getChildAt(1).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });
        TextView noResult = (TextView) findViewById(R.id.h0);
        noResult.setText(R.string.hf);
        noResult.setVisibility(View.GONE);
    }

    private void startQuery() {
        hideFooter();
        hideKeyboard();
        String searchText = searchInput.getText().toString().trim();
        findViewById(R.id.sr).setVisibility(View.INVISIBLE);

        // Whitespace-only text counts as empty here and is not sent.
        if (!TextUtils.isEmpty(searchText)) {
            refresh();
        } else {
            findViewById(R.id.adu).setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            findViewById(R.id.adv).setVisibility(View.VISIBLE);


        }


    }

    /**
     * Its single View parameter fits the signature of a layout onClick handler.
     */
    public void search_cancle(View view) {
        searchInput.setText("");
    }

    final void hideKeyboard() {
        DisplayUtils.hideSoftInput(this, searchInput);
    }

    private PageLoadCallback<List<ConnectionVO>> resultCallback;
    private RefreshLoadCallback<List<ConnectionVO>> dialogCallback;

    @Override
    protected void onDataRequested() {
        // Later pages reuse the current offset with resultCallback.
        requestSearch(getOffset(), getPageSize(), resultCallback);
    }

    @Override
    protected void loadData() {
        requestSearch(getOffset(), getPageSize(), dialogCallback);
    }

    /***
     * 根据关键字检索成员
     */
    private ServiceTicket requestSearch(int offset, int size, Callback<List<ConnectionVO>> callback) {
        // The input is read at call time, so editing the text between pages sends the new text
        // with the old offset.
        return Selrovel.getSearchService().searchUser(searchInput.getText().toString().trim(), offset, size, callback);
    }


    @Override
    protected void onItemClick2(AdapterView adapterView, View view, int index) {
        ConnectionVO member = (ConnectionVO) adapterView.getItemAtPosition(index);
        // Placeholder rows from searchByMobile have no real id, so no profile is opened.
        if (!"NOT_EXISTS".equals(member.getConnectionType())) {

            FriendsInforActivity.launchWithSource(this, member.getId(), SourceLabels.sourceCode1);
        }

    }

    @Override
    protected void bindViews() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.m_;
    }

    @Override
    protected void finishLoad() {
        // The no-result text becomes visible once loading ends; whether it shows depends on the
        // flipper page.
        findViewById(R.id.h0).setVisibility(View.VISIBLE);
        super.finishLoad();
    }

    private int resumeCount = 0;

    /**
     * Returns the same adapter on every call, so getAdapter and the callbacks share one instance.
     */
    protected ConnectionListAdapter obtainAdapter() {
        if (adapter == null) {
            adapter = new ConnectionListAdapter(this);
        }
        return adapter;
    }

    /**
     * Named equivalent of resultCallback. outer.super(activity) is the qualified superclass
     * constructor call that PageLoadCallback needs, because it is an inner class of the list
     * activity.
     */
    static class MoreResultsCallback extends AbstractListActivity<ConnectionListAdapter>.PageLoadCallback<List<ConnectionVO>> {
        final SearchActivity outer;

        MoreResultsCallback(SearchActivity outer, Activity activity) {
            outer.super(activity);
            this.outer = outer;
        }

        @Override
        public void handleResult(List<ConnectionVO> result) {
            this.outer.adapter.appendItems(result);
        }
    }

    /**
     * Named equivalent of dialogCallback: null or non-empty results replace the list, and an empty
     * list falls back to searchByMobile.
     */
    static class FirstResultsCallback extends AbstractListActivity<ConnectionListAdapter>.RefreshLoadCallback<List<ConnectionVO>> {
        final SearchActivity outer;

        FirstResultsCallback(SearchActivity outer, Activity activity) {
            outer.super(activity);
            this.outer = outer;
        }

        @Override
        public void handleResult(List<ConnectionVO> result) {
            if (result == null || result.size() >= 1) {
                this.outer.findViewById(R.id.adu).setVisibility(View.GONE);
                this.outer.emptyImage.setVisibility(View.GONE);
                this.outer.findViewById(R.id.adv).setVisibility(View.VISIBLE);
                this.outer.adapter.setItems(result);
                this.outer.listView.setSelection(0);
            } else {
                this.outer.searchByMobile();
            }
            this.outer.hideKeyboard();
        }

        @Override
        public void onPostExecute() {
            super.onPostExecute();
        }
    }
}
