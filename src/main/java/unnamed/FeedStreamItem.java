/*
 * Binds one feed post into a reusable list row and handles taps on it. initViews looks up and
 * caches the child views once; after that, bindContent fills the header and fillContent fills the
 * counts, love state, text, send-fail tip, location and vote block. A single click listener routes
 * the comment, love, share and more taps by view id. The canLove flag and the feed's own emotion
 * list and counts are changed in place by the network callbacks. fillContent must run before
 * bindFeed, because it sets itemView and praiseHelper, which bindFeed reuses.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventDetailActivity;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;
import com.alibaba.android.babylon.biz.event.widget.CommentKeyInputDialog;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.common.emotion.EmotionParser;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.map.MapActivity;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.alibaba.android.babylon.widget.SelrovelSpanFixTextView;
import com.alibaba.android.babylon.widget.MoreItemDialog;
import com.alibaba.android.babylon.widget.SimpleVote;
import com.selrovel.openapi.model.EmotionVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply getViewType, which decides whether the post text is limited to two lines or
 * five; they may also override initContentViews, bindFeedExtras, bindContentText and
 * getExpandBottomMargin.
 */
@SuppressLint("ResourceAsColor")
public abstract class FeedStreamItem extends FeedItemHolder {

    /**
     * Used only as the log tag when a view stub fails to inflate in findOrInflateStub.
     */
    private static final String TAG = FeedStreamItem.class.getSimpleName();

    private SelrovelSpanFixTextView tvContent;

    /**
     * The row root saved by fillContent so that bindFeed can run bindLocation again later; it
     * stays null until fillContent has run once.
     */
    private View itemView;

    /**
     * Rebuilt on every fillContent call around the vote widgets; bindFeed calls it directly, so it
     * must exist before then.
     */
    EventVoteController praiseHelper;

    /**
     * When true, bindContentText always parses the raw content for emotions and skips the posted
     * line-count check and margin setup.
     */
    private boolean plainContent;

    /**
     * Mirrors the love icon: true means the next tap adds a love, false means it removes one. Only
     * updatePraiseIcon changes it.
     */
    boolean canLove = true;

    private LWUserAvatarImage avatarImage;
    private TextView tvNickname;
    private TextView tvTime;

    /**
     * 私密按钮
     */
    private ImageView ivLock;

    /**
     * 置顶按钮
     */
    private ImageView ivTop;

    /**
     * 全文按钮
     */
    private TextView tvExpandAll;

    /**
     * 点赞按钮
     */
    private TextView tvLove;

    /**
     * 评论按钮
     */
    private TextView tvComment;

    /**
     * 分享按钮
     */
    private TextView tvShare;
    /**
     * The "more" button; its tap opens showMoreDialog through the shared action listener.
     */
    private ImageView ivMore;

    /**
     * Created on the first share tap and reused afterwards; its listener increments the bound
     * feed's share count locally.
     */
    private ShareDialog shareDialog;

    /**
     * 角色图标
     */
    private ImageView ivRole;

    /**
     * 用户等级
     */
    private ImageView ivLevel;

    /**
     * The vote widget and its container are handed to a new EventVoteController each time
     * fillContent runs.
     */
    private SimpleVote simpleVote;
    private View voteLayout;

    /**
     * The extra block is shown only for posts whose bizType is 2; tvExtra shows the count parsed
     * from the feed's extra JSON.
     */
    private View layoutExtra;
    private TextView tvExtra;
    /**
     * Shows the source title from the post's extension map, filled only by bindExtension.
     */
    private TextView tvTitle;
    /**
     * The source context from setFromType. When it is empty, bindExtension does nothing; it is
     * also passed to FeedMoreActionHandler.
     */
    private String fromType2;
    /**
     * Created the first time handleAction gets the "comment" type, then reused.
     */
    private CommentKeyInputDialog commentDialog;
    /**
     * Tagged with "feedFailDesc" plus the feed id on each bind, so the static showSendFailTip can
     * find it inside a ListView.
     */
    private TextView tvSendFailDesc;

    public FeedStreamItem(Activity activity) {
        super(activity);
    }

    /**
     * Returns the avatar cached by initHeaderViews and ignores streamView; it is null if initViews
     * has not run.
     */
    @Override
    protected LWUserAvatarImage getAvatarView(View streamView) {
        return avatarImage;
    }

    /**
     * Stored for later binds: bindExtension and showMoreDialog read it each time, so set it before
     * the row is bound.
     */
    public void setFromType(String fromType) {
        this.fromType2 = fromType;
    }

    /**
     * Caches every child view this class uses; the bind methods assume these fields are non-null.
     */
    @Override
    protected void initViews(Activity activity, View streamView) {
        initHeaderViews(streamView);
        initVoteViews(streamView);
        initExtraViews(streamView);
        initContentViews(streamView);
        initActionViews(streamView);
    }

    private void initExtraViews(View streamView) {
        layoutExtra = streamView.findViewById(R.id.ajb);
        tvExtra = (TextView) streamView.findViewById(R.id.ajf);
    }

    /**
     * All four action views share actionClickListener, which switches on the clicked view's id.
     */
    private void initActionViews(View streamView) {
        tvLove = (TextView) streamView.findViewById(R.id.ww);
        tvComment = (TextView) streamView.findViewById(R.id.wx);
        tvShare = (TextView) streamView.findViewById(R.id.wy);
        ivMore = (ImageView) streamView.findViewById(R.id.wz);

        tvLove.setOnClickListener(actionClickListener);
        tvComment.setOnClickListener(actionClickListener);
        tvShare.setOnClickListener(actionClickListener);
        ivMore.setOnClickListener(actionClickListener);
    }

    private void initVoteViews(View streamView) {
        voteLayout = streamView.findViewById(R.id.a6c);
        simpleVote = (SimpleVote) streamView.findViewById(R.id.a6d);
    }

    /**
     * R.id.xj is the avatar; bindContent looks it up by id again to attach the publisher click
     * listener.
     */
    private void initHeaderViews(View streamView) {
        avatarImage = (LWUserAvatarImage) streamView.findViewById(R.id.xj);
        tvNickname = (TextView) streamView.findViewById(R.id.eg);
        tvTime = (TextView) streamView.findViewById(R.id.eh);
        ivLock = (ImageView) streamView.findViewById(R.id.xm);
        ivTop = (ImageView) streamView.findViewById(R.id.xn);
        ivRole = (ImageView) streamView.findViewById(R.id.xl);
        ivLevel = (ImageView) streamView.findViewById(R.id.xk);
        tvTitle = (TextView) streamView.findViewById(R.id.ei);
    }

    /**
     * The bizType and extra JSON come from the inherited feed field, while the date, publisher and
     * extension come from the feedVO argument.
     */
    @Override
    protected void bindContent(View streamView, FeedVO feedVO,
                               View.OnClickListener l) {
        if (feedVO != null) {
            // For bizType 2 the extra string is parsed as JSON. optInt("count") gives 0 when the
            // key is missing. A tap opens the URL in "result", which optString gives as empty when
            // absent.
            if (2 == feed.getBizType()) {
                layoutExtra.setVisibility(View.VISIBLE);
                try {
                    final JSONObject extraObject = new JSONObject(feed.getExtra());
                    tvExtra.setText(activity.getString(R.string.le, extraObject.optInt("count")));
                    layoutExtra.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UrlRouter.openUrl(activity, extraObject.optString("result"));
                        }
                    });

                } catch (JSONException e) {
                    // A JSON parse failure hides the block, so a malformed extra leaves no
                    // half-filled view.
                    layoutExtra.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            } else {
                layoutExtra.setVisibility(View.GONE);
            }
            Date date = feedVO.getCreatedAt();
            // When the created date is null the time text is not reset, so it keeps whatever the
            // row showed before.
            if (date != null) {
                tvTime.setText(DateFormatter.formatRelativeDateTime(
                        date.getTime(), true));
            }
            // Role, level, lock and top badges depend on the source list; see bindRoleAndLevel.
            bindRoleAndLevel(feedVO);
            UserVO user = feedVO.getPublisher();
            if (user != null) {
                // The nickname and the avatar share the caller's listener l, so both react to a
                // tap in the same way.
                tvNickname.setText(getDisplayName(user));
                tvNickname.setOnClickListener(l);

                // The lookup tolerates layouts without the avatar id; in that case only the
                // nickname is clickable.
                View v = streamView.findViewById(R.id.xj);
                if (v != null) {
                    v.setOnClickListener(l);
                }
            }
            // Must run after the time text is set, because bindExtension appends to tvTime's
            // current text.
            bindExtension(feedVO);
        }
    }

    /**
     * Acts only for the "fromEventFlow" and "fromUserEventPostList" sources. It appends a suffix
     * to the time and shows the extension "title", which is cast to CharSequence; a non-text title
     * value would throw ClassCastException.
     */
    private void bindExtension(FeedVO feedVO) {
        if (TextUtils.isEmpty(fromType2)) {
            return;
        }
        if ("fromEventFlow".equals(fromType2) || "fromUserEventPostList".equals(fromType2)) {
            tvTime.setText(tvTime.getText() + "  来自");
            tvTitle.setText((CharSequence) getExtensionValue(feedVO, "title"));
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap opens the post list for String.valueOf of the extension "id", so a
                    // missing id becomes the text "null", and it records a stat carrying the
                    // publisher id and the event id.
                    if (feedVO.getExtension() != null) {
                        EventPostListActivity.start(activity, String.valueOf(feedVO.getExtension().get("id")));
                        // 点击活动标题
                        StatsTracker.clickButtonWithArgs("event_share_backhome", new String[]{"uid=" + feedVO.getPublisher().getId(), "event_id=" + FeedMoreActionHandler.getEventId(feedVO)});
                    }
                }
            });
        }
    }

    /**
     * Returns "" when the feed, its extension map or the key is missing. A key that is present
     * with a null value returns null.
     */
    private Object getExtensionValue(FeedVO feedVO, String key) {
        if (feedVO != null && feedVO.getExtension() != null && feedVO.getExtension().containsKey(key)) {
            return feedVO.getExtension().get(key);
        }
        return "";
    }

    /**
     * Nothing happens when feedVO is null. Otherwise the counts are written first, then the love
     * state, the text and send-fail tip, the location, and last a fresh vote controller.
     */
    @Override
    protected void fillContent(int position, View streamView, FeedVO feedVO) {
        if (feedVO != null) {
            ScreenInfo.getInstance().init(activity.getApplicationContext());
            itemView = streamView;
            tvComment.setText(formatCommentCount(feedVO.getCommentCount()));
            tvShare.setText(formatShareCount(feedVO.getShareCount()));

            bindEmotions(feedVO);

            bindFeedExtras(position, streamView, feedVO);

            bindLocation(streamView, feedVO);
            // A new controller is built on each fill. The success listener is attached after bind,
            // so a vote in this row ends in notifyPostUpdate.
            praiseHelper = new EventVoteController(simpleVote,
                    voteLayout);
            praiseHelper.bind(feedVO);
            praiseHelper.setSuccessListener(voteCallback);
        }
    }


    /**
     * 处理投票回调
     */
    private EventVoteController.OnVoteSuccessListener voteCallback = new EventVoteController.OnVoteSuccessListener() {
        // Invoked by EventVoteController after a vote succeeds. It merges the inherited feed into
        // the local store and broadcasts an "update_dynamic_item" command carrying it.
        @Override
        public void onSuccess2() {
            // 发送通知
            notifyPostUpdate();
        }
    };

    /**
     * 通知内容更新
     */
    private void notifyPostUpdate() {
        // 更新本地db
        FeedDao.mergeFeed(activity, feed, UserSession.getInstance().getUid(), false);
        // 通知列表更新投票结果
        MessageSender.send(MainHandler.getInstance(), new CommandRequest("update_dynamic_item",
                MapTool.create().put("postVO", feed).value()));
    }

    /**
     * The top badge shows only for event-list posts marked top. The lock is handled only outside
     * the event list: it is visible unless the extension "openType" equals 1. Role and level
     * badges are set only inside the event list.
     */
    private void bindRoleAndLevel(FeedVO feedVO) {
        // 置顶
        if (isFromEventList() && feedVO.isTop()) {
            ivTop.setVisibility(View.VISIBLE);
        } else {
            ivTop.setVisibility(View.GONE);
        }

        // 活动私密帖
        if (!isFromEventList()) {
            ivLock.setVisibility(View.VISIBLE);
            // The openType value is unboxed with an (int) cast, so it must be an Integer; another
            // boxed type would throw ClassCastException.
            if (feedVO.getExtension() != null && feedVO.getExtension().get("openType") != null && 1 == (int) feedVO.getExtension().get("openType")) {
                // 公开贴
                ivLock.setVisibility(View.GONE);
            }
        }

        // 角色图标和用户等级
        ivRole.setVisibility(View.GONE);
        // The role icon was reset to GONE above, so a post that matches no role ends with no icon.
        if (isFromEventList()) {
            // 来自活动列表的贴子
            if (FeedPermissions.hasExtension(feedVO, "role") || event == null) {
                // 根据扩展字段来判断角色
                if (FeedPermissions.isMemberRole(feedVO)) {
                    ivRole.setVisibility(View.VISIBLE);
                    ivRole.setImageResource(R.drawable.a7b);
                } else if (FeedPermissions.isAdminRole(feedVO)) {
                    ivRole.setVisibility(View.VISIBLE);
                    ivRole.setImageResource(R.drawable.a7c);
                }
            } else {
                if (FeedPermissions.isOperationAllowed(event.getOperationMap(), "setAdminRight")) {
                    ivRole.setVisibility(View.VISIBLE);
                    ivRole.setImageResource(R.drawable.a7b);
                } else if (FeedPermissions.isOperationAllowed(event.getOperationMap(), "kickBelowAdminMembers")) {
                    ivRole.setVisibility(View.VISIBLE);
                    ivRole.setImageResource(R.drawable.a7c);
                }
            }

            // 用户等级
            int level = feedVO.getLevel();
            Drawable drawable = null;
            // Level N uses entry N-1 of the R.array.s icon array, so level 3 reads index 2. Level
            // 0 or below leaves the drawable null, which clears the icon. The TypedArray is
            // recycled right after it is read.
            if (level > 0) {
                TypedArray mRankIcons = activity.getResources().obtainTypedArray(
                        R.array.s);
                drawable = mRankIcons.getDrawable(level - 1);
                mRankIcons.recycle();
            }
            ivLevel.setImageDrawable(drawable);
        }
    }

    /**
     * The love count comes from getEmotionCount. The icon is lit only when the first emotion
     * belongs to the current user, which relies on praise inserting the user's own entry at index
     * 0.
     */
    private void bindEmotions(FeedVO feedVO) {
        int emotionSize = feedVO.getEmotionCount();
        tvLove.setText(formatLoveCount(emotionSize));
        List<EmotionVO> emotions = feedVO.getEmotions();
        if (emotions != null && emotions.size() > 0) {
            EmotionVO emotion = emotions.get(0);
            // Only index 0 is checked, so an own emotion further down the list shows the unlit
            // icon and sets canLove to true.
            if (isSelf(emotion.getUser())) {
                updatePraiseIcon(true);
            } else {
                updatePraiseIcon(false);
            }
        } else {
            updatePraiseIcon(false);
            // With a null or empty list, the count text is forced to the zero placeholder even if
            // getEmotionCount is above zero.
            tvLove.setText(formatLoveCount(0));
        }
    }

    /**
     * 获取用户显示名字
     *
     * @param user
     * @return
     */
    private String getDisplayName(UserVO user) {
        // The current user sees a fixed string. Others see their nick, or their name when the nick
        // is empty, truncated with dots at 10 by StringUtils.
        String nick;
        if (isSelf(user)) {
            nick = activity.getResources().getString(
                    R.string.rr);
        } else {
            boolean hasNick = !TextUtils.isEmpty(user.getNick());
            if (hasNick) {
                nick = StringUtils.truncateWithDots(10, user.getNick());
            } else {
                nick = StringUtils.truncateWithDots(10, user.getName());
            }
        }
        return nick;
    }

    /**
     * 是否是自己
     *
     * @param user
     * @return
     */
    private boolean isSelf(UserVO user) {
        // Returns false for a null user or an empty id; otherwise it compares the id with the
        // session's uid.
        if (user != null && !TextUtils.isEmpty(user.getId())) {
            return UserSession.getInstance().getUid().equals(user.getId());
        }
        return false;
    }

    /**
     * 地址
     *
     * @param streamView
     * @param feedVO
     */
    private void bindLocation(View streamView, FeedVO feedVO) {
        // The location row is shown only when there is a location with a non-empty name. In every
        // other case the view with id R.id.ey is hidden if it exists.
        final LocationVO location = feedVO.getLocation();
        if (streamView != null && location != null
                && !TextUtils.isEmpty(feedVO.getLocation().getName())) {
            // On the first call this inflates the stub; on later calls the stub has already
            // replaced itself, so the inflated view is found by id.
            TextView lbs_name = (TextView) findOrInflateStub(streamView, R.id.ey,
                    R.id.n3, R.layout.n_);
            if (lbs_name != null) {
                lbs_name.setTextColor(activity.getResources().getColor(R.color.t));
                lbs_name.setText(location.getName());
                lbs_name.setVisibility(View.VISIBLE);
                lbs_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the map at the stored coordinates with the navigation flag off.
                        MapActivity.startMapWithNaviFlag(activity, location.getName(),
                                location.getLatitude(), location.getLongitude(), false);
                    }
                });
            }
        } else {
            View lbs_check = null;
            if (streamView != null) {
                lbs_check = streamView.findViewById(R.id.ey);
            }
            if (lbs_check != null) {
                lbs_check.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A ViewStub can be found only until it inflates. setInflatedId(-1) passes View.NO_ID, so the
     * inflated root keeps the id from its layout, and that id must equal expectedViewId for later
     * lookups to work. When inflation throws, the error is logged and the method falls back to
     * findViewById, which may return null.
     */
    private View findOrInflateStub(View streamView, int expectedViewId,
                                   int stubId, int stubLayoutId) {
        ViewStub stub_lbs = (ViewStub) streamView.findViewById(stubId);
        if (null != stub_lbs) {
            stub_lbs.setLayoutResource(stubLayoutId);
            stub_lbs.setInflatedId(-1);
            try {
                View inflate = stub_lbs.inflate();
                return inflate;
            } catch (Throwable tr) {
                Logger2.error(TAG, "ContentViewStub inflate error-------------->>", tr);
            }
        }
        return streamView.findViewById(expectedViewId);
    }

    /**
     * 更新点赞或取消赞
     *
     * @param isPraise
     */
    private void updatePraiseIcon(boolean isPraise) {
        // Sets the icon and keeps canLove opposite to the shown state: a lit icon means the next
        // tap removes the love.
        if (isPraise) {
            Drawable loveDrawable = activity.getResources().getDrawable(R.drawable.a6j);
            tvLove.setCompoundDrawablesWithIntrinsicBounds(loveDrawable, null, null, null);
            canLove = false;
        } else {
            Drawable loveDrawable = activity.getResources().getDrawable(R.drawable.a6i);
            tvLove.setCompoundDrawablesWithIntrinsicBounds(loveDrawable, null, null, null);
            canLove = true;
        }
    }


    /**
     * Does nothing unless both activity and the inherited feed are non-null.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activity != null && feed != null) {
                switch (v.getId()) {
                    case R.id.wx:
                        // The comment stat is recorded only in the event flow. Opening the detail
                        // screen is skipped for offline or failed posts.
                        if (isFromEventFlow()) {
                            // 活动流中的评论图标点击
                            StatsTracker.clickButton("event_feeds_comment_click");
                        }
                        // 评论
                        if (!FeedOfflineHelper.isOffline(feed) && !FeedOfflineHelper.isSendFailed(feed)) {
                            EventDetailActivity.startForResultWithComment(activity, feed, 1, true);
                        }
                        break;
                    case R.id.ww:
                        // 点赞
                        if (!FeedOfflineHelper.isOffline(feed) && !FeedOfflineHelper.isSendFailed(feed)) {
                            if (canLove) {
                                handleAction("love");
                            } else {
                                removePraise(activity, feed);
                            }
                        }
                        break;
                    case R.id.wy:
                        // 分享
                        if (!FeedOfflineHelper.isOffline(feed) && !FeedOfflineHelper.isSendFailed(feed)) {
                            // The dialog's listener reads the feed field when a share happens, so
                            // it updates the currently bound feed: for example, a share count of 7
                            // becomes 8 and the text is refreshed.
                            if (null == shareDialog) {
                                shareDialog = new ShareDialog(activity);
                                shareDialog.setShareUnits(shareDialog.getDefaultShareUnits());
                                shareDialog
                                        .setShareListener(new ShareDialog.ShareListener() {
                                            @Override
                                            public void onShare(
                                                    ShareUnit baseShareUnit) {
                                                feed.setShareCount(feed
                                                        .getShareCount() + 1);
                                                tvShare.setText(formatShareCount(feed
                                                        .getShareCount()));
                                            }
                                        });
                            }

                            // The share info is rebuilt from the current feed on every tap, even
                            // though the dialog itself is reused.
                            shareDialog.show(ShareInfoUtils
                                    .buildFeedShareInfo(feed, activity));
                        }
                        break;
                    case R.id.wz:
                        // 更多
                        showMoreDialog();
                        break;

                    case R.id.a39:
                        EventDetailActivity.startForResultWithComment(activity, feed, 1, true);
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * 显示更多
     */
    private void showMoreDialog() {
        // Items are added in a fixed order: a report or source item, the top toggle, delete or
        // report, kick, and copy. FeedMoreActionHandler receives the feed and the source type.
        List<MoreItemDialog.MoreItem> moreItems = new ArrayList<MoreItemDialog.MoreItem>();
        UserVO publisher = feed.getPublisher();

        // For event-list posts whose event has member apply status 4, the first item uses
        // R.string.a07, or R.string.a06 when the publisher is the current user.
        if (isFromEventList() && event != null && 4 == event.getMemberApplyStatus()) {
            MoreItemDialog.MoreItem report = new MoreItemDialog.MoreItem(
                    R.string.a07);
            if (isSelf(publisher)) {
                report = new MoreItemDialog.MoreItem(R.string.a06);
            }
            moreItems.add(report);
        } else if (isFromEventFlow()) {
            // In the event flow, the R.string.lp item is added only when setAdminRight is not
            // allowed on the post.
            if (!FeedPermissions.isOperationAllowed(feed.getOperationMap(), "setAdminRight")) {
                MoreItemDialog.MoreItem item = new MoreItemDialog.MoreItem(
                        R.string.lp);
                moreItems.add(item);
            }
        }


        // 列表中可以置顶
        if (isFromEventList() && FeedPermissions.isOperationAllowed(feed.getOperationMap(), "setTopRight")) {
            // The label depends on the current top flag, so it offers the opposite action.
            if (feed.isTop()) {
                moreItems.add(new MoreItemDialog.MoreItem(
                        R.string.kl));
            } else {
                moreItems.add(new MoreItemDialog.MoreItem(
                        R.string.ko));
            }
        }

        // Because && binds tighter than ||, delete appears when deletePosts is allowed, or the
        // post is one's own and not offline, or it is offline and failed. Otherwise report appears
        // for other people's posts. For example, one's own offline post that has not failed gets
        // neither.
        if (FeedPermissions.isOperationAllowed(feed.getOperationMap(), "deletePosts") || isSelf(publisher) && !FeedOfflineHelper.isOffline(feed) || FeedOfflineHelper.isOffline(feed) && FeedOfflineHelper.isSendFailed(feed)) {
            MoreItemDialog.MoreItem del = new MoreItemDialog.MoreItem(
                    R.string.ia);
            moreItems.add(del);
        } else if (!isSelf(publisher)) {
            MoreItemDialog.MoreItem report = new MoreItemDialog.MoreItem(
                    R.string.po);
            moreItems.add(report);
        }

        // The kick item is added at most once; the permission check differs between the event list
        // and the event flow.
        if (isFromEventList() && FeedPermissions.hasKickPermission(feed)) {
            MoreItemDialog.MoreItem kickMemberItem = new MoreItemDialog.MoreItem(
                    R.string.i_);
            moreItems.add(kickMemberItem);
        }  else if (isFromEventFlow() && FeedPermissions.canKickMember(feed)) {
            MoreItemDialog.MoreItem kickMemberItem = new MoreItemDialog.MoreItem(
                    R.string.i_);
            moreItems.add(kickMemberItem);
        }

        // The copy item needs non-empty content.
        if (!TextUtils.isEmpty(feed.getContent())) {
            // 复制按钮
            MoreItemDialog.MoreItem item = new MoreItemDialog.MoreItem(
                    R.string.hs);
            moreItems.add(item);
        }

        MoreItemDialog dialog = new MoreItemDialog(activity, moreItems,
                new FeedMoreActionHandler(activity, feed, null, fromType2));
        dialog.show();

    }

    /**
     * Both actions require the operation map to hold "comment" set to true, so a love is also
     * blocked without that permission.
     */
    private void handleAction(String type) {
        if (feed != null) {
            Map<String, Boolean> operationMap = feed.getOperationMap();
            if (operationMap != null
                    && operationMap.containsKey("comment")
                    && operationMap
                    .get("comment")) {
                if ("love".equals(type)) {
                    praise(activity, feed);

                } else if ("comment".equals(type)) {
                    if (commentDialog == null) {
                        commentDialog = new CommentKeyInputDialog(activity);
                    }
                    commentDialog.show(feed);
                }
            }
        }
    }

    /**
     * 点赞
     *
     * @param activity
     * @param feedVO
     */
    private void praise(final Activity activity, final FeedVO feedVO) {
        // 设置不可点击，避免重复点击
        tvLove.setClickable(false);
        // The love button is disabled so a second tap cannot send a duplicate request, and
        // onPostExecute enables it again. The request sends the post id, the publisher id and "1".
        Selrovel.getPostService().addEmotion(feedVO.getId(),
                feedVO.getPublisher().getId(), "1",
                new SelrovelApiCallback(activity) {
                    @Override
                    public void onSuccess(Object o) {
                        // The result is cast to EmotionVO and then merged into the feed by
                        // applyEmotionResult.
                        applyEmotionResult((EmotionVO) o);
                    }

                    @Override
                    public void onPostExecute() {
                        super.onPostExecute();
                        tvLove.setClickable(true);
                    }

                    // Any earlier emotion by the current user is removed before the new result
                    // goes in at index 0, so at most one own entry stays at the head. The count
                    // rises by one only when no own entry was removed, e.g. 4 becomes 5. A null
                    // list is replaced by a new one and stored back through setEmotions.
                    public void applyEmotionResult(EmotionVO result) {
                        if (result != null) {
                            List<EmotionVO> emotions = feedVO.getEmotions();
                            if (emotions == null) {
                                emotions = new ArrayList<EmotionVO>();
                            }
                            boolean replaced = false;
                            if (emotions.size() > 0) {
                                for (int i = 0; i < emotions.size(); i++) {
                                    if (isSelf(emotions.get(i).getUser())) {
                                        // 更新自己之前点的赞
                                        emotions.remove(i);
                                        replaced = true;
                                        break;
                                    }
                                }
                            }
                            // 加自己的行为在列表的首位
                            emotions.add(0, result);
                            feedVO.setEmotionCount(feedVO.getEmotionCount() + (replaced ? 0 : 1));
                            feedVO.setEmotions(emotions);
                            tvLove.setText(formatLoveCount(feedVO
                                    .getEmotionCount()));
                            // Lighting the icon sets canLove to false, so the next tap on this row
                            // removes the love.
                            updatePraiseIcon(true);

                            // 点赞成功
                            StatsTracker.clickButtonWithArgs("post_emotion_success", new String[]{"event_id=" + FeedMoreActionHandler.getEventId(feedVO) + ",post_id=" + feedVO.getId()});
                        }
                    }
                });
    }

    /**
     * 取消赞
     *
     * @param activity
     * @param feedVO
     */
    private void removePraise(final Activity activity, final FeedVO feedVO) {
        tvLove.setClickable(false);
        // The button is disabled in the same way as in praise until the call finishes.
        Selrovel.getPostService().removePostEmotion(feedVO.getId(),
                new SelrovelApiCallback(activity) {
                    @Override
                    public void onSuccess(Object o) {
                        applyRemoveResult((Callback.Void) o);
                    }

                    @Override
                    public void onPostExecute() {
                        super.onPostExecute();
                        tvLove.setClickable(true);
                    }

                    // The result argument is not read. When the list is non-empty, the first own
                    // emotion is removed and the count goes down by one, for example 5 becomes 4.
                    // The break right after remove keeps the loop from reading past the shortened
                    // list.
                    public void applyRemoveResult(Callback.Void result) {
                        List<EmotionVO> emotions = feedVO.getEmotions();
                        int size = emotions.size();
                        if (size > 0) {

                            for (int i = 0; i < size; i++) {
                                if (isSelf(emotions.get(i).getUser())) {
                                    // 移除自己之前点的赞
                                    emotions.remove(i);
                                    break;
                                }
                            }
                            feedVO.setEmotionCount(feedVO.getEmotionCount() - 1);
                            feedVO.setEmotions(emotions);
                            tvLove.setText(formatLoveCount(feedVO
                                    .getEmotionCount()));
                            // Resetting the icon sets canLove to true, so the next tap adds a love
                            // again.
                            updatePraiseIcon(false);
                        }
                    }
                });
    }

    /**
     * 显示发送失败的提示，点击后重新发送
     */
    public static void showSendFailTip(final Activity activity,
                                       final ListView listView, final String feedId) {
        // Returns quietly when any argument is null.
        if (activity == null || listView == null || feedId == null) {
            return;
        }
        // Finds the tip by the tag that bindSendFailView sets, so only rows currently in the
        // ListView can be reached.
        final View tvSendFailDesc = listView.findViewWithTag("feedFailDesc"
                + feedId);
        if (tvSendFailDesc != null) {
            tvSendFailDesc.setVisibility(View.VISIBLE);
            // A tap hides the tip and asks SendJobService to resend the POST task for this feed
            // id; any error thrown by the resend is ignored.
            tvSendFailDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvSendFailDesc.setVisibility(View.GONE);
                    try {
                        SendJobService.resendTask(activity,
                                TaskCategory.POST.name(), feedId);
                    } catch (Throwable ignored) {

                    }
                }
            });
        }
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void onRecycle() {

    }

    /**
     * The tip is shown only when the post failed to send. Its tap resends the feed captured in
     * this bind. The tag is reset every time, so a recycled row answers to its current feed's id.
     */
    private void bindSendFailView(final FeedVO feedVO) {
        if (FeedOfflineHelper.isSendFailed(feedVO)) {
            tvSendFailDesc.setVisibility(View.VISIBLE);
            tvSendFailDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvSendFailDesc.setVisibility(View.GONE);
                    try {
                        SendJobService.resendTask(activity,
                                TaskCategory.POST.name(), feedVO.getId());
                    } catch (Throwable ignored) {

                    }
                }
            });
        } else {
            tvSendFailDesc.setVisibility(View.GONE);
        }
        tvSendFailDesc.setTag("feedFailDesc" + feedVO.getId());
    }

    /**
     * Swaps in a new feed and refreshes only the vote block and the location. praiseHelper and
     * itemView come from fillContent, so calling this first would throw NullPointerException.
     */
    public void bindFeed(Activity activity, FeedVO feedVO) {
        this.feed = feedVO;
        praiseHelper.bind(feed);
        bindLocation(itemView, feedVO);
    }

    /**
     * Compared with EventViewType ordinals to choose the line limit for the post text.
     */
    protected abstract int getViewType();

    protected void initContentViews(View streamView) {
        tvContent = (SelrovelSpanFixTextView) streamView.findViewById(R.id.lq);
        tvExpandAll = (TextView) streamView.findViewById(R.id.a05);
        tvSendFailDesc = (TextView) streamView.findViewById(R.id.n4);
    }

    /**
     * Sets the text first and then the send-fail tip; subclasses may extend this.
     */
    public void bindFeedExtras(int position, View streamView, FeedVO feedVO) {
        bindContentText(feedVO);
        bindSendFailView(feedVO);
    }

    /**
     * 给内容设置样式。默认是查看更多
     *
     * @param feedVO
     */
    protected void bindContentText(final FeedVO feedVO) {

        String content = feedVO.getContent();

        // For bizType 2 the text is cut at the result marker, so "abc【抽奖结果…" becomes "abc". A
        // marker at index 0 leaves "", which hides the text.
        if (2 == feedVO.getBizType() && content != null) {
            // 内容中如果有抽奖结果，只显示抽奖结果上面的内容。
            int winResultIndex = content.indexOf("【抽奖结果");
            if (winResultIndex >= 0) {
                content = content.substring(0, winResultIndex);
            }
        }

        final int lineLimit;
        // Image, multi-image and video rows allow two lines; all other types allow five.
        if (getViewType() == AbsEventViewItem.EventViewType.IMAGE.ordinal() || getViewType() == AbsEventViewItem.EventViewType.MULTI_IMAGE.ordinal() || getViewType() == AbsEventViewItem.EventViewType.VIDEO.ordinal()) {
            // 如果贴子带有图片,那么内容只显示两行就OK了
            tvContent.setMaxLines(2);
            lineLimit = 2;
        } else {
            lineLimit = 5;
            tvContent.setMaxLines(lineLimit);
        }
        // With empty content both the text and the expand label are hidden.
        if (TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
            tvExpandAll.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);

            if (plainContent) {
                tvContent.setText(EmotionParser.applyEmotionsToText(activity, content),
                        TextView.BufferType.SPANNABLE);

            } else {
                // 来自活动流的贴子已解析过
                if (isFromEventFlow() && feedVO.getParsedContent() != null) {
                    tvContent.setText(feedVO.getParsedContent(), TextView.BufferType.SPANNABLE);
                } else {
                    tvContent.setText(EmotionParser.applyEmotionsToText(activity, content),
                            TextView.BufferType.SPANNABLE);
                }


                // The line count is known only after layout, so the check is posted. Above
                // lineLimit, the expand label is shown with 12dp side margins and a bottom margin
                // of getExpandBottomMargin dp; otherwise it is hidden and the text gets that
                // bottom margin.
                tvContent.post(new Runnable() {
                    @Override
                    public void run() {
                        int lineCount = tvContent.getLineCount();
                        if (lineCount > lineLimit) {
                            tvExpandAll.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams textLP = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
                            textLP.setMargins(DisplayUtils.dip2px(activity, 12.0F), 0, DisplayUtils.dip2px(activity, 12.0F), 0);
                            tvContent.setLayoutParams(textLP);
                            LinearLayout.LayoutParams textAllLP = (LinearLayout.LayoutParams) tvExpandAll.getLayoutParams();
                            textAllLP.setMargins(DisplayUtils.dip2px(activity, 12.0F), 0, DisplayUtils.dip2px(activity, 12.0F), DisplayUtils.dip2px(activity, getExpandBottomMargin()));
                            tvExpandAll.setLayoutParams(textAllLP);
                        } else {
                            tvExpandAll.setVisibility(View.GONE);
                            LinearLayout.LayoutParams textLP = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
                            textLP.setMargins(DisplayUtils.dip2px(activity, 12.0F), 0, DisplayUtils.dip2px(activity, 12.0F), getExpandBottomMargin());
                            tvContent.setLayoutParams(textLP);
                        }
                    }
                });
            }

        }

    }

    /**
     * The default bottom margin is 3; subclasses can override it.
     */
    protected int getExpandBottomMargin() {
        return 3;
    }

    /**
     * Returns "" when the activity is null or finishing. A positive count is shown as digits, for
     * example 12 gives "12"; zero or a negative count gives the R.string.bi placeholder.
     */
    private String formatLoveCount(int count) {
        if (activity == null || activity.isFinishing()) {
            return "";
        }

        return count > 0 ? String.valueOf(count) : activity
                .getString(R.string.bi);
    }

    /**
     * Same rule as formatLoveCount, with the R.string.b1 placeholder.
     */
    private String formatShareCount(int count) {
        if (activity == null || activity.isFinishing()) {
            return "";
        }

        return count > 0 ? String.valueOf(count) : activity
                .getString(R.string.b1);
    }

    /**
     * Same rule as formatLoveCount, with the R.string.am placeholder.
     */
    private String formatCommentCount(int count) {
        if (activity == null || activity.isFinishing()) {
            return "";
        }
        return count > 0 ? String.valueOf(count) : activity
                .getString(R.string.am);
    }


}
