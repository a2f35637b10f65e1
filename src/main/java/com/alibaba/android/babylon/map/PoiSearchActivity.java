/*
 * Lets the user search places by keyword inside the city passed in the intent, shows paged results
 * and returns the tapped PoiItem to the caller under the "value" extra. searchPoi builds an AMap
 * PoiSearch query for the current page and runs it asynchronously. The callback appends the page
 * to poiItems, advances pageNum and posts a message to PoiHandler, which refreshes the list or
 * shows the no-result or error text. Scrolling to the bottom fetches the next page until one comes
 * back empty, and editing the text resets results, paging and query so the next search restarts at
 * page 0.
 */
package com.alibaba.android.babylon.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppResources;

public class PoiSearchActivity extends Activity {
    private EditText searchInput;
    private TextView noResultView;
    private ListView resultList;
    ProgressBar progressBar;
    private String city;
    /**
     * Kept so the result callback can compare queries and drop results from a request that no
     * longer matches.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    /**
     * The same list instance is handed to PoiAdapter, so appending here and notifying the adapter
     * is enough to show new rows.
     */
    private List<PoiItem> poiItems = new ArrayList<PoiItem>();
    Button searchButton;
    PoiAdapter resultAdapter;
    String keyword;
    /**
     * Set when a request starts and cleared at the end of the callback whatever the result code;
     * both the button and the scroll listener check it.
     */
    boolean isSearching = false;
    /**
     * Set once a page comes back empty or the first page has no results; it stops onScroll from
     * requesting more.
     */
    boolean allLoaded = false;
    Toast toast;
    /**
     * Zero-based page to request next; advanced only after a non-empty page arrives.
     */
    int pageNum = 0;
    ImageButton clearButton;
    PoiHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.ac_poi_search_layout);

        city = getIntent().getStringExtra("city");
        logDebug("defaultCity=" + city);
        if (TextUtils.isEmpty(city)) {
            // A missing or empty city becomes "", so the query never gets a null city.
            city = "";
        }
        handler = new PoiHandler(this);
        initViews();
    }

    private void initViews() {
        clearButton = (ImageButton) findViewById(AppResources.IdRes.find_cancle);
        searchInput = (EditText) findViewById(AppResources.IdRes.auto_complete);
        searchInput.setHint("搜索地名");
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText(null);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);

                }
                // 修改输入框条件后，原数据和分页置为初始
                poiItems.clear();
                if (resultAdapter != null) {
                    resultAdapter.notifyDataSetChanged();
                }
                pageNum = 0;
                allLoaded = false;
                // With query null, a request still in flight fails the equals check in the
                // callback, so its results are dropped.
                query = null;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        noResultView = (TextView) findViewById(AppResources.IdRes.txt_poi_search_no_result);
        resultList = (ListView) findViewById(AppResources.IdRes.list_poi_search_datas);
        progressBar = (ProgressBar) findViewById(AppResources.IdRes.progressBar_pm);
        searchButton = (Button) findViewById(AppResources.IdRes.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = searchInput.getText().toString();
                // Whitespace-only input is rejected as well as empty input.
                if (TextUtils.isEmpty(keyword) || "".equals(keyword.trim())) {
                    showToast("请输入要搜索的关键字");
                } else {
                    // 防止连续点击触发多次请求
                    if (!isSearching) {
                        searchPoi();
                    }
                }
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes poiItems directly because the adapter shows that same list.
                PoiItem item = poiItems.get(position);
                intent.putExtra("value", item);
                logDebug("item::" + item.getProvinceName() + item.getCityName());
                setResult(RESULT_OK, intent);
                PoiSearchActivity.this.finish();
            }
        });
    }

    /**
     * Attached only when a list update is handled and detached in searchPoi, so no further page is
     * requested while one is pending.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: first 10, visible 8, total 18 means the last row is on screen, so the next
            // page is fetched; total > 0 keeps an empty list from firing.
            if (!allLoaded && firstVisibleItem + visibleItemCount == totalItemCount) {
                if (!isSearching && totalItemCount > 0) {
                    searchPoi();
                }
            }
        }
    };

    /**
     * Reusing one Toast lets quick messages replace its text instead of queueing several toasts.
     */
    public void showToast(String content) {
        if (toast == null) {
            toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        toast.show();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Uses the current keyword and pageNum, so page 0 for a new search and the next page when
     * called from onScroll.
     */
    public void searchPoi() {
        hideKeyboard();
        isSearching = true;
        // 显示进度条
        progressBar.setVisibility(View.VISIBLE);
        // An empty category string searches every kind of place in the given city.
        query = new PoiSearch.Query(keyword, "", city);
        query.setPageNum(pageNum);// 设置查询页码，从第一页开始，后面页码进行相应调整
        poiSearch = new PoiSearch(this, query);

        logDebug("keyword:" + query.getQueryString());
        resultList.setOnScrollListener(null);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

            }

            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                if (rCode == 0) {
                    if (result != null && result.getQuery() != null) {// 搜索poi的结果
                        // Results for a superseded query update nothing, though isSearching is
                        // still cleared below.
                        if (result.getQuery().equals(query)) { // 是否是同一条
                            noResultView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            ArrayList<PoiItem> items = result.getPois();// 取得当前页的poiitem数据，页数从数字0开始
                            // A null page, or an empty first page with nothing loaded, counts as
                            // no results and ends paging.
                            if (items == null || (items.size() == 0 && poiItems.size() == 0)) {
                                logDebug("没有找到数据");
                                allLoaded = true;
                                handler.sendEmptyMessage(msgNoResult);
                            } else {
                                // Example: pageNum 0 returns 20 items, so the list holds 20 and
                                // pageNum becomes 1; an empty page 1 then sets allLoaded and
                                // refreshes the list once more.
                                if (items.size() > 0) {
                                    logDebug(poiItems.size() + "poi");
                                    poiItems.addAll(items);
                                    handler.sendEmptyMessage(msgUpdateList);
                                    pageNum++;
                                } else if (items.size() == 0 && pageNum > 0) {
                                    logDebug("加载完所有数据");
                                    handler.sendEmptyMessage(msgUpdateList);
                                    allLoaded = true;
                                }
                            }
                        }
                    } else {
                        logDebug(" R.string.no_result");
                        handler.sendEmptyMessage(msgNoResult);
                    }
                } else if (rCode == 27) {
                    handler.sendEmptyMessage(msgError);
                    logDebug("R.string.error_network");
                } else if (rCode == 32) {
                    handler.sendEmptyMessage(msgError);
                    logDebug(" R.string.error_key");
                } else {
                    handler.sendEmptyMessage(msgError);
                    logDebug("R.string.error_other" + rCode);
                }
                // Cleared on every path, so a failed request does not block the next search.
                isSearching = false;
            }
        });
        poiSearch.searchPOIAsyn();
    }

    static class ViewHolder {
        TextView nameView;
        TextView addrView;
    }

    /**
     * Holds a reference to the activity's poiItems list rather than a copy, so index lookups match
     * onItemClick.
     */
    class PoiAdapter extends BaseAdapter {
        List<PoiItem> items;
        Context context;

        public PoiAdapter(List<PoiItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        public void setItems(List<PoiItem> items) {
            this.items = items;
        }


        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new row stores its text views in a ViewHolder tag, and a reused
            // row reads them back from it.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.list_item_map_poi, parent, false);
                holder = new ViewHolder();
                holder.addrView = (TextView) convertView.findViewById(AppResources.IdRes.poiitem_addr);
                holder.nameView = (TextView) convertView.findViewById(AppResources.IdRes.poiitem_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PoiItem item = items.get(position);
            holder.nameView.setText(item.getTitle());
            String province = item.getProvinceName();
            String address = item.getSnippet();
            String city = item.getCityName();
            // The address is the city name followed by the snippet, with the province placed in
            // front as decided below.
            String locationStr = city + address;
            // 省名含“市”时不再拼接省名
            if (TextUtils.isEmpty(province) || province.contains("市")) {
                holder.addrView.setText(locationStr);
            } else {
                holder.addrView.setText(province + locationStr);
            }
            return convertView;
        }
    }

    /**
     * Message codes that the search callback sends to PoiHandler.
     */
    final int msgUpdateList = 1;
    final int msgNoResult = 2;
    final int msgError = 3;
    final int msgAllLoaded = 4;

    @SuppressLint("HandlerLeak")
    class PoiHandler extends Handler {
        WeakReference<Activity> activityRef;

        public PoiHandler(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgUpdateList:
                    // The first page creates the adapter; later pages just notify it. Either way
                    // the scroll listener is attached again so paging can go on.
                    if (resultAdapter == null) {
                        resultAdapter = new PoiAdapter(poiItems, PoiSearchActivity.this);
                        resultList.setAdapter(resultAdapter);
                    } else {
                        resultAdapter.setItems(poiItems);
                        resultAdapter.notifyDataSetChanged();
                    }
                    resultList.setOnScrollListener(scrollListener);
                    break;
                case msgNoResult:
                    if (progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // The no-result text is shown only when the list is empty, so rows already
                    // loaded stay visible.
                    if (resultAdapter == null || resultAdapter.getCount() <= 0) {
                        noResultView.setText("没有搜索到关键词为'" + keyword + "'的结果");
                        noResultView.setVisibility(View.VISIBLE);
                    }
                    break;
                case msgError:
                    noResultView.setVisibility(View.VISIBLE);
                    if (progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                    noResultView.setText("出错了……");
                    break;
                case msgAllLoaded:
                    showToast("已加载全部数据");
                    break;
                default:
                    break;
            }
        }
    }

    public void logDebug(String content) {
        // Every debug message is logged at error level under the class name tag.
        Log.e("PoiSearchActivity", content);
    }
}
