/*
 * Runs an event search screen on top of AbsSearchActivity. With an empty box it offers hot words
 * and recent history, and while typing it offers history entries that contain the text. Each
 * search first asks a server endpoint whether the text holds a forbidden word; if it doesn't, the
 * key is recorded in history, a page of results is requested and, for a first page, a stat is
 * sent. Results come in up to three sections (my events, events, posts), each headed by a flag row
 * that the adapter keeps from repeating across pages. Command handlers are registered in onResume
 * and cleared in onPause, and protected hooks let a subclass change event names, search type,
 * scope and section titles.
 */
package com.alibaba.android.babylon.biz.search.activity.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.search.activity.AbsSearchActivity;
import com.alibaba.android.babylon.biz.search.models.event.SearchEventItem;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.Settings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.FlagItem;
import unnamed.FolderItem;
import unnamed.HistoryItem;
import unnamed.HotWordsItem;
import unnamed.SelrovelApiCallback;
import unnamed.SelrovelCacheHelper;
import unnamed.Logger2;
import unnamed.MyEventItem;
import unnamed.NetworkUtils3;
import unnamed.SearchAdapter;
import unnamed.SearchEventPostItem;
import unnamed.SearchItem;
import unnamed.SearchResultParser;
import unnamed.UserSession;
import unnamed.StatsTracker;

public class SearchEventActivity extends AbsSearchActivity {
    /**
     * Only the API host is prefixed to this path; the searched text is sent as a request
     * parameter, not in the URL.
     */
    private final String forbiddenWordPath = "/event/hasForbiddenWord.json";

    /**
     * Key for the hot-word list in the launching intent; when that extra is present, loadHotWords
     * takes it over the cache and fetchHotWords skips the server.
     */
    private static String hotWordsExtraKey = "hotWords";
    /**
     * Set only from the "kw" extra in setupSubclassViews; onResume tests it to decide whether to
     * fetch hot words.
     */
    private String keyword;
    /**
     * Newest-first history, filled by loadHistory from the cache; saveHistoryKey moves repeats to
     * the front and caps the list at 100.
     */
    private List<String> historyWords = null;
    /**
     * Hot words offered before typing; entry 0 is the default keyword used for the input hint.
     */
    private List<String> hotWords = null;
    /**
     * Same contents as hotWords after each loadHotWords, but a separate list whose instance is
     * kept and refilled on reload; both lists go to HotWordsItem.
     */
    private List<String> originalHotWords = null;
    /**
     * Created on first use by getAssistantItems and then reused, so each refresh works on the same
     * instance.
     */
    private List<SearchItem> assistantItems = null;
    /**
     * Built once by getClearHistoryItem and appended whenever enough history rows are shown.
     */
    private FolderItem clearHistoryItem = null;
    /**
     * Milliseconds of the last allowed hot-word refresh; starting at 0 lets the first online check
     * pass.
     */
    private long lastHotWordsTime = 0;


    /**
     * A list passed here makes loadHotWords use it as is, even when it is empty, and fetchHotWords
     * then never asks the server.
     */
    public static void startWithHotWords(Activity act, ArrayList<String> hotWords) {
        Intent intent = new Intent(act, SearchEventActivity.class);
        intent.putStringArrayListExtra(hotWordsExtraKey, hotWords);
        act.startActivity(intent);
    }

    /**
     * A non-empty "kw" extra makes setupSubclassViews search at once, and it stops onResume from fetching
     * hot words.
     */
    public static void startWithKeyword(Activity activity, String keyword) {
        Intent intent = new Intent(activity, SearchEventActivity.class);
        intent.putExtra("kw", keyword);
        activity.startActivity(intent);
    }

    @Override
    protected TextWatcher createTextWatcher() {
        // Only onTextChanged reacts; the two other callbacks are left empty.
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String keyWord = s.toString();
                // Whitespace counts as empty: for "  " the trimmed length is 0, so the screen
                // returns to the hot-word and history state.
                int len = keyWord.trim().length();
                if (len > 0) {
                    showEmptyView();
                    showClearButton();
                    setRightTipKeyword(keyWord);
                    // The untrimmed text is used for matching, so "rock " matches only entries
                    // that contain the trailing space.
                    filterHistory(keyWord);
                } else {
                    showInitialState();
                    hideClearButton();
                    hideHistoryTitle();
                    refreshAssistantItems();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            // Keeps every history entry that contains the key as a case-sensitive substring, in
            // newest-first order and with no limit of 10. With history ["rock
            // concert","party","concert"] and key "conc", two rows result. When history is empty
            // it returns before setResults, so the rows already shown stay.
            private void filterHistory(String key) {
                if (!isSearchEnabled()) {
                    return;
                }
                List<String> history = historyWords;
                if (history.size() == 0) return;

                List<SearchItem> temp = new LinkedList<SearchItem>();
                for (int i = 0; i < history.size(); i++) {
                    String str = history.get(i);
                    if (str.contains(key)) {
                        temp.add(new HistoryItem(key, str));
                    }
                }
                hideFooter();
                setResults(temp);
            }
        };
    }

    @Override
    protected void setupSubclassViews() {
        // This has to run before setKeyword, because saveHistoryKey only records the keyword once
        // historyWords has been loaded.
        this.refreshSuggestions();
        this.updateHint();
        keyword = getIntent().getStringExtra("kw");
        if (!TextUtils.isEmpty(keyword)) {
            this.setKeyword(keyword);
        }

    }

    /**
     * Reloads history and hot words from their sources, then rebuilds the hint and the assistant
     * rows; fetchHotWords calls it again after saving new words to the cache.
     */
    private void refreshSuggestions() {
        boolean allowed = isSearchEnabled();
        if (allowed) {
            loadHistory();
            loadHotWords();
            updateHint();
            refreshAssistantItems();
        }
    }

    /**
     * Replaces the list with the cached one; a null from the cache becomes an empty list so later
     * size() and add() calls have a list to work on.
     */
    private void loadHistory() {
        this.historyWords = SelrovelCacheHelper.getInstance().getEventSearchHistory();
        if (this.historyWords == null) {
            this.historyWords = new ArrayList<String>();
        }
    }

    /**
     * Source order: the intent extra wins whenever it is non-null; otherwise the cached hot words
     * are copied into a new list, and a missing cache gives an empty list.
     */
    private void loadHotWords() {
        List<String> temp = getIntent().getStringArrayListExtra(hotWordsExtraKey);
        if (temp == null) {
            temp = new ArrayList<String>();
            List<String> hotWordList = SelrovelCacheHelper.getInstance().getEventSearchHotWords();
            if (hotWordList != null && hotWordList.size() > 0) {
                temp.addAll(hotWordList);
            }
        }
        if (originalHotWords == null) {
            originalHotWords = new ArrayList<String>();
        } else {
            originalHotWords.clear();
        }
        originalHotWords.addAll(temp);
        // hotWords takes the new list itself, which may be the intent's own list, while
        // originalHotWords holds a copy.
        this.hotWords = temp;
    }

    /**
     * The hint is R.string.ls formatted with the first hot word; with no hot words the current
     * hint stays as it is.
     */
    private void updateHint() {
        if (isSearchEnabled() && hotWords.size() > 0) {
            searchInput.setHint(getString(R.string.ls, getDefaultKeyword()));
        }
    }


    /**
     * Rebuilds the rows shown when no search result is on screen: history alone while text is
     * typed, hot words plus headed history when the box is empty.
     */
    private void refreshAssistantItems() {
        if (!isSearchEnabled()) {
            return;
        }

        // One shared list is cleared and refilled on every refresh, and that same instance is
        // handed to setResults.
        List<SearchItem> assistantItems = getAssistantItems();
        if (assistantItems.size() > 0) {
            assistantItems.clear();
        }

        // With text typed: up to 10 history rows with no header, plus the clear row when at least
        // 3 history rows are shown.
        if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
            List<SearchItem> hisItems = buildHistoryItems(false);
            assistantItems.addAll(hisItems);
            // Two history entries give 2 rows, less than 3, so there is no clear row; five entries
            // give 5 rows and the clear row is added.
            boolean showCA = hisItems.size() >= getAssistantThreshold();
            if (showCA) {
                assistantItems.add(getClearHistoryItem());
            }
            setResults(assistantItems);
        } else {
            List<SearchItem> hotItems = buildHotWordItems();
            assistantItems.addAll(hotItems);

            List<SearchItem> hisItems = buildHistoryItems(true);
            assistantItems.addAll(hisItems);

            // the history list here also contains its header flag
            boolean showCA = hisItems.size() >= getAssistantThreshold() + 1;
            if (showCA) {
                assistantItems.add(getClearHistoryItem());
            }
            setResults(assistantItems);
        }
        final boolean hasItems = assistantItems.size() > 0;
        // Unlike the trimmed test above, this tests the raw text, so whitespace-only input still
        // takes the showEmptyView branch; hideEmptyView runs only when there are no rows and the
        // box is truly empty.
        if (hasItems || !TextUtils.isEmpty(searchInput.getText())) {
            showEmptyView();
            hideFooter();
        } else {
            hideEmptyView();
        }
    }

    private List<SearchItem> getAssistantItems() {
        if (assistantItems == null) {
            assistantItems = new ArrayList<SearchItem>();
        }
        return assistantItems;
    }

    /**
     * Returns at most getHistoryLimit() entries, newest first; with empty history it returns an
     * empty list without a header, so a header never stands alone.
     */
    private List<SearchItem> buildHistoryItems(boolean isShowFlag) {
        List<String> history = this.historyWords;
        List<SearchItem> temp = new ArrayList<SearchItem>();
        if (history.size() == 0) {
            return temp;
        }

        if (isShowFlag) {
            FlagItem flag = new FlagItem(HistoryItem.class, getString(R.string.lv));
            temp.add(flag);
        }

        for (int i = 0; i < getHistoryLimit() && i < history.size(); i++) {
            temp.add(new HistoryItem("", history.get(i)));
        }
        return temp;
    }

    /**
     * Built once with label R.string.m2; unfolding it clears history in memory and in the cache,
     * then rebuilds the assistant rows.
     */
    private SearchItem getClearHistoryItem() {
        if (clearHistoryItem == null) {
            final String label = getString(R.string.m2);
            clearHistoryItem = new FolderItem(label, R.drawable.ml);
            clearHistoryItem.setListener(new FolderItem.UnfoldListener() {
                @Override
                public void onUnfold(Context act) {
                    clearHistory();
                }
            });
        }
        return clearHistoryItem;
    }

    /**
     * Returns a header row and one HotWordsItem holding the whole list, or nothing when there are
     * no hot words; hasHistory tells that item whether history rows follow.
     */
    private List<SearchItem> buildHotWordItems() {
        List<String> hotWords = this.hotWords;
        List<String> originalHotWords = this.originalHotWords;
        List<SearchItem> temp = new ArrayList<SearchItem>();
        if (hotWords == null || hotWords.size() == 0) {
            return temp;
        }

        FlagItem flag = new FlagItem(HistoryItem.class, getString(R.string.lw));
        temp.add(flag);
        List<String> history = this.historyWords;
        boolean hasHistory = history != null && history.size() > 0;
        temp.add(new HotWordsItem(hotWords, originalHotWords, hasHistory));
        return temp;
    }

    /**
     * Requests pages of 20 starting at getOffset(). searchCount identifies the search, so a
     * reply to an older search can be dropped.
     */
    protected void fetchEvents(final String key, final int searchCount, final boolean getMore) {
        String uid = UserSession.getInstance().getUid();
        int start = getOffset();
        Selrovel.getSearchService().searchEventNew(key, start, 20,
                uid, getSearchScope(), getSearchType(), getApiVersion(), new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object o) {
                // The raw callback result is cast unchecked to a map; the section values are then
                // cast to fastjson objects.
                Map<String, Object> result = (Map<String, Object>) o;
                onResult(result);
            }

            public void onResult(Map<String, Object> result) {
                // ignore responses of outdated searches
                if (searchCount != getPageIndex()) {
                    return;
                }
                if (result != null) {
                    final SearchAdapter adp = getSearchAdapter();
                    // A new search resets the adapter's flags so the section headers can come
                    // back; on a later page a header that is already there is not accepted by
                    // addFlag, and so it is not added twice.
                    if (!getMore) {
                        adp.clearFlags();
                    }
                    List<SearchItem> items = new LinkedList<SearchItem>();
                    try {
                        // Own events are parsed with the "my" click event and no args. A single
                        // event is shown as itself, and several are wrapped in one MyEventItem
                        // carrying the total and the key.
                        JSONObject my_event_result = (JSONObject) result.get("my_event");
                        if (my_event_result != null) {
                            JSONArray arr = my_event_result.getJSONArray("items");
                            if (arr != null && arr.size() > 0) {
                                ArrayList<SearchEventItem> models = new ArrayList<SearchEventItem>();
                                Class<MyEventItem> c = MyEventItem.class;
                                final Integer amount = my_event_result.getInteger("total");
                                String tag = getMyEventTitle(amount);
                                FlagItem flag = new FlagItem(c, tag);
                                if (adp.addFlag(flag)) {
                                    items.add(flag);
                                }
                                for (int i = 0; i < arr.size(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    if (obj != null) {
                                        SearchEventItem item = SearchResultParser.parseEvent(key, obj);
                                        item.setData(getMyZhaduiClickEvent(), null);
                                        models.add(item);
                                    }
                                }
                                SearchItem item;
                                if (arr.size() == 1) {
                                    item = models.get(0);
                                } else {
                                    item = new MyEventItem(amount, key, models);
                                }
                                items.add(item);
                            }
                        }
                        // Each matching event is added as its own row, with the event click name
                        // and args built from its id and keywords.
                        JSONObject event_result = (JSONObject) result.get("event_result");
                        if (event_result != null) {
                            final Integer event_result_amount = event_result.getInteger("total");
                            JSONArray arr = event_result.getJSONArray("items");
                            if (arr != null && arr.size() > 0) {
                                Class<SearchEventItem> c = SearchEventItem.class;
                                String tag = getEventResultTitle(event_result_amount);
                                FlagItem flag = new FlagItem(c, tag);
                                if (adp.addFlag(flag)) {
                                    items.add(flag);
                                }
                                for (int i = 0; i < arr.size(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    if (obj != null) {
                                        SearchEventItem item = SearchResultParser.parseEvent(key, obj);
                                        item.setData(getZhaduiClickEvent(), buildItemArgs(item));
                                        items.add(item);
                                    }
                                }
                                int size = arr.size();
                                // A "more" row appears when the server total exceeds the rows
                                // returned: a total of 35 with 20 items gives 15, and unfolding it
                                // opens SearchMoreEventsActivity with the key and the total 35.
                                int delta = event_result_amount - size;
                                if (delta > 0) {
                                    FolderItem eventFolder = new FolderItem(getString(R.string.m0));
                                    eventFolder.setData(getMoreClickEvent(), getMoreExtraArgs());
                                    eventFolder.setListener(new FolderItem.UnfoldListener() {
                                        @Override
                                        public void onUnfold(Context act) {
                                            SearchMoreEventsActivity.launch(SearchEventActivity.this, key, event_result_amount);
                                        }
                                    });
                                    items.add(eventFolder);
                                }

                            }
                        }

                        // Posts are parsed separately and tagged with the search type as their
                        // scene.
                        JSONObject post_result = (JSONObject) result.get("post_result");
                        if (post_result != null) {
                            JSONArray arr = post_result.getJSONArray("items");
                            if (arr != null && arr.size() > 0) {
                                Class<SearchEventPostItem> c = SearchEventPostItem.class;
                                final Integer amount = post_result.getInteger("total");
                                String tag = getPostResultTitle(amount);
                                FlagItem flag = new FlagItem(c, tag);
                                if (adp.addFlag(flag)) {
                                    items.add(flag);
                                }
                                for (int i = 0; i < arr.size(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    if (obj != null) {
                                        SearchEventPostItem item = SearchResultParser.parsePost(key, obj);
                                        item.setScene(getSearchType());
                                        items.add(item);
                                    }
                                }
                            }
                        }

                        // The count includes header and "more" rows, so a page holding a header,
                        // 20 events and a folder gives 22, and the offset for the next request
                        // advances by 22.
                        int size = items.size();
                        if (size > 0) {
                            int in = size;
                            if (getMore) {
                                adp.addItems(items);
                            } else {
                                adp.setItems(items);
                                // A new search replaces the rows and scrolls back to the top; a
                                // later page is appended in place.
                                SearchEventActivity.this.listView.setSelection(0);
                            }

                            addOffset(in);

                            // The footer is shown only for a first page with more than 20 rows,
                            // for example the 22 above; later pages leave it unchanged here.
                            if (!getMore && items.size() > 20) {
                                if (!isFooterShown()) {
                                    showFooter();
                                }
                            }

                            // When rows were added the search reports true; when none came back it
                            // reports getMore, which is false for a first page and true for a
                            // later one.
                            onSearchFinished(true);
                        } else {
                            hideFooter();
                            onSearchFinished(getMore);
                        }
                    } catch (JSONException e) {
                        Logger2.error("EventSearchActivity.java", "解析json出错", e);
                    }
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                super.onServiceException(e);
                hideFooter();
                onSearchFinished(getMore);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                hideFooter();
                onSearchFinished(getMore);
            }
        });

    }

    /**
     * The defaults that follow can be overridden: click names, search type 1, API version "1.1", a
     * null scope, and titles formatted from the three section totals.
     */
    protected String[] getMoreExtraArgs() {
        return null;
    }

    protected String getMoreClickEvent() {
        return "event_search_click_more";
    }

    protected String getZhaduiClickEvent() {
        return "event_search_click_zhadui";
    }

    protected String[] buildItemArgs(SearchEventItem item) {
        // For eventId 42 and keyWords "run" this gives ["event_id=42", "kw=run"].
        return item == null ? null : new String[]{"event_id=" + item.eventId, "kw=" + item.keyWords};
    }

    protected String getMyZhaduiClickEvent() {
        return "event_search_click_wodezhadui";
    }

    protected Integer getSearchType() {
        return 1;
    }

    protected String getApiVersion() {
        return "1.1";
    }

    protected String getSearchScope() {
        return null;
    }

    protected String getMyEventTitle(Integer amount) {
        return getString(R.string.lz, amount);
    }

    protected String getEventResultTitle(Integer amount) {
        return getString(R.string.lx, amount);
    }

    protected String getPostResultTitle(Integer amount) {
        return getString(R.string.ly, amount);
    }

    /**
     * Moves the key to the front and caps the list at 100. With 100 entries and a new key, the
     * oldest is dropped and the size stays 100; a key already present is removed first, so nothing
     * else is dropped. The whole list is saved to the cache on each call.
     */
    private void saveHistoryKey(String key) {
        if (isSearchEnabled() && !TextUtils.isEmpty(key) && historyWords != null) {
            if (historyWords.contains(key)) {
                historyWords.remove(historyWords.indexOf(key));
            }

            if (historyWords.size() == 100) {
                historyWords.remove(historyWords.size() - 1);
            }

            historyWords.add(0, key);
            SelrovelCacheHelper.getInstance().saveEventSearchHistory(historyWords);
        }
    }

    private void persistHistory() {
        SelrovelCacheHelper.getInstance().saveEventSearchHistory(historyWords);
    }

    private void clearStoredHistory() {
        SelrovelCacheHelper.getInstance().clearEventSearchHistory();
    }


    /**
     * Lets the delete handler choose clearHistory, which also clears storage, when at most one
     * entry is left.
     */
    private boolean hasMultipleHistory() {
        return historyWords.size() > 1;
    }

    /**
     * Minimum number of history rows (header not counted) before the clear row is offered.
     */
    private int getAssistantThreshold() {
        return 3;
    }

    /**
     * Nothing is held here that needs releasing.
     */
    @Override
    protected void releaseResources(){

    }

    @Override
    protected void requestSearch(String key, int searchCount, boolean getMore) {
        checkForbiddenAndSearch(key, searchCount, getMore);
    }

    /**
     * History is saved before the fetch starts, and the search stat is sent only for a first page.
     */
    private void doSearch(String key, int searchCount, boolean getMore) {
        showEmptyView();

        saveHistoryKey(key);
        fetchEvents(key, searchCount, getMore);
        if (!getMore) {
            sendSearchStat(key);
        }
    }


    /**
     * Ends loading without results; used when the text is rejected or the check fails.
     */
    private void finishLoading(boolean getMore) {
        hideFooter();
        onSearchFinished(getMore);
    }


    /**
     * Sends the searched key as a single "kw=" argument under the overridable event name.
     */
    private void sendSearchStat(final String key) {
        String[] params = new String[]{"kw=" + key};
        StatsTracker.clickButtonWithArgs(getStatEventName(), params);
    }

    protected String getStatEventName() {
        return "event_search";
    }

    /**
     * Removes the first entry equal to the string, saves the list and rebuilds the assistant rows.
     */
    private void removeHistoryKey(String history) {
        historyWords.remove(history);
        persistHistory();
        refreshAssistantItems();
    }

    private void clearHistory() {
        historyWords.clear();
        clearStoredHistory();
        refreshAssistantItems();
    }

    /**
     * Upper bound on history rows in the assistant list; filterHistory does not apply it.
     */
    private int getHistoryLimit() {
        return 10;
    }

    /**
     * Gates history, hot words, the hint and the command handlers; returns true here and can be
     * overridden.
     */
    protected boolean isSearchEnabled() {
        return true;
    }

    private void registerEventListeners() {
        if (isSearchEnabled()) {
            // Both handlers are filed under the runtime class name, which is the category
            // unregisterEventListeners clears in onPause, so they only respond between onResume
            // and onPause.
            CommandCenter.getInstance().registerHandler("event_do_search", new CommandHandlerBase(getClass().getName()) {
                @Override
                public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                    String str = (String) parameters.get("key");
                    if (!TextUtils.isEmpty(str)) {
                        setKeyword(str);
                    }
                }
            });

            CommandCenter.getInstance().registerHandler("event_search_del_history", new CommandHandlerBase(getClass().getName()) {
                @Override
                public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                    // A missing or empty "key" is ignored; otherwise that entry is deleted, or all
                    // history is cleared when at most one entry remains.
                    String str = (String) parameters.get("key");
                    if (!TextUtils.isEmpty(str)) {
                        if (hasMultipleHistory()) {
                            removeHistoryKey(str);
                        } else {
                            clearHistory();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected String getDefaultKeyword() {
        // Returns null when there are no hot words.
        return hotWords != null && hotWords.size() > 0 ? hotWords.get(0) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hot words are fetched only when the screen was not opened with a keyword; handlers are
        // registered again on each resume because onPause cleared them.
        if (TextUtils.isEmpty(keyword)) {
            fetchHotWords();
        }
        registerEventListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterEventListeners();
    }

    private void unregisterEventListeners() {
        CommandCenter.getInstance().clearCategory(getClass().getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only request code 100 with RESULT_OK, and searches the returned non-empty "key".
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            if (data != null) {
                String str = data.getStringExtra("key");
                if (!TextUtils.isEmpty(str)) {
                    setKeyword(str);
                }
            }
        }
    }

    // hot words are refreshed only when online and at most once every ten minutes
    private boolean shouldRefreshHotWords() {
        boolean shoold = false;
        if (NetworkUtils3.isNetworkAvailable(this)) {
            long curTime = System.currentTimeMillis();
            // With lastHotWordsTime at 0 the first online check passes; later checks pass only
            // after 600000 ms, ten minutes. The time is stored only when a refresh is allowed, so
            // offline checks never delay the next one.
            if (curTime - lastHotWordsTime > 600000) {
                shoold = true;
            }
            if (shoold) {
                lastHotWordsTime = curTime;
            }
        }
        return shoold;
    }

    private void fetchHotWords() {
        List<String> temp = getIntent().getStringArrayListExtra(hotWordsExtraKey);
        // A non-null intent list means the hot words came from the caller and the server is never
        // asked.
        if (temp == null && shouldRefreshHotWords()) {
            Selrovel.getSearchService().getSearchHotWords(new SelrovelApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    Map<String, Object> result = (Map<String, Object>) o;
                    onResult(result);
                }

                public void onResult(Map<String, Object> result) {
                    if (result != null) {
                        // Expects "topQuery" to be an array of objects with a "kw" string. Entries
                        // that are not objects, or that have no "kw", are skipped, and an empty
                        // array or no valid words leaves the cache untouched.
                        Object obj = result.get("topQuery");
                        if (obj != null) {
                            if (obj instanceof JSONArray) {
                                ArrayList<String> tempList = new ArrayList<String>();
                                JSONArray arr = (JSONArray) obj;
                                if (arr.size() == 0) {
                                    return;
                                } else {
                                    for (int i = 0; i < arr.size(); i++) {
                                        final Object o = arr.get(i);
                                        if (o instanceof JSONObject) {
                                            String hotWord = ((JSONObject) o).getString("kw");
                                            if (hotWord != null) {
                                                tempList.add(hotWord);
                                            }
                                        }
                                    }

                                    if (tempList.size() > 0) {
                                        // Saving to the cache first matters: refreshSuggestions
                                        // reloads hot words from the cache, since the intent extra
                                        // is null on this path, so the new words are what gets
                                        // shown.
                                        SelrovelCacheHelper.getInstance().saveEventSearchHotWords(tempList);
                                        refreshSuggestions();
                                        updateHint();
                                    }

                                }
                            }
                        }
                    }
                }

                @Override
                public void onServiceException(ServiceException e) {
                    super.onServiceException(e);
                }

                @Override
                public void onNetworkException(NetworkException e) {
                    super.onNetworkException(e);
                }
            });
        }
    }


    // asks the server whether the text contains a forbidden word before searching
    private void checkForbiddenAndSearch(final String text, final int searchCount, final boolean getMore) {
        // The URL is the API host plus forbiddenWordPath; the text goes in the parameters with the
        // access token.
        ServiceClientProxy client = new ServiceClientProxy(buildForbiddenWordUrl(text));
        Map<String, Object> params = buildParams("text", text);
        // typed, as the answer is read as a map (a raw callback handed to the client gets its "value" alone)
        client.doGet(params, new SelrovelApiCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                onResult(result);
            }

            public void onResult(Map<String, Object> result) {
                try {
                    // A missing or non-boolean "value" throws, and the catch below ends loading.
                    // True shows the R.string.b0 toast and stops; false goes on to doSearch.
                    boolean val = (Boolean) result.get("value");
                    if (val) {
                        finishLoading(getMore);
                        Toast.makeText(SearchEventActivity.this, getString(R.string.b0), Toast.LENGTH_SHORT).show();
                    } else {
                        doSearch(text, searchCount, getMore);
                    }
                } catch (Exception e) {
                    finishLoading(getMore);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                super.onServiceException(e);
                finishLoading(getMore);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                finishLoading(getMore);
            }
        });
    }

    /**
     * Returns a map holding the current OAuth access token plus one extra named parameter.
     */
    protected Map<String,Object> buildParams(String name, Object value){
        return MapTool.create()
                .put("access_token", Selrovel.currentOAuthProvider().getOAuthToken().getAccess_token())
                .put(name, value)
                .value();

    }

    private String buildForbiddenWordUrl(String text) {
        // The text argument is not used in the URL; the result is the same for any search.
        StringBuilder build = new StringBuilder(String.format("%s%s", Settings.get_API_HOST_NAME(), forbiddenWordPath));
        return build.toString();
    }


}
