/*
 * Keeps the user's unsent draft posts, taken from offline POST tasks, and merges them into a feed
 * list fetched from the network. reloadPostFeeds, reloadEventFeeds or setSingleFeed fill a map
 * from feed id to feed, filtered by whether each feed matches the configured event. mergeInto then
 * places each cached feed into the caller's list in ascending or descending creation-time order,
 * past pinned or typed entries at the head. Where it meets an entry with the same id, it copies
 * the draft's extension onto that entry instead of inserting. removeFeed drops one cached draft by
 * id.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.biz.moment.task.AbsPostJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.model.OfflineTaskModel;
import com.selrovel.openapi.model.FeedVO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 草稿拼入网络获得的推送中
 *
 */
public class OfflineFeedCache {

    /**
     * Null until a reload finds tasks or setSingleFeed runs; mergeInto and removeFeed treat null
     * the same as empty.
     */
    private HashMap<String, FeedVO> feedMap;
    private String eventId;
    private boolean showEventPost;

    public OfflineFeedCache() {
        feedMap = null;
        eventId = null;
        showEventPost = false;
    }

    /**
     * With an event id, reloadEventFeeds and setSingleFeed keep only feeds matching that event;
     * showEventPost is set here but only consulted when eventId is empty.
     */
    public OfflineFeedCache(String eventId) {
        this();
        this.eventId = eventId;
        showEventPost = true;
    }

    public OfflineFeedCache(boolean isShowEventPost) {
        // this(null) sets showEventPost to true, and the next line replaces it with the argument.
        this(null);
        this.showEventPost = isShowEventPost;
    }

    /**
     * 更新帖子feeds缓存
     */
    public void reloadPostFeeds(Context applicationContext) {
        String currentId = UserSession.getInstance().getUid();
        // Only POST-category tasks belonging to the signed-in user are read.
        List<OfflineTaskModel> models = OfflineTaskManager.getTasksByTypes(applicationContext, currentId, -1, new String[]{TaskCategory.POST.name()});
        // A non-empty result builds a fresh map, so drafts cached before are dropped. A null or
        // empty result clears the existing map, if there is one.
        if (models != null && models.size() > 0) {
            feedMap = new HashMap<String, FeedVO>();
            for (OfflineTaskModel model : models) {
                Object obj = model.getContent();
                if (obj != null && obj instanceof AbsPostJob) {

                    AbsPostJob job = (AbsPostJob) obj;
                    FeedVO feed = job.getLocalFeedVO();
                    if (feed != null) {
                        // Feeds that FeedOfflineHelper reports as pending send are left out of the
                        // cache.
                        if (FeedOfflineHelper.isPendingSend(feed)) {
                            continue;
                        }

                        // Unlike reloadEventFeeds, this method keeps only feeds that don't match
                        // the event, whatever showEventPost holds.
                        boolean isEventPost = FeedOfflineHelper.matchesEvent(eventId, feed);
                        if (!isEventPost) {
                            feedMap.put(feed.getId(), feed);
                        }
                    }
                }
            }
        } else if (feedMap != null) {
            feedMap.clear();
        }

    }

    public void reloadEventFeeds(Context applicationContext) {
        String currentId = UserSession.getInstance().getUid();
        List<OfflineTaskModel> models = OfflineTaskManager.getTasksByTypes(applicationContext, currentId, -1, new String[]{TaskCategory.POST.name()});
        if (models != null && models.size() > 0) {
            feedMap = new HashMap<String, FeedVO>();
            for (OfflineTaskModel model : models) {
                Object obj = model.getContent();
                if (obj != null && obj instanceof AbsPostJob) {

                    AbsPostJob job = (AbsPostJob) obj;
                    FeedVO feed = job.getLocalFeedVO();
                    if (feed != null) {
                        if (FeedOfflineHelper.isPendingSend(feed)) {
                            continue;
                        }

                        boolean isEventPost = FeedOfflineHelper.matchesEvent(eventId, feed);
                        // Three-way filter. With an event id, only that event's posts are kept.
                        // Without one and with showEventPost true, all posts are kept. Otherwise
                        // only non-event posts remain.
                        if (!TextUtils.isEmpty(eventId)) {
                            if (isEventPost) {
                                feedMap.put(feed.getId(), feed);
                            }
                        } else if (showEventPost) {
                            feedMap.put(feed.getId(), feed);
                        } else if (!isEventPost) {    //否则,显示非事件帖子
                            feedMap.put(feed.getId(), feed);
                        }
                    }
                }
            }
        } else if (feedMap != null) {
            feedMap.clear();
        }
    }

    /**
     * 更新草稿箱中的单个feed
     */
    public void setSingleFeed(FeedVO feed) {
        boolean isEventPost = FeedOfflineHelper.matchesEvent(eventId, feed);
        // Replaces the whole map, so previously loaded drafts are discarded and at most this one
        // feed remains.
        feedMap = new HashMap<String, FeedVO>();

        if (!TextUtils.isEmpty(eventId)) {
            if (isEventPost) {
                feedMap.put(feed.getId(), feed);
            }
        } else if (showEventPost) {
            feedMap.put(feed.getId(), feed);
        } else if (!isEventPost) {    //否则,显示非事件帖子
            feedMap.put(feed.getId(), feed);
        }
    }

    /**
     * 尝试插入升序feed到列表里，插入失败且比末尾更新时追加到末尾
     *
     * @return true=成功，false=失败
     */
    private boolean insertAscFeed(List<FeedVO> feeds, FeedVO fillVO, boolean isAppendAtTail) {
        boolean ret = false;
        if (fillVO == null || fillVO.getCreatedAt() == null || feeds == null) {
            return ret;
        }

        // When insertFeedByRank can't place the draft and it is newer than the last entry, it is
        // appended, yet the method still returns false. Example: last entry at 1000 ms, draft at
        // 1500 is appended, draft at 900 is left out.
        ret = insertFeedByRank("asc", feeds, fillVO);

        if (!ret) {
            if (feeds.size() > 0) {
                FeedVO feed = feeds.get(feeds.size() - 1);
                if (feed != null && feed.getCreatedAt().getTime() < fillVO.getCreatedAt().getTime()) {
                    feeds.add(fillVO);
                }
            }
        }

        return ret;
    }

    /**
     * 尝试插入降序feed到列表里，进行正确的排序，并返回状态
     *
     * @return true=成功，false=失败
     */
    private boolean insertDescFeed(List<FeedVO> feeds, FeedVO fillVO) {
        if (fillVO == null || fillVO.getCreatedAt() == null) {
            return false;
        }
        return insertFeedByRank("desc", feeds, fillVO);
    }

    /**
     * 尝试插入指定顺序feed到feeds里，返回状态正确插入状态
     *
     * @return true=成功，false=失败
     */
    private boolean insertFeedByRank(String insertType, List<FeedVO> feeds, FeedVO fillVO) {

        // Returns false on an empty list, so drafts are never merged into an empty network list.
        int totalSize = feeds.size();
        if (totalSize == 0) {
            return false;
        }

        FeedVO feed0 = feeds.get(0);
        int pos = 0;

        boolean containsTop = true; //假设全对顶置feed
        // Finds the first entry that has no post types and isn't pinned; it becomes the anchor
        // feed0 at index pos.
        for (int j = 0; j < feeds.size(); j++) {
            FeedVO feedVO = feeds.get(j);
            if (TextUtils.isEmpty(feedVO.getPostTypes()) && !feedVO.isTop()) {
                containsTop = false;
                feed0 = feedVO;
                pos = j;
                break;
            }
        }

        // If every entry is pinned or typed, the draft goes at the end of the list.
        if (containsTop) {
            feeds.add(totalSize, fillVO);
            return true;
        }

        long time = fillVO.getCreatedAt().getTime(); //参数feed
        long time2 = feed0.getCreatedAt().getTime(); //最开始一个非置顶的feed的时间

        final String id_feed0 = feed0.getId();
        final String id_fillVO = fillVO.getId();

        // A draft with the anchor's id only updates the anchor's extension and is not inserted.
        if (id_fillVO.equals(id_feed0)) {
            feed0.setExtension(fillVO.getExtension());
            return true;
        }

        boolean descRank = "desc".equals(insertType);

        // A single entry must be the anchor, so pos is 0. Example in desc order: anchor at 1000,
        // draft at 2000 gives ret 0 and goes before it, while a draft at 500 gives ret 1 and goes
        // after. Asc order swaps the two.
        if (totalSize == 1) //如果当前列表一条记录
        {

            int ret = -1;
            if (descRank) {
                ret = 0;
            } else {
                ret = 1;
            }

            if (time < time2) {
                if (descRank) {
                    ret = 1;
                } else {
                    ret = 0;
                }
            }

            feeds.add(ret + pos, fillVO);
            return true;
        }

        // A draft at least as new as the anchor in desc order, or at most as old in asc order,
        // goes right before the anchor.
        if (descRank) {
            if (time >= time2) {
                feeds.add(pos, fillVO);
                return true;
            }
        } else {
            if (time <= time2) {
                feeds.add(pos, fillVO);
                return true;
            }
        }

        // A draft past the last entry in the sort direction returns false. insertDescFeed then
        // leaves it out; insertAscFeed may append it.
        if (descRank) {
            if (time < feeds.get(totalSize - 1).getCreatedAt().getTime()) {
                return false;
            }
        } else {
            if (time > feeds.get(totalSize - 1).getCreatedAt().getTime()) {
                return false;
            }
        }

        // Scans adjacent pairs for a slot where the draft's time lies between them, with both ends
        // inclusive. Entries with post types are skipped as the left side, and an id match on
        // either side updates the extension and stops. Example in desc order: times 3000, 2000,
        // 1000 and a draft at 1500 match at i=1, so the draft is inserted at 2.
        pos = -1;
        //处理多条以上的情况
        for (int i = 0; i < totalSize; i++) {
            pos = -1;

            FeedVO feedi = feeds.get(i);
            if (id_fillVO.equals(feedi.getId())) {
                feedi.setExtension(fillVO.getExtension());
                return true;
            }

            if (!TextUtils.isEmpty(feedi.getPostTypes())) {
                continue;
            }

            time2 = feedi.getCreatedAt().getTime();

            long time3 = -1L;
            if (i + 1 < totalSize) {
                FeedVO feedi1 = feeds.get(i + 1);
                if (id_fillVO.equals(feedi1.getId())) {
                    feedi1.setExtension(fillVO.getExtension());
                    return true;
                }
                time3 = feedi1.getCreatedAt().getTime();
            }

            if (time3 != -1) {
                if (descRank) {
                    if (time2 >= time && time3 <= time) {
                        pos = i + 1;
                        break;
                    }
                } else {
                    if (time2 <= time && time3 >= time) {
                        pos = i + 1;
                        break;
                    }
                }
            }

        }

        boolean ret = false;
        boolean inserted = false;
        // Any exception from the list's add leaves the result false instead of propagating.
        if (pos != -1) {
            try {
                feeds.add(pos, fillVO);
                inserted = true;
            } catch (Throwable t) {

            }
        }

        ret = inserted;
        return ret;
    }

    /**
     * 缓存草稿拼入到feed 列表
     */
    public synchronized void mergeInto(List<FeedVO> feeds, String rankType, boolean isAppendAtTail) {
        // Any rank type other than "desc" or "asc" leaves the list untouched.
        if (!"desc".equals(rankType) && !"asc".equals(rankType)) {
            return;
        }

        if (feedMap == null || feedMap.size() <= 0) {
            return;
        }

        if (feeds == null) {
            return;
        }

        // HashMap key order is unspecified; each draft is positioned on its own time against the
        // list as it stands after the previous inserts.
        Iterator<String> ie = feedMap.keySet().iterator();
        while (ie.hasNext()) {
            String id = ie.next();
            FeedVO feedVO = feedMap.get(id);

            if ("desc".equals(rankType)) {
                insertDescFeed(feeds, feedVO);
            } else if ("asc".equals(rankType)) {
                insertAscFeed(feeds, feedVO, isAppendAtTail);
            }
        }
    }

    /**
     * A null or empty cache, or an id that isn't cached, leaves everything unchanged.
     */
    public synchronized void removeFeed(String id) {
        if (feedMap == null || feedMap.size() == 0) {
            return;
        }

        feedMap.remove(id);
    }
}
