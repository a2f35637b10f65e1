/*
 * Runs friend searches against FriendsCache on an AsyncTask and hands each result list to the
 * optional SearchCallback. Only one search runs at a time. A keyword that arrives while a search
 * is running replaces the single pending keyword. When the running task finishes, it delivers its
 * result, clears the busy flag and then searches the pending keyword, if there is one. So typing
 * "a", "ab", "abc" during one search leads to one extra search, for "ABC". getFriend is a separate
 * synchronous lookup of one uid.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.selrovel.openapi.model.ConnectionVO;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class FriendSearcher {

    private boolean isSearching = false;

    /**
     * Holds at most one keyword, because replacePendingKeyword clears it before adding.
     */
    private Queue<String> pendingKeywords = new LinkedList<String>();

    protected void setSearching(boolean isSearching) {
        this.isSearching = isSearching;
    }

    protected void replacePendingKeyword(String keyword) {
        pendingKeywords.clear();
        pendingKeywords.add(keyword);
    }

    private void searchNextPending() {
        // poll returns null on an empty queue, which ends the chain of searches.
        final String nextKeyword = pendingKeywords.poll();
        if (null != nextKeyword) {
            search(nextKeyword);
        }
    }

    public interface SearchCallback {
        void onSearchResult(List<ConnectionVO> friendVOs);
    }

    private SearchCallback callback;

    public FriendSearcher() {

    }

    public FriendSearcher(SearchCallback callback) {
        this.callback = callback;
    }

    public void search(String keyword) {
        doSearch(keyword, null);
    }

    public ConnectionVO getFriend(String uid) {
        List<ConnectionVO> friends = FriendsCache.getFriendsByIds(uid);
        // A null or empty result maps to null; otherwise the first match is returned.
        if (null != friends && friends.size() > 0) {
            return friends.get(0);
        }
        return null;
    }

    private AsyncTask<String, String, List<ConnectionVO>> searchTask;

    private void doSearch(String keyword, final String type) {
        // Keywords are upper-cased before any queuing, so a pending keyword is already normalised
        // when it runs.
        if (keyword != null)
            keyword = keyword.toUpperCase();
        if (isSearching) {
            replacePendingKeyword(keyword);
            return;
        }
        // Only the latest task is kept in this field, so any earlier one is cancelled before the
        // reference is replaced.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = new AsyncTask<String, String, List<ConnectionVO>>() {

            @Override
            protected void onPreExecute() {
                setSearching(true);
                super.onPreExecute();
            }

            @Override
            protected List<ConnectionVO> doInBackground(String... params) {
                if (null != params && params.length != 0) {
                    // The uid lookup runs only when a second parameter equal to "searchByUid" is
                    // passed; otherwise the first parameter is treated as a search keyword.
                    boolean searchByUid = params.length == 2 && "searchByUid".equals(params[1]);
                    List<ConnectionVO> result = searchByUid ?
                            FriendsCache.getFriendsByIds(params[0]) :
                            null == params[0] ? null : FriendsCache.searchFriends(params[0].toUpperCase());
                    // A null keyword or no match yields an empty list rather than null, so the
                    // callback receives null only when no parameters were passed at all.
                    if (null == result || result.size() <= 0) {
                        result = new ArrayList<ConnectionVO>(0);
                    }
                    return result;
                }
                return null;
            }

            protected void onPostExecute(List<ConnectionVO> result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onSearchResult(result);
                // The flag must be cleared before the pending keyword runs; otherwise doSearch
                // would queue that keyword again and return without searching.
                setSearching(false);
                searchNextPending();
            }
        };
        // With no type, only the keyword is passed, so doInBackground takes the keyword search
        // path.
        if (TextUtils.isEmpty(type))
            searchTask.execute(keyword);
        else
            searchTask.execute(keyword, type);
    }

}
