/*
 * Shows feed posts through FeedStreamItem holders, with one holder per view type, chosen from the
 * post's extension or its attachments. getView recreates a row whenever the recycled row's holder
 * has a different view type. A row is bound only when its holder reports that the row needs
 * rebinding for the post's key. Lookups and edits by post id all go through indexOfFeed. The
 * overridden notifyDataSetChanged scans for music on every refresh: it registers the Xiami player
 * when some post has music, and destroys it when none does and nothing is playing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.PostImageVO;
import com.selrovel.sdk.service.LWAPIService;

import java.util.List;
import java.util.Map;

public class FeedAdapter extends ListItemAdapter<FeedVO> {
    private Context appContext;
    private String fromType;
    private String holderType;
    private String fromUserId;
    /**
     * Passed to every holder: new holders get it in createView and recycled ones in getView, so
     * setEvent only affects holders bound afterwards.
     */
    private EventVO event;
    private int resetCounter;

    public FeedAdapter(Activity context, String fromType) {
        super(context);
        appContext = context;
        this.fromType = fromType;
    }

    public FeedAdapter(Activity context, String fromType, String fromUserId, String holderType) {
        super(context);
        appContext = context;
        this.fromType = fromType;
        this.holderType = holderType;
        this.fromUserId = fromUserId;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType must therefore stay within 0 to 7, because ListView requires every type
        // to be below this count.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        FeedVO feedVO = items.get(position);
        Map<String, Object> ext = feedVO.getExtension();
        // An explicit feedType integer in the extension wins; otherwise the attachments decide.
        // The extension map must not be null.
        if (ext.containsKey("feedType")) {
            viewType = (Integer) ext.get("feedType");
        } else {
            List<Map<String, Object>> atts = feedVO.getAttachments();
            if (atts == null || atts.size() == 0) {
                viewType = AbsEventViewItem.EventViewType.TEXT.ordinal();
            } else {
                List<PostImageVO> thumbAttachments = ThumbnailGridHelper.extractPhotoAttachments(atts);
                // More than one photo attachment means the multi-image layout, so two photos and a
                // link give MULTI_IMAGE. A link then a photo give IMAGE, and a photo then a link
                // give LINK. An unknown or missing type falls back to TEXT.
                if (thumbAttachments.size() > 1) {
                    viewType = AbsEventViewItem.EventViewType.MULTI_IMAGE.ordinal();
                } else {
                    // the last attachment's type decides, unless any attachment is audio
                    String type = null;
                    for (Map<String, Object> attachment : atts) {
                        type = (String) attachment.get("type");
                        if ("audio".equals(type)) {
                            type = "audio";
                            break;
                        }
                    }
                    if ("photo".equals(type)) {
                        viewType = AbsEventViewItem.EventViewType.IMAGE.ordinal();
                    } else if ("music".equals(type)) {
                        viewType = AbsEventViewItem.EventViewType.MUSIC.ordinal();
                    } else if ("link".equals(type)) {
                        viewType = AbsEventViewItem.EventViewType.LINK.ordinal();
                    } else if ("video".equals(type)) {
                        viewType = AbsEventViewItem.EventViewType.VIDEO.ordinal();
                    } else if ("audio".equals(type)) {
                        viewType = AbsEventViewItem.EventViewType.AUDIO_IMAGE.ordinal();
                    } else if ("text".equals(type)) {
                        viewType = AbsEventViewItem.EventViewType.TEXT.ordinal();
                    } else {
                        viewType = AbsEventViewItem.EventViewType.TEXT.ordinal();
                    }
                }
            }
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedVO feedVO = items.get(position);
        resetCounter = 0;
        int viewType = getItemViewType(position);
        FeedStreamItem holder = null;
        if (convertView == null) {
            convertView = createView(viewType);
            holder = (FeedStreamItem) convertView.getTag();
        } else {
            holder = (FeedStreamItem) convertView.getTag();
            // A recycled row built for another view type is thrown away and a new one is made. The
            // event is pushed only on reuse, because createView already passes it through
            // bindData.
            if (viewType != HolderFactory.getViewType(holder)) {
                convertView = createView(viewType);
                holder = (FeedStreamItem) convertView.getTag();
            }
            holder.setEvent(event);
        }
        // The post's hash code is the key the holder checks against this row to decide whether to
        // bind. After binding, setPositionTag records that key with the position.
        String tagId = String.valueOf(feedVO.hashCode());
        boolean isRefresh = holder.needsRebind(convertView, tagId);

        if (isRefresh) {
            holder.setPositionTag(tagId, position);
            holder.bindView(position, convertView, feedVO);
        }
        // With fewer items than grid columns the row gets one background color, otherwise it gets
        // the other.
        if (items.size() < EventGridHelper.getColumnCount(appContext)) {
            convertView.setBackgroundResource(R.color.b);
        } else {
            convertView.setBackgroundResource(R.color.g5);
        }
        return convertView;
    }

    private View createView(int viewType) {
        FeedStreamItem holder;
        View convertView;
        holder = HolderFactory.createHolder(viewType, getActivity2());
        // Returns null when the factory has no holder for the type.
        if (holder == null) {
            convertView = null;
        } else {
            holder.bindData(holderType, event, fromType, fromUserId);
            holder.setFromType(fromType);
            convertView = holder.createView(getActivity2());
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Any Throwable raised while showing the tip is caught and dropped, so callers never see a
     * failure.
     */
    public void showSendFailTip(Activity activity, ListView listView, String feedId) {
        try {
            FeedStreamItem.showSendFailTip(activity, listView, feedId);
        } catch (Throwable throwable) {
        }
    }

    public FeedVO findFeedById(String id) {
        int idx = indexOfFeed(id);
        if (idx >= 0 && idx < getCount()) {
            return items.get(idx);
        }
        return null;
    }

    /**
     * Returns the first position whose id equals postId, or -1; every listed post needs a non-null
     * id.
     */
    public int indexOfFeed(String postId) {
        int index = 0;
        int idx = -1;
        for (FeedVO post : items) {
            if (post.getId().equals(postId)) {
                idx = index;
                break;
            }
            index++;
        }
        return idx;
    }

    public void replaceFeed(String oldPostId, FeedVO newPost, boolean addLastIfNotFound, boolean refresh) {
        // When the old post is found, the new post is inserted before it and index + 1 is removed,
        // which keeps the position: replacing B by D in [A, B, C] goes [A, D, B, C], then [A, D,
        // C]. When it is not found, the post is appended or put first.
        int index = indexOfFeed(oldPostId);
        if (index != -1) {
            items.add(index, newPost);
            items.remove(index + 1);
        } else {
            index = addLastIfNotFound ? items.size() : 0;
            items.add(index, newPost);
        }
        // When the new post has a different id, a second lookup then removes the first entry still
        // carrying the old id, if any.
        index = newPost.getId().equals(oldPostId) ? -1 : indexOfFeed(oldPostId);
        if (index != -1) {
            items.remove(index);
        }
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public void setEvent(EventVO event) {
        this.event = event;
    }

    /**
     * Stops at the first post with music. A link whose clientId equals the Xiami token has its
     * type rewritten to "music" in place, so later view-type lookups see music. A missing clientId
     * becomes the string "null" before the comparison.
     */
    public boolean hasMusic() {
        int x;
        boolean hasMusic = false;
        if (items != null && items.size() != 0) {
            for (x = 0; x < items.size(); x++) {
                FeedVO vo = items.get(x);
                List<Map<String, Object>> attachments = vo.getAttachments();
                if (attachments != null) {
                    for (Map<String, Object> mediaMap : attachments) {
                        String type = (String) mediaMap.get("type");
                        if ("link".equals(type)) {
                            // links shared from Xiami are treated as music
                            String clientId = mediaMap.get("clientId") + "";
                            if (LWAPIService.sXiamiAppToken.equals(clientId)) {
                                hasMusic = true;
                                mediaMap.put("type", "music");
                                return hasMusic;
                            }
                        } else if ("music".equals(type)) {
                            hasMusic = true;
                            return hasMusic;
                        }
                    }
                }
            }
        }

        return hasMusic;
    }

    public void releaseVisibleHolders() {
        ListView listView = getListView();
        if (listView != null) {
            int startIndex = listView.getFirstVisiblePosition();
            int endIndex = listView.getLastVisiblePosition();
            // count is the last visible position minus the first, so idx runs count + 1 times:
            // visible positions 5 to 9 visit children 0 to 4, and child 0 is the first visible
            // row.
            for (int idx = 0, count = endIndex - startIndex; idx <= count; idx++) {
                View view = getListView().getChildAt(idx);
                if (view != null) {
                    Object tagObj = view.getTag();
                    if (tagObj != null && tagObj instanceof FeedStreamItem) {
                        FeedStreamItem postViewHolder = (FeedStreamItem) tagObj;
                        postViewHolder.onRecycle();
                    }
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The player is registered only when music is present and it is not already registered. It
        // is destroyed only when no post has music and it is not playing.
        if (hasMusic()) {
            if (!XiamiPlayManager.getInstance().isRegistered()) {
                XiamiPlayManager.getInstance().register();
            }
        } else {
            if (!XiamiPlayManager.getInstance().isPlaying()) {
                XiamiPlayManager.getInstance().destroy2();
                Logger2.debug("Xiami", "Event post adapter destroy");
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Does nothing when no post has postId; otherwise sets the flag and refreshes, which also
     * reruns the music scan.
     */
    public void updateEssence(String postId, boolean x) {
        int index = indexOfFeed(postId);
        if (index != -1) {
            getItems().get(index).setEssence(x);
            notifyDataSetChanged();
        }
    }
}
