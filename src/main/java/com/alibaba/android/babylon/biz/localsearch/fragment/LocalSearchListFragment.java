/*
 * Result list half of local search, fed by a search box through KeywordProvider and notified
 * through ResultListener. On each notification updateResults trims the keyword and does one of two
 * things. An empty keyword empties the list. Otherwise it runs a synchronous session search
 * through SearchResultBuilder and also starts a user search through KeywordFilter. mergeResults
 * orders the session hits as friends, an add-friend header, then group chats. When the filter
 * callback later delivers user ids, the matching friend items are appended to the adapter's list,
 * merged again in place and redrawn. Before onActivityCreated the adapter is null, so early
 * notifications are ignored, and setKeywordProvider must be called first for the initial list to
 * show anything.
 */
package com.alibaba.android.babylon.biz.localsearch.fragment;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.fragment.FragmentBase;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.FriendItem;
import unnamed.GroupChatItem;
import unnamed.ItemClickListener;
import unnamed.KeywordFilter;
import unnamed.ResultListener;
import unnamed.SearchResultBuilder;
import unnamed.SessionItem2;
import unnamed.SessionListAdapter4;
import unnamed.UserSession;

public class LocalSearchListFragment extends FragmentBase implements ResultListener {

    /** KeywordProvider is a wrapper of keyword. */
    public static interface KeywordProvider {
        String getKeyword();
    }

    /** current work task */
    private KeywordFilter searchTask = null;
    /** user matched found */
    private List<SessionItem2> userResults = null;

    /* views, adapters */
    protected ListView listView;
    private SessionListAdapter4 adapter;
    private SearchResultBuilder searchHelper;

    private String ownerId = null;
    private KeywordProvider keywordProvider;
    private String keyword;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();

        // Built after initViews and before refreshList because updateResults uses searchHelper for
        // the session search.
        searchHelper = new SearchResultBuilder(hostActivity, getOwnerId() );

        refreshList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.je;
    }

    /**
     * find views and bind listeners
     */
    private void initViews() {
        //click empty to exit searching
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the root view outside the list finishes the host activity.
                hostActivity.finish();
            }
        });

        listView = (ListView)rootView.findViewById(R.id.a7e);
        listView.setOnItemClickListener(itemClickListener);

        adapter = new SessionListAdapter4(hostActivity);
        listView.setAdapter(adapter);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returns false so the list still scrolls and handles clicks after the keyboard is
                // hidden.
                DisplayUtils.hideSoftInputFrom(hostActivity, listView);
                return false;
            }
        });
    }

    private void refreshList() {
        updateResults();
    }

    /**
     * @return should be result sessions
     */
    private List<SessionItem2> searchResults(String keyword) {
        // Yields null when detached; mergeResults passes a null list straight through.
        return hostActivity == null ? null : searchHelper.searchSessions(keyword);
    }

    private String getOwnerId() {
        // The uid is fetched lazily and cached; a null, empty or whitespace-only id is fetched
        // again.
        if (ownerId == null || ownerId.trim().length() == 0) {
            ownerId = UserSession.getInstance().getUid();
        }

        return ownerId;
    }

    /**
     * handle click on search result item
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            handleItemClick(adapterView, view, position);
        }
    };

    private void handleItemClick(AdapterView<?> adapterView, View view, int position) {
        SessionItem2 clickItem = (SessionItem2)adapterView.getItemAtPosition(position);
        // Items that do not implement ItemClickListener ignore clicks; the keyword stored by the
        // last updateResults decides between onKeywordClick and onClick.
        if (clickItem != null && clickItem instanceof ItemClickListener) {
            ItemClickListener dataListener = (ItemClickListener)clickItem;
            if (this.keyword != null && !this.keyword.equals("")) {
                dataListener.onKeywordClick(hostActivity, view, this, this.keyword);
            } else {
                dataListener.onClick(hostActivity, view, this);
            }

        }
    }

    @Override
    public void onResultChanged(String filter_) {
        updateResults();
    }

    /**
     * refresh ListView with the results for the current keyword
     */
    private void updateResults() {
        if (this.adapter != null) {

           // The keyword is stored in a field so that item clicks and the header title use the
           // same trimmed text.
           this.keyword = getKeyword();
            if (keyword != null)
                keyword = keyword.trim();
            else
                return;
            if (keyword.equals("")) {
                List<SessionItem2> sessions = this.adapter.getItems();
                if (sessions != null) {
                    // Empties the adapter's own list in place rather than replacing it.
                    sessions.clear();
                    this.adapter.notifyDataSetChanged();
                }
            } else {
                List<SessionItem2> sessions = searchResults(keyword);

                // last step: search users
                requestSearch(keyword);
                this.adapter.setItems(mergeResults(sessions));
            }

        }
    }

    /**
     * Rebuilds the given list in place and returns that same list, so callers holding it
     * (including the adapter) see the new order. Items that are neither FriendItem nor
     * GroupChatItem are dropped. Example: [G1, F1, X, F2] becomes [F1, F2, header, G1], with F1
     * and G1 marked show-more.
     */
    private List<SessionItem2> mergeResults(List<SessionItem2> sessions) {
        // result layout:  1. friend; 2. addfriend; 3.group chat;
        List<SessionItem2> frResults = null;
        List<SessionItem2> groupResults = null;

        // A null list is returned as is, without a header.
        if (sessions == null)
            return sessions;
        else {
            frResults   = new ArrayList<SessionItem2>();
            groupResults = new ArrayList<SessionItem2>();
        }

        for (SessionItem2 item : sessions) {
            if (item instanceof FriendItem) {
                frResults.add(item);
            } else if (item instanceof GroupChatItem) {
                groupResults.add(item);
            }
        }

        sessions.clear();

        // add friend header
        SessionItem2 addFriendFrogHeader = searchHelper.createHeaderItem();
        addFriendFrogHeader.setTitle(hostActivity.getResources().getString(R.string.a1q, this.keyword));
        // The header always ends the friend block even when no friends match.
        frResults.add(addFriendFrogHeader);

        // set show more button
        if (frResults.size() > 0) {
            frResults.get(0).setShowMore(true);
        }

        if (groupResults.size() > 0) {
            groupResults.get(0).setShowMore(true);
        }

        // add results
        sessions.addAll(frResults);
        sessions.addAll(groupResults);
        return sessions;
    }

    private void requestSearch(final String keyword) {
        // One KeywordFilter and callback are created on first use and reused for every later
        // keyword.
        if (this.searchTask == null) {
            KeywordFilter.FilterCallback cb = new KeywordFilter.FilterCallback() {
                @Override
                public void onFiltered(List<String> userIds) {
                    userResults = searchHelper.buildFriendItems(userIds);

                    if (LocalSearchListFragment.this.adapter != null) {
                        if (userResults != null) {
                            List<SessionItem2> oldSessions = LocalSearchListFragment.this.adapter.getItems();
                            if (oldSessions == null) oldSessions = new ArrayList<SessionItem2>();
                            // User matches are appended to the adapter's current items, then
                            // re-sorted into the friend, header and group layout before the
                            // redraw.
                            oldSessions.addAll(userResults);

                            // redraw list
                            LocalSearchListFragment.this.mergeResults(oldSessions);
                            LocalSearchListFragment.this.adapter.notifyDataSetChanged();
                        }
                    }
                }
            };

            this.searchTask = new KeywordFilter(cb);
        }

        this.searchTask.filter(keyword);
    }

    /**
     * assign keyword listener
     */
    public void setKeywordProvider(KeywordProvider listener) {
        this.keywordProvider = listener;
    }

    /**
     * Null when no provider has been set.
     */
    public String getKeyword() {
        String key = null;
        if (this.keywordProvider != null) {
            key = this.keywordProvider.getKeyword();
        }
        return key;
    }

}
