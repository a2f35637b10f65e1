/*
 * Base for feed rows in a list. createView inflates a subclass layout and rethrows any initViews
 * failure. bindRow then fills the row for one FeedVO: it loads the publisher avatar, builds one
 * click listener, and calls bindExtra and then bindData. Subclasses supply the layout id, the
 * avatar view and both hooks, and createView has to run first wherever getAvatarView returns a
 * view found in initViews, as in StreamNameHolder. Clicks open a profile or friend-details screen
 * with a source label chosen from fromType, and setTag with isTagChanged lets a caller check
 * whether a row already shows the same content.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.biz.profile.activity.ProfileActivity;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.UserVO;

public abstract class FeedHolder {

    /**
     * Receiver installed through setCallback, with one method for a deleted FeedVO and one for a
     * publisher removed by user id.
     */
    public interface Callback2 {

        void onFeedDeleted(FeedVO feedVO);

        void onPublisherRemoved(String userId);
    }

    protected EventVO event;
    protected String holderType = null;
    protected String fromType = null;
    protected String fromUserId = null;
    private String tagId = null;
    private int position;

    protected Callback2 callback;
    
    /**
     * Built once by createAvatarClickListener and reused for every view passed to it; each view
     * carries its own UserVO as its tag.
     */
    View.OnClickListener avatarClickListener;
    
    public FeedHolder(String holderType, EventVO event, String fromType, String fromUserId) {
        this.holderType = holderType;
        this.event = event;
        this.fromType = fromType;
        this.fromUserId = fromUserId;
    }

    public FeedHolder(String holderType, String fromType) {
        this.holderType = holderType;
        this.fromType = fromType;
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public void setFromUserId(String fromUerId) {
        this.fromUserId = fromUerId;
    }

    public final View createView(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View row = inflater.inflate(getLayoutId(), null);
        // Any failure in initViews is rethrown, so a row with view fields left null is never
        // returned.
        try {
            initViews(activity, row);
        } catch (Throwable e) {
            throw new IllegalStateException("initViews failed", e);
        }
        return row;
    }

    public final void bindRow(Activity activity, int position, View streamView, FeedVO feedVO) {
        LWUserAvatarImage avatar = getAvatarView(streamView);
        UserVO user = feedVO.getPublisher();

        // Bind row item click listener.
        View.OnClickListener listener = createItemClickListener(activity, streamView, feedVO);
        // The avatar is bound only when the subclass returns one and the feed has a publisher; the
        // listener is still built and passed to bindExtra either way.
        if (avatar != null && user != null) {
            avatar.loadAvatar(feedVO.getPublisher().getAvatar());
            avatar.setOnClickListener(listener);
        }
        bindExtra(activity, streamView, feedVO, listener);
        bindData(activity, position, streamView, feedVO);
    }

    protected abstract int getLayoutId();

    protected abstract LWUserAvatarImage getAvatarView(View streamView);

    protected abstract void initViews(Activity activity, View streamView);

    protected abstract void bindData(Activity activity, int position, View streamView, final FeedVO feedVO);

    /**
     * Empty by default; an override receives the same listener bindRow put on the avatar, so it
     * can attach it to other views.
     */
    protected void bindExtra(Activity activity, View streamView, FeedVO feedVO, View.OnClickListener listener) {
    }

    /**
     * Creates the listener that opens the publisher's profile when coming from home,
     * and the publisher's friend details otherwise.
     */
    protected View.OnClickListener createItemClickListener(final Activity activity, View streamView, final FeedVO feedVO) {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String from = SourceLabels.sourceCode6;
                // from starts as sourceCode6 and becomes sourceCode5 for fromHome and fromProfile,
                // giving three routes: fromHome opens the profile, fromProfile opens friend
                // details when isShowDetail is true, and any other fromType takes the event branch
                // below.
                if("fromHome".equals(fromType) || "fromProfile".equals(fromType)){
                    from = SourceLabels.sourceCode5;
                }

                if("fromHome".equals(fromType)){
                    ProfileActivity.startWithSource(activity, feedVO.getPublisher().getId(), from);
                }else if (!SourceLabels.sourceCode6.equals(from)) {
                    if (feedVO.isShowDetail()) {
                        FriendsInforActivity.launchWithSource(activity, feedVO.getPublisher().getId(), from);
                    }
                } else {
                    String eventId = "";
                    // eventId stays empty when the extension map or its id entry is missing;
                    // otherwise the value is converted with toString.
                    if (feedVO != null && feedVO.getExtension() != null && feedVO.getExtension().get("id") != null) {
                        eventId = feedVO.getExtension().get("id").toString();
                    }
                    // Launches only for a non-null feed whose isShowDetail is true, passing
                    // eventId along.
                    if ((feedVO == null || feedVO.isShowDetail()) && feedVO != null) {
                        FriendsInforActivity.launchFromEvent(activity, feedVO.getPublisher().getId(), from, eventId);
                    }
                }
            }
        };

        return mOnClickListener;
    }
    
    protected  View.OnClickListener createAvatarClickListener(final Activity activity, View v, UserVO userVO){
    	 // The shared listener captures the activity of the first call; on click it reads the
    	 // UserVO back from the tapped view's tag, so one listener serves many avatars.
    	 v.setTag(userVO);
         if (avatarClickListener == null) {
        	 avatarClickListener = (new View.OnClickListener() {

                 @Override
                 public void onClick(View v) {
                     String from = SourceLabels.sourceCode6;
                     UserVO userVO = (UserVO) v.getTag();
                     FriendsInforActivity.launchWithSource(activity, userVO.getId(), from);
                 }
             });
         }
         v.setOnClickListener(avatarClickListener);
         return avatarClickListener;
    }

    protected static boolean isSelf(UserVO user) {
        if (user == null) {
            return false;
        }
        return user.getId().equals(UserSession.getInstance().getUid());
    }

    /**
     * True only when the event has a creator and its operation map holds deletePosts with value
     * true; an event without a creator gives false whatever the map says.
     */
    protected static boolean canDelete(EventVO mEvent) {
        boolean isDeletePost = false;
        if (mEvent.getCreator() != null && mEvent.getOperationMap() != null
                && mEvent.getOperationMap().containsKey("deletePosts")) {
            isDeletePost = mEvent.getOperationMap().get("deletePosts");
        }
        return isDeletePost;
    }

    public int getPosition() {
        return position;
    }

    public void setTag(String tagId, int position) {
        this.tagId = tagId;
        this.position = position;
    }

    /**
     * Reports no change only when a convertView exists and the new and stored ids are both
     * non-null and equal. For example, stored a1 and new a1 with a view gives false, while a null
     * view or a row never tagged gives true.
     */
    public boolean isTagChanged(View convertView, String tagId) {
        if (convertView != null && tagId != null && this.tagId != null && this.tagId.equals(tagId)) {
            return false;
        }
        return true;
    }
}
