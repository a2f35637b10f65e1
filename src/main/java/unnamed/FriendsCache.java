/*
 * Keeps the signed-in user's friend list and friend-group mappings in the local FriendContactDao
 * store in step with the Selrovel service, and offers synchronous queries over that store. Each
 * sync reads its last saved cursor and requests pages of up to 1000 rows. For each page it writes
 * the rows on the async thread pool, saves the page's next cursor and reports through
 * ResultCallback. A page that has more data triggers a request for the next page with that cursor.
 * The static isFirstLoad flag is true when no friends cursor has been saved yet. It is cleared
 * once the "first_load_friend_success" message is sent, either after the last page or on a
 * failure. groupMappingHitCount is in-memory state that onLogout resets and the next group mapping
 * save sets again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.LruCache;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.FriendNotificationVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.model.JSONArrayResult;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendsCache {
    /**
     * Public and shared by every sync call: each sync sets it from the saved cursor, and it is
     * cleared once the first-load message goes out.
     */
    public static boolean isFirstLoad = false;
    /**
     * Set to -1 by onLogout; initHitCount resets it only while it is zero or below.
     */
    private static int groupMappingHitCount = -1;

    public static void syncFriendsWithCallback(
            final Context activity, final ResultCallback callback, final LoadCompleteCallback loadCallback) {

        // A saved value of 0 means no friend sync has completed yet, which makes this run a full
        // first load.
        final long lastSyncFriendsTime =
                SelrovelCacheHelper.getInstance().getLastSyncFriendsTime();

        FriendsCache.isFirstLoad = lastSyncFriendsTime == 0;

        // The callback passes itself to listFriends for each further page, so paging continues
        // until a page reports no more data or an error arrives.
        SelrovelApiCallback apiCallback = new SelrovelApiCallback(activity) {

            @Override
            public void onSuccess(Object result) {
                JSONArrayResult friend_jsonarrayResult = (JSONArrayResult) result;
                this.handleFriendsPage(friend_jsonarrayResult);
            }

            // Only the last page passes loadCallback, so onComplete can fire only once, after the
            // final page is saved; each earlier page is saved and the next cursor is requested at
            // once.
            public void handleFriendsPage(JSONArrayResult result) {
                if (result.isHasMore()) {
                    saveFriendsPage(activity, lastSyncFriendsTime == 0, result, callback, null);
                    Selrovel.getInternalService().listFriends(result.getNextCursor(), 1000, this);
                } else {
                    saveFriendsPage(activity, lastSyncFriendsTime == 0, result, callback, loadCallback);
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                // On failure, ifError is reported as true. During a first load the first-load
                // message is still sent and the flag cleared, so anything waiting for that message
                // is released.
                if (callback != null)
                    callback.onResult(true, false);
                if (FriendsCache.isFirstLoad) {
                    MessageSender.send(MainHandler.getInstance(),
                            new CommandRequest("first_load_friend_success", null));
                    isFirstLoad = false;
                }
                e.printStackTrace();
            }

            @Override
            public void onServiceException(ServiceException e) {
                if (callback != null)
                    callback.onResult(true, false);
                if (FriendsCache.isFirstLoad) {
                    MessageSender.send(MainHandler.getInstance(),
                            new CommandRequest("first_load_friend_success", null));
                    isFirstLoad = false;
                }
                e.printStackTrace();
            }

        };

        // Pinyin data is rebuilt only on an incremental sync, because a first load has nothing
        // stored to update; clearing the flag afterwards stops it from running again.
        if (!FriendsCache.isFirstLoad
                && SelrovelCacheHelper.getInstance().needsContactPinyinUpdate()) {
            FriendContactDao.updateAllPinyin();
            SelrovelCacheHelper.getInstance().setContactPinyinUpdateNeeded(false);
        }

        // The group mapping sync starts right after, without waiting for the friend pages, so the
        // two run side by side and their callbacks may arrive in any order.
        Selrovel.getInternalService().listFriends(lastSyncFriendsTime, 1000, apiCallback);
        syncGroupMappings(activity, callback);
    }

    public static void syncFriends(
            final Context activity, final ResultCallback callback) {

        final long lastSyncFriendsTime = SelrovelCacheHelper.getInstance().getLastSyncFriendsTime();

        FriendsCache.isFirstLoad = lastSyncFriendsTime == 0;

        SelrovelApiCallback apiCallback = new SelrovelApiCallback(activity) {

            @Override
            public void onSuccess(Object result) {
                JSONArrayResult friend_jsonarrayResult = (JSONArrayResult) result;
                this.handleFriendsPage(friend_jsonarrayResult);
            }

            // This version has no load-complete callback: every page is saved the same way, and
            // the next page is requested while more remain.
            public void handleFriendsPage(JSONArrayResult result) {
                saveFriendsPage(activity, lastSyncFriendsTime == 0, result, callback, null);
                if (result.isHasMore())
                    Selrovel.getInternalService().listFriends(result.getNextCursor(), 1000, this);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                if (callback != null)
                    callback.onResult(true, false);
                if (FriendsCache.isFirstLoad) {
                    MessageSender.send(MainHandler.getInstance(),
                            new CommandRequest("first_load_friend_success", null));
                    isFirstLoad = false;
                }
                e.printStackTrace();
            }

            @Override
            public void onServiceException(ServiceException e) {
                if (callback != null)
                    callback.onResult(true, false);
                if (FriendsCache.isFirstLoad) {
                    MessageSender.send(MainHandler.getInstance(),
                            new CommandRequest("first_load_friend_success", null));
                    isFirstLoad = false;
                }
                e.printStackTrace();
            }

        };

        // Starts the same way as syncFriendsWithCallback: friends from the saved cursor, then
        // group mappings at once.
        Selrovel.getInternalService().listFriends(lastSyncFriendsTime, 1000, apiCallback);
        syncGroupMappings(activity, callback);
    }

    public static void syncGroupMappings(
            final Context activity, final ResultCallback callback) {

        // The mapping cursor is stored apart from the friends cursor, so each sync resumes on its
        // own.
        final long lastSyncGroupMappingTime =
                SelrovelCacheHelper.getInstance().getLastSyncGroupMappingTime();
        SelrovelApiCallback apiCallback =
                new SelrovelApiCallback(activity) {
                    @Override
                    public void onSuccess(Object result) {
                        handleGroupMappingPage((JSONArrayResult) result);
                    }

                    public void handleGroupMappingPage(
                            final JSONArrayResult selrovelResult2) {
                        // The size is read here, so a null result or null values counts as 0 and
                        // no mappings are written.
                        int size = 0;
                        if (selrovelResult2 != null
                                && selrovelResult2.getValues() != null)
                            size = selrovelResult2.getValues().size();
                        final int mapping_size = size;
                        ThreadPools.getAsyncPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The cursor is saved even for an empty page, so the next sync
                                // resumes after it.
                                SelrovelCacheHelper.getInstance()
                                        .saveLastSyncGroupMappingTime(
                                                selrovelResult2
                                                        .getNextCursor());
                                if (mapping_size > 0) {
                                    // A non-empty page resets the hit count before its mappings
                                    // are stored. The callback is posted to the main handler
                                    // because this code runs on a pool thread.
                                    initHitCount();
                                    final String uid = UserSession.getInstance()
                                            .getUid();
                                    FriendContactDao.saveGroupMappings(uid,
                                            selrovelResult2.getValues());
                                    if (callback != null) {
                                        MainHandler.getInstance()
                                                .post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.onResult(
                                                                false, true);
                                                    }
                                                });
                                    }
                                }
                            }
                        });
                        // The next page is requested right away, while this page is still being
                        // written on the pool.
                        if (selrovelResult2 != null
                                && selrovelResult2.isHasMore()) {
                            Selrovel.getInternalService().getFriendGroupMapping(
                                    selrovelResult2.getNextCursor(), 1000, this);
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        // An error reports ifError as true and stops paging, so the saved cursor
                        // stays at the last page that was written.
                        if (callback != null) {
                            callback.onResult(true, false);
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        if (callback != null) {
                            callback.onResult(true, false);
                        }
                        e.printStackTrace();
                    }
                };

        Selrovel.getInternalService()
                .getFriendGroupMapping(lastSyncGroupMappingTime, 1000, apiCallback);
    }

    public static interface ResultCallback {
        public void onResult(boolean ifError, boolean hasUpdated);
    }

    public static interface LoadCompleteCallback {
        public void onComplete();
    }

    /**
     * Reads the session uid on every call, so results follow whichever user is signed in.
     */
    public static List<ConnectionVO> getFriendsByGroup(int i) {
        String uid = UserSession.getInstance().getUid();
        return FriendContactDao.queryFriendsByGroup(uid, i);
    }

    public static Map<String, Integer> getGroupIdMap(String uid) {
        Map<String, Integer> mIndexer;
        mIndexer = FriendContactDao.getAlphaIndexMap(UserSession
                .getInstance().getUid());
        return mIndexer;
    }

    /**
     * directly is true when the sync started with no saved cursor, and it is passed on to
     * saveFriends unchanged.
     */
    private static void saveFriendsPage(Context context, final boolean directly, final JSONArrayResult result,
                                        final ResultCallback callback, final LoadCompleteCallback loadCompleteCallback) {
        final JSONArray rows = result.getValues();
        int length = rows.size();
        final String uid = UserSession.getInstance().getUid();
        // A non-empty page is written on the pool, and the cursor is saved only after saveFriends
        // returns. If the write throws, the cursor does not advance and the same page is fetched
        // again on the next sync.
        if (length > 0) {
            ThreadPools.getAsyncPool().execute(new Runnable() {
                @Override
                public void run() {
                    FriendContactDao.saveFriends(uid, rows, directly);

                    // The first-load message waits for the last page, so a first load that spans
                    // several pages sends it after all rows are stored.
                    if (!result.isHasMore() && FriendsCache.isFirstLoad) {
                        MessageSender.send(MainHandler.getInstance(),
                                new CommandRequest("first_load_friend_success", null));
                        isFirstLoad = false;
                    }
                    SelrovelCacheHelper.getInstance().saveLastSyncFriendsTime(result.getNextCursor());
                    if (callback != null) {
                        // Callbacks are posted to the main handler because this block runs on a
                        // pool thread; onResult runs before onComplete.
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false, true);
                                if (loadCompleteCallback != null)
                                    loadCompleteCallback.onComplete();
                            }
                        });
                    }
                }
            });
        } else {
            // An empty page still advances the cursor in the background. The callback, however,
            // runs at once on the calling thread with hasUpdated true, and the load-complete
            // callback is not called.
            ThreadPools.getAsyncPool().execute(new Runnable() {
                @Override
                public void run() {
                    SelrovelCacheHelper.getInstance().saveLastSyncFriendsTime(result.getNextCursor());

                }
            });
            if (callback != null)
                callback.onResult(false, true);

            if (FriendsCache.isFirstLoad) {
                MessageSender.send(MainHandler.getInstance(),
                        new CommandRequest("first_load_friend_success", null));
                FriendsCache.isFirstLoad = false;
            }
        }
    }

    public static List<ConnectionVO> getAllFriends() {
        return FriendContactDao.queryStarFriends(UserSession.getInstance().getUid());
    }

    public static List<String> getAllFriendIds() {
        // Ids keep the order returned by queryStarFriends.
        List<ConnectionVO> friends = getAllFriends();
        List<String> result = new ArrayList<String>();
        for (ConnectionVO vo : friends) {
            result.add(vo.getId());
        }
        return result;
    }

    public static boolean hasCachedFriends() {
        return FriendContactDao.hasStarFriends(UserSession.getInstance().getUid());
    }

    public static LruCache<String, ConnectionVO> getFriendLruCache(Integer maxSize) {
        return FriendContactDao.queryFriendsMap(UserSession.getInstance().getUid(), maxSize);
    }

    public static List<String> getCachedFriendIds() {
        return FriendContactDao.querySimpleFriendIds(UserSession.getInstance().getUid());
    }

    public static List<String> searchFriendIds(String match) {
        return FriendContactDao.searchFriendIds(UserSession.getInstance().getUid(),
                match);
    }

    public static List<ConnectionVO> searchFriends(String match) {
        return FriendContactDao.searchFriends(UserSession.getInstance().getUid(), match);
    }

    /**
     * @param uids the list of uids
     */
    public static List<ConnectionVO> getFriendsByUids(List<String> uids) {
        List<ConnectionVO> result = null;
        if (uids != null && uids.size() > 0) {
            StringBuilder builder = new StringBuilder();
            // Each uid is quoted and joined with commas: ["a", "b'c"] gives 'a','b''c'. A null or
            // empty list returns null without querying.
            builder.append(quoteSqlLiteral(uids.get(0)));
            for (int i = 1; i < uids.size(); i++) {
                builder.append(",").append(quoteSqlLiteral(uids.get(i)));
            }

            String uidsString = builder.toString();
            result = FriendContactDao.queryFriendsByUids(UserSession.getInstance().getUid(), uidsString);
        }
        return result;
    }

    private static String quoteSqlLiteral(String value) {
        // Single quotes are doubled so they stay inside the literal; a null value becomes 'null'
        // through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * @param fid the id of friend
     */
    public static ConnectionVO getFriend(String fid) {
        // A blank id returns null without querying the store.
        if (StringUtils.isBlank(fid)) {
            return null;
        }
        return FriendContactDao.queryFriend(UserSession.getInstance().getUid(), fid);
    }

    /**
     * @param uids different uids are separated by comma
     */
    public static List<ConnectionVO> getFriendsByIds(String uids) {
        // The string goes to the query exactly as given, so callers must supply the
        // comma-separated form; blank input returns null.
        if (StringUtils.isBlank(uids))
            return null;
        return FriendContactDao.queryFriendsByUids(UserSession.getInstance().getUid(), uids);
    }

    /**
     * @param friend update this friend to cache
     */
    public static void cacheFriend(ConnectionVO friend) {
        // The update is stored under the current session uid.
        FriendContactDao.updateFriend(UserSession.getInstance().getUid(), friend);
    }

    /**
     * remove a friend.
     *
     * @param cxt              the context
     * @param uid              uid
     * @param resultCallback   result callback
     */
    public static void removeFriend(final Context cxt, final String uid, final ResultCallback resultCallback) {
        List<String> ids = new ArrayList<String>();
        ids.add(uid);
        // The service takes a list, so the single uid is wrapped in one.
        Selrovel.getRelationshipService().removeFriends(ids,
                new SelrovelApiCallback(cxt) {
                    @Override
                    public void onSuccess(Object result) {
                        onRemoved((Callback.Void) result);
                    }

                    public void onRemoved(Callback.Void result) {
                        // These local effects run only on success: a short toast, removal from the
                        // store, a "remove_friend" message carrying the uid, the result callback,
                        // the phone-contact relation set to "none" and a stats event.
                        Toast.makeText(context, "解除好友关系成功", Toast.LENGTH_SHORT).show();
                        FriendsCache.deleteFriendCache(uid);
                        MessageSender.send(MainHandler.getInstance(),
                                new CommandRequest("remove_friend",
                                        MapTool.create().put("uid", uid).value()));
                        if (null != resultCallback) {
                            resultCallback.onResult(false, true);

                        }
                        PhoneContactManager.updateRelationByFid(context, UserSession.getInstance().getUid(), uid, "none");
                        StatsTracker.clickButton("contact_delete_success");
                    }
                });
    }

    /**
     * Removes only the local copy; removeFriend calls this after the service confirms the removal.
     */
    public static void deleteFriendCache(String uid) {
        FriendContactDao.deleteFriend(UserSession.getInstance().getUid(), uid);
    }

    public static void onLogout() {
        // Setting -1 means the next non-empty group mapping page makes initHitCount set and
        // persist the count again.
        Logger2.debug("SelrovelFriendsCache", "onLogout: mGroupMappingHitCount = -1");
        groupMappingHitCount = -1;
    }

    private static void saveGroupMappingHitCount(int count) {
        // The key includes the uid, so each account keeps its own count.
        String key = UserSession.getInstance().getUid() + "group_mapping_hit_count";
        PreferenceUtils.getInstance().putInt2(key, count);
    }

    public static void initHitCount() {
        // Only a count of zero or below is reset to 4 and persisted; a positive in-memory count is
        // left as it is.
        if (groupMappingHitCount <= 0) {
            Logger2.debug("SelrovelFriendsCache", "onSetHitCount: 4");
            groupMappingHitCount = 4;
            saveGroupMappingHitCount(groupMappingHitCount);
        }
    }


    /**
     * remove friend notification
     * @param friendId the id of the friend whose request is removed
     */
    @SuppressLint("NewApi")
    public static void removeFriendNotification(Context context , String friendId) {
        List<FriendNotificationVO> friendRequests =
                SelrovelCacheHelper.getInstance().getFriendRequests();
        // friendId must not be null when requests exist, because equals is called on it.
        if(friendRequests != null && friendRequests.size() > 0) {
            int index = 0;
            int oldCount = friendRequests.size();
            for (FriendNotificationVO notification : friendRequests) {
                // Only the first matching request is removed, and the loop breaks right away,
                // before the iterator touches the changed list.
                if (friendId.equals(notification.getId())) {
                    friendRequests.remove(index);
                    break;
                }
                index++;
            }
            // The remaining requests are saved, or the stored list is cleared when none remain.
            if (friendRequests.size() > 0) {
                SelrovelCacheHelper.getInstance().saveFriendRequests(friendRequests);
            } else {
                SelrovelCacheHelper.getInstance().clearFriendRequests();
            }
            // Update valid notifications count.
            if (index < oldCount) { // If the notification was really found
                // index stays below oldCount only when the loop broke on a match: 3 requests with
                // no match leave index at 3 and skip this update.
                PreferenceUtils.getInstance().putInt2(
                        "new_friends_request_count-" + UserSession.getInstance().getUid(), friendRequests.size());
            }
            if(friendRequests.size() == 0) {
                // The broadcast is sent whenever the list is empty after this call, even if no
                // request matched.
                final Intent intent = new Intent("com.selrovel.android.hide.tab.friends");
                context.sendBroadcast(intent);
            }
        }
    }


}
