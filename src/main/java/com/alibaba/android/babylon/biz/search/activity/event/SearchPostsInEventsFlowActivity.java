/*
 * Searches posts inside a single event, using the event id read from the launch intent as the
 * search scope. Most behaviour comes from SearchEventActivity, and the overrides here supply
 * constant type, statistics and click-event names. setupSubclassViews reads the intent extras
 * after the parent's setup, then sets and shows the history title. The text watcher searches on
 * non-blank text and, on blank text, clears the results and shows the title again.
 */
package com.alibaba.android.babylon.biz.search.activity.event;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.search.models.event.SearchEventItem;

public class SearchPostsInEventsFlowActivity extends SearchEventActivity {

    /**
     * Both stay null until loadHistory copies them from the launch extras.
     */
    private String eventId    = null;
    private String eventName  = null;

    /**
     * A null or empty event id starts nothing, so the scope is only null when the intent lacks the
     * extra.
     */
    public static void launch(Activity activity, String eventId, String eventName) {
        if (!TextUtils.isEmpty(eventId)) {
            Intent intent = new Intent(activity, SearchPostsInEventsFlowActivity.class);
            intent.putExtra("event_id", eventId);
            intent.putExtra("event_name", eventName);
            activity.startActivity(intent);
        }
    }

    @Override
    protected Integer getSearchType() {
        return 3;
    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected String getSearchScope() {
        // Null until loadHistory has run in setupSubclassViews.
        return eventId;
    }

    @Override
    protected String getZhaduiClickEvent() {
        return "event_search_in_click";
    }

    @Override
    protected String[] buildItemArgs(SearchEventItem item) {
        // Returns null for every item.
        return null;
    }

    @Override
    protected String getStatEventName() {
        return "event_search_in";
    }

    @Override
    protected void setupSubclassViews() {
        super.setupSubclassViews();
        // The extras are read after super.setupSubclassViews, and the hint text is set before the hint
        // view is shown.
        loadHistory();
        refreshSuggestions();
        showHistoryTitle();
    }

    private void refreshSuggestions() {
        historyTitleView.setText(R.string.lu);
    }

    private void loadHistory() {
        eventId = getIntent().getStringExtra("event_id");
        eventName = getIntent().getStringExtra("event_name");
    }

    @Override
    protected String getPostResultTitle(Integer amount) {
        return getString(R.string.m6, amount);
    }

    @Override
    protected TextWatcher createTextWatcher() {
        return new TextWatcher() {
            // Non-blank text is searched untrimmed, as in the parent. Blank text hides the footer
            // and empties the adapter, then shows the history title only if the item count is
            // zero.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyWord = s.toString();
                int len = keyWord.trim().length();
                if (len > 0) {
                    showSearchState();
                    showClearButton();
                    searchFirstPage(keyWord);
                } else {
                    hideHistoryTitle();
                    showInitialState();
                    hideClearButton();
                    hideFooter();
                    getSearchAdapter().clearItems();
                    // Checked after clearItems, so the count reflects the emptied adapter.
                    if (getItemCount() == 0) {
                        showHistoryTitle();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
}
