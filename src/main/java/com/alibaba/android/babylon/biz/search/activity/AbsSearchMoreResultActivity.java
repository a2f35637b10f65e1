/*
 * Base activity listing further event search results for one keyword passed in the intent.
 * `onDataRequested` asks the `Selrovel` search service for a page starting at the adapter's data
 * count, but only when no request is pending and loading is still enabled. The callback turns
 * `event_result.items` into event rows, puts a flag row in front when the adapter accepts it, and
 * appends the batch to the adapter. Any outcome, including errors, marks the activity idle again.
 * An empty result map turns loading off for good. Subclasses give the scene, the flag label and
 * their own intent handling.
 */
package com.alibaba.android.babylon.biz.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.search.models.event.SearchEventItem;
import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.FlagItem;
import unnamed.SelrovelApiCallback;
import unnamed.SearchAdapter;
import unnamed.SearchItem;
import unnamed.SearchResultParser;
import unnamed.UserSession;

public abstract class AbsSearchMoreResultActivity extends
        AbstractListActivity {

    /**
     * Never null after `readIntent`; a missing "key" extra becomes "".
     */
    private String keyword;
    private int totalNum;
    private SearchAdapter adapter = null;
    /**
     * Backing list given to the adapter; `getItemCount` counts it.
     */
    protected ArrayList<SearchItem> items = new ArrayList<SearchItem>();
    
    /**
     * Cleared when the server returns an empty map; no shown code sets it back.
     */
    private boolean loadEnabled = true;
    /**
     * False while a request is outstanding, which stops overlapping requests.
     */
    private boolean idle = true;
    
    protected SelrovelApiCallback<Map<String, Object>> callback = new SelrovelApiCallback<Map<String, Object>>() {

        @Override
        public void onSuccess(Map<String, Object> result) {
            handleResult(result);
        }
        
        // Null data adds nothing. A non-empty batch of items gets the flag row first, and each
        // non-null JSON object is parsed against the current keyword. The local `items` here is
        // the new batch, not the field.
        public void handleResult(Map<String, Object> data) {
            if (data != null) {
                if (data.size() == 0) {
                    setLoadEnabled(false);
                }
                List<SearchItem> items = new LinkedList<SearchItem>();
                // A value that is not a `JSONObject` throws `ClassCastException` here.
                JSONObject event_result = (JSONObject)
                        data.get("event_result");
                if (event_result != null) {
                    JSONArray itemsResult = event_result.getJSONArray("items");
                    if (itemsResult != null && itemsResult.size() > 0) {
                        addFlagItem(items);
                        for (int i = 0; i < itemsResult.size(); i++) {
                            JSONObject jsonObject = itemsResult
                                    .getJSONObject(i);
                            if (jsonObject != null) {
                                SearchEventItem item = SearchResultParser.parseEvent(
                                		getKeyword(), jsonObject);
                                items.add(item);
                            }
                        }
                    }
                }
                SearchAdapter adapter = getSearchAdapter();
                if (adapter != null) {
                    adapter.addItems(items);
                }
            }
            // Every finished call, including one with a null result, sets idle back to true.
            setIdle(true);
        }
        
        @Override
        public void onServiceException(
                ServiceException serviceException) {
            // Resetting idle lets a later scroll retry; `loadEnabled` is left as it was.
            setIdle(true);
            super.onServiceException(serviceException);
        }
        
        @Override
        public void onNetworkException(
                NetworkException networkException) {
            setIdle(true);
            super.onNetworkException(networkException);
        }
    };
    
    public abstract int getScene();
    public abstract String getFlagLabel();
    public abstract void onIntentReceived(Intent intent); 
    
    @Override
    protected ListAdapter getAdapter() {
        return getSearchAdapter();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.a7;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `readIntent` runs before `setupList`, so a subclass's `setupList` can use the keyword
        // and its own intent data.
        readIntent();
        setupList();
    }

    protected void setupList() {
        removeFooter();
    }

    protected void removeFooter() {
        listView.removeFooterView(footerFlipper);
    }
    
    @Override
    protected void bindViews() {
        // Do nothing
    }
    
    @Override
    public void loadData() {
        // Do nothing
    }

    protected void readIntent() {
        Intent intent = getIntent();
        keyword = intent.getStringExtra("key");
        if (getKeyword() == null) {
            keyword = "";
        }
        totalNum = intent.getIntExtra("num", 0);
        onIntentReceived(intent);
    }
    
    @Override
    public void loadMore() {
        onDataRequested();
    }
    
    public boolean canLoad() {
        return idle && loadEnabled;
    }

    protected void setLoadEnabled(boolean enable) {
        this.loadEnabled = enable;
    }

    private void setIdle(boolean idle) {
        this.idle = idle;
    }
    
    @Override
    protected void onDataRequested() {
        // After `setIdle(false)`, further calls do nothing until the callback answers. For
        // example, two quick triggers send one request.
        if (canLoad()) {
            setIdle(false);
            int pageStart = getPageStart();
            int pageSize = getPageSize();
            int scene = getScene();
            String version = getVersion();
            String uid = getUid();
            String key = getKeyword();
            // Integer arguments are boxed because the service takes objects.
            Selrovel.getSearchService().searchEventNew(key, Integer.valueOf(pageStart),
                    Integer.valueOf(pageSize), uid, Integer.valueOf(scene),
                    version, callback);
        }
    }
    
    public int getPageStart() {
        // The page offset equals the adapter's data count. With page size 20, after 20 data rows
        // the next request starts at 20.
        return getSearchAdapter().getDataCount();
    }

    protected int getTotalNum() {
        return totalNum;
    }

    protected String getKeyword() {
        return keyword;
    }

    protected String getUid() {
        return UserSession.getInstance().getUid();
    }

    protected String getVersion() {
        return "1.1";
    }

    public int getPageSize() {
        return 20;
    }

    @Override
    protected void onItemClick2(AdapterView adapterView, View view,
            int position) {

    }

    protected SearchAdapter getSearchAdapter() {
        if (adapter == null) {
            adapter = new SearchAdapter(this, this, items);
        }
        return adapter;
    }
    
    protected void addFlagItem(List<SearchItem> items) {
        FlagItem flag = new FlagItem(SearchEventItem.class, getFlagLabel());
        // The flag joins this batch only when the adapter's `addFlag` returns true.
        if (getSearchAdapter().addFlag(flag)) {
        	items.add(flag);
        }
    }
    
    protected int getItemCount() {
    	return items.size();
    }
}
