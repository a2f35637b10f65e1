/*
 * Binds one feed post into a reusable stream row and wires up its interactions: reactions, a short
 * comment preview, location, event card, sharer line, resending after a failed send, and the
 * delete, hide and report menus. initViews resolves the child views once through findViews.
 * bindData then fills them for a given FeedVO by calling the binders in a fixed order; bindTrash
 * must come after bindFailState because it reads failDescText's visibility. Server actions go
 * through the Selrovel post services with SelrovelApiCallback. On success they update the local
 * FeedVO and views, or notify the inherited callback. The static bindSendFailure and confirmDelete
 * reach rows by view tag, without needing a holder instance.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventDetailActivity;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.moment.activity.DetailActivity;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.biz.profile.activity.ProfileActivity;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.map.MapActivity;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.CommentVO;
import com.selrovel.openapi.model.EmotionVO;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.support.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Row holder for stream feeds. The view fields are valid only after initViews has run on a row,
 * and each bind overwrites what a recycled row showed for an earlier feed. Subclasses can hook in
 * through onViewsReady, onBindFeed and onRefreshed, which run after the matching base steps.
 */
public class StreamFeedHolder extends FeedHolder {

    /**
     * Shows the posting client. bindExtra writes it with a fallback label for an empty client,
     * while refresh writes the stripped client text directly.
     */
    protected TextView sourceText;
    /**
     * Set only through setContext. bindShareUser reads string resources from it, so it must be set
     * before binding any feed that has a share user.
     */
    private Context context;
    /**
     * Root view kept from the last bindData so that refresh can pass it to bindLocation without
     * being given the row again.
     */
    private View streamView;
    private ImageView topIcon;
    private LWUserAvatarImage avatar;
    private TextView nameText;
    private TextView timeText;
    private TextView statusText;
    private TextView contentText;

    private View emotionArea;

    private TextView moreCommentsText;

    private UserInfoHolder comment1;
    private UserInfoHolder comment2;
    private UserInfoHolder comment3;
    /**
     * The three comment rows in display order, filled by findViews. bindComments indexes this list
     * by comment position, which is why at most three comments are shown.
     */
    private ArrayList<UserInfoHolder> commentViews;

    private ImageView emotionIcon;
    private TextView emotionCountText;
    private GridView emotionGrid;

    private TextView commentCountText;
    /**
     * Loaded and sized once in findViews. setCompoundDrawables draws nothing unless bounds are
     * set, hence the setBounds call there.
     */
    private Drawable commentIcon;
    private TextView shareText;

    private ImageView trashIcon;
    private TextView failDescText;
    private int viewType;

    /**
     * Reason chosen in the report dialog. It is a field because the single-choice listener writes
     * it and the confirm listener later reads it; showReportDialog resets it each time the dialog
     * opens.
     */
    private String reportReason;

    /**
     * Pixel paddings converted from 3 dp and 5 dp the first time bindData runs; -1 marks them as
     * not yet computed.
     */
    private int smallPaddingPx = -1;
    private int largePaddingPx = -1;

    public StreamFeedHolder(String holderType, EventVO event, String holderFrom, String fromUerId) {
        super(holderType, event, holderFrom, fromUerId);
    }

    /**
     * Returns this so the call can be chained straight after the constructor.
     */
    public StreamFeedHolder setContext(Context context) {
        this.context = context;
        return this;
    }

    @Override
    public boolean isTagChanged(View convertView, String tagId) {
        if (3 == viewType){
            return true;
        }
        return super.isTagChanged(convertView, tagId);
    }

    /**
     * Fills a recycled row for one feed. Counts, comments, reactions, sharer, location and event
     * card come first, then content, the subclass hook, fail state and trash. Comments appear only
     * in event contexts, and the event card is skipped for event holders and on the home stream.
     */
    @Override
    protected void bindData(Activity activity, int position, View streamView, FeedVO feedVO) {
        // The <= 0 check treats the -1 sentinel as unset, so the conversion runs once per holder;
        // a conversion that yields 0 would simply be recomputed on every bind.
        if (largePaddingPx <= 0) {
            largePaddingPx = DisplayUtils.dip2px(activity, 5.0F);
        }
        if (smallPaddingPx <= 0) {
            smallPaddingPx = DisplayUtils.dip2px(activity, 3.0F);
        }

        this.streamView = streamView;
        bindCounts(activity, position, streamView, feedVO);
        // The comment preview is bound only when the row is shown from an event flow or an event;
        // otherwise the comment rows keep whatever state the layout or an earlier bind left them
        // in.
        if ("fromEventFlow".equals(fromType) || "fromEvent".equals(fromType)) {
            bindComments(activity, position, streamView, feedVO);
        }
        // bindEmotions sets the reaction icon and listeners, and bindEmotionGrid fills the reactor
        // avatars. Passing false means no notifyDataSetChanged is issued during a normal bind.
        bindEmotions(activity, feedVO);
        bindEmotionGrid(activity, feedVO, false);
        bindShareUser(activity, feedVO.getShareUser());
        bindLocation(activity, streamView, feedVO);
        if (!"fromEvent".equals(this.holderType) && !"fromHome".equals(this.fromType)) {
            bindEventCard(activity, streamView, feedVO);
        }
        setContentText(activity, feedVO.getContent());
        // Hook for subclasses, run after the content text is set but before the fail state and
        // trash are decided.
        onBindFeed(feedVO);
        // Must run before bindTrash. For offline feeds bindTrash decides whether to show the trash
        // by checking whether this step left failDescText visible.
        bindFailState(activity, feedVO);
        bindTrash(activity, feedVO);
    }

    protected void onBindFeed(FeedVO feedVO) {
    }

    @Override
    protected LWUserAvatarImage getAvatarView(View streamView) {
        return avatar;
    }

    /**
     * Lazily inflates an optional section. The first time, the ViewStub is still in the hierarchy,
     * so it is inflated with the given layout. setInflatedId(-1) (View.NO_ID) keeps the inflated
     * root's own id instead of replacing it. Once inflated, the stub is gone from the tree and
     * later calls find the section by expectedViewId. This requires the inflated layout's root to
     * carry that id. If the stub is missing or inflation throws, the lookup can return null, so
     * callers check for null.
     */
    private View findOrInflateView(View streamView, int expectedViewId, int stubId, int stubLayoutId) {
        ViewStub stub_lbs = (ViewStub) streamView.findViewById(stubId);
        if (stub_lbs != null) {
            stub_lbs.setLayoutResource(stubLayoutId);
            stub_lbs.setInflatedId(-1);
            // ViewStub.inflate throws when the stub has no parent; the throwable is swallowed and
            // the method falls through to a plain id lookup.
            try {
                return stub_lbs.inflate();
            } catch (Throwable e) {

            }
        }
        return streamView.findViewById(expectedViewId);
    }

    /**
     * Fills the row header: relative time, pinned icon, publisher name and source. A null feed
     * leaves the header untouched. Clicks on the optional child view looked up by id use the
     * listener supplied here.
     */
    @Override
    protected void bindExtra(Activity activity, View streamView, FeedVO feedVO,
                             View.OnClickListener clickListener) {
        if (feedVO == null) {
            return;
        }
        // Assumes every feed has a creation date; formatRelativeDate receives the epoch millis.
        timeText.setText(DateFormatter.formatRelativeDate(feedVO.getCreatedAt().getTime()));
        // The pinned icon shows only for a pinned feed outside the event flow and outside profile
        // pages; every other case hides it so a recycled row does not keep a stale icon.
        if (feedVO.isTop() && !fromType.equals("fromEventFlow")) {
            if (!"fromProfile".equals(fromType)) {
                topIcon.setVisibility(View.VISIBLE);
                topIcon.setImageResource(R.drawable.a_e);
            } else {
                topIcon.setVisibility(View.GONE);
            }
        } else {
            topIcon.setVisibility(View.GONE);
        }
        UserVO user = feedVO.getPublisher();
        if (user != null) {
            // The current user's own posts get a fixed string resource instead of a name. Others
            // show the nick if present, else the name, truncated by truncateWithDots with a limit
            // of 10.
            if (user.getId().equals(UserSession.getInstance().getUid())) {
                nameText.setText(R.string.rr);
            } else if (!TextUtils.isEmpty(user.getNick())) {
                nameText.setText(StringUtils.truncateWithDots(10, user.getNick()));
            } else {
                nameText.setText(StringUtils.truncateWithDots(10, user.getName()));
            }

            View view = streamView.findViewById(R.id.afb);
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }

        // Unsent offline posts show the local platform as the source, chosen by
        // SystemUtil.isYunOSSystem. Their status text is filled but kept GONE like the online
        // branch. Sent posts show the stripped client text, or a Web label when it is empty.
        String from = SourceTextUtils.stripSourcePrefix(feedVO.getClient());
        if (FeedOfflineHelper.isOffline(feedVO)) {
            statusText.setVisibility(View.GONE);
            statusText.setText(" " + "【待发送中】");
            boolean isYunOs = SystemUtil.isYunOSSystem();
            if (isYunOs) {
                sourceText.setText("YunOS");
            } else {
                sourceText.setText("Android");
            }
        } else {
            statusText.setVisibility(View.GONE);
            sourceText.setText(TextUtils.isEmpty(from) ? "来自:Web" : from);
        }
    }

    /**
     * Writes both counters through setCountText. It then tags the views with the feed id, e.g.
     * feed id "42" gives "emotion_count#42" and "comment#42", so views can be found by tag later.
     */
    private void bindCounts(Activity activity, int position, View streamView, FeedVO feedVO) {

        int temCount = feedVO.getEmotionCount();
        setCountText(emotionCountText, temCount);

        temCount = feedVO.getCommentCount();
        setCountText(commentCountText, temCount);
        emotionCountText.setTag("emotion_count#" + feedVO.getId());
        commentCountText.setTag("comment#" + feedVO.getId());
        commentCountText.setCompoundDrawables(commentIcon, null, null, null);
    }

    /**
     * Shows up to three loaded comments under the post, plus a "view all comments" link when the
     * server's total exceeds three. The total comes from getCommentCount, not from the list size,
     * so a feed with 5 comments and 2 loaded still shows the link.
     */
    private void bindComments(Activity activity, int position, View streamView, FeedVO feedVO) {
        if (commentViews == null) {
            return;
        }

        // A recycled row may still display the previous feed's comments and link, so everything is
        // hidden before any early return.
        moreCommentsText.setVisibility(View.GONE);

        if (commentViews != null) {

            for (UserInfoHolder item : commentViews) {
                item.rootView.setVisibility(View.GONE);
            }
        }

        List<CommentVO> comments = feedVO.getComments();
        if (comments == null) {
            return;
        }
        boolean isCheckAll = feedVO.getCommentCount() > 3;
        if (isCheckAll) {
            moreCommentsText.setText("查看全部评论");
            moreCommentsText.setVisibility(View.VISIBLE);
        }

        int size = comments.size();
        if (size <= 0) {
            return;
        }

        // Runs at most three times because of the break at i == 2. For example, 5 loaded comments
        // fill rows 0, 1 and 2, and the rest are ignored.
        for (int i = 0; i < comments.size(); i++) {
            CommentVO cv = comments.get(i);

            // Comment text goes through MentionLinkifier with a limit of 18, and the relative
            // creation time is written to the other text view further below.
            MentionLinkifier.setMentionTextLimited(activity, commentViews.get(i).timeView, cv.getContent(), 18);

            // The current user's own comments are labelled 我 ("me"); others show the nick if
            // present, else the name.
            if (cv.getCommentor().getId().equals(UserSession.getInstance().getUid())) {
                commentViews.get(i).nameView.setText("我");
            } else if (!TextUtils.isEmpty(cv.getCommentor().getNick())) {
                commentViews.get(i).nameView.setText(cv.getCommentor().getNick());
            } else {
                commentViews.get(i).nameView.setText(cv.getCommentor().getName());
            }


            commentViews.get(i).avatarView.loadAvatar(cv.getCommentor().getAvatar());
            commentViews.get(i).contentView.setText(
                    DateFormatter.formatRelativeDate(cv.getCreatedAt().getTime()));

            // The avatar and the name both get a listener for the same commenter through
            // createAvatarClickListener.
            createAvatarClickListener(activity, commentViews.get(i).avatarView, cv.getCommentor());
            createAvatarClickListener(activity, commentViews.get(i).nameView, cv.getCommentor());

            commentViews.get(i).rootView.setVisibility(View.VISIBLE);

            // 最后一条评论
            if (!isCheckAll && i == comments.size() - 1) {
                // picView is hidden only on the last filled row and only when no "view all" link
                // follows. With 2 comments and a count of 2, row 1 hides it; with a count of 5,
                // every filled row shows it.
                commentViews.get(i).picView.setVisibility(View.GONE);
            } else {
                commentViews.get(i).picView.setVisibility(View.VISIBLE);
            }
            if (i == 2) {
                break;
            }
        }

    }

    /**
     * Shared by bindCounts for both counters and by addEmotion2 after it increments the reaction
     * count locally.
     */
    private void setCountText(TextView view, int temCount) {
        try {
            // Counts of 100000 and above collapse to a fixed label; counts up to 9999 are shown as
            // plain digits.
            if (temCount >= 100000) {
                view.setText("10万+");
            } else {
                if (temCount > 9999) {
                    // Counts from 10000 to 99999 are shown in units of 万, keeping the first three
                    // characters of the float. For example, 12345 gives 1.2345, then "1.2", then
                    // "1.2万". Any exception is swallowed and the view keeps its previous text.
                    view.setText(String.valueOf(temCount / 10000.0F).substring(0, 3).concat("万"));
                } else {
                    view.setText("" + temCount);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Resolves every child view once per row. The trash starts INVISIBLE, keeping its layout space
     * until bindTrash decides its state. The EmotionListAdapter is installed here once;
     * bindEmotionGrid later only swaps its items, and only when the installed adapter is a
     * ListItemAdapter.
     */
    private void findViews(Activity activity, View streamView) {
        topIcon = (ImageView) streamView.findViewById(R.id.xn);
        avatar = (LWUserAvatarImage) streamView.findViewById(R.id.xj);
        nameText = (TextView) streamView.findViewById(R.id.eg);
        timeText = (TextView) streamView.findViewById(R.id.eh);
        sourceText = (TextView) streamView.findViewById(R.id.ei);
        statusText = (TextView) streamView.findViewById(R.id.afc);
        shareText = (TextView) streamView.findViewById(R.id.f5);
        trashIcon = (ImageView) streamView.findViewById(R.id.a35);
        trashIcon.setVisibility(View.INVISIBLE);

        commentCountText = (TextView) streamView.findViewById(R.id.f0);
        emotionArea = streamView.findViewById(R.id.f8);
        emotionIcon = (ImageView) streamView.findViewById(R.id.f9);
        emotionCountText = (TextView) streamView.findViewById(R.id.f_);
        emotionGrid = (GridView) streamView.findViewById(R.id.f7);

        EmotionListAdapter mAvatarGridAdapter = new EmotionListAdapter(activity);
        emotionGrid.setAdapter(mAvatarGridAdapter);

        contentText = (TextView) streamView.findViewById(R.id.ej);
        failDescText = (TextView) streamView.findViewById(R.id.n4);

        // Sized to a square of the c2 dimension so that setCompoundDrawables in bindCounts can
        // draw it.
        commentIcon = activity.getResources().getDrawable(R.drawable.h7);
        int size = activity.getResources().getDimensionPixelSize(R.dimen.c2);
        commentIcon.setBounds(0, 0, size, size);


        // Each comment row is wrapped by UserInfoHolder, whose rootView, nameView, timeView,
        // contentView, avatarView and picView bindComments fills.
        comment1 = new UserInfoHolder(streamView.findViewById(R.id.a36));
        comment2 = new UserInfoHolder(streamView.findViewById(R.id.a37));
        comment3 = new UserInfoHolder(streamView.findViewById(R.id.a38));

        commentViews = new ArrayList<>();
        commentViews.add(comment1);
        commentViews.add(comment2);
        commentViews.add(comment3);

        moreCommentsText = (TextView) streamView.findViewById(R.id.a39);
    }

    protected void onViewsReady(Activity activity, View streamView) {
    }

    /**
     * Resolves views first, then runs the subclass hook, so overrides of onViewsReady can rely on
     * the fields being set.
     */
    @Override
    protected void initViews(final Activity activity, View streamView) {
        findViews(activity, streamView);
        onViewsReady(activity, streamView);
    }

    /**
     * Null or empty content hides the text view. Otherwise the content is shown through
     * MentionLinkifier with a limit of 160.
     */
    private void setContentText(Activity activity, final String content) {
        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            MentionLinkifier.setMentionTextLimited(activity, contentText, content, 160);
        }
    }

    /**
     * Marks the row currently showing feedId as failed, without a holder. It finds the views by
     * the tags set in bindFailState ("feedFailDesc" + id) and bindTrash ("trashViewTag" + id). If
     * the row is not on screen, findViewWithTag returns null and that part is skipped. Tapping the
     * description hides both views and re-queues the send; the trash opens the delete dialog for
     * an offline feed.
     */
    public static void bindSendFailure(final Activity activity, ListView listView, final String feedId) {
        if (activity == null || listView == null || feedId == null) {
            return;
        }
        final View tv_send_fail_descritpion = listView.findViewWithTag("feedFailDesc" + feedId);
        final View post_trash = listView.findViewWithTag("trashViewTag" + feedId);
        if (tv_send_fail_descritpion != null) {
            tv_send_fail_descritpion.setVisibility(View.VISIBLE);

            tv_send_fail_descritpion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_send_fail_descritpion.setVisibility(View.GONE);
                    if (post_trash != null) {
                        post_trash.setVisibility(View.GONE);
                    }
                    // Any error from re-queuing is swallowed; the views have already been hidden
                    // by then.
                    try {
                        SendJobService.resendTask(activity, TaskCategory.POST.name(), feedId);
                    } catch (Throwable e) {

                    }
                }

            });
        }

        if (post_trash != null) {
            post_trash.setVisibility(View.VISIBLE);
            // A bare FeedVO carrying only the id is enough here. With no event, confirmDelete goes
            // straight to the dialog, and the offline delete path and the voice-stop check read
            // only getId.
            final FeedVO feedVO = new FeedVO();
            feedVO.setId(feedId);
            post_trash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(activity, true, feedVO, null);
                }
            });

        }
    }

    /**
     * Shows the tappable resend text for feeds that FeedOfflineHelper reports as failed, and hides
     * it otherwise. The tag is set in both cases so that bindSendFailure can find this view later,
     * even while it is hidden.
     */
    private void bindFailState(final Activity activity, final FeedVO feedVO) {
        if (FeedOfflineHelper.isSendFailed(feedVO)) {
            failDescText.setVisibility(View.VISIBLE);
            failDescText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both the description and the trash are hidden before re-queuing, so the row
                    // stops offering resend or delete while the job is pending.
                    failDescText.setVisibility(View.GONE);
                    trashIcon.setVisibility(View.GONE);
                    try {
                        SendJobService.resendTask(activity, TaskCategory.POST.name(), feedVO.getId());
                    } catch (Throwable e) {

                    }
                }

            });
        } else {
            failDescText.setVisibility(View.GONE);
        }
        failDescText.setTag("feedFailDesc" + feedVO.getId());
    }

    /**
     * The location line is inflated from its stub the first time a feed with a named location
     * binds; after that the existing view is reused. A feed without a location or name hides it if
     * it was ever inflated. Tapping opens the map with the location's name, latitude and
     * longitude.
     */
    private void bindLocation(final Activity activity, View streamView, FeedVO feedVO) {
        final LocationVO location = feedVO.getLocation();
        if (location != null && !TextUtils.isEmpty(feedVO.getLocation().getName())) {
            TextView lbs_name = (TextView) findOrInflateView(streamView, R.id.ey, R.id.n3, R.layout.n_);
            if (lbs_name != null) {
                lbs_name.setText(location.getName());
                lbs_name.setVisibility(View.VISIBLE);
                lbs_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MapActivity.startMap(activity, location.getName(), location.getLatitude(), location.getLongitude());
                    }
                });
            }
        } else {
            View view = streamView.findViewById(R.id.ey);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats a string resource with the sharer's name and renders it as HTML. Tapping opens the
     * sharer's profile, passing a different source label for event holders than for others.
     */
    private void bindShareUser(final Activity activity, final UserVO shareUser){
        if (shareUser != null){
            shareText.setVisibility(View.VISIBLE);
            shareText.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.yl), shareUser.getName())));
            shareText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String from;
                    if ("fromEvent".equals(StreamFeedHolder.this.holderType)) {
                        from = SourceLabels.sourceCode6;
                    } else {
                        from = SourceLabels.sourceCode5;
                    }
                    ProfileActivity.startWithSource(activity, shareUser.getId(), from);
                }
            });

        } else {
            shareText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh QuickAction popup on every bind and sets the reaction icon. If the first
     * reaction belongs to the current user, its type is used as a 1-based item index, e.g. type
     * "3" picks item 2; otherwise the default drawable is used. It also wires three taps: the
     * comment count opens the detail screen, and the reaction area and icon open the popup.
     * Offline feeds ignore all three.
     */
    public void bindEmotions(final Activity activity, final FeedVO feedVO) {
        final QuickAction mQuickAction = QuickActionFactory.createQuickAction(activity, R.layout.m1, true, true);
        if (mQuickAction == null) {
            return;
        }
        Drawable emotionDrawable = null;
        List<EmotionVO> outEmotions = feedVO.getEmotions();
        int totalSize = outEmotions == null ? 0 : outEmotions.size();
        // Only index 0 is checked because addEmotion2 always moves the current user's reaction to
        // the front of the list.
        if (totalSize > 0 && outEmotions.get(0).getUser().getId().equals(UserSession.getInstance().getUid())) {
            emotionDrawable = mQuickAction.getItem(Integer.valueOf(outEmotions.get(0).getType()).intValue() - 1).getIcon();
        }
        if (emotionDrawable != null) {
            emotionIcon.setImageDrawable(emotionDrawable);
        } else {
            emotionIcon.setImageResource(R.drawable.h8);
        }

        // Choosing a reaction sends it with the popup's action id, and the same popup is passed
        // along so its icon can be reused after success.
        mQuickAction.setActionListener(new ActionPopupBase.ActionListener() {
            @Override
            public void onActionClick(ActionPopupBase quickAction, int pos, int actionId) {
                addEmotion2(activity, feedVO, actionId, mQuickAction);
            }
        });

        View.OnClickListener contentClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!FeedOfflineHelper.isOffline(feedVO)) {
                    // Feeds whose extension type is "event" open the event detail for a result;
                    // all others open the generic detail screen.
                    if (feedVO != null && feedVO.getExtension() != null
                            && feedVO.getExtension().get("type") != null && "event".equals(feedVO.getExtension().get("type"))) {
                        EventDetailActivity.startForResult(activity, feedVO, 10012);
                    } else {
                        DetailActivity.launchFromFeed(activity, feedVO);
                    }
                }
            }
        };
        commentCountText.setOnClickListener(contentClickListener);

        View.OnClickListener actionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FeedOfflineHelper.isOffline(feedVO)) {
                    mQuickAction.show(v);
                }
            }
        };
        emotionArea.setOnClickListener(actionClickListener);
        emotionIcon.setOnClickListener(actionClickListener);
    }

    /**
     * Menu shown from the trash icon when the user may not delete the post. Position 0 reports it,
     * 1 hides this post, and 2 hides everything from the publisher; the caller picks the item
     * array. Each choice first logs a stats event whose argument says whether the post is an event
     * or a story, along with its id.
     */
    private Dialog createMoreDialog(final Activity activity, final FeedVO feedVO, int itemsToUse){
        return new AlertDialog.Builder(activity)
                .setItems(itemsToUse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                if( feedVO.getExtension() != null && "event".equals(feedVO.getExtension().get("type")) ) {
                                    StatsTracker.clickButtonWithArgs("post_click_inform", new String[] { "type=eventobj_id=" + feedVO.getId() });
                                } else {
                                    StatsTracker.clickButtonWithArgs("post_click_inform", new String[] { "type=storyobj_id=" + feedVO.getId() });
                                }
                                showReportDialog(activity, feedVO);
                                break;
                            }
                            case 1: {
                                if( feedVO.getExtension() != null && "event".equals(feedVO.getExtension().get("type")) ) {
                                    StatsTracker.clickButtonWithArgs("post_click_hide", new String[] { "type=eventobj_id=" + feedVO.getId() });
                                } else {
                                    StatsTracker.clickButtonWithArgs("post_click_hide", new String[] { "type=storyobj_id=" + feedVO.getId() });
                                }
                                hidePost2(activity, feedVO);
                                break;
                            }
                            case 2: {
                                if( feedVO.getExtension() != null && "event".equals(feedVO.getExtension().get("type")) ) {
                                    StatsTracker.clickButtonWithArgs("post_click_hideall", new String[] { "type=eventobj_id=" + feedVO.getId() });
                                } else {
                                    StatsTracker.clickButtonWithArgs("post_click_hideall", new String[] { "type=storyobj_id=" + feedVO.getId() });
                                }
                                hideUserPosts(activity, feedVO.getPublisher().getId());
                                break;
                            }
                        }
                    } // onclick
                }).create();
    }

    /**
     * Decides whether the trash icon shows and what it does. An offline feed shows it only when
     * its send failed. With a holder event, the post's publisher, the event creator or anyone
     * passing canDelete may delete; without one, only the publisher. Event-type posts show the
     * trash only to users who may delete. For other posts it doubles as a menu: delete when
     * allowed, otherwise the report/hide dialog. It stays hidden for unsent offline feeds and on
     * another user's profile.
     */
    private void bindTrash(final Activity activity, final FeedVO feedVO) {
        String currentUid = UserSession.getInstance().getUid();

        final boolean isOfflineFeed = FeedOfflineHelper.isOffline(feedVO);
        // Tagged with the feed id so that bindSendFailure can find this icon from the list.
        trashIcon.setTag("trashViewTag" + feedVO.getId());

        boolean isShowTrash = true;
        boolean isSendFailed = false;
        if (isOfflineFeed) {
            // Relies on bindFailState having already run for this feed; the visibility of the
            // resend text stands in for the failed state.
            isSendFailed = failDescText.getVisibility() == View.VISIBLE;

            if (!isSendFailed) {
                isShowTrash = false;
            }
        } else if (this.event != null) {
            isShowTrash = (currentUid != null && feedVO.getPublisher()!=null && currentUid.equals(feedVO.getPublisher().getId()))
                    || isSelf(this.event.getCreator()) || canDelete(this.event);
        } else {
            isShowTrash = (currentUid != null && feedVO.getPublisher() != null && currentUid.equals(feedVO.getPublisher().getId()));
        }

        if ( feedVO.getExtension() != null && "event".equals(feedVO.getExtension().get("type")) ){
            if (isShowTrash) {
                trashIcon.setVisibility(View.VISIBLE);
                trashIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(activity, isOfflineFeed, feedVO, event);
                    }
                });
            } else {
                trashIcon.setVisibility(View.GONE);
            }
        } else {
            // Copied into a final local so the click listener captures the decision made at bind
            // time.
            final boolean isDelete = isShowTrash;

            // Posts without a share user use item array g, and shared posts use h;
            // createMoreDialog receives whichever was picked.
            final int itemsToUse = feedVO.getShareUser() == null? R.array.g : R.array.h;
            if (isOfflineFeed && failDescText.getVisibility() != View.VISIBLE) {
                trashIcon.setVisibility(View.GONE);
            } else {
                if ("fromProfile".equals(fromType) && !currentUid.equals(fromUserId)) {
                    trashIcon.setVisibility(View.GONE);
                } else {
                    trashIcon.setVisibility(View.VISIBLE);
                    trashIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(isDelete){
                                confirmDelete(activity, isOfflineFeed, feedVO, event);
                            } else {
                                createMoreDialog(activity, feedVO, itemsToUse).show();
                            }
                        }

                    });
                }
            }
        }
    }

    /**
     * Rebinds, in place, the parts of an already bound row that can change for the same feed, and
     * needs the streamView kept by an earlier bindData. The fail text is hidden first, so
     * bindTrash treats an offline feed as not failed and hides its trash. The source is set from
     * the stripped client without the Web fallback used in bindExtra.
     */
    public void refresh(Activity activity, FeedVO feedVO) {
        failDescText.setVisibility(View.GONE);
        bindTrash(activity, feedVO);
        bindLocation(activity, streamView, feedVO);
        setContentText(activity, feedVO.getContent());
        bindEmotions(activity, feedVO);
        sourceText.setText(SourceTextUtils.stripSourcePrefix(feedVO.getClient()));
        onRefreshed(activity, feedVO);
    }

    protected void onRefreshed(Activity activity, FeedVO feedVO) {
    }

    /**
     * Always builds a listener with eventCreator false, so deletion goes through removePost rather
     * than removeEventPost. When the event's operation map has kickBelowAdminMembers set to true,
     * the dialog appears only if the publisher is the event creator or the current user; otherwise
     * nothing happens. In every other case the dialog is shown directly.
     */
    private static void confirmDelete(Activity activity, boolean isOfflineFeed, FeedVO feedVO, EventVO event) {
        DeleteClickListener normalDeleteListener = new DeleteClickListener(isOfflineFeed, feedVO, event, activity, false);

        if (event != null) {
            if (event.getOperationMap() != null && Boolean.TRUE.equals(event.getOperationMap().get("kickBelowAdminMembers"))) {
                if (event.getCreator().getId().equals(feedVO.getPublisher().getId()) || feedVO.getPublisher().getId().equals(UserSession.getInstance().getUid())) {
                    // tick below admin or self
                    showDeleteDialog(activity, isOfflineFeed, feedVO, normalDeleteListener);
                }
            } else {
                showDeleteDialog(activity, isOfflineFeed, feedVO, normalDeleteListener);
            }
        } else {
            showDeleteDialog(activity, isOfflineFeed, feedVO, normalDeleteListener);
        }
    }

    /**
     * The negative button carries the delete listener and the positive button only dismisses; both
     * labels come from string resources.
     */
    private static void showDeleteDialog(Activity activity, boolean isOfflineFeed, FeedVO feedVO, DialogInterface.OnClickListener listener) {
        String promotion = "确认删除此信息？";

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(promotion);
        builder.setMessage("删除后将不可恢复");
        builder.setNegativeButton(activity.getString(R.string.hi),
                listener);
        builder.setPositiveButton(activity.getString(R.string.a),
                dismissListener);
        builder.create().show();
    }

    /**
     * Stateless, so a single static instance serves every delete dialog.
     */
    private static DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Runs the delete once the user confirms. It first stops voice playback if the activity's
     * current file id equals the feed id. Offline feeds are removed locally: the queued task, a
     * "delete_post" command, and PostDetailManager's copy. Online feeds are removed on the server,
     * and the same local cleanup runs in the success callback. The dialog is dismissed without
     * waiting for the server.
     */
    static class DeleteClickListener implements DialogInterface.OnClickListener {

        boolean offline;
        FeedVO feed;
        boolean eventCreator;
        EventVO event;
        Activity activity;

        DeleteClickListener(boolean isOfflineFeed, FeedVO feedVO, EventVO event, Activity activity, boolean isEventCreator) {
            offline = isOfflineFeed;
            feed = feedVO;
            this.activity = activity;
            eventCreator = isEventCreator;
            this.event = event;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The activity's current file path is compared with the feed id, so playback stops
            // only when it belongs to this post.
            if (activity instanceof ResultCallback) {
                String id = ((ResultCallback) activity).getFilePath();
                if (!TextUtils.isEmpty(id) && id.equals(feed.getId())) {
                    VoicePlayView.stopAll();
                }
            }

            if (offline) {
                String userId = UserSession.getInstance().getUid();
                String dataId = feed.getId();
                if (null != userId && null != dataId) {
                    OfflineTaskManager.deleteTask(activity, userId, TaskCategory.POST.name(), dataId);
                    MessageSender.send(MainHandler.getInstance(), new CommandRequest("delete_post", MapTool.create().put("postId", this.feed.getId()).value()));
                    PostDetailManager.deletePost(activity, UserSession.getInstance().getUid(), feed.getId());
                }
            } else {
                // The online path needs the publisher id for removePost; without a publisher
                // nothing is sent.
                if (this.feed.getPublisher() == null) {
                    return;
                }

                final String postId = this.feed.getId();

                // With eventCreator set and an event present, the post is removed from the event
                // by event id; otherwise removePost uses the publisher id.
                if (eventCreator && event != null) {
                    Selrovel.getPostService().removeEventPost(feed.getId(),
                            event.getId(),
                            new SelrovelApiCallback(activity) {
                                @Override
                                public void onSuccess(Object o) {
                                    handleResult((Callback.Void) o);
                                }

                                public void handleResult(Callback.Void result) {
                                    StatsTracker.clickButtonWithArgs("event_ownerdelete_success", new String[] { "obj_id="+postId });
                                    PostDetailManager.deletePost(DeleteClickListener.this.activity, UserSession.getInstance().getUid(), DeleteClickListener.this.feed.getId());
                                    MessageSender.send(MainHandler.getInstance(), new CommandRequest("delete_post", MapTool.create().put("postId", postId).value()));
                                }
                            });
                } else {
                    Selrovel.getPostService().removePost(feed.getId(),
                            feed.getPublisher().getId(),
                            new SelrovelApiCallback(activity){
                                @Override
                                public void onSuccess(Object o) {
                                    handleResult((Callback.Void) o);
                                }

                                public void handleResult(Callback.Void result) {
                                    StatsTracker.clickButtonWithArgs("share_content_del", new String[] { "obj_id="+postId });
                                    PostDetailManager.deletePost(DeleteClickListener.this.activity, UserSession.getInstance().getUid(), DeleteClickListener.this.feed.getId());
                                    MessageSender.send(MainHandler.getInstance(), new CommandRequest("delete_post", MapTool.create().put("postId", postId).value()));
                                }
                            });
                }
            }
            // Dismissed right away; any server result arrives later through the callback.
            dialog.dismiss();
        }
    }

    /**
     * Single-choice report dialog with the first item preselected, which is why reportReason is
     * reset to the first reason before it opens. Each selection overwrites reportReason. The
     * confirm label sits on the negative button and sends the report through reportPost2; the
     * positive label does nothing beyond closing the dialog.
     */
    private void showReportDialog(final Activity activity, final FeedVO feedVO) {
        reportReason = "1:广告信息";
        new AlertDialog.Builder(activity).setTitle("举报此信息")
                .setSingleChoiceItems(R.array.u, 0,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                switch (whichButton) {
                                    case 0: {
                                        reportReason = "1:广告信息";
                                        break;
                                    }
                                    case 1: {
                                        reportReason = "2:钓鱼/欺诈信息";
                                        break;
                                    }
                                    case 2:

                                    {
                                        reportReason = "2:钓鱼/欺诈信息";
                                        break;
                                    }
                                    case 3: {
                                        reportReason = "2:钓鱼/欺诈信息";
                                        break;
                                    }
                                    default:
                                        reportReason = "1:广告信息";
                                }
                            }
                        })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        reportPost2(activity, reportReason, feedVO);
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                }).create().show();
    }

    /**
     * Asks for confirmation before hiding every post by one publisher. The confirm action sits on
     * the negative button and calls hideUserAllPost with progress dialog strings. On success the
     * inherited callback receives the publisher id through onPublisherRemoved. The positive button
     * only cancels the dialog.
     */
    private void hideUserPosts(final Activity activity, final String publisherId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.a5p);
        builder.setMessage("确定隐藏此人所有信息?\n(可以在我的-设置-隐私中取消隐藏)");
        builder.setPositiveButton(R.string.h_,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // 设置按钮和事件
        builder.setNegativeButton(R.string.hi,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Selrovel.getPostService().hideUserAllPost(
                                publisherId,
                                new SelrovelApiCallback(activity, true,
                                        activity.getString(R.string.a5p),
                                        activity.getString(R.string.a5t)) {
                                    @Override
                                    public void onSuccess(Object o) {
                                        handleResult((Callback.Void) o);
                                    }

                                    public void handleResult(
                                            Callback.Void result) {
                                        StreamFeedHolder.this.callback
                                                .onPublisherRemoved(publisherId);
                                    }
                                });
                    }
                });
        builder.create().show();
    }

    /**
     * Hides a single post on the server with a progress message, then hands the feed to
     * callback.onFeedDeleted when a callback is present.
     */
    private void hidePost2(final Activity activity, final FeedVO feedVO) {
        Selrovel.getPostService().hidePost(
                feedVO.getId(),
                feedVO.getPublisher().getId(),
                new SelrovelApiCallback(activity, true, activity.getString(R.string.a5p),
                        "正在隐藏...") {
                    @Override
                    public void onSuccess(Object o) {
                        handleResult((Callback.Void) o);
                    }

                    public void handleResult(Callback.Void result) {
                        if (StreamFeedHolder.this.callback != null) {
                            StreamFeedHolder.this.callback.onFeedDeleted(feedVO);
                        }
                    }
                });
    }

    /**
     * Reports the post as type "post" with its id, publisher id and the chosen reason. On success
     * the feed is passed to onFeedDeleted and a short toast confirms the report. The parameter
     * shadows the field and receives the field's value.
     */
    private void reportPost2(final Activity activity, String reportReason,
                            final FeedVO feedVO) {
        Selrovel.getInternalService().reportPost("post", feedVO.getId(),
                feedVO.getPublisher().getId(), reportReason,
                new SelrovelApiCallback(activity) {
                    @Override
                    public void onSuccess(Object o) {
                        handleResult((Callback.Void) o);
                    }

                    public void handleResult(Callback.Void result) {
                        if (StreamFeedHolder.this.callback != null) {
                            StreamFeedHolder.this.callback.onFeedDeleted(feedVO);
                        }
                        Toast.makeText(activity, "举报成功", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    /**
     * Shows up to five reactor avatars beside the reactions. The column count is min(total, 5),
     * each column 29 dp wide and the grid 34 dp tall. For example, 3 reactions give 3 columns and
     * a width of dip2px(87); 7 reactions show the first 5. With no reactions or no publisher, the
     * grid is hidden with 0 columns. Tapping an avatar opens that reactor's profile.
     */
    public void bindEmotionGrid(final Activity activity, FeedVO feedVO, boolean isRefresh) {

        if (feedVO == null || feedVO.getPublisher() == null) {
            emotionGrid.setNumColumns(0);
            emotionGrid.setVisibility(View.GONE);
            return;
        }
        int maxColNumber = 5;
        UserSession.getInstance().getUid();

        try {
            List<EmotionVO> outEmotions = feedVO.getEmotions();
            int totalSize = outEmotions == null ? 0 : outEmotions.size();
            if (totalSize > 0) {
                ListAdapter adapter = emotionGrid.getAdapter();
                List<EmotionVO> emotions;
                int colNumber;
                if (totalSize < maxColNumber) {
                    colNumber = totalSize;
                    emotions = outEmotions;
                    emotionGrid.setNumColumns(colNumber);
                } else {
                    colNumber = maxColNumber;
                    // subList is a view backed by the feed's own list, not a copy. addEmotion2
                    // calls this method again after changing that list, so a new view is taken
                    // each time.
                    emotions = outEmotions.subList(0, maxColNumber);
                    emotionGrid.setNumColumns(colNumber);
                }
                if (adapter != null && adapter instanceof ListItemAdapter) {
                    ListItemAdapter<EmotionVO> listAdapter = (ListItemAdapter<EmotionVO>) adapter;
                    listAdapter.setItems(emotions);
                    // Only the refresh path from addEmotion2 asks the adapter to redraw; a normal
                    // bind skips the notify.
                    if (isRefresh) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                // The cast assumes the grid sits in a RelativeLayout; a different parent would
                // throw, and the catch below would leave the grid as it was.
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) emotionGrid.getLayoutParams();
                linearParams.width = DisplayUtils.dip2px(activity, 29 * colNumber);
                linearParams.height = DisplayUtils.dip2px(activity, 34.0F);
                emotionGrid.setVisibility(View.VISIBLE);
                emotionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if ((position >= 0 || position < emotionGrid.getAdapter().getCount()) && emotionGrid.getAdapter().getItem(0) != null) {
                            EmotionVO emotionVO = (EmotionVO) emotionGrid.getAdapter().getItem(position);
                            if (emotionVO != null) {
                                ProfileActivity.start(activity, emotionVO.getUser().getId());
                            }
                        }
                    }
                });
            } else {
                emotionGrid.setNumColumns(0);
                emotionGrid.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            // do nothing
        }
    }

    /**
     * For feeds whose extension type is "event", inflates the event card on first use. It shows
     * the title, truncated by truncateWithDots with a limit of 20, and opens the event's post list
     * by the extension id as a string. Private events show the lock view and one background;
     * others hide it and use the other. Non-event feeds hide the card if it was ever inflated.
     */
    private void bindEventCard(final Activity activity, View streamView, final FeedVO feedVO) {

        if (feedVO.getExtension() != null && "event".equals(feedVO.getExtension().get("type"))){
            final View ll_stream_event = findOrInflateView(streamView, R.id.afq, R.id.afe, R.layout.n8);
            if (ll_stream_event != null) {
                final View private_event_lock = ll_stream_event.findViewById(R.id.xm);
                TextView tv_stream_event = (TextView) ll_stream_event.findViewById(R.id.afr);
                ll_stream_event.setVisibility(View.VISIBLE);
                tv_stream_event.setText(StringUtils.truncateWithDots(20, feedVO.getExtension().get("title").toString()));
                ll_stream_event.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventPostListActivity.start(activity, ""+feedVO.getExtension().get("id"));
                    }
                });
                if ("private".equals(feedVO.getExtension().get("eventType"))) {
                    private_event_lock.setVisibility(View.VISIBLE);
                    ll_stream_event.setBackgroundResource(R.drawable.ha);
                }else{
                    private_event_lock.setVisibility(View.GONE);
                    ll_stream_event.setBackgroundResource(R.drawable.h_);
                }
            }
        } else {
            View ll_stream_event = streamView.findViewById(R.id.afq);
            if (ll_stream_event != null) {
                ll_stream_event.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sends the chosen reaction, and on success updates the feed locally instead of reloading it.
     * An existing reaction by the current user is replaced and moved to the front, so the count is
     * unchanged. A new one is inserted at the front and the count goes up, e.g. 4 becomes 5 and
     * the counter text is redrawn. The icon then switches to popup item actionId - 1, and the grid
     * is rebound with notify.
     */
    private void addEmotion2(final Activity activity, final FeedVO feedVO, final int actionId, final QuickAction quickAction) {
        Selrovel.getPostService().addEmotion(feedVO.getId(),
                feedVO.getPublisher().getId(),
                String.valueOf(actionId),
                new SelrovelApiCallback(activity){
                    @Override
                    public void onSuccess(Object o) {
                        handleResult((EmotionVO) o);
                    }

                    public void handleResult(EmotionVO result){
                        int index = -1;
                        boolean containEmotion = false;
                        List<EmotionVO> outEmotions = feedVO.getEmotions();
                        // When the feed had no reaction list, a new one is created here and stored
                        // back through setEmotions below.
                        if (outEmotions == null)
                            outEmotions = new ArrayList<EmotionVO>();
                        int totalSize = outEmotions.size();
                        EmotionVO emotionVO;
                        // Scans every entry, so if the current user somehow appears more than
                        // once, index ends at the last match.
                        for (int i = 0; i < totalSize; i++) {
                            emotionVO = outEmotions.get(i);
                            if (emotionVO.getUser().getId().equals(UserSession.getInstance().getUid())) {
                                index = i;
                                containEmotion = true;
                            }
                        }
                        String emotionType = result.getType();
                        String type = Integer.toString(actionId);
                        // The type is forced to the chosen action id so that bindEmotions, which
                        // maps getType() - 1 to a popup item, shows the same icon after a rebind.
                        if (!emotionType.equals(type)) {
                            result.setType(type);
                        }
                        if (containEmotion) {
                            outEmotions.remove(index);
                            outEmotions.add(0, result);
                        } else {
                            outEmotions.add(0, result);
                            int temCount = feedVO.getEmotionCount() + 1;
                            feedVO.setEmotionCount(temCount);
                            setCountText(emotionCountText, temCount);
                        }

                        feedVO.setEmotions(outEmotions);
                        emotionIcon.setImageDrawable(quickAction.getItem(actionId - 1).getIcon()); //0 base
                        try {
                            bindEmotionGrid(activity, feedVO, true);
                        } catch (Throwable e) {
                            // Do nothing
                        }

                        StatsTracker.clickButtonWithArgs("post_emotion_success", new String[] { "obj_id="+feedVO.getId() });
                    }
                });
    }

    /**
     * Layout resource for this row type.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.mz;
    }
}
