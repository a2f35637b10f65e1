/*
 * Looks up friend IDs for a keyword on an AsyncTask and passes the list to a FilterCallback, with
 * at most one lookup running at a time. A keyword that arrives during a lookup waits in a one-slot
 * queue and replaces any keyword already waiting. Once a result has been delivered on the main
 * thread, the busy flag is cleared and the waiting keyword is started.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Keyword filter
 *
 */
public class KeywordFilter {

    /**
     * Set in onPreExecute and cleared only after the callback has run, so it covers the whole
     * lookup.
     */
    protected boolean filtering = false;
    protected Queue<String> pendingKeywords = new LinkedList<String>();
    protected FilterCallback callback;
    private AsyncTask<String, String, List<String>> filterTask;

    public KeywordFilter() {
        super();
    }

    public KeywordFilter(FilterCallback callback) {
        super();
        this.callback = callback;
    }

    protected void setFiltering(boolean isFiltering) {
        this.filtering = isFiltering;
    }

    /**
     * Clearing first keeps only the latest keyword: if "a", "ab" and "abc" arrive during one
     * lookup, only "ABC" runs next.
     */
    protected void setPendingKeyword(String keyword) {
        pendingKeywords.clear();
        pendingKeywords.add(keyword);
    }

    protected void filterNext() {
        String keyword = pendingKeywords.poll();
        if (keyword != null) {
            filter(keyword);
        }
    }

    public void filter(String keyword) {
        doFilter(keyword, null);
    }


    private void doFilter(String keyword, final String searchType) {
        keyword = (keyword != null) ? keyword.toUpperCase() : keyword;
        if (filtering) {
            setPendingKeyword(keyword);
            return;
        }

        if (filterTask != null) {
            filterTask.cancel(true);
        }

        filterTask = new AsyncTask<String, String, List<String>>() {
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
                setFiltering(true);
                super.onPreExecute();
            }

            protected List<String> loadIds(String... params) {
                List<String> friends = null;
                // filter passes the keyword as the only argument, so params has one element here.
                // A null keyword or no match gives an empty list, so on this path the callback
                // never receives null.
                if (params != null && params.length != 0) {
                    friends = null == params[0] ? null : FriendsCache.searchFriendIds(params[0].toUpperCase());
                    friends = (friends != null && friends.size() > 0) ? friends : new ArrayList<String>(0);
                }
                return friends;
            }

            protected void deliverResults(List<String> l) {
                super.onPostExecute(l);
                if (callback != null) {
                    callback.onFiltered(l);
                }
                // The flag must be cleared before filterNext, or the pending keyword would be
                // queued again instead of run.
                setFiltering(false);
                filterNext();
            }
        };
        if (TextUtils.isEmpty(searchType)) {
            filterTask.execute(keyword);
        } else {
            filterTask.execute(keyword, searchType);
        }
    }

    public interface FilterCallback {
        /**
         * <p>on filter result arrived</p>
         *
         * @param results the matching ids
         */
        public void onFiltered(List<String> results);
    }
}
