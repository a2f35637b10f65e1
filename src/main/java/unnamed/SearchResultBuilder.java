/*
 * Builds SessionItem2 rows for a search screen: a header item, items for the current user's
 * sessions matching a keyword, and items for a list of friend ids. Sessions are queried through
 * SessionDbHelper for the user id given to the constructor. Friends come from an LRU cache that is
 * created on first use and filled from FriendsCache on misses.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.openapi.model.ConnectionVO;

import java.util.ArrayList;
import java.util.List;

public class SearchResultBuilder  {
    private String userId = null;
    private LruCache<String, ConnectionVO> connectionCache = null;
    private Activity activity = null;

    public SearchResultBuilder(Activity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    public SessionItem2 createHeaderItem() {
        SessionItem2 result = SessionItemFactory.getInstance().createAddFriendItem();
        // A null activity gives an empty description instead of a resource lookup.
        result.setDescription(activity == null ? "" : activity.getResources().getString(R.string.a21));
        return result;
    }

    public List<SessionItem2> searchSessions(String keyword) {
        // querySessions returns null for an empty user id, and that null goes to createItems
        // unchanged.
        List<SessionModel> list = querySessions(userId, keyword);
        return SessionItemFactory.getInstance().createItems(list);
    }

    public List<SessionItem2> buildFriendItems(List<String> friends) {
        List<SessionItem2> results = null;
        // A null id list gives null, while an empty list gives an empty result list.
        if (friends == null) {
            results = null;
        } else {
            results = new ArrayList<SessionItem2>();
            for (String friendUid : friends) {
                // A friend that cannot be found yields a null connection, which is still passed to
                // the factory, so each id produces one item in input order.
                ConnectionVO connectionVO = getConnection(friendUid);
                SessionItem2 result = SessionItemFactory.getInstance().createFromConnection(connectionVO);
                results.add(result);
            }
        }
        return results;
    }

    private ConnectionVO getConnection(String userId) {
        if (connectionCache == null) {
            // The cache is created on the first lookup, with 200 as its argument, and reused
            // afterwards.
            connectionCache = FriendsCache.getFriendLruCache(200);
        }

        ConnectionVO friend = connectionCache.get(userId);
        if (friend == null) {
            friend = FriendsCache.getFriend(userId);

            // Only found friends with a non-null id are stored, so a miss is looked up again on
            // every call.
            if (userId != null && friend != null) {
                connectionCache.put(userId, friend);
            }
        }
        return friend;
    }

    private List<SessionModel> querySessions(String currentUserId, String keyword) {
        List<SessionModel> list = null;
        if (TextUtils.isEmpty(currentUserId)) {
            Logger2.errorOrFile("IM", "[Session loaded]:current user id is NULL or Empty", true);
        } else {
            // A blank keyword switches to the query that takes no keyword, with null filters and
            // 0.
            if (StringUtils.isBlank(keyword)) {
                list = SessionDbHelper.querySessionsIncludeExclude(currentUserId, null, null, 0);
            } else {
                list = SessionDbHelper.querySessionsByKeyword(currentUserId, null, null, keyword);
            }
        }
        return list;
    }
}
