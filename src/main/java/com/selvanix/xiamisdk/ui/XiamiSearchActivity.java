/*
 * Lets the user search songs and returns the chosen one to the caller as a SongInfo extra with
 * RESULT_OK. The list first shows past queries read from SearchHistoryDbUtil, and tapping the
 * placeholder search bar swaps in the editable one. A search from the button, the keyboard action
 * or a tapped history entry stores the query, resets mCurrentPage to 1 and starts a
 * SearchSongAsyncTask; responseListener then installs the song adapter and appends each page.
 * run() requests the page mCurrentPage points to, and playback broadcasts update the playing flags
 * of the listed songs.
 */
package com.selvanix.xiamisdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvanix.xiamisdk.XiamiAPI;
import com.selvanix.xiamisdk.adapter.CommonListAdapter;
import com.selvanix.xiamisdk.adapter.SearchHistoryAdapter;
import com.selvanix.xiamisdk.asynctasks.IResponseInneListener;
import com.selvanix.xiamisdk.asynctasks.SearchSongAsyncTask;
import com.selvanix.xiamisdk.data.SearchHistoryDbUtil;
import com.selvanix.xiamisdk.data.SearchSong;
import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.data.SongInfo;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;
import com.selvanix.xiamisdk.ui.widget.AutoLoadScrollListener;
import com.selvanix.xiamisdk.ui.widget.RecyclingImageView;
import com.selvanix.xiamisdk.util.NetworkUtil;
import com.selvanix.xiamisdk.util.Preferences;
import com.selvanix.xiamisdk.util.UIUtil;
import com.selvanix.xiamisdk.util.image.SimpleImageUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The instance itself is the next-page Runnable handed to AutoLoadScrollListener in onCreate.
 */
public class XiamiSearchActivity extends BaseActivity implements Runnable {

    public static final String SEARCH_QUERY = "search_query";

    public static final int AUTO_COMPLETE_REFRESH = 0x01;

    /**
     * Next page to request: set to 1 for each new query and advanced by one on every non-null
     * response.
     */
    private int mCurrentPage = 1;

    private RecyclingImageView mClearImageView;

    private Button mSearchBtn;

    private EditText mSearchEdit;

    private ListView mListView;

    private SearchSongAsyncTask mSearchSongAsyncTask;

    private CommonListAdapter mCommonListAdapter;

    private SearchHistoryAdapter mSearchHistoryAdapter;

    private ProgressBar mProgressBar;

    private AutoLoadScrollListener mAutoLoadScrollListener;

    private SimpleImageUtil mSimpleImageUtil;
    
    /**
     * Query sent by search() for every page; it changes only when a new search starts.
     */
    private String mCurrentQuery;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // The clear icon and search button are visible only while the field holds text; the clear
        // icon's setText("") runs this too and hides both.
        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            if (length < 1) {
                // empty
                mClearImageView.setVisibility(View.GONE);
                mSearchBtn.setVisibility(View.GONE);
            } else {
                mClearImageView.setVisibility(View.VISIBLE);
                mSearchBtn.setVisibility(View.VISIBLE);
            }
        }

    };

    /**
     * Runs when a search task finishes; a null result only hides the progress bar, leaving the
     * page counter and list unchanged.
     */
    IResponseInneListener<SearchSong> responseListener = new IResponseInneListener<SearchSong>() {

        @Override
        public void onResponse(SearchSong result) {
            hideProgressBar();
            if (result != null) {
                // Auto-load stays on only while the server reports a next page beyond the one just
                // received. E.g. getNext() 2 with mCurrentPage 1 enables it and the page becomes
                // 2; if the page-2 response also says 2, it is disabled and the page becomes 3.
                if (result.getNext() > mCurrentPage) {
                    mAutoLoadScrollListener.setEnable(true);
                } else {
                    mAutoLoadScrollListener.setEnable(false);
                }

                mCurrentPage++;
                // The song adapter is created once, on the first response, and replaces the
                // history adapter on the list; later searches reuse it after the new search has
                // emptied it.
                if (mCommonListAdapter == null) {
                    int id = getResources().getIdentifier("xiami_common_list_item", "layout",
                            getPackageName());
                    mCommonListAdapter = new CommonListAdapter(getApplicationContext(),
                            XiamiSearchActivity.class.getName(), id, mSimpleImageUtil);
                    mCommonListAdapter.setTapListener(tapListener);
                    mListView.setAdapter(mCommonListAdapter);

                    mCommonListAdapter.addData(result.getSongs());
                } else {
                    mCommonListAdapter.addData(result.getSongs());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and views are resolved by name in the host package, so every name used here must
        // exist in its resources.
        int id = getResources().getIdentifier("xiami_search_activity", "layout", getPackageName());
        setContentView(id);

        int titleId = getResources().getIdentifier("xiami_titlebar_title", "id", getPackageName());
        TextView titleBarText = (TextView) findViewById(titleId);
        titleBarText.setText("音乐");

        int searchEditId = getResources().getIdentifier("xiami_edit_search", "id", getPackageName());
        mSearchEdit = (EditText) findViewById(searchEditId);

        int clearId = getResources().getIdentifier("xiami_clear", "id", getPackageName());
        mClearImageView = (RecyclingImageView) findViewById(clearId);
        mClearImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSearchEdit.setText("");
            }
        });

        int resId3 = getResources().getIdentifier("xiami_btn_search", "id", getPackageName());
        mSearchBtn = (Button) findViewById(resId3);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String text = mSearchEdit.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    UIUtil.toast(getApplicationContext(), "请输入查询内容再进行搜索");
                } else {
                    mCurrentQuery = text;
                    doSearch();
                }
            }
        });
        mSearchEdit.addTextChangedListener(textWatcher);

        // History and results share this one list; the click handler tells them apart by the
        // adapter type.
        mListView = (ListView) findViewById(android.R.id.list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Adapter adapter = parent.getAdapter();
                // Results mode: the tapped Song is converted and returned under the extra key
                // xiami_selected_song, and the activity finishes.
                if (adapter != null && adapter instanceof CommonListAdapter) {
                    // return the selected song to the caller
                    if (mCommonListAdapter != null) {
                        Song song = mCommonListAdapter.getItem(position);
                        if (song != null) {
                            Intent intent = new Intent();
                            SongInfo songInfo = XiamiAPI.constructSongInfo(song);
                            intent.putExtra("xiami_selected_song", songInfo);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                } else if (adapter != null && adapter instanceof SearchHistoryAdapter) {
                    // search again with the tapped history query
                    if (mSearchHistoryAdapter != null) {
                        // A connect state of 0 is treated as offline and stops the search with a
                        // toast.
                        int state = NetworkUtil.getConnectState(getApplicationContext());
                        if (state == 0) {
                            UIUtil.toast(XiamiSearchActivity.this, "当前无网络，搜不到噢！");
                        } else {
                            // Does the same swap as tapping the placeholder and attaches the
                            // keyboard action; the setText below then fires the text watcher,
                            // which shows the buttons.
                            showSearchEdit();
                            bindEditAction();
                            String query = mSearchHistoryAdapter.getItem(position);

                            mCurrentQuery = query;
                            mSearchEdit.setText(mCurrentQuery);

                            doSearch();
                        }
                    }
                }
            }
        });

        int backIconId = getResources().getIdentifier("xiami_v3_back_icon", "id", getPackageName());
        ImageView back = (ImageView) findViewById(backIconId);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mAutoLoadScrollListener = new AutoLoadScrollListener(this);
        // Starts disabled so no page load can fire before the first response decides whether more
        // pages exist.
        mAutoLoadScrollListener.setEnable(false);
        mListView.setOnScrollListener(mAutoLoadScrollListener);

        mSimpleImageUtil = new SimpleImageUtil(this);
        // initialSearchHistory sets the history adapter and starts the background query; its rows
        // arrive later through showSearchHistory.
        initialSearchDisable();
        initialSearchHistory();
    }

    private void initialSearchHistory() {

        int id = getResources().getIdentifier("xiami_text_item", "layout", getPackageName());
        mSearchHistoryAdapter = new SearchHistoryAdapter(this, id);
        mListView.setAdapter(mSearchHistoryAdapter);

        addToTaskListAndRun(new QuerySearchAsyncTask(this));
    }

    /**
     * Starts a fresh query from mCurrentQuery, which must already be set: page 1, emptied results,
     * query saved to history in the background, keyboard hidden, then the first page requested.
     */
    private void doSearch() {
        mCurrentPage = 1;
        if (mCommonListAdapter != null) {
            mCommonListAdapter.clearData();
        }

        addToTaskListAndRun(new AddSearchAsyncTask(mCurrentQuery, this));

        hideKeyBoard();

        search();
    }

    /**
     * Hides the placeholder bar and shows the editable one.
     */
    private void showSearchEdit() {
        int id1 = getResources().getIdentifier("xiami_edit_search_layout", "id", getPackageName());
        findViewById(id1).setVisibility(View.GONE);
        int id2 = getResources()
                .getIdentifier("xiami_edit_search_layout1", "id", getPackageName());
        findViewById(id2).setVisibility(View.VISIBLE);
    }

    /**
     * The placeholder bar only reacts to taps: with a connection it hides itself, shows the
     * editable bar and opens the keyboard.
     */
    private void initialSearchDisable() {
        int id = getResources().getIdentifier("xiami_edit_search_layout", "id", getPackageName());
        View searchDisable = findViewById(id);
        searchDisable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int state = NetworkUtil.getConnectState(getApplicationContext());
                if (state == 0) {
                    UIUtil.toast(XiamiSearchActivity.this, "当前无网络，搜不到噢！");
                } else {
                    v.setVisibility(View.GONE);
                    int id1 = getResources().getIdentifier("xiami_edit_search_layout1", "id",
                            getPackageName());
                    findViewById(id1).setVisibility(View.VISIBLE);

                    displayKeyBoard();
                }
            }
        });
    }

    private void displayKeyBoard() {

        EditText editText = mSearchEdit;
        editText.requestFocus();
        // Focus is requested at once and the keyboard 200 ms later, after the layout swap made by
        // the caller.
        editText.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(editText, 0);
            }
        }, 200);

        bindEditAction();
    }

    /**
     * setOnEditorActionListener keeps one listener, so each call replaces the previous one instead
     * of adding another.
     */
    private void bindEditAction() {

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // A null event comes from an IME action; for a key event only ACTION_UP counts, so
                // one Enter press starts one search, not two.
                if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                    // A hardware Enter key reports action id 0, the same value as
                    // IME_ACTION_UNSPECIFIED, so it is accepted here.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || actionId == EditorInfo.IME_ACTION_GO
                            || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {

                        String query = v.getText().toString();
                        if (TextUtils.isEmpty(query)) {
                            UIUtil.toast(getApplicationContext(), "请输入查询内容再进行搜索");
                        } else {
                            // Same steps as doSearch, except that the keyboard is hidden after the
                            // request starts.
                            mCurrentQuery = query;
                            mCurrentPage = 1;
                            if (mCommonListAdapter != null) {
                                mCommonListAdapter.clearData();
                            }

                            addToTaskListAndRun(new AddSearchAsyncTask(query, XiamiSearchActivity.this));

                            search();

                            hideKeyBoard();
                        }
                    }

                }

                // Every action is consumed, ignored ones included, so the editor's default
                // handling never runs.
                return true;
            }
        });
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
    }

    /**
     * Credentials come from Preferences with empty defaults; when XiamiOAuth.getInstance gives
     * null, nothing is sent and the spinner is hidden again.
     */
    private void search() {

        // Looked up here, so mProgressBar stays null until the first search; hideProgressBar
        // checks for that.
        mProgressBar = (ProgressBar) findViewById(android.R.id.progress);

        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(true);

        String xiamiKey = Preferences.getString(getApplicationContext(), "xiami_key", "");
        String xiamiSecrect = Preferences.getString(getApplicationContext(), "xiami_secrect",
                "");
        XiamiOAuth xiamiOauth = XiamiOAuth.getInstance(getApplicationContext(), xiamiKey,
                xiamiSecrect);

        if (xiamiOauth != null) {

            // The earlier task is cancelled and detached so its late response cannot append to the
            // list of the new query or page.
            if (mSearchSongAsyncTask != null) {
                mSearchSongAsyncTask.cancel(true);
                mSearchSongAsyncTask.setResponseListener(null);
            }

            // key carries the query text, page the 1-based page number.
            Map<String, Object> parameter = new HashMap<String, Object>();
            parameter.put("key", mCurrentQuery);
            parameter.put("page", mCurrentPage);

            mSearchSongAsyncTask = new SearchSongAsyncTask(xiamiOauth, parameter);
            mSearchSongAsyncTask.setResponseListener(responseListener);

            addToTaskListAndRun(mSearchSongAsyncTask);
        } else {
            hideProgressBar();
        }
    }

    private void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setIndeterminate(false);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideProgressBar();

        // If any listed song is flagged playing, the play service is stopped once the activity is
        // no longer visible.
        if (mCommonListAdapter != null) {

            boolean needStop = false;
            List<Song> songs = mCommonListAdapter.getData();
            for (int i = 0; i < songs.size(); i++) {
                Song song = songs.get(i);
                boolean isPlaying = song.ismIsPlaying();
                if (isPlaying) {
                    needStop = true;
                    break;
                }
            }

            if (mPlayService != null && needStop) {
                mPlayService.stop();
            }
        }
    }

    /**
     * Called from QuerySearchAsyncTask on the main thread; the history adapter is reinstalled only
     * when another adapter is set, then its data is replaced.
     */
    private void showSearchHistory(List<String> querys) {
        ListAdapter adapter = mListView.getAdapter();
        if (adapter == null || !(adapter instanceof SearchHistoryAdapter)) {
            mListView.setAdapter(mSearchHistoryAdapter);
        }
        mSearchHistoryAdapter.setData(querys);
        mSearchHistoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {

        // Detaches the list, adapter and view listeners so nothing still running calls back into
        // the destroyed activity, then releases the image helper.
        mListView.setOnScrollListener(null);
        mListView.setAdapter(null);

        if (mCommonListAdapter != null) {
            mCommonListAdapter.setTapListener(null);
            mCommonListAdapter.clearData();
        }

        // The task is not cancelled here; with its listener cleared its result is dropped.
        if (mSearchSongAsyncTask != null) {
            mSearchSongAsyncTask.setResponseListener(null);
        }

        mSearchEdit.removeTextChangedListener(textWatcher);
        mSearchBtn.setOnClickListener(null);
        mClearImageView.setOnClickListener(null);

        mSimpleImageUtil.destroy();

        super.onDestroy();
    }

    @Override
    public void run() {
        search();
    }

    /**
     * Writes one query to the search history in the background. The activity is held weakly, so
     * the task does not keep it alive; if it has been collected the write is skipped.
     */
    static class AddSearchAsyncTask extends AsyncTask<Void, Void, Void> {

        private String mQuery;

        private WeakReference<XiamiSearchActivity> mXiamiSearchActivityWeakReference;

        public AddSearchAsyncTask(String query, XiamiSearchActivity activity) {
            mQuery = query;
            mXiamiSearchActivityWeakReference = new WeakReference<XiamiSearchActivity>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            XiamiSearchActivity activity = mXiamiSearchActivityWeakReference.get();
            if (activity != null) {
                SearchHistoryDbUtil.addSearchHistory(activity, mQuery);
            }

            return null;
        }

    }

    /**
     * Reads the stored queries in the background and passes them to showSearchHistory on the main
     * thread; if the activity has been collected it returns null and shows nothing.
     */
    static class QuerySearchAsyncTask extends AsyncTask<Void, Void, List<String>> {

        private WeakReference<XiamiSearchActivity> mXiamiSearchActivityWeakReference;

        public QuerySearchAsyncTask(XiamiSearchActivity activity) {
            mXiamiSearchActivityWeakReference = new WeakReference<XiamiSearchActivity>(activity);
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            XiamiSearchActivity activity = mXiamiSearchActivityWeakReference.get();
            if (activity != null) {
                return SearchHistoryDbUtil.querySearchHistory(activity);
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);

            XiamiSearchActivity activity = mXiamiSearchActivityWeakReference.get();
            if (activity != null) {
                activity.showSearchHistory(result);
            }
        }

    }

    /**
     * Clears all stored search history in the background, with the same weak hold on the activity.
     */
    static class DeleteAllSearchAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<XiamiSearchActivity> mXiamiSearchActivityWeakReference;

        public DeleteAllSearchAsyncTask(XiamiSearchActivity activity) {
            mXiamiSearchActivityWeakReference = new WeakReference<XiamiSearchActivity>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {

            XiamiSearchActivity activity = mXiamiSearchActivityWeakReference.get();
            if (activity != null) {
                SearchHistoryDbUtil.clearSearchHistory(activity);
            }

            return null;
        }

    }

    /**
     * Handles playback broadcasts carrying state and id extras. An id of -1 means none was sent,
     * so the play service's current song id is used when the service exists. changeSongs gets
     * false for stop and true for playing, then the list is redrawn; any other state is ignored.
     */
    @Override
    protected void onStateChanged(Intent intent) {
        super.onStateChanged(intent);

        String state = intent.getStringExtra("state");
        long id = intent.getLongExtra("id", -1);

        if ("stop".equals(state)) {
            if (id == -1) {
                if (mPlayService != null) {
                    id = mPlayService.getCurrentSongId();
                }
            }

            if (mCommonListAdapter != null) {
                List<Song> songs = mCommonListAdapter.getData();
                changeSongs(songs, id, false);
                mCommonListAdapter.notifyDataSetChanged();
            }
        } else if ("playing".equals(state)) {
            if (id == -1) {
                if (mPlayService != null) {
                    id = mPlayService.getCurrentSongId();
                }
            }
            if (mCommonListAdapter != null) {
                List<Song> songs = mCommonListAdapter.getData();
                changeSongs(songs, id, true);
                mCommonListAdapter.notifyDataSetChanged();
            }
        }
    }
}
