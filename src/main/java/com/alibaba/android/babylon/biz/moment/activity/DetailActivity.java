/*
 * Shows one post's detail screen: the post body and its attachments in a list header, the comments
 * as list rows, and a comment bar with an emotion panel and an @-mention picker. onCreate reads
 * the ids from the intent or a URI, shows any cached or passed-in post at once, then asks the post
 * service for a fresh copy, which onPostLoaded binds through bindPostDetail. Older comments are
 * paged in by onDataRequested using lastCommentTime as the cursor. Sending comments, adding
 * emotions, deleting, reporting and reposting call the post service and then update the shared
 * post object, the local cache and other screens through MessageSender and CommentNotifier
 * broadcasts. The music player manager's listener is set in onResume and cleared in onPause.
 */
package com.alibaba.android.babylon.biz.moment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.AtFriendsListActivity;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.biz.media.VideoPlayerActivity;
import com.alibaba.android.babylon.biz.moment.widget.PostImageAreaView;
import com.alibaba.android.babylon.biz.profile.activity.ProfileActivity;
import com.alibaba.android.babylon.common.audio.AudioPlayView;
import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.alibaba.android.babylon.common.emotion.EmotionPanel;
import com.alibaba.android.babylon.common.emotion.EmotionParser;
import com.alibaba.android.babylon.common.share.view.ShareActionBox;
import com.alibaba.android.babylon.common.xiami.PostMusicArea;
import com.alibaba.android.babylon.map.MapActivity;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.alibaba.android.babylon.widget.SelrovelEditText;
import com.alibaba.android.babylon.widget.LinearLayoutThatDetectsSoftKeyboard;
import com.alibaba.android.babylon.widget.MoreItemDialog;
import com.alibaba.android.babylon.widget.RemoteImageView;
import com.selrovel.openapi.model.CommentVO;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.EmotionVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.OrderType;
import com.selrovel.openapi.model.PostImageVO;
import com.selrovel.openapi.model.PostVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.service.LWAPIService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CommandRequest;
import unnamed.CommentListAdapter;
import unnamed.CommentMenuHandler;
import unnamed.CommentNotifier;
import unnamed.DateFormatter;
import unnamed.DisplayUtils;
import unnamed.EmotionListAdapter;
import unnamed.ClipboardHelper;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.MentionLinkifier;
import unnamed.NetworkUtils3;
import unnamed.PhotoGridAdapter;
import unnamed.PostDetailManager;
import unnamed.QuickAction;
import unnamed.QuickActionFactory;
import unnamed.ReplyMentionHelper;
import unnamed.ResultCallback;
import unnamed.SimpleTextWatcher;
import unnamed.SourceLabels;
import unnamed.SourceTextUtils;
import unnamed.StringUtils;
import unnamed.ThumbnailGridHelper;
import unnamed.ToastUtils;
import unnamed.UrlRouter;
import unnamed.UserSession;
import unnamed.SelrovelApiCallback;
import unnamed.ActionPopupBase;
import unnamed.StatsTracker;
import unnamed.XiamiPlayManager;

/**
 * The list adapter is the comment adapter. As a ResultCallback the activity also receives audio
 * path and playback-finished events.
 */
public class DetailActivity extends AbstractListActivity<CommentListAdapter> implements ResultCallback {
    //举报原因
    public static String reportReason = "1";
    private TextView sourceText;
    private ImageView coverImage;
    private LinearLayout shareLayout;
    private TextView shareLabel;
    private TextView shareCountText;
    private LinearLayout shareUserLayout;
    private TextView shareUserName;
    CommentListAdapter commentAdapter;
    private View headerView;
    private ImageView emotionIcon;
    private LinearLayout emotionButton;
    private TextView emptyCommentText;
    private SelrovelEditText commentEditText;
    private Button sendButton;
    private GridView emotionGrid;
    private LinearLayout emotionContainer;
    private EmotionListAdapter emotionAdapter;
    private TextView locationText;
    private LinearLayout locationLayout;
    private EmotionPanel emotionPanel;
    private ImageButton emotionToggle;
    private ImageButton atButton;
    /**
     * Set when the emotion toggle is pressed while the soft keyboard is up. The global layout
     * listener then opens the panel once the keyboard has gone.
     */
    private boolean emotionPanelPending;

    private LocalBroadcastManager broadcastManager;


    /**
     * Set by onPathReady and returned by getFilePath, so the audio callback can read back the path
     * it reported.
     */
    private String currentId;

    /**
     * Called by the base list activity to get the list's adapter. It goes through
     * getCommentAdapter so the same lazily made CommentListAdapter serves both the base class and
     * this class.
     */
    @Override
    protected ListAdapter getAdapter() {
        return getCommentAdapter();
    }

    private static final String tag = "DetailActivity";
    /**
     * The post id and publisher id used by every detail and comment request. parseIntent fills
     * them, and a data URI overrides the extras.
     */
    private String storyId = "";
    private String publisherId = "";
    
    private ShareActionBox shareBox;
    /**
     * Both callbacks are built in onCreate and reused. postDetailCallback serves loadData's
     * refreshes, and commentsCallback receives each page requested by onDataRequested.
     */
    private RefreshLoadCallback<PostVO> postDetailCallback;
    private PageLoadCallback<ResultCursorList<CommentVO>> commentsCallback;

    /**
     * Packs the post id, publisher id and the whole feed item. parseIntent reads them back, and
     * the item becomes srcPost, the fallback shown before the network answers.
     */
    public static Intent createIntent(Context context, FeedVO feedVo) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("storyId", getPostId(feedVo));
        intent.putExtra("publisher", getPublisherId(feedVo));
        intent.putExtra("srcPost", feedVo);
        return intent;
    }

    /**
     * Starts the screen from ids alone, with no srcPost. Until the cache or the network supplies a
     * post, nothing is bound.
     */
    public static void launch(Context context, String feedId, String userId) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("storyId", feedId);
        intent.putExtra("publisher", userId);
        context.startActivity(intent);
    }

    public static void launchFromFeed(Context context, FeedVO feedVo) {
        context.startActivity(createIntent(context, feedVo));
    }

    /**
     * Used when the caller wants the updated post back. onBackPressed returns it under the
     * "postVO" extra with RESULT_OK.
     */
    public static void launchForResult(Activity context, FeedVO feedVo, int code) {
        Logger2.debug(tag, "lauchForResult, code is " + code);
        context.startActivityForResult(createIntent(context, feedVo), code);
    }

    /**
     * True when the intent's publisher id matches the signed-in user's uid. A null publisher id
     * counts as not the owner.
     */
    private boolean isPostOwner() {
        return this.publisherId != null && this.publisherId.equals(UserSession.getInstance().getUid());
    }

    /**
     * Builds a single overflow submenu (id 2). Copy (3) is added only when the post has text. The
     * owner gets Delete (4). Anyone else gets Report (5) plus either Cancel repost (6) or Repost
     * (7), depending on whether the post is already shared by the current user. The ids must match
     * the switch in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SubMenu subMenu = menu.addSubMenu(0, 2, 1, "").setIcon(R.drawable.a7);
        // post can still be null here when neither the cache nor the intent supplied one. In that
        // case Copy is left out.
        if(post!=null&&!TextUtils.isEmpty(post.getContent())){
            subMenu.add(0, 3, 1, "复制");
        }
        
        if (isPostOwner()) {
            subMenu.add(0, 4, 2, "删除");
        } else {
            subMenu.add(0, 5, 2, "举报");
          //判断是否自己转发的
            if(post!=null&&post.isSharedByMe()){
                subMenu.add(0, 6, 3, "取消转载");
            }else{
                subMenu.add(0, 7, 3, "转载");
            }
        }
        // Keeps the overflow icon in the action bar.
        subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Maps the submenu ids from onCreateOptionsMenu to actions. Every branch falls through to the
     * superclass, whose return value is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 3:
            String content = "";
            if(post!=null){
                // Newlines become <br/> so that Html.fromHtml, which drops raw line breaks, turns
                // them back into real line breaks while stripping any markup in the content.
                content = post.getContent().replaceAll("\n", "<br/>");
            }
            if (TextUtils.isEmpty(content)) {
                shareBox.dismiss();
                return true;
            }else{
                content = Html.fromHtml(content).toString();
                ClipboardHelper.copyToClipboard(this, content);
                ToastUtils.showToast(this, getResources().getString(R.string.ht));
            }
            break;
        case 4:
            showDeleteDialog();
            break;
        case 5:
            showReportDialog();
            break;
        case 6:
            unsharePost();
            break;
        case 7:
            sharePost();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the base class once the list exists. It inflates the post header, adds it as a
     * selectable list header, and caches every header view that the bind methods later fill.
     */
    @Override
    protected void onListViewCreated() {
        this.headerView = View.inflate(this, R.layout.a6, null);
        listView.addHeaderView(this.headerView, null, true);
        this.headerContent = ((RelativeLayout) this.headerView.findViewById(R.id.eo));
        this.avatarImage = ((LWUserAvatarImage) findViewById(R.id.ee));
        this.nickText = ((TextView) findViewById(R.id.eg));
        this.timeText = ((TextView) findViewById(R.id.eh));
        this.contentText = ((TextView) findViewById(R.id.ej));
        this.commentCountText = ((TextView) findViewById(R.id.f0));
        this.emotionCountText = ((TextView) findViewById(R.id.f_));
        this.sourceText = ((TextView) findViewById(R.id.ei));
        this.photoHintText = ((TextView) findViewById(R.id.ew));
        this.descText = ((TextView) findViewById(R.id.eq));
        this.imageArea = ((PostImageAreaView) findViewById(R.id.el));
        this.attachmentLayout = ((LinearLayout) findViewById(R.id.ek));
        this.linkThumbnail = ((RemoteImageView) findViewById(R.id.em));
        this.titleText = ((TextView) findViewById(R.id.ep));
        // Each image grid gets its own PhotoGridAdapter, attached before any post is bound.
        PhotoGridAdapter mThumbnailListAdapter = new PhotoGridAdapter(this);
        imageArea.setGridImageViewAdapter(mThumbnailListAdapter);
        this.musicNameText = ((TextView) findViewById(R.id.er));
        this.musicArea = ((PostMusicArea) findViewById(R.id.en));
        this.videoLayout = ((RelativeLayout) findViewById(R.id.es));
        this.videoDurationText = ((TextView) findViewById(R.id.ev));
        this.videoPlayButton = ((ImageView) findViewById(R.id.eu));
        this.videoThumbnail = ((RemoteImageView) findViewById(R.id.et));
        this.emotionIcon = ((ImageView) findViewById(R.id.f9));
        this.emotionButton = ((LinearLayout) findViewById(R.id.f8));

        this.emotionAdapter = new EmotionListAdapter(this);
        this.emotionContainer = ((LinearLayout) this.headerView.findViewById(R.id.f6));
        this.emotionGrid = ((GridView) findViewById(R.id.f7));
        this.emotionGrid.setAdapter(this.emotionAdapter);
        this.emotionGrid.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The fixed 8 columns and the 28dp and 4dp sizes must agree with layoutEmotionGrid and
        // bindEmotions, which size the grid and pad it with 8 slots per row.
        this.emotionGrid.setNumColumns(8);
        this.emotionGrid.setColumnWidth(DisplayUtils.dpToPx(this, 28));
        this.emotionGrid.setVerticalSpacing(DisplayUtils.dpToPx(this, 4));
        this.emotionGrid.setHorizontalSpacing(DisplayUtils.dpToPx(this, 4));
        this.emotionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((position < 0) && (position >= emotionAdapter.getCount())) {
                    return;
                }
                // bindEmotions pads an empty grid with nulls. A null first slot therefore means
                // the post has no emotions, and clicks are ignored. Otherwise tapping a filled
                // slot opens that emotion user's profile.
                boolean isNullPosition = DetailActivity.this.emotionAdapter.getItem(0) == null;
                if (!isNullPosition) {
                    EmotionVO emotionVO = (EmotionVO) DetailActivity.this.emotionAdapter.getItem(position);
                    if (emotionVO != null) {
                        ProfileActivity.start(DetailActivity.this, emotionVO.getUser().getId());
                    }
                }
            }
        });
        // Gives the emotion area a single-row height before any post is bound.
        layoutEmotionGrid(1);
        this.shareLayout = ((LinearLayout) findViewById(R.id.f1));
        this.shareLabel = ((TextView) findViewById(R.id.f2));
        this.shareCountText = ((TextView) findViewById(R.id.f3));
        // The share label and count stay hidden. updateShareView and the repost actions still keep
        // the count text current.
        this.shareLabel.setVisibility(View.GONE);
        this.shareCountText.setVisibility(View.GONE);
        this.shareUserLayout = ((LinearLayout) findViewById(R.id.f4));
        this.shareUserName = ((TextView) findViewById(R.id.f5));

        this.atButton = ((ImageButton) findViewById(R.id.a5b));
        this.atButton.setOnClickListener(atClickListener);
        // Soft keyboard detection works by comparing the root layout's height with the first
        // height seen.
        final LinearLayoutThatDetectsSoftKeyboard layoutSoftKeyboard = (LinearLayoutThatDetectsSoftKeyboard) findViewById(R.id.m0);
        layoutSoftKeyboard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //Use this to get root view's height, when shown up the keyboard, the view's height will be reduced.
                int rootViewHeight = layoutSoftKeyboard.getHeight();
                // baseHeight starts at -1, so the first layout pass records the full height. After
                // that, any smaller height counts as the keyboard being open.
                if (baseHeight < 0) {
                    baseHeight = rootViewHeight;
                }
                keyboardShowing = rootViewHeight < baseHeight;
                // Finishes a deferred toggle: the emotion panel opens only after the keyboard has
                // closed, so the two never share the screen.
                if (!keyboardShowing && emotionPanelPending) {
                    setEmotionPanelVisible(View.VISIBLE);
                    emotionPanelPending = false;
                }
            }
        });
        this.locationText = ((TextView) findViewById(R.id.ey));
        this.locationLayout = ((LinearLayout) findViewById(R.id.ex));
    }

    /**
     * Must run after initCommentInput, because the panel is bound to commentEditText. It starts
     * hidden, and touching or focusing the edit text closes it again.
     */
    private void initEmotionPanel() {
        this.emotionToggle = (ImageButton) findViewById(R.id.a5c);
        this.emotionPanel = (EmotionPanel) findViewById(R.id.m6);
        this.emotionPanel.setBackgroundResource(R.color.cy);
        this.emotionPanel.setEmotionPanelEditText(this.commentEditText);
        setEmotionPanelVisible(View.GONE);
        this.commentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == commentEditText.getId()) {
                    setEmotionPanelVisible(View.GONE);
                }
            }
        });

        this.commentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setEmotionPanelVisible(View.GONE);
                }
            }
        });

        this.emotionToggle = ((ImageButton)this.findViewById(R.id.a5c));
        // The toggle closes the panel and hides the keyboard when the panel is open. Otherwise it
        // asks for the keyboard, opens the panel on its first page at once if the keyboard is not
        // showing, and defers it through emotionPanelPending if it is.
        this.emotionToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.a5c) {
                    if (emotionPanel.getVisibility() == View.VISIBLE) {
                        DisplayUtils.hideKeyboard(DetailActivity.this, commentEditText);
                        setEmotionPanelVisible(View.GONE);
                    } else {
                        DisplayUtils.showKeyboard(DetailActivity.this, commentEditText);
                        if (!keyboardShowing) {
                            setEmotionPanelVisible(View.VISIBLE);
                            emotionPanel.selectPage(0);
                        } else {
                            emotionPanelPending = true;
                        }
                    }
                }
            }
        });

    }



    /**
     * Shows the location row only when the post has a location with a non-empty name. Tapping the
     * row opens MapActivity with its name and coordinates.
     */
    private void updateLocation() {
        if ((this.post.getLocation() == null) || (TextUtils.isEmpty(this.post.getLocation().getName()))) {
            this.locationLayout.setVisibility(View.GONE);
            return;
        }

        this.locationLayout.setVisibility(View.VISIBLE);
        this.locationText.setText(this.post.getLocation().getName());
        this.locationLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The location is read again at tap time, so a post replaced by a later reload is
                // the one used.
                LocationVO loc = DetailActivity.this.post.getLocation();
                MapActivity.startMap(DetailActivity.this, loc.getName(), loc.getLatitude(), loc.getLongitude());
            }
        });
    }


    /**
     * Shows or hides the emotion panel and swaps the toggle's icon to match. A request for the
     * current state returns early, so the animations never replay.
     */
    private void setEmotionPanelVisible(int visibility) {
        if (visibility == View.VISIBLE) {
            if (this.emotionPanel.getVisibility() == View.VISIBLE) {
                return;
            }
            this.emotionPanel.startShowAnimation();
            this.emotionPanel.setVisibility(View.VISIBLE);
            this.emotionToggle.setImageResource(R.drawable.fg);
        }
        else {
            if (this.emotionPanel.getVisibility() != View.VISIBLE) {
                return;
            }
            this.emotionPanel.startHideAnimation();
            this.emotionPanel.setVisibility(View.GONE);
            this.emotionToggle.setImageResource(R.drawable.c_);
        }
    }

    /**
     * Sizes the emotion grid for rowNumber rows of 8 columns. At a density where 1dp is 1px
     * (column 28, spacing 4), 3 rows give a grid of 4*7+28*8 = 252 wide and 4*2+28*3 = 92 high,
     * and a container minimum height of 4*3+28*3 = 96.
     */
    private void layoutEmotionGrid(int rowNumber) {
        int columnWidth = DisplayUtils.dpToPx(this, 28);
        int spacing = DisplayUtils.dpToPx(this, 4);
        this.emotionContainer.setMinimumHeight(spacing * 3 + columnWidth * rowNumber);
        LinearLayout.LayoutParams gridParams = (LinearLayout.LayoutParams) this.emotionGrid.getLayoutParams();
        int numberColumns = 8;
        gridParams.width = (spacing * (numberColumns - 1) + columnWidth * numberColumns);
        gridParams.height = (spacing * (rowNumber - 1) + columnWidth * rowNumber);
        gridParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        gridParams.topMargin = (spacing / 3);
        emotionGrid.setLayoutParams(gridParams);

        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) this.emotionButton.getLayoutParams();
        buttonParams.gravity = Gravity.TOP | Gravity.RIGHT;
        buttonParams.topMargin = ((emotionContainer.getHeight() - emotionContainer.getHeight()) / 2);
        this.emotionButton.setLayoutParams(buttonParams);
    }

    /**
     * Order matters here. The callbacks come first, then the input and intent parsing, then the
     * emotion panel, which needs commentEditText. A cached post is shown before the network
     * request, and commentHelper is created before the user can type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rows do not take focus, so comment taps reach the list's own item handling.
        listView.setItemsCanFocus(false);
        hideFooter();

        this.postDetailCallback = new RefreshLoadCallback<PostVO>(this) {
            public void handleResult(PostVO result) {
            	onPostLoaded(result);
            }
        };

        // Each page from onDataRequested is merged into the adapter. Comments the adapter already
        // contains, by equals, are dropped, so overlapping pages never show the same comment
        // twice.
        this.commentsCallback = new PageLoadCallback<ResultCursorList<CommentVO>>(this) {

            public void handleResult(ResultCursorList<CommentVO> result) {
                try {
                	final List<CommentVO> comments = commentAdapter.getItems();
                    List<CommentVO> values = result.getValues();
                    List<CommentVO> results = new ArrayList<CommentVO>();
                    // When the adapter has no list yet, the whole page is taken as is.
                    if(comments == null){
                        results.addAll(values);
                    }else{
                        for (CommentVO vo : values) {
                            if(!comments.contains(vo)){
                                results.add(vo);
                            }
                        }
                    }
                    // The cursor and cache move only when the page added something. A page of
                    // nothing but duplicates leaves lastCommentTime unchanged.
                    if (results.size() > 0) {
                        commentAdapter.appendItems(results);
                        post.setComments(commentAdapter.getItems());
                        PostDetailManager.mergePost(DetailActivity.this, post, UserSession.getInstance().getUid(), true);
                        // The server's next cursor becomes the starting point of the following
                        // onDataRequested call.
                        lastCommentTime = result.getNextCursor();
                    }

                }catch (Throwable t){
                }
            }
        };
        
        this.initCommentInput();
        parseIntent();
        this.initEmotionPanel();

        // The cached copy for this user and story wins over the intent's srcPost. Either one is
        // bound at once so the screen is not empty while loadPostDetail runs.
        post = PostDetailManager.getPost(this, UserSession.getInstance().getUid(), storyId);
        if (post == null) {
            post = srcPost;
        }
        if (post != null) {
            // The comment adapter is told about event posts: those whose extension map has type
            // "event".
            commentAdapter.setItems(post.getComments());
			commentAdapter
					.setFromEvent(post.getExtension() != null
							&& "event".equals(post.getExtension().get("type")));
			// The paging cursor starts at the creation time of the last cached comment. Comments
			// are in newest-first order, so that is the oldest one.
			int commentCount = post.getComments() == null ? 0 : post
					.getComments().size();
			if(commentCount > 0){
				lastCommentTime = post.getComments().get(commentCount-1).getCreatedAt().getTime();
			}
			bindPostDetail();
            finishLoad();
        }
        // The fresh fetch runs whether or not a cached post was shown, and its result replaces the
        // cached one in onPostLoaded.
        loadPostDetail(storyId, publisherId, post);

        this.commentHelper = new ReplyMentionHelper(this, this.commentEditText);

        //at动作接收者
        registerAtReceiver(this);
    }
    
    /**
     * Event posts hide the share row. Other posts log a detail-view stat with the post id. The
     * music manager is registered if needed and gets a listener that forwards state codes to
     * onAppStateChanged. onPause clears that listener.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(post!=null){
        	boolean isEvent = post.getExtension() != null && "event".equals(post.getExtension().get("type"));
        	if(isEvent){
        		this.shareLayout.setVisibility(View.GONE);
        	}else {
        		StatsTracker.clickButtonWithArgs("story_detail", new String[]{"obj_id="+post.getId()});
        	}
        	
        }
        if(!XiamiPlayManager.getInstance().isRegistered()){
            XiamiPlayManager.getInstance().register();
        }
        XiamiPlayManager.getInstance().setStateListener(new XiamiPlayManager.PlayStateCallback() {
                @Override
                public void onStateChanged(final int state) {
                    DetailActivity.this.onAppStateChanged(state);
                }
            });
    }
    
    /**
     * States 2 and 3 mark the music area as playing and bind the time view to it. States 4 and 5
     * mark it stopped and unbind the time view. Any other state is ignored.
     */
    private void onAppStateChanged(int state) {
        if (3 == state || 2 == state) {
        	musicArea.setStatus(true);
        	XiamiPlayManager.getInstance().updateTimeView(musicNameText,musicArea);
        } else if (5 == state || 4 == state) {
        	musicArea.setStatus(false);
        	XiamiPlayManager.getInstance().updateTimeView(musicNameText,(PostMusicArea)null);
        }
    }
    
    /**
     * Reads the story id, publisher id and optional srcPost from the extras. When the intent
     * carries a data URI, its path wins: for a path /u1/p9 the story id becomes "p9", the last
     * segment, and the publisher id "u1", the one before it.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        this.storyId = intent.getStringExtra("storyId");
        this.publisherId = intent.getStringExtra("publisher");
        srcPost = (PostVO) intent.getSerializableExtra("srcPost");

        Uri uri = intent.getData();
        if (uri != null) {
            List<String> pathList = uri.getPathSegments();
            this.storyId = uri.getLastPathSegment();
            this.publisherId = pathList.get(pathList.size() - 2);
        }
    }

    /**
     * The edit text and send button start disabled. bindPostDetail enables the edit text, and the
     * send button follows whether the text is empty.
     */
    private void initCommentInput() {
        this.commentEditText = ((SelrovelEditText) findViewById(R.id.p5));
        this.commentEditText.setEnabled(false);
        this.sendButton = ((Button) findViewById(R.id.a5d));
        this.sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping send closes the emotion panel. A comment that is empty after trimming
                // only shows a toast asking for content.
                setEmotionPanelVisible(View.GONE);
                String comment = commentEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(comment)) {
                    // Mention names the user picked are turned into the helper's mention form
                    // before the text goes to the server.
                    comment = commentHelper.replaceMentions(comment);
                    sendComment(comment);
                    return;
                }
                Toast.makeText(DetailActivity.this, "请填写评论内容...", Toast.LENGTH_LONG).show();
            }
        });

        this.commentEditText.addTextChangedListener(new SimpleTextWatcher() {
            public void afterTextChanged(Editable s) {
                // Clearing the text also resets the recorded mentions, so a later comment does not
                // carry mentions from deleted text.
                if (s.toString().equals("")) {
                    sendButton.setEnabled(false);
                    mentionMap.clear();
                    commentHelper.clear();
                } else {
                    sendButton.setEnabled(true);
                }
            }
        });
    }

    private LinearLayout attachmentLayout;
    private RemoteImageView linkThumbnail;
    private ReplyMentionHelper commentHelper;
    private TextView titleText;
    private RelativeLayout headerContent;

    private TextView musicNameText;
    private PostMusicArea musicArea;
    private RelativeLayout videoLayout;
    private TextView videoDurationText;
    private ImageView videoPlayButton;
    private RemoteImageView videoThumbnail;
    private String videoSource;
    /**
     * Request code matched in onActivityResult to resync the music area after the player screen
     * returns.
     */
    private final static int PLAY_REQUEST = 1001;
    private MoreItemDialog moreDialog;
    private CommentMenuHandler commentMoreHelper;

    /**
     * Hides the error layout and retry button, and hides the cover image when one is set. Used
     * before flipping to the error page on a service error.
     */
    private void hideErrorViews() {
        this.errorLayout = ((LinearLayout) findViewById(R.id.a5a));
        this.errorLayout.setVisibility(View.GONE);
        this.retryButton.setVisibility(View.GONE);
        if (this.coverImage != null) {
            this.coverImage.setVisibility(View.INVISIBLE);
        }
    }

    PostVO post;
    private PostVO srcPost;
    private TextView nickText;
    private TextView timeText;
    private TextView contentText;
    private LWUserAvatarImage avatarImage;
    private TextView photoHintText;
    private TextView descText;
    private PostImageAreaView imageArea;
    /**
     * keyboardShowing and baseHeight are kept up to date by the global layout listener. A
     * baseHeight of -1 means no layout has been measured yet.
     */
    private boolean keyboardShowing = false;
    private int baseHeight = -1;
    /**
     * True means attachments still need binding. bindPostDetail sets it to false once a bind
     * happens with a network connection, so later rebinds skip re-creating attachment views.
     * Offline binds leave it true, so the next bind retries.
     */
    private boolean attachmentsParsed = true;
    private LinearLayout errorLayout;
    private TextView commentCountText;
    private TextView emotionCountText;
    private boolean isFirst = false;

    /**
     * The handler and dialog are built on the first call and then reused. Each call points the
     * handler at the tapped comment and rebuilds the item list.
     */
    private void showCommentMenu(final CommentVO commentVO){
        if(moreDialog == null){
            this.commentMoreHelper = new CommentMenuHandler(this, post, new CommentMenuHandler.CommentActionListener() {
                @Override
                public void onCommentDeleted(String commentId) {
                	commentCountText.setText(String.valueOf(post.getCommentCount()));
                	List<CommentVO> comments = commentAdapter.getItems();
                	for (CommentVO vo : comments) {
						if(vo.getId().equals(commentId)){
							commentAdapter.getItems().remove(vo);
							post.getComments().remove(vo);
							break;
						}
					}
                	commentAdapter.notifyDataSetChanged();
                }                   

                @Override
                public void onCommentEdit(final CommentVO comment) {
                    commentHelper.insertMention(comment.getCommentor().getName(), comment.getCommentor().getId());
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	final int cPosition = commentAdapter.findPositionById(comment.getId());
                            if(cPosition != -1){
								listView.setSelection(listView.getHeaderViewsCount()+cPosition);
                            }
                            DisplayUtils.hideKeyboard(DetailActivity.this, commentEditText);
                        }
                    }, 150);
                }

                @Override
                public void onCommentKicked(CommentVO commentVo) {

                }

                @Override
                public void onCommentTopChanged(CommentVO comment, boolean top) {

                }

            });
            moreDialog = new MoreItemDialog(this, commentMoreHelper);
        }
        // The handler is reused, so it must be told which comment the chosen item acts on before
        // the dialog shows.
        commentMoreHelper.setComment(commentVO);

		// The middle item (h1) is offered only to the comment's author or the post's publisher.
		// The h4 and h0 items are always offered.
		boolean isPublisher = commentVO.getCommentor().getId()
				.equals(UserSession.getInstance().getUid())
				|| (post != null && post.getPublisher().getId()
						.equals(UserSession.getInstance().getUid()));
        List<MoreItemDialog.MoreItem> items = new ArrayList<MoreItemDialog.MoreItem>();
        items.add(new MoreItemDialog.MoreItem(R.string.h4));
        if(isPublisher){
            items.add(new MoreItemDialog.MoreItem(R.string.h1));
        }
        items.add(new MoreItemDialog.MoreItem(R.string.h0));
        moreDialog.showItems(items);
    }

    /**
     * Created on the activity's thread in field initialisation. It runs the delayed scroll after a
     * reply mention is inserted.
     */
    private Handler mainHandler = new Handler();

    /**
     * Fetches the post directly, not through postDetailCallback. A success goes through
     * onPostLoaded, and the error branches choose what the content flipper shows.
     */
    private void loadPostDetail(String storyId, String publisherId, PostVO initPost) {
		Selrovel.getPostService().getPostDetail(storyId, publisherId,
				new SelrovelApiCallback<PostVO>(this) {
					@Override
					public void onSuccess(PostVO result) {
						onPostLoaded(result);
					}

					// A service error shows the error page at flipper child 1, even when a cached
					// post is on screen.
					@Override
					public void onServiceException(ServiceException exception) {
						super.onServiceException(exception);
						hideErrorViews();
						contentFlipper.setDisplayedChild(1);
					}

					@Override
					public void onNetworkException(NetworkException exception) {
						super.onNetworkException(exception);
						// A network error with nothing bound shows the error page without a retry
						// button. If a cached post is already bound, it stays visible on child 0.
						if (post == null) {
							contentFlipper.setDisplayedChild(1);
							retryButton.setVisibility(View.GONE);
						} else {
							contentFlipper.setDisplayedChild(0);
						}
					}
				});
	}
    
    /**
     * Binds a freshly fetched post, updates the cache and tells other screens through an
     * "update_dynamic_item" command carrying the post.
     */
    private void onPostLoaded(PostVO result) {
    	post = result;
		// When opened from a repost entry (srcPost.isRef), the sharer from the feed item is copied
		// onto the fetched post, so the "shared by" row still shows.
		if (this.srcPost != null && this.srcPost.isRef()) {
			post.setShareUser(this.srcPost.getShareUser());
		}
		bindPostDetail();
		commentAdapter.setItems(result.getComments());

		final boolean isEvent = post.getExtension() != null
				&& "event".equals(post.getExtension().get("type"));
		if (isEvent) {
			this.shareLayout.setVisibility(View.GONE);
		}
		commentAdapter.setFromEvent(isEvent);
		// The result's comment list must be non-null here. The cursor is reset to the oldest
		// comment in the fresh list.
		int commentCount = result.getComments().size();
		if (commentCount > 0) {
			lastCommentTime = result.getComments().get(commentCount - 1)
					.getCreatedAt().getTime();
			// The footer is shown only when the first batch is large enough that more pages may
			// exist. For example, if getPageSize() returned 20, up to 11 comments hide the footer
			// and 12 or more show it. With no comments the footer is left as it was.
			if (commentCount <= (getPageSize() - 9)) {
				hideFooter();
			} else {
				showFooter();
			}
		}
		finishLoad();
		PostDetailManager.mergePost(this, post, UserSession.getInstance()
				.getUid(), true);
		
		MessageSender
				.send(MainHandler.getInstance(), new CommandRequest(
						"update_dynamic_item", MapTool
								.create().put("postVO", post)
								.value()));
	}

    /**
     * Fills the whole header from post. bindAttachments runs before the source text is set, so a
     * source taken from a video or link attachment wins over the post's client. bindPostDetail
     * ends by enabling the comment input.
     */
    private void bindPostDetail() {
        if (this.post.isOriginal()) {
            if ((this.post.getAttachments() != null) && (this.post.getAttachments().size() > 0)) {
                if(attachmentsParsed){
                    List<Map<String, Object>> attachments = this.post.getAttachments();
                    List<PostImageVO> photos = ThumbnailGridHelper.extractPhotoAttachments(attachments);
                    int photoSize = photos.size();
                    // Two or more photo attachments go to the image grid. Zero or one photo (with
                    // other attachment types) goes through bindAttachments one by one.
                    if (photoSize > 1) {
                        this.imageArea.bindGrid(this, this.post, photos);
                        this.photoHintText.setVisibility(View.GONE);
                        this.descText.setVisibility(View.GONE);
                    }else{
                        this.bindAttachments(attachments);
                    }
                    attachmentsParsed = !NetworkUtils3.isNetworkAvailable(this.getApplicationContext());
                }
            } else {
                this.imageArea.setVisibility(View.GONE);
                this.photoHintText.setVisibility(View.GONE);
                this.descText.setVisibility(View.GONE);
                this.attachmentLayout.setVisibility(View.GONE);
            }
        }
        else {
            this.photoHintText.setVisibility(View.GONE);
            this.descText.setVisibility(View.GONE);
        }

        bindEmotionQuickAction(post);
        bindContent();

        bindPublisher();
        updateLocation();
        // Only fills the source when empty, so a value set by bindAttachments (video or link
        // source) is not overwritten.
        if(TextUtils.isEmpty(this.sourceText.getText()))
            this.sourceText.setText(SourceTextUtils.stripSourcePrefix(this.post.getClient()));
        this.commentCountText.setText(String.valueOf(this.post.getCommentCount()));
        this.emotionCountText.setText(this.post.getEmotionCount()+"");
        this.timeText.setText(DateFormatter.formatRelativeDate(this.post.getCreatedAt().getTime()));
        this.shareCountText.setText(String.valueOf(this.post.getShareCount()));
        // The "shared by" row appears only when the post has a share user. Tapping the name opens
        // that user's info screen.
        if (this.post.getShareUser() != null) {
            this.shareUserName.setText(this.post.getShareUser().getName());
            this.shareUserLayout.setVisibility(View.VISIBLE);
            this.shareUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendsInforActivity.launch(DetailActivity.this, post.getShareUser().getId());
                }
            });
        }
        updateShareView(this.post.getShareCount());

        bindEmotions();
        //enable comment input once the post is shown
        this.commentEditText.setEnabled(true);
    }

    /**
     * Binds attachments in list order, and later ones can overwrite header views set by earlier
     * ones. Some branches return early, skipping the remaining attachments and the final
     * imageArea.adjustHeight call.
     */
    private void bindAttachments(List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            String type = (String) attachment.get("type");
            // A link whose URL decodes to a music id (not -1) while the player SDK is supported is
            // rewritten to type "music" in the attachment map itself, so later binds of the same
            // post see it as music.
            if("link".equals(type)){
                String link = (String)attachment.get("link");
                long musicId = XiamiPlayManager.getInstance().decodeUrl2(link);
                if (musicId != -1 && XiamiPlayManager.getInstance().isSdkSupported()) {
                    type = "music";
                    attachment.put("type", type);
                }
            }
            
            // The reverse case is only local: a "music" attachment that does not decode, or with
            // no SDK support, is bound as a link, but its map entry keeps "music".
            if("music".equals(type)){
                String link = (String)attachment.get("link");
                long musicId = XiamiPlayManager.getInstance().decodeUrl2(link);
                if (musicId == -1 || !XiamiPlayManager.getInstance().isSdkSupported()) {
                    type = "link";
                }
            }
            
            // A single photo is shown as a thumbnail in the image area.
            if("photo".equals(type)){
                this.photoHintText.setVisibility(View.GONE);
                this.descText.setVisibility(View.GONE);
                this.imageArea.bindThumbnail(this, this.post, attachment);
            }else if("video".equals(type)){
                this.attachmentLayout.setVisibility(View.GONE);
                this.photoHintText.setVisibility(View.GONE);
                this.contentText.setVisibility(View.GONE);
                this.videoLayout.setVisibility(View.VISIBLE);
                String videoPicUrl = (String) attachment.get("thumbnail");
                videoSource = (String)attachment.get("source");
                if(attachment.get("source")!=null){
                	videoSource = (String)attachment.get("source");
                	this.sourceText.setText(SourceTextUtils.stripSourcePrefix(videoSource));
                }else{
                	this.sourceText.setText("");
                }
                // videoDuration is a field, so a video with no "duration" keeps the value from an
                // earlier bind. Only a non-zero value is formatted, e.g. 125 becomes "02:05".
                if(attachment.get("duration")!=null){
                	videoDuration = (Integer)(attachment.get("duration")); 
                }
                if(videoDuration!=0){
            		String videodurationString = formatDuration(videoDuration);
                    videoDurationText.setText(videodurationString);
            	}
                videoThumbnail.loadImage(videoPicUrl);
                final String videoUrl = (String) attachment.get("playLink");
                // Without a play link the play button gets no listener.
                if(!TextUtils.isEmpty(videoUrl)){
                    this.videoPlayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatsTracker.clickButtonWithArgs("post_detail_video", new String[]{"obj_id="+videoUrl});
                            Intent intent = new Intent(DetailActivity.this, VideoPlayerActivity.class);
                            intent.putExtra("videoUrl", videoUrl);
                            startActivity(intent);
                        }
                    });
                } else {
                    // without a play link the remaining attachments are not bound
                    return;
                }
				
            }else if("audio".equals(type)){
                // A voice attachment is loaded into the image area under the post id and shown
                // from position 0.
                this.photoHintText.setVisibility(View.GONE);
                this.descText.setVisibility(View.GONE);
                String link = "" + attachment.get("link");
                String duration = "" + attachment.get("duration");
                this.imageArea.loadAudio(this.post.getId(), link, duration);
                this.imageArea.showAudio(this.post.getId(), 0);
            } else if ("music".equals(type)) {
				final Date createdAt = post.getCreatedAt();
				final String link = (String) attachment.get("link");
				String title = (String) attachment.get("title");

				this.photoHintText.setVisibility(View.GONE);

				this.attachmentLayout.setVisibility(View.VISIBLE);
				this.attachmentLayout.setBackgroundColor(getResources()
						.getColor(R.color.cy));
				this.imageArea.setVisibility(View.GONE);

				// With no title, the description gets 3 lines instead of 2.
				if (TextUtils.isEmpty(title)) {
					this.descText.setMaxLines(3);
					this.titleText.setVisibility(View.GONE);
				} else {
					this.descText.setMaxLines(2);
					this.titleText.setVisibility(View.VISIBLE);
					this.titleText.setText(EmotionParser.applyEmotionsToText(
							this, title));
				}
				this.linkThumbnail.setVisibility(View.GONE);
				this.musicArea.setVisibility(View.VISIBLE);

				String description = (String) attachment.get("description");
				if (description == null) {
					description = "";
				}
				final String content = StringUtils.truncate(
						description, 80);
				descText.setText(EmotionParser.applyEmotionsToText(this, content));
				
				this.descText.setVisibility(View.VISIBLE);
				this.musicNameText.setVisibility(View.GONE);

				// an empty link or an already shown song ends the attachment binding
				if (!TextUtils.isEmpty(link)) {
					// The time view is updated on every bind. The music area is rebuilt only when
					// its song id or creation date differs, so a rebind of the same post does not
					// reset it.
					final long songId = XiamiPlayManager.getInstance().decodeUrl2(link);
					XiamiPlayManager.getInstance().updateTimeView(musicNameText, songId, createdAt);
					if (!this.musicArea.isSameSong(songId, createdAt)) {
						this.musicArea.updateSong(songId, createdAt);
						final String picUrl;
						// The cover comes from "thumbnail", or from "picture" when the thumbnail
						// is empty.
						if (TextUtils.isEmpty((String) attachment.get("thumbnail"))) {
							picUrl = (String) attachment.get("picture");
						} else {
							picUrl = (String) attachment.get("thumbnail");
						}

						// The header grows to fit the music area.
						this.headerContent.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
						this.musicArea.setVisibility(View.VISIBLE);
						this.musicArea.setCoverUrl(picUrl);
						// Tapping the header starts the song only when the area is not already
						// playing. Either way it logs a stat, opens the player screen and marks
						// the area as playing.
						this.headerView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final boolean isPlaying = musicArea.getStatus();
								if(!isPlaying){
									XiamiPlayManager.getInstance().play(songId, picUrl, content, createdAt);
								}
								StatsTracker.clickButtonWithArgs("post_detail_music", new String[]{"obj_id="+post.getId()+",link="+link});
								XiamiPlayManager.getInstance().openPlayer(DetailActivity.this);
								musicArea.setStatus(true);
								
							}
						});
						// The music area's play/stop control drives the shared player directly.
						// Stopping also unbinds the time view.
						this.musicArea.setOnMusicStatusChangeListener(new PostMusicArea.MusicStatusListener() {
							@Override
							public void onStatusChanged(Boolean isPlay) {
								if(isPlay){
									XiamiPlayManager.getInstance().play(songId, picUrl, content, createdAt);
									StatsTracker.clickButtonWithArgs("music_play_on_story", new String[]{"obj_id="+link});
								}else{
									XiamiPlayManager.getInstance().stop();
									XiamiPlayManager.getInstance().updateTimeView(musicNameText,(PostMusicArea)null);
								}
							}
						});
					} else {
						return;
					}
				} else {
					return;
				}
			}else if("link".equals(type)){
                // A link sets the source text from the attachment's "source", or from the post's
                // client when that is empty. It shows the title, an 80-character description and a
                // 160x160 thumbnail.
                final String link = (String)attachment.get("link");
                final String clientId = (String)attachment.get("clientId");
                String title =  (String)attachment.get("title");

                if(!TextUtils.isEmpty((String)attachment.get("source"))){
                	this.sourceText.setText(SourceTextUtils.stripSourcePrefix((String)attachment.get("source")));
                }else{
                	this.sourceText.setText(SourceTextUtils.stripSourcePrefix(this.post.getClient()));

                }
                this.photoHintText.setVisibility(View.GONE);

                this.attachmentLayout.setVisibility(View.VISIBLE);
                this.attachmentLayout.setBackgroundColor(getResources().getColor(R.color.cy));
                this.imageArea.setVisibility(View.GONE);
                
                // As with music, a missing title gives the description one more line (4 instead of
                // 3).
                if (TextUtils.isEmpty(title)) {
                    this.descText.setMaxLines(4);
                    this.titleText.setVisibility(View.GONE);
                }else {
                    this.descText.setMaxLines(3);
                    this.titleText.setVisibility(View.VISIBLE);
                    this.titleText.setText(EmotionParser.applyEmotionsToText(this,title));
                }

                String description = StringUtils.truncate(attachment.get("description") == null ? "" : ""+attachment.get("description"), 80);
                descText.setText(EmotionParser.applyEmotionsToText(this, description));
                descText.setVisibility(View.VISIBLE);

                String picUrl = (String)attachment.get("thumbnail");
                this.linkThumbnail.setVisibility(View.VISIBLE);
                this.linkThumbnail.loadImage(ImageUtils.thumbnailUrl(picUrl, 160, 160));
                this.headerView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The stat event is chosen by clientId: the music app token logs a music
                        // click, and anything else logs a link click.
                        if(LWAPIService.sXiamiAppToken.equals(clientId)){
                            StatsTracker.clickButtonWithArgs("post_detail_music", new String[]{"obj_id="+post.getId()+",link="+link});
                        }else{
                            StatsTracker.clickButtonWithArgs("post_detail_link", new String[]{"obj_id="+post.getId()+",link="+link});
                        }
                        // The click first tries returntoApp with the attachment's clientId. When
                        // that returns -1, the link opens through UrlRouter.
                        if (LWAPIService.getInstance().returntoApp(DetailActivity.this, clientId, "", link) == -1) {
                            Uri.parse(link);
                            UrlRouter.openUrl(DetailActivity.this, link);
                        }
                    }
                });
            }
        }
        // Runs only when no branch returned early.
        if(imageArea != null){
            imageArea.adjustHeight();
        }
    }

    /**
     * Copies up to 40 emotions in rows of 8 and pads the last row with nulls, so the grid is
     * always full rows. For example, 19 emotions give 3 rows and 5 nulls (24-19). 45 emotions stop
     * at 40 in 5 rows. None gives 1 row of 8 nulls.
     */
    private void bindEmotions() {
        List<EmotionVO> emotionList = new ArrayList<EmotionVO>();
        int rowNumber = 0;
        if ((this.post.getEmotions() != null) && (this.post.getEmotions().size() > 0)) {
            int startIndex = 0;
            int endIndex = 8;
            int maxCount = this.post.getEmotions().size();
            do {
                rowNumber++;
                // The last row is cut to the list size, so subList never runs past the end.
                if (maxCount < endIndex) {
                    endIndex = maxCount;
                }
                emotionList.addAll(this.post.getEmotions().subList(startIndex, endIndex));
                // Stops after the last emotion or once 40 are copied. 40 is a multiple of 8, so
                // the cap always falls on a row boundary.
                if ((endIndex >= maxCount) || (emotionList.size() >= 40)) {
                    break;
                }
                startIndex = endIndex;
                endIndex += 8;
            } while (true);
        }

        if (rowNumber <= 0) {
            rowNumber = 1;
        }
        // Number of null placeholders needed to fill the last row. The grid click handler relies
        // on them to detect an empty post.
        int fillIndex = rowNumber * 8 - emotionList.size();
        for (int i = 0; i < fillIndex; i++) {
            emotionList.add(null);
        }
        this.emotionAdapter.setItems(emotionList);
        layoutEmotionGrid(rowNumber);
    }

    /**
     * Hides the text view for posts with no text. Otherwise MentionLinkifier renders the content
     * with its mentions.
     */
    private void bindContent() {
        if (TextUtils.isEmpty(this.post.getContent())) {
            this.contentText.setVisibility(View.GONE);
        }
        else {
            this.contentText.setVisibility(View.VISIBLE);
            MentionLinkifier.setMentionText(this, contentText, post.getContent());
        }
    }

    /**
     * Shows the avatar and a display name: the R.string.rr text for the owner, otherwise the nick,
     * or the name when the nick is empty. The avatar and name both open the publisher's info
     * screen.
     */
    private void bindPublisher() {
        this.avatarImage.loadAvatar(this.post.getPublisher().getAvatar());
        if (isPostOwner()) {
            this.nickText.setText(R.string.rr);
        } else if (!TextUtils.isEmpty(this.post.getPublisher().getNick())) {
            this.nickText.setText(this.post.getPublisher().getNick());
        } else {
            this.nickText.setText(this.post.getPublisher().getName());
        }
        this.timeText.setText(DateFormatter.formatRelativeDate(this.post.getCreatedAt().getTime()));
        // The source code passed to the info screen depends on whether the post is an event, read
        // at tap time.
        View.OnClickListener viewProfileOCL =  new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	final String from;
            	if(
            			post.getExtension()!=null
            			&& "event".equals(post.getExtension().get("type"))){
            		from = SourceLabels.sourceCode6;
            	}else{
            		from = SourceLabels.sourceCode5;
            	}
                FriendsInforActivity.launchWithSource(DetailActivity.this, post.getPublisher().getId(), from);
            }
         };
        this.avatarImage.setOnClickListener(viewProfileOCL);
        this.nickText.setOnClickListener(viewProfileOCL);
    }
    
    /**
     * Creation time of the oldest loaded comment, in milliseconds. It is the cursor for the next
     * comment page. 0 means no comment has been loaded.
     */
    private long lastCommentTime = 0l;

	/**
	 * Posts a comment to the current post. On success the new comment is put at the top and the
	 * count, cache listeners and other screens are all updated.
	 */
	private void sendComment(String comment) {
		if (this.post == null) {
			Toast.makeText(this, "发送评论失败", Toast.LENGTH_LONG).show();
			return;
		}

		// Text the helper treats as empty, after mention replacement, is rejected with a toast
		// before any request.
		if (ReplyMentionHelper.isEmptyComment(comment)) {
			ToastUtils.showToast(this, R.string.a61);
			return;
		}

		// The button stays unclickable until onPostExecute, so a second tap cannot send the same
		// comment twice while the first request runs.
		this.sendButton.setClickable(false);
		DisplayUtils.showKeyboard(this, this.commentEditText);
		Selrovel.getPostService().addComment(
				this.post.getId(),
				this.post.getPublisher().getId(),
				comment,
				new SelrovelApiCallback<CommentVO>(this, true, "", "正在发送中...",
						false) {
					@Override
					public void onSuccess(CommentVO result) {
						// The new count is the number on screen plus one, read back from
						// commentCountText. "0" is the default when the text is null.
						String sCommentCount = "0";
						if (DetailActivity.this.commentCountText.getText() != null) {
							sCommentCount = DetailActivity.this.commentCountText
									.getText().toString();
						}
						DetailActivity.this.commentCountText.setText(String
								.valueOf(Integer.parseInt(sCommentCount) + 1));
						List<CommentVO> comments = post.getComments();
						if (comments == null) {
							comments = new ArrayList<CommentVO>();
						}
						// Added at index 0 to keep the newest-first order that comment paging
						// uses.
						comments.add(0, result);
						post.setComments(comments);
						post.setCommentCount(Integer.parseInt(sCommentCount) + 1);
						commentAdapter.setItems(comments);
						commentAdapter.notifyDataSetChanged();
						Toast.makeText(DetailActivity.this, "评论成功",
								Toast.LENGTH_LONG).show();

						// When this is the first comment, the "no comments" footer that finishLoad
						// showed is hidden.
						if (DetailActivity.this.post.getCommentCount() == 1) {
							footerFlipper.setVisibility(View.GONE);
						}

						commentEditText.setText("");
						commentHelper.clear();
						// The first row after the headers is the new comment, so the list scrolls
						// to it.
						listView.setSelection(listView.getHeaderViewsCount());

						MessageSender
								.send(MainHandler.getInstance(), new CommandRequest(
										"update_dynamic_item", MapTool
												.create()
												.put("postVO", post)
												.value()));
						// Broadcasts the new count and comment, so other screens holding this post
						// can update too.
						CommentNotifier.broadcastDetailCommentChange(
								DetailActivity.this, post.getId(),
								post.getCommentCount(), result,
								1);
						StatsTracker.clickButtonWithArgs("post_comment_success",
								new String[] { "post_id＝" + post.getId() });
					}

					// Runs after the request ends either way, so the send button is clickable
					// again even after a failure.
					@Override
					public void onPostExecute() {
						super.onPostExecute();
						sendButton.setClickable(true);
					}
				});
	}
	
	/**
	 * Removes the post on the server. On success it notifies other screens with a "delete_post"
	 * command, drops the cached detail for this publisher and closes the activity.
	 */
	private void deletePost() {
		if (post == null) {
			return;
		}
		Selrovel.getPostService().removePost(this.post.getId(),
				this.post.getPublisher().getId(),
				new SelrovelApiCallback<Callback.Void>(this) {
                    @Override
                    public void onSuccess(Callback.Void result) {
                        String postId = post.getId();
                        Toast.makeText(DetailActivity.this, "删除成功", Toast.LENGTH_LONG)
                                .show();
                        MessageSender
                                .send(MainHandler.getInstance(), new CommandRequest(
                                                "delete_post", MapTool
                                                .create()
                                                .put("postId", postId)
                                                .value()));
                        PostDetailManager.deletePost(DetailActivity.this,
                                publisherId, postId);
                        StatsTracker.clickButtonWithArgs("share_content_del",
                                new String[] { "obj_id=" + postId });
                        finish();
                    }
                });

	}
	
	/**
	 * Confirms the delete. The negative button, labelled with R.string.hi, calls deletePost, and
	 * the positive one, labelled with R.string.a, only closes the dialog.
	 */
	private void showDeleteDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认要删除吗");
        builder.setNegativeButton(getString(R.string.hi), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deletePost();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.a), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

	/**
	 * Builds the emotion picker and sets the emotion button's icon. The icon shows the current
	 * user's own emotion only when it is the first in the list. Otherwise it shows the default
	 * icon.
	 */
	private void bindEmotionQuickAction(final PostVO postVO) {
		final QuickAction mQuickAction = QuickActionFactory.createQuickAction(
				DetailActivity.this, R.layout.m0, true, false);
		if(postVO.getEmotions()!=null && postVO.getEmotions().size()>0){
			if(postVO.getEmotions().get(0).getUser().getId().equals(UserSession.getInstance().getUid())){
				// Emotion types are 1-based, while quick action items are 0-based: type "3"
				// selects item 2.
				this.emotionIcon.setImageDrawable(mQuickAction
						.getItem(
								Integer.valueOf(postVO.getEmotions().get(0).getType())
										.intValue() - 1).getIcon());
			}else{
				this.emotionIcon.setImageResource(R.drawable.a_8);
			}
		}else {
			this.emotionIcon.setImageResource(R.drawable.a_8);
		}
		// The chosen action id is sent as the emotion type.
		mQuickAction.setActionListener(new ActionPopupBase.ActionListener() {
			@Override
			public void onActionClick(
					ActionPopupBase quickAction, int pos,
					int actionId) {
				addEmotion(postVO, actionId,
						(QuickAction) quickAction);
			}
		});

		this.emotionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mQuickAction.show(v);
			}
		});
	}
	
	/**
	 * Adds the emotion, then reloads the whole post so the emotion grid and counts come from the
	 * server.
	 */
	private void addEmotion(final PostVO postVO, final int actionId, final QuickAction quickAction) {
		Selrovel.getPostService().addEmotion(postVO.getId(),
				postVO.getPublisher().getId(),String.valueOf(actionId),
				new SelrovelApiCallback<EmotionVO>(this) {

					@Override
					public void onSuccess(EmotionVO result) {
						loadPostDetail(postVO.getId(), postVO.getPublisher().getId(), postVO);
						
						String actId = result.getType();
						// If the server's type differs from the chosen action id, it is replaced
						// with the chosen one before broadcasting, so listeners see the emotion
						// the user picked.
						if(!actId.equals(String.valueOf(actionId))){
							result.setType(Integer.toString(actionId));
						}
						
						CommentNotifier.broadcastEmotionChange(DetailActivity.this,
								postVO.getId(),
								result);
						StatsTracker.clickButtonWithArgs("post_emotion_success", new String[]{"post_id="+postVO.getId()});
					}
				});
	}

	/**
	 * The base class's refresh path. It fetches the post through postDetailCallback, which also
	 * ends in onPostLoaded.
	 */
	@Override
	protected void loadData() {
		Selrovel.getPostService().getPostDetail(storyId, publisherId, postDetailCallback);
	}

	/**
	 * Fetches the next page of comments older than lastCommentTime in descending order.
	 * commentsCallback merges it and moves the cursor.
	 */
	@Override
	protected void onDataRequested() {
		Selrovel.getPostService().getPostComments(this.storyId, this.publisherId, lastCommentTime,
				getPageSize(), OrderType.DESC, commentsCallback);
	}
	
	/**
	 * Back first closes an open emotion panel. Otherwise it returns the current post, possibly
	 * null, under "postVO" with RESULT_OK and finishes.
	 */
	@Override
	public void onBackPressed() {
		if (emotionPanel.getVisibility() == View.VISIBLE) {
			setEmotionPanelVisible(View.GONE);
		} else {
			Intent intent = new Intent();
			intent.putExtra("postVO", post);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Taps reported by the adapter pass a position in the adapter's own list. They go through
	 * onItemClick2 with a null AdapterView to mark this.
	 */
	private CommentListAdapter.CommentActionListener commentActionListener = new CommentListAdapter.CommentActionListener() {
        @Override
        public void onCommentClick(final View view, final int position) {
            onItemClick2(null, view, position);
        }

        @Override
        public void onCommentLongClick(View view, int position) {
        }
    };

    /**
     * Opens the comment menu for a tapped comment. A null adapterView means position indexes the
     * adapter's items directly. Otherwise the list resolves it, counting headers. Any error is
     * logged and the tap ignored.
     */
    @Override
    protected void onItemClick2(AdapterView adapterView, View view, int position) {
        try{
            CommentVO commentVO;
            if(adapterView == null){
                commentVO = commentAdapter.getItems().get(position);
            }else {
                commentVO = (CommentVO)adapterView.getItemAtPosition(position);
            }
            showCommentMenu(commentVO);
        }catch (Throwable t){
            Logger2.error(tag, "listItemClickListener error-->>", t);
        }
    }

	/**
	 * Shows the content page. When the list has no rows besides its headers and footers, it shows
	 * the footer's second child with the "no comments" text, then ends the pull-to-refresh.
	 */
	@Override
	protected void finishLoad() {
		contentFlipper.setDisplayedChild(0);
		if((listView.getCount()-listView.getHeaderViewsCount()-listView.getFooterViewsCount())>0){
			footerFlipper.setDisplayedChild(0);
			contentFlipper.setDisplayedChild(0);
		}else{
			footerFlipper.setVisibility(View.VISIBLE);
			footerFlipper.setDisplayedChild(1);
			emptyCommentText = ((TextView) findViewById(R.id.yg));
			if(emptyCommentText!=null){
				emptyCommentText.setText("暂无评论...");
			}
			contentFlipper.setDisplayedChild(0);
		}
		refreshListView.onRefreshComplete();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.np;
	}

	/**
	 * Creates the adapter on first use with commentActionListener. That field is set during field
	 * initialisation, before any lifecycle call.
	 */
	protected CommentListAdapter getCommentAdapter() {
		if (this.commentAdapter == null) {
			this.commentAdapter = new CommentListAdapter(this, commentActionListener);
		}

		return this.commentAdapter;
	}

	@Override
	protected void bindViews() {
		 setTitle("详细内容");
	}

    /**
     * Single-choice report dialog starting on item 0. Each click stores a reason string in the
     * static reportReason. Indexes 1 to 3 share one reason, and 0 and other indexes share the
     * other. The "确定" button, set as negative, sends the stored reason.
     */
    private void showReportDialog() {
        new AlertDialog.Builder(this)
                .setTitle("举报此信息")
                .setSingleChoiceItems(R.array.u, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                /* User clicked on a radio button do some stuff */
                                switch (whichButton) {
                                    case 0:
                                        reportReason = "1:广告信息";
                                        break;
                                    case 1:
                                        reportReason = "2:钓鱼/欺诈信息";
                                        break;
                                    case 2:
                                        reportReason = "2:钓鱼/欺诈信息";
                                        break;
                                    case 3:
                                        reportReason = "2:钓鱼/欺诈信息";
                                        break;
                                    default:
                                        reportReason = "1:广告信息";
                                }
                            }
                        })

                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        reportPost(reportReason);
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create().show();
    }

    /**
     * Reports the post with the given reason through the internal service and shows a toast on
     * success. It does nothing when no post is loaded.
     */
    private void reportPost(String reportReason) {
        if (post == null) {
            return;
        }
    	Selrovel.getInternalService().reportPost("post", post.getId(),
                post.getPublisher().getId(), reportReason,
                new SelrovelApiCallback<Callback.Void>(this) {
                    @Override
                    public void onSuccess(Callback.Void result) {
                        Toast.makeText(DetailActivity.this, "举报成功", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Reposts the current post stamped with the current time. On success the on-screen count goes
     * up by one, the post is marked as shared by the user, and the share view is updated.
     */
    private void sharePost(){
        if (post == null) {
            return;
        }
        Selrovel.getPostService().sharePost(
                this.post.getId(),
                this.post.getPublisher().getId(),
                System.currentTimeMillis(),
                null,
                null,
                new SelrovelApiCallback<PostVO>(this, true, "", "正在转载中...") {
                    @Override
                    public void onSuccess(PostVO result) {
                        // The count is read back from shareCountText, so the displayed number is
                        // the base for the increment.
                        int currentShareCount = 0;
                        if(null != DetailActivity.this.commentCountText.getText()){
                            currentShareCount = Integer
                                    .parseInt(shareCountText.getText()
                                            .toString());
                        }
                        shareCountText.setText(String
                                .valueOf(currentShareCount + 1));
                        post.setShareCount(currentShareCount + 1);
                        post.setSharedByMe(true);
                        updateShareView(post.getShareCount());
                        Toast.makeText(DetailActivity.this, "转载成功", Toast.LENGTH_LONG)
                                .show();
                    }
                });
    }

    /**
     * Removes the current user's repost. On success the on-screen share count goes down by one and
     * the post is marked as not shared by the user.
     */
    private void unsharePost(){
        Selrovel.getPostService().unsharePost(
                this.post.getId(),
                new SelrovelApiCallback<Callback.Void>(this, true, "提示", "正在取消转载中...") {
                    @Override
                    public void onSuccess(Callback.Void result) {
                        int currentShareCount = 0;
                        if(null != DetailActivity.this.commentCountText.getText()){
                            currentShareCount = Integer
                                    .parseInt(shareCountText.getText()
                                            .toString());
                        }
                        shareCountText.setText(String
                                .valueOf(currentShareCount - 1));
                        post.setShareCount(currentShareCount - 1);
                        post.setSharedByMe(false);
                        updateShareView(post.getShareCount());
                        Toast.makeText(DetailActivity.this, "取消转载成功", Toast.LENGTH_LONG)
                                .show();
                    }
                });

    }
	
	/**
	 * Only logs the count. It colours the share label and count and makes the share row
	 * unclickable.
	 */
	private void updateShareView(int count) {
    	Logger2.debug(tag, "setPostShareProperty, "+count);
    	this.shareLabel.setTextColor(getResources().getColor(R.color.c1));
    	this.shareCountText.setTextColor(getResources().getColor(R.color.c1));
    	this.shareLayout.setClickable(false);
    }

    //
    // utils 
    //

    private static String getPostId(PostVO postVO) {
    	// Used by createIntent. getPublisherId likewise reads the publisher's id, so the post must
    	// have a publisher.
    	return postVO.getId();
    }

    private static String getPublisherId(PostVO postVO) {
    	return postVO.getPublisher().getId();
    }

    /**
     * When the player screen returns (PLAY_REQUEST) and nothing is playing, state 5 is fed through
     * onAppStateChanged so the music area shows as stopped. Other codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PLAY_REQUEST:
                if(!XiamiPlayManager.getInstance().isPlaying()){
                    onAppStateChanged(5);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Updated by onFinished from the audio callback. A false value lets one onPause leave audio
     * playing.
     */
    private boolean audioStopped = true;
    private int videoDuration = 0;
    /**
     * Stops all audio views unless the last audio callback reported not stopped, then resets the
     * flag. It also clears the player listener set in onResume and releases the music manager when
     * nothing is playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(audioStopped){
            AudioPlayView.stopAll();
        }
        audioStopped = true;

        XiamiPlayManager.getInstance().setStateListener(null);
        if(! XiamiPlayManager.getInstance().isPlaying()){
            XiamiPlayManager.getInstance().destroy2();
        }
    }
    
    /**
	* 将int型的时间转换成00:00:00格式
	* @param time int
	* @return String format：00:00:00
	*/
    public String formatDuration(int time)
    {
    	// Seconds to a clock string. Zero or less gives "00:00". Under an hour gives mm:ss (125
    	// gives "02:05"). Otherwise hh:mm:ss: 3725 gives hour 1, minute 62%60 = 2, second
    	// 3725-3600-120 = 5, so "01:02:05". 100 hours or more (360000 seconds and up) gives
    	// "99:59:59".
    	String timeStr;
    	int hour;
    	int minute;
    	int second;
    	if (time <= 0) {
    		timeStr = "00:00";
    	}
    	else
    	{
    		minute = time / 60;
    		if (minute < 60) {
    			second = time % 60;
    			timeStr = padTwoDigits(minute) + ':' + padTwoDigits(second);
    		}
    		else
    		{
    			hour = minute / 60;
    			if (hour > 99) {
    				timeStr = "99:59:59";
    			}
    			else {
    				minute = minute % 60;
    				second = time - hour * 3600 - minute * 60;
    				timeStr = padTwoDigits(hour) + ':'+ padTwoDigits(minute)+ ':'+ padTwoDigits(second);
    			}
    		}
    	}
		return timeStr;
    }

    /**
     * Adds a leading zero only for 0 to 9. Negative and larger values print as they are, e.g. 7
     * gives "07" and 123 gives "123".
     */
    public String padTwoDigits(int i) {
        String retStr;
        if ((i >= 0) && (i < 10)) {
            retStr = "0" + Integer.toString(i);
        }
        else {
            retStr = "" + i;
        }
        return retStr;
    }

	@Override
	public String getFilePath() {
		return currentId;
	}

	/**
	 * The audio callback reports whether playback was stopped. onPause reads the value to decide
	 * whether to stop all audio.
	 */
	@Override
	public void onFinished(boolean stopped) {
		audioStopped = stopped;
	}

	@Override
	public void onPathReady(String path) {
		currentId = path;
	}

    /**
     * Opens the friend picker for an @-mention and closes the emotion panel. The chosen friend
     * comes back through atFriendReceiver.
     */
    private View.OnClickListener atClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AtFriendsListActivity.start(DetailActivity.this);
            setEmotionPanelVisible(View.GONE);
            atButton.setImageResource(R.drawable.c_);
        }
    };

    /**
     * Keeps keyboardShowing in step when attached to a keyboard-detecting layout as a visibility
     * listener.
     */
    private LinearLayoutThatDetectsSoftKeyboard.SoftKeyboardVisibleListener keyboardListener = new LinearLayoutThatDetectsSoftKeyboard.SoftKeyboardVisibleListener() {
        @Override
        public void onVisibilityChanged(boolean isVisible) {
            keyboardShowing = isVisible;
        }
    };

    private HashMap<String, String> mentionMap = new HashMap<String, String>();

    private BroadcastReceiver atFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = intent.getStringExtra(AtFriendsListActivity.EXTRA_MEMBER_ID);
            ConnectionVO friend = (ConnectionVO)intent.getSerializableExtra(AtFriendsListActivity.EXTRA_FRIEND);
            commentEditText.requestFocus();
            // The keyboard is hidden 200ms after focusing the edit text, on the main looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisplayUtils.hideKeyboard(DetailActivity.this, commentEditText);
                }
            }, 200);
            // The alias wins over the real name unless it is blank. The same name is both shown in
            // the text and registered with commentHelper, so replaceMentions can match it.
            String name = StringUtils.isBlank(friend.getAliasName()) ? friend.getName() : friend.getAliasName();
            commentEditText.setText(commentEditText.getText() + "@" + name + " ");
            // The text is rebuilt through the emotion parser, so emotion codes already typed still
            // render after setText replaced the content.
            commentEditText.setText(EmotionParser.applyEmotions(
                    DetailActivity.this, commentEditText.getText()));
            commentHelper.addMention(name, uid);
            commentEditText.setSelection(commentEditText.getText().length());
        }
    };

    /**
     * Registers on the application-wide LocalBroadcastManager for the mention action. onDestroy
     * unregisters it, so an activity that has gone never receives picks.
     */
    private void registerAtReceiver(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction(AtFriendsListActivity.ACTION_AT_FRIENDS_FILTER);
        broadcastManager.registerReceiver(atFriendReceiver, filter);
    }

    public void unregisterAtReceiver() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(atFriendReceiver);
        }
    }

    /**
     * Unregisters the mention receiver before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        unregisterAtReceiver();
        super.onDestroy();
    }
}
