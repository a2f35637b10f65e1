/*
 * Base for stream list rows: a subclass supplies the layout, the view lookup, the content filling
 * and the avatar view, and this class drives them. createView inflates the layout and runs
 * initViews. bindData stores the holder type, event, source type and user id, and bindView stores
 * the feed before filling the content and the avatar. Clicks on the content and the avatar route
 * through UriRouter with a PosterClickAction, and they log a stats event when the row comes from
 * the event flow. setPositionTag and needsRebind let a list adapter skip rebinding a recycled view
 * that already shows the same tag.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.UserVO;

/**
 * 流首页基本类
 */
public abstract class FeedItemHolder {
    protected EventVO event;
    protected FeedVO feed;
    protected Activity activity;

    private int position;
    protected String holderType;
    protected String fromType;
    protected String fromUserId;

    /**
     * Tag of the item last bound here; it stays null until setPositionTag runs, and while it is
     * null needsRebind returns true.
     */
    private String tagId = null;


    /**
     * 用于子类定义view id
     *
     * @param activity activity
     * @param view     view
     */
    protected abstract void initViews(Activity activity, View view);


    /**
     * 是不是来自于活动生命流
     *
     * @return 如果来自于活动生命流返回true，否则返回false
     */
    protected boolean isFromEventFlow() {
        // A null or empty fromType gives false; otherwise only the exact string "fromEventFlow"
        // matches.
        return !TextUtils.isEmpty(fromType) ? "fromEventFlow".equals(fromType) : false;
    }

    /**
     * 是不是来自于活动列表
     *
     * @return 如果来自于活动列表返回true，否则返回false
     */
    protected boolean isFromEventList() {
        return !TextUtils.isEmpty(fromType) ? "fromEventList".equals(fromType) : false;
    }

    /**
     * 创建一个view的监听器
     *
     * @param view   view
     * @param FeedVO feed信息
     */
    protected View.OnClickListener createClickListener(View view, FeedVO FeedVO) {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // holderType is read when the click happens, so it reflects the last bindData call
                // rather than the value it had when the listener was made.
                String sourceType = "fromEvent".equals(holderType) ? SourceLabels.sourceCode6 : SourceLabels.sourceCode5;
                if (isFromEventFlow()) {
                    StatsTracker.clickButtonWithArgs("event_feeds_posterclick",
                            new String[]{"uid=" + FeedVO.getPublisher().getId(),
                                    "event_id=" + FeedMoreActionHandler.getEventId(FeedVO)});
                }

                // Falls back to an empty event id when the feed has no extension map or that map
                // has no "id" key.
                String eventId = "";
                if (FeedVO != null && FeedVO.getExtension() != null && FeedVO.getExtension().get("id") != null) {
                    eventId = FeedVO.getExtension().get("id").toString();
                }
                if (FeedVO != null) {
                    String finalSourceType = sourceType;
                    String finalEventId = eventId;
                    UriRouter.openPathWithAction(activity,
                            R.string.vs,
                            PosterClickAction.create(FeedVO, finalSourceType, finalEventId));
                }
            }
        };
        return mOnClickListener;
    }

    public FeedItemHolder(Activity activity) {
        this.activity = activity;
    }

    public int getPosition() {
        return position;
    }

    public void setPositionTag(String tag, int currentPostion) {
        this.tagId = tag;
        this.position = currentPostion;
    }

    public boolean needsRebind(View convertView, String tag) {
        // A rebind is needed unless a view exists and both tags are non-null and equal. For
        // example, a stored tag "a" with argument "a" and a view gives false, while argument "b"
        // gives true.
        return convertView == null || tag == null || this.tagId == null || !this.tagId.equals(tag);
    }

    /**
     * 绑定数据到页面上
     *
     * @param holderType type
     * @param event      eventVO
     * @param fromType   type
     * @param fromUserId from user
     * @return 0
     */
    public int bindData(String holderType, EventVO event, String fromType, String fromUserId) {
        this.holderType = holderType;
        this.event = event;
        this.fromType = fromType;
        this.fromUserId = fromUserId;
        // Always returns 0, so the value carries no result.
        return 0;
    }

    /**
     * 生成item view
     *
     * @return item view
     */
    public final View createView(Activity acivity) {
        LayoutInflater inflater = acivity.getLayoutInflater();
        // 加载view
        View view = inflater.inflate(getLayoutResId(), null);
        // A throw from initViews is passed on to the caller, so a view whose subclass setup
        // stopped partway is never returned.
        try {
            initViews(acivity, view);
        }catch (Throwable throwable){
            throw new IllegalStateException("initViews failed for " + getClass().getName(), throwable);
        }
        return view;
    }

    /**
     * 填充item内容数据
     */
    public final void bindView(int postion, View view, FeedVO FeedVO) {
        // Stored first so that subclass code running in the calls below can also read the field.
        this.feed = FeedVO;
        // Runs bindContent with a new poster-click listener, then fillContent, then the avatar;
        // the avatar step builds a separate listener of its own.
        bindContent(view, feed, createClickListener(view, feed));
        fillContent(postion, view, feed);

        bindAvatar(postion, view, feed);
    }

    /**
     * 绑定头像
     *
     * @param postion  position
     * @param view     view
     * @param FeedVO feedVO
     */
    public void bindAvatar(int postion, View view, FeedVO FeedVO) {
        LWUserAvatarImage avatar = getAvatarView(view);

        UserVO user = FeedVO.getPublisher();
        // The avatar is loaded and made clickable only when the subclass returns an avatar view
        // and the feed has a publisher; otherwise the view is left as it was.
        if (avatar != null && user != null) {
            avatar.loadAvatar(FeedVO.getPublisher().getAvatar());
            avatar.setOnClickListener(
                    createClickListener(view, FeedVO));
        }

    }

    /**
     * 绑定item的基本内容
     *
     * @param view     view
     * @param feed     FeedVO
     * @param listener listener
     */
    protected void bindContent(View view, FeedVO feed, View.OnClickListener listener) {
    }

    protected abstract int getLayoutResId();

    protected abstract void fillContent(int position, View view, FeedVO event);

    protected abstract LWUserAvatarImage getAvatarView(View view);

    public void setEvent(EventVO mEvent) {
        this.event = mEvent;
    }


}
