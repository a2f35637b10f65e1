/*
 * List adapter for a feed of FeedVO posts that picks one of eight row layouts per item and binds
 * rows through FeedHolder objects. updateCommentCount and updateEmotionCount write a new count
 * straight into a visible count TextView found by tag, and also park it in a per-post map. getView
 * consumes each parked entry once, copying it into the FeedVO before building the row's tag id, so
 * a changed count makes the row rebind. Deleting a feed or removing a publisher through the holder
 * callback edits both this list and the cached feed list in SelrovelCacheHelper.
 * notifyDataSetChanged registers or releases the music player depending on whether any item has a
 * music link.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.selrovel.openapi.model.EmotionVO;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.PostVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.sdk.service.LWAPIService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedAdapter2 extends ListItemAdapter<FeedVO> {
    /**
     * Pending comment counts keyed by post id. Filled by updateCommentCount, removed in getView,
     * cleared by replaceItems.
     */
    private HashMap<String, Integer> commentCounts = new HashMap<String, Integer>();
    /**
     * Pending emotion counts keyed by post id. Filled by updateEmotionCount and removed in
     * getView; replaceItems does not clear this map.
     */
    private HashMap<String, Integer> emotionCounts = new HashMap<String, Integer>();
    private String            fromEvent    = "";
    private String            fromType     = "";
    private String            fromUserId   = "";

    /**
     * When false, every row except type 0 hides view R.id.ez, and each feed gets
     * setShowDetail(false).
     */
    private boolean                 showStrangerComment = true;
    private EventVO                 event;

    public void setShowStrangerComment(boolean showStrangerComment) {
        this.showStrangerComment = showStrangerComment;
    }

    /**
     * Handed to each holder in getView before it binds, so holder actions edit this adapter's list
     * and the cache.
     */
    private FeedHolder.Callback2 feedActionListener = new FeedHolder.Callback2() {

        @Override
        public void onFeedDeleted(FeedVO feed) {
            getItems().remove(feed);
            notifyDataSetChanged();

            removeFromCache((PostVO) feed);
        }

        @Override
        public void onPublisherRemoved(final String publisherId) {
            List<FeedVO> list = getItems();
            int size = list.size();

            // The loop walks backwards so a removal does not shift the indexes still to be
            // visited.
            for (int i = size - 1; i >= 0; --i) {
                if (list.get(i).getPublisher() != null
                        && publisherId.equals(list.get(i).getPublisher().getId())) {
                    list.remove(i);
                }
            }
            notifyDataSetChanged();

            ResultCursorList<FeedVO> cacheList = SelrovelCacheHelper.getInstance()
                    .getFeeds();
            // With no cached list only the on-screen list is changed.
            if (cacheList == null) {
                return;
            }
            list = cacheList.getValues();
            size = list.size();
            for (int i = size - 1; i >= 0; --i) {
                if (list.get(i).getPublisher() != null
                        && publisherId.equals(list.get(i).getPublisher().getId())) {
                    list.remove(i);
                }
            }
            // The filtered list is written back so the removed publisher's posts stay gone after a
            // reload from cache.
            SelrovelCacheHelper.getInstance().saveFeeds(cacheList);
        }
    };

    public FeedAdapter2(Activity activity, String fromUserId, String fromType){
        // Delegates with an empty fromEvent.
        this(activity, "", fromUserId,fromType);
    }

    public FeedAdapter2(Activity activity, String fromType){
        // Goes through the three-argument constructor, so both fromUserId and fromEvent end up
        // empty.
        this(activity, "", fromType);
    }
    
    public FeedAdapter2(Activity activity, String fromEvent, String fromUerId, String fromType){
        super(activity);
        this.fromEvent = fromEvent;
        this.fromType = fromType;
        this.fromUserId = fromUerId;
    }
    
    public void setFromUserId(String fromUerId){
        this.fromUserId = fromUerId;
    }

    /**
     * Returns false only for a null change or an empty post id. It returns true even when no
     * matching view is on screen or the update throws. The count is parked even if it is -1;
     * getView then skips it.
     */
    public boolean updateCommentCount(ListView listView, CommentNotifier.CommentNotifierVO commentChange) {
        if ((commentChange == null)
                || TextUtils.isEmpty(commentChange.postId))
            return false;
        String postId = commentChange.postId;

        try {
            commentCounts.put(postId, commentChange.commentCount);

            String tag = "comment#" + postId;
            // The view is found by the tag "comment#" plus the post id, so each count view needs a
            // unique tag.
            View view = listView.findViewWithTag(tag);//唯一tag
            if (view != null && view instanceof TextView) {
                TextView textView = (TextView) view;
                setCountText(textView, commentChange.commentCount);
            }
        } catch (Throwable ignore) {}
        return true;
    }
    
    /**
     * Replaces the current user's emotion on the post with the new one and sets the count to the
     * list size. For example, [mine, B] plus a new one of mine gives [new, B] and a count of 2.
     * The matching visible StreamFeedHolder is then rebound. Returns false for a null change, an
     * empty id or a post not in the list.
     */
    public boolean updateEmotionCount(ListView listView, CommentNotifier.CommentNotifierVO commentChange) {
        if ((commentChange == null)
                || TextUtils.isEmpty(commentChange.postId))
            return false;
        String postId = commentChange.postId;
        
        try {
            int pos = indexOfPost(postId);
            if (pos == -1) return false;
            FeedVO feed = items.get(pos);
            List<EmotionVO> emotions = feed.getEmotions();
            // A feed without emotions gets a new list, which setEmotions stores below.
            if (emotions == null) {
                emotions = new ArrayList<EmotionVO>();
            }
            for (int i = 0; i < emotions.size(); i++) {
                if (emotions.get(i).getUser().getId().equals(UserSession.getInstance().getUid())) {
                    emotions.remove(i);
                    // Stepping back re-checks the index whose element just moved into place after
                    // the removal.
                    i --;
                }
            }
            emotions.add(0, commentChange.emotionVO);
            feed.setEmotions(emotions);
            commentChange.emotionCount = emotions.size();
            // Child i of the ListView shows adapter position start + i. The loop covers the
            // visible children and stops at the holder whose position matches the post.
            int start = listView.getFirstVisiblePosition();
            // 遍历可见的子 view
            for (int i = 0, j = listView.getLastVisiblePosition() - start; i <= j; i++) {
                View view = listView.getChildAt(i);
                if (view != null) {
                    Object tag = view.getTag();
                    if(tag!=null && tag instanceof StreamFeedHolder) {
                        StreamFeedHolder postViewHolder = (StreamFeedHolder) tag;
                        if (pos == postViewHolder.getPosition()) {
                            postViewHolder.bindEmotions(activity, feed);
                            postViewHolder.bindEmotionGrid(activity, feed, true);
                            break;
                        }
                    }
                }
            }
            // Parked so the next getView copies it into the feed as well.
            this.emotionCounts.put(postId, commentChange.emotionCount);
            
            String tag = "emotion_count#" + postId;
            View view = listView.findViewWithTag(tag);//唯一tag
            if (view != null && view instanceof TextView) {
                TextView textView = (TextView) view;
                setCountText(textView, commentChange.emotionCount);
            }
        } catch (Throwable ignore) {}
        return true;
    }
    
    /**
     * Numbers below 10000 are shown as they are. 10000 to 99999 are shown in units of 万, cut to
     * three characters, not rounded: 12345 gives 1.2345, shown as "1.2万". From 100000 the text is
     * "10万+". Exceptions are ignored.
     */
    private void setCountText(TextView textView,int temCount) {
        try{
            if (temCount >= 100000) {
                textView.setText("10万+");
            } else if (temCount > (10000-1)) {
                float count = temCount / 10000f;
                textView.setText(String.valueOf(count).substring(0, 3).concat("万"));
            } else {
                textView.setText("" + temCount);
            }
        }catch (Exception e) {
        }
    }

    /**
     * A linear scan that returns the first match and skips null feeds and null ids. It returns -1
     * if the post is absent or postId is null.
     */
    public int indexOfPost(String postId) {
        int index = 0;
        for (FeedVO feed : items) {
            if (feed != null
                    && feed.getId() != null
                    && feed.getId().equals(postId)) {
                return index;
            }
            index++;
        }

        return -1;
    }

    /**
     * The first audio or link attachment decides the type: 6 audio, 3 music, 2 other link. Without
     * one, the last attachment decides: 4 video, 3 music, 5 photo, otherwise 1. Type 7 marks a
     * feed without publisher, and 0 a pheromone extension. Music links are rewritten to type
     * "music" in the map.
     */
    @Override
    public int getItemViewType(int position) {
        FeedVO feed = items.get(position);
        if (feed.getPublisher() == null) {
            return 7;
        }
        
        Map<String, Object> extension = feed.getExtension();
        if(extension != null){
            if("pheromone".equals(extension.get("type"))){
                return 0;    
            }
        }
        
        List<Map<String, Object>> attachments = feed.getAttachments();
        if (attachments == null) {
            attachments = new ArrayList<Map<String, Object>>();
        }
        String cls = null;
        for (Map<String, Object> attachment : attachments) {
            cls = (String) attachment.get("type");
            if("audio".equals(cls)){
                return 6;
            } else if ("link".equals(cls)) {
                // Concatenating with "" turns a missing clientId into the text "null", so the
                // comparison below works on a string.
                String clientId = "" + attachment.get("clientId");
                String musicId = (String)attachment.get("link");
                long result = XiamiPlayManager.getInstance().decodeUrl2(musicId);
                if(result != -1 && XiamiPlayManager.getInstance().isSdkSupported()){
                    // Rewriting the type lets hasMusicAttachment and later passes see the
                    // attachment as music directly.
                    attachment.put("type", "music");
                    return 3;
                 }
                if(LWAPIService.sXiamiAppToken.equals(clientId)){
                    attachment.put("type", "music");
                    return 3;
                }
                return 2;
            }
        }
        // 没有音频或链接附件时，由最后一个附件的类型决定
        if ("video".equals(cls)) {
            return 4;
        }
        if ("music".equals(cls)) {
            return 3;
        }
        // With no attachments cls stays null, giving type 1.
        return "photo".equals(cls) ? 5 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must be at least the highest type, 7, plus one.
        return 8;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        FeedHolder holder;

        FeedVO data = items.get(position);
        
        // 显示评论信息
        data.setShowDetail(showStrangerComment);

        if (null == convertView) {
            // Type 7 rows are a plain inflated layout with no holder and no tag, and they are
            // returned before any binding.
            if (type == 7) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.fi, null);
                return convertView;
            }

            if (type == 0) {
                // Only type 0 uses StreamNameHolder. Every other type comes from HolderFactory2.
                holder = new StreamNameHolder(fromEvent, fromType);
            } else {
                holder = HolderFactory2.create(type, fromEvent, event, fromType, fromUserId, activity);
            }
            convertView = holder.createView(getActivity2());

            // The holder is kept in the tag so that a recycled view can find it again below.
            convertView.setTag(holder);
        } else {
            // 设置了tag的理论都不会是loader view
            if (type == 7) {
                return convertView;
            }

            holder = (FeedHolder) convertView.getTag();
        }

        // Set on every call because setFromUserId can change the value after the holder was
        // created.
        holder.setFromUserId(fromUserId);

        if ((type != 0)
                && !showStrangerComment) {
            convertView.findViewById(R.id.ez)
                    .setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.ez)
                    .setVisibility(View.VISIBLE);
        }
        

        String id = data.getId();
        // Each parked count is applied once and then removed. Negative values such as -1 leave the
        // feed's own count unchanged.
        if(commentCounts.containsKey(id)) {
            Integer cct = commentCounts.remove(id);
            if(cct != null && cct > -1) {
                data.setCommentCount(cct);
            }
        }

        if(emotionCounts.containsKey(id)) {
            Integer cct = emotionCounts.remove(id);
            if(cct != null && cct > -1) {
                data.setEmotionCount(cct);
            }
        }

        // Type 7 returned earlier, so the publisher is present here.
        String tagId = buildTagId(data);

        // The row is bound only when its tag id differs, for example "p1_3_5_url_nick_name_false".
        // A change to any field outside the id, counts, publisher avatar, nick, name and top flag
        // does not rebind a reused row.
        boolean refresh = holder.isTagChanged(convertView, tagId);
        if (refresh) {
            holder.setTag(tagId, position);
            // The callback is set before bindRow so actions triggered during binding reach this
            // adapter.
            holder.setCallback(feedActionListener);
            holder.bindRow(getActivity2(), position, convertView, data);
        }

        return convertView;
    }
    
    private String buildTagId(FeedVO data) {
        StringBuilder build = new StringBuilder();
        build.append(data.getId()).append("_").append(data.getEmotionCount()).append("_")
                .append(data.getCommentCount()).append("_").append(data.getPublisher().getAvatar()).append("_")
                .append(data.getPublisher().getNick()).append("_").append(data.getPublisher().getName()).append("_")
                .append(data.isTop());
        return build.toString();
    }

    public static void refreshPostView(Activity activity, ListView listview, String smsKey) {
        StreamFeedHolder.bindSendFailure(activity, listview, smsKey);
    }

    @Override
    public void notifyDataSetChanged() {
        // 列表中有音乐时注册播放器，否则在未播放时释放
        if (hasMusicAttachment()) {
            // Registers only once, since isRegistered is checked first.
            if (!XiamiPlayManager.getInstance().isRegistered()) {
                XiamiPlayManager.getInstance().register();
            }
        } else {
            // A track that is playing is left running even when no music row remains.
            if(!XiamiPlayManager.getInstance().isPlaying()){
                XiamiPlayManager.getInstance().destroy2();
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * If feedId is found, the new feed is inserted at its index and the old one, now at index + 1,
     * is removed, so the position is kept. Otherwise it goes to the end when append is true, or to
     * the front. The second lookup then removes the first remaining item with feedId if that item
     * is not postVO, such as a duplicate entry.
     */
    public void replaceFeed(String feedId, FeedVO postVO, boolean append, boolean notify) {
        int index = indexOfPost(feedId);
        if(index != -1){
            items.add(index, postVO);
            items.remove(index + 1);
        } else {
            int pos = (append)?items.size():0;
            items.add(pos, postVO);
        }
        index = indexOfPost(feedId);
        if(index != -1 && items.get(index) != postVO){
            items.remove(index);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void replaceItems(List<FeedVO> items) {
        super.replaceItems(items);
        // Only the pending comment counts are dropped; pending emotion counts remain.
        commentCounts.clear();
    }
    
    public FeedVO getFeedById(String feedId) {
        int index = indexOfPost(feedId);
        // Returns null when indexOfPost gives -1.
        if (index >= 0 && index < getCount()) {
            return items.get(index);
        }
        return null;
    }

    private final void removeFromCache(PostVO post) {
        ResultCursorList<FeedVO> feeds = SelrovelCacheHelper.getInstance().getFeeds();
        if (feeds != null) {
            List<FeedVO> posts = feeds.getValues();
            final PostVO target = post;
            // The Comparable returns 0 only for a feed with the same id, so index is the position
            // of that post or -1.
            int index = ListUtils2.indexOf(posts, new Comparable<FeedVO>() {
                @Override
                public int compareTo(FeedVO that) {
                    if (that.getId().equals(target.getId())) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            if (index != -1) {
                posts.remove(index);
                // The cache is saved only when something was removed.
                SelrovelCacheHelper.getInstance().saveFeeds(feeds);
            }
        }
    }
    
    /**
     * Uses the same link test as getItemViewType and rewrites matching attachments to "music".
     * Returns true at the first music attachment in any item.
     */
    public boolean hasMusicAttachment() {
        if (items != null && items.size() != 0) {
            for (int i = 0; i < items.size(); i++) {
                FeedVO feed = items.get(i);
                List<Map<String, Object>> attachments = feed.getAttachments();
                if(attachments!=null){
                    for (Map<String, Object> attachment : attachments) {
                        String cls = (String) attachment.get("type");
                        if("link".equals(cls)){
                            String clientId = "" + attachment.get("clientId");
                            String musicId = (String)attachment.get("link");
                            long result = XiamiPlayManager.getInstance().decodeUrl2(musicId);
                            if(result != -1 && XiamiPlayManager.getInstance().isSdkSupported()) {
                                attachment.put("type", "music");
                                return true;
                            }
                            if(LWAPIService.sXiamiAppToken.equals(clientId)){
                                attachment.put("type", "music");
                                return true;
                            }
                        }else if("music".equals(cls)){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    
    /**
     * 刷新可见区域的view
     */
    public void refreshVisibleViews() {
        ListView mListView = getListView();
        if (mListView != null) {
            int start = mListView.getFirstVisiblePosition();
            // Only visible rows held by an EventMusicHolder refresh their play state.
            for (int i = 0, j = mListView.getLastVisiblePosition() - start; i <= j; i++) {
                View view = getListView().getChildAt(i);
                if (view != null) {
                    Object tag = view.getTag();
                    if(tag!=null && tag instanceof StreamFeedHolder) {
                        StreamFeedHolder postViewHolder = (StreamFeedHolder) tag;
                        if(postViewHolder instanceof EventMusicHolder){
                            ((EventMusicHolder)postViewHolder).refreshPlayState();
                        }
                    }
                }
            }
        }
    }
}
