/*
 * Runs friend-ID searches for a keyword on an AsyncTask and reports each list through
 * SearchCallback.onResults, with at most one search in flight. A keyword that arrives mid-search
 * goes to a one-slot queue, where the newest replaces any older one. searchNext starts it once the
 * current result has been delivered and the searching flag cleared.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class KeywordSearcher {

    protected boolean searching = false;
    protected Queue<String> pendingKeywords = new LinkedList<String>();
    protected SearchCallback callback;
    private AsyncTask<String, String, List<String>> searchTask;

    public KeywordSearcher() {
        super();
    }

    public KeywordSearcher(SearchCallback callback) {
        super();
        this.callback = callback;
    }

    protected void setSearching(boolean isSearching) {
        this.searching = isSearching;
    }

    protected void setPendingKeyword(String keyword) {
        pendingKeywords.clear();
        pendingKeywords.add(keyword);
    }

    protected void searchNext() {
        String keyword = pendingKeywords.poll();
        if (keyword != null) {
            search(keyword);
        }
    }

    public void search(String keyword) {
        doSearch(keyword, null);
    }


    private void doSearch(String keyword, final String searchType) {
        // Upper-casing here means both the queued keyword and the task argument are already in
        // upper case; a null keyword stays null and later yields an empty result.
        keyword = (keyword != null) ? keyword.toUpperCase() : keyword;
        if (searching) {
            setPendingKeyword(keyword);
            return;
        }

        // Any earlier task object is cancelled before the field is replaced, so only the newest
        // task is referenced.
        if (searchTask != null) {
            searchTask.cancel(true);
        }

        searchTask = new AsyncTask<String, String, List<String>>() {
            @Override
            protected List<String> doInBackground(String... params) {
                return loadIds(params);
            }

            @Override
            protected void onPostExecute(List<String> l) {
                deliverResults(l);
            }

            @Override
            protected void onPreExecute() {
                setSearching(true);
                super.onPreExecute();
            }

            protected List<String> loadIds(String... params) {
                List<String> friends = null;
                if (params != null && params.length != 0) {
                    // A null first argument and a null or empty lookup result both become an empty
                    // list.
                    friends = null == params[0] ? null : FriendsCache.searchFriendIds(params[0].toUpperCase());
                    friends = (friends != null && friends.size() > 0) ? friends : new ArrayList<String>(0);
                }
                return friends;
            }

            protected void deliverResults(List<String> l) {
                super.onPostExecute(l);
                if (callback != null) {
                    callback.onResults(l);
                }
                // Clearing the flag before searchNext lets the pending keyword start a new task
                // instead of being queued again.
                setSearching(false);
                searchNext();
            }
        };
        if (TextUtils.isEmpty(searchType)) {
            searchTask.execute(keyword);
        } else {
            searchTask.execute(keyword, searchType);
        }
    }

    public interface SearchCallback {
        public void onResults(List<String> results);
    }
}
