/*
 * Filters an in-memory contact list by keyword on an AsyncTask and hands the matches to a
 * callback. Only one search runs at a time. A keyword that arrives while one runs is held,
 * replacing any earlier held keyword, and is searched when the running task posts its result. The
 * searching flag is set in onPreExecute and cleared in onPostExecute, after the callback has run.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.android.babylon.model.PhoneContactModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PhoneContactSearcher {
    private SearchCallback callback;

    public interface SearchCallback {
        /**
         * 返回联系人搜索结果
         */
        void onResult(List<PhoneContactModel> results);
    }

    public PhoneContactSearcher(SearchCallback callback, List<PhoneContactModel> contacts) {
        this.callback = callback;
        this.contacts = contacts;
    }

    /**
     * 用于标记是否开始搜索 搜索过程中输入的关键词将按队列进行搜索
     *
     */
    protected boolean searching = false;
    protected Queue<String> pendingKeywords = new LinkedList<String>();

    protected void setSearching(boolean isSearching) {
        this.searching = isSearching;
    }

    /**
     * Keeps at most one pending keyword, the latest, so keywords typed during a search collapse
     * into a single follow-up search.
     */
    protected void queueKeyword(String keyword) {
        pendingKeywords.clear();
        pendingKeywords.add(keyword);
    }

    /**
     * Called after a search finishes; it does nothing when no keyword is waiting.
     */
    protected void runNextKeyword() {
        String keyword = pendingKeywords.poll();
        if (keyword != null) {
            search(keyword);
        }
    }

    private List<PhoneContactModel> contacts;
    private AsyncTask<String, String, List<PhoneContactModel>> searchTask;

    /**
     * The keyword is lowercased before matching, so lowercased names match regardless of case,
     * while pinyin is compared as stored.
     */
    public void search(String keyword) {
        if (keyword != null) {
            keyword = keyword.toLowerCase();
        }
        if (searching) {
            queueKeyword(keyword);
        } else {
            if (searchTask != null) {
                searchTask.cancel(true);
            }
            searchTask = new AsyncTask<String, String, List<PhoneContactModel>>() {
                @Override
                protected void onPreExecute() {
                    setSearching(true);
                    super.onPreExecute();
                }

                @Override
                protected List<PhoneContactModel> doInBackground(String... values) {
                    // A search that finds nothing yields an empty list, so the callback gets an
                    // empty list rather than null when nothing matches.
                    List<PhoneContactModel> result = null;
                    if (values != null && values.length != 0) {
                        result = filterContacts(values[0]);
                        if (result == null || result.size() <= 0)
                            result = new ArrayList<PhoneContactModel>(0);
                    } else {
                        result = null;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(List<PhoneContactModel> result) {
                    super.onPostExecute(result);
                    if (callback != null) {
                        callback.onResult(result);
                    }
                    // The flag is cleared before the next keyword runs; otherwise the search
                    // started by runNextKeyword would just queue the keyword again.
                    setSearching(false);
                    runNextKeyword();
                }
            };
            searchTask.execute(keyword);
        }
    }

    /**
     * Tests pinyin, then the lowercased name, then the trimmed phone number, and adds a contact on
     * its first match only, so no contact appears twice. Entries whose pinyin is exactly "☆" are
     * never returned. For example, keyword "li" matches a contact with pinyin "li si" without
     * looking at the name or number.
     */
    private List<PhoneContactModel> filterContacts(String keyWord) {
        List<PhoneContactModel> result;
        if (null != contacts && contacts.size() != 0) {
            result = new ArrayList<PhoneContactModel>(contacts.size());
            for (PhoneContactModel con : contacts) {
                if ("☆".equals(con.getPinyin())) {
                    continue;
                }

                if (!TextUtils.isEmpty(con.getPinyin()) && con.getPinyin().contains(keyWord)) {
                    result.add(con);
                    continue;
                }
                if (!TextUtils.isEmpty(con.getName()) && con.getName().toLowerCase().contains(keyWord)) {
                    result.add(con);
                    continue;
                }
                if (!TextUtils.isEmpty(con.getPhoneNumber()) && con.getPhoneNumber().trim().contains(keyWord)) {
                    result.add(con);
                }
            }
        } else {
            result = new ArrayList<PhoneContactModel>(0);
        }
        return result;
    }
}
