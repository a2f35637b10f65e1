/*
 * Shows one event post in detail: the post is a list header, its comments are the rows, and a
 * bottom bar of counts swaps with an animated comment input. onCreate takes the feed and owner ids
 * from the extras or from a view URI, shows a passed-in or cached feed at once, then calls
 * refresh(). The base-class hooks loadData and onDataRequested fetch the detail into
 * applyFeedResult and later comment pages keyed by commentCursor. Link posts get a WebView header
 * whose page load gates finishLoad; other posts get an EventViewHolder. Likes, comments and
 * moderation edit the shared feed object, which saveFeed persists and broadcasts and finish()
 * hands back to the caller.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.holder.EventViewHolder;
import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;
import com.alibaba.android.babylon.biz.friend.activity.AtFriendsListActivity;
import com.alibaba.android.babylon.biz.share.ShareType;
import com.alibaba.android.babylon.biz.web.bridge.DefaultJsBridgeController;
import com.alibaba.android.babylon.biz.web.bridge.JsBridgeWebView;
import com.alibaba.android.babylon.common.audio.AudioPlayView;
import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.alibaba.android.babylon.common.emotion.EmotionPanel;
import com.alibaba.android.babylon.common.emotion.EmotionParser;
import com.alibaba.android.babylon.map.MapActivity;
import com.alibaba.android.babylon.widget.FixedViewFlipper;
import com.alibaba.android.babylon.widget.KeyboardRelativelayout;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.alibaba.android.babylon.widget.SelrovelEditText;
import com.alibaba.android.babylon.widget.MoreItemDialog;
import com.alibaba.android.babylon.widget.RelativeThatDetectsSoftKeyboard;
import com.alibaba.android.babylon.widget.SimpleVote;
import com.selrovel.client.service.PostIService;
import com.selrovel.event.models.CommentModelCursorList;
import com.selrovel.event.models.PostModel;
import com.selrovel.idl.client.ServiceFactory;
import com.selrovel.openapi.enums.EventPostType;
import com.selrovel.openapi.model.CommentVO;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.EmotionVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.OrderType;
import com.selrovel.openapi.model.PostImageVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.CommandRequest;
import unnamed.CommentMenuHandler;
import unnamed.CommentListAdapter;
import unnamed.CommentNotifier;
import unnamed.DateFormatter;
import unnamed.DisplayUtils;
import unnamed.ErrorHandlingRequestHandler;
import unnamed.EventDetailPageListener;
import unnamed.EventDetailResultCallback;
import unnamed.EventVoteController;
import unnamed.FeedDao;
import unnamed.FeedMoreActionHandler;
import unnamed.FeedPermissions;
import unnamed.SelrovelApiCallback;
import unnamed.Logger;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.NetworkUtils3;
import unnamed.PraiseListView;
import unnamed.ReplyMentionHelper;
import unnamed.ResponseMapper;
import unnamed.ResultCallback;
import unnamed.ShareDialog;
import unnamed.ShareInfoUtils;
import unnamed.ShareListenerRegistry;
import unnamed.ShareUnit;
import unnamed.SimpleTextWatcher;
import unnamed.SourceLabels;
import unnamed.StringUtils;
import unnamed.ThumbnailGridHelper;
import unnamed.ToastUtils;
import unnamed.UriRouter;
import unnamed.UrlRouter;
import unnamed.UserSession;
import unnamed.StatsTracker;
import unnamed.XiamiPlayManager;

public class EventDetailActivity extends AbstractListActivity<CommentListAdapter>
    implements
        View.OnClickListener,
        ResultCallback {

  /**
   * Launches with only the ids, so onCreate has no srcPost and must fall back to the copy stored
   * through FeedDao, or wait for the network, before anything is drawn.
   */
  public static void start(Context context, String feedId, String uuid) {
    Intent intent = new Intent(context, EventDetailActivity.class);
    intent.putExtra("feedId", feedId);
    intent.putExtra("userId", uuid);
    context.startActivity(intent);
  }

  /**
   * Passes the whole FeedVO as srcPost so the header can be drawn before the network reply. The
   * launch happens only when the feed has a publisher; without one this call does nothing and no
   * result ever comes back for requestCode.
   */
  public static void startForResult(Activity context, FeedVO feedVo, int requestCode) {
    Intent intent = new Intent(context, EventDetailActivity.class);
    intent.putExtra("feedId", feedVo.getId());
    if (feedVo.getPublisher() != null) {
      intent.putExtra("userId", feedVo.getPublisher().getId());
      intent.putExtra("srcPost", feedVo);
      context.startActivityForResult(intent, requestCode);
    }
  }

  /**
   * @param directShowComment 加载完成后是否直接滚动到评论列表
   */
  public static void startForResultWithComment(Activity context, FeedVO feedVo, int requestCode,
      boolean directShowComment) {
    // Same launch as startForResult plus the directShowComment flag, which applyFeedResult reads
    // after each detail reply to jump the list to the first comment row. Nothing is started when
    // the publisher is null.
    Intent intent = new Intent(context, EventDetailActivity.class);
    intent.putExtra("feedId", feedVo.getId());
    if (feedVo.getPublisher() != null) {
      intent.putExtra("userId", feedVo.getPublisher().getId());
      intent.putExtra("srcPost", feedVo);
      intent.putExtra("directShowComment", directShowComment);
      context.startActivityForResult(intent, requestCode);
    }
  }

  /**
   * Set only by initNormalHeader, so it stays null for link posts; handleEventViewState checks for
   * null for that reason.
   */
  private EventViewHolder eventView;
  private TextView bizActionText;
  private View bizActionView;

  /**
   * Overwritten by the URI path in onCreate, and filled from feed.getId() in onResume and onPause
   * when still empty.
   */
  private String feedId;
  /**
   * Owner uuid of feed.
   */
  private String userId;
  /**
   * Written only by onPathReady and read back by getFilePath.
   */
  private String postId;

  protected TextView publisherNameText;
  protected TextView eventTitleText;
  protected TextView timeText;

  /**
   * Created lazily by getCommentAdapter, which does so only once feed is non-null; code that uses
   * it assumes a header has already been built.
   */
  CommentListAdapter commentAdapter;
  private ViewGroup commentContainer;
  private TextView commentCountText;
  private TextView emotionCountText;
  private TextView shareCountText;
  private View bottomBar;

  private ViewGroup inputContainer;
  private EmotionPanel emotionPanel;
  private SelrovelEditText commentEditText;
  private Button sendButton;
  private ImageButton emotionToggle;
  private ImageButton atButton;

  private RelativeThatDetectsSoftKeyboard keyboardRoot;
  private KeyboardRelativelayout keyboardLayout;

  /**
   * -1 means unmeasured; the first global layout stores the root height here and every later,
   * smaller height is read as the soft keyboard being up.
   */
  private int fullHeight = -1;
  /**
   * Written by the global-layout listener in initViews; the emotion toggle and the @ button read
   * it to decide whether to wait for the keyboard to close.
   */
  private boolean keyboardShowing = false;
  /**
   * Set when the emotion panel is asked for while the keyboard is still up; the layout listener
   * opens the panel and clears the flag once the root regains its full height.
   */
  private boolean pendingPanelOpen;
  /**
   * Decides whether a tap on the like count adds or removes the like; set by updateEmotion and by
   * the add/remove callbacks.
   */
  private boolean loved;
  private PraiseListView praiseHolder;

  private View overlayView;

  /**
   * Guards showCommentInput and hideCommentInput so each animation runs only from the opposite
   * state, and makes list touches close the input.
   */
  private boolean commentInputShown;

  private MoreItemDialog postMenuDialog;

  private MoreItemDialog commentMenuDialog;
  private CommentMenuHandler commentMenu;

  private ShareDialog shareDialog;

  private FeedMoreActionHandler postMenu;
  private ReplyMentionHelper commentHelper;
  protected CommandCenter commandCenter;

  protected FeedVO feed;
  protected String linkUrl;
  protected String failingUrl;
  /**
   * Only meaningful for link posts: finishLoad returns early until onPageFinished reports linkUrl
   * loaded.
   */
  protected boolean pageLoaded;
  /**
   * Makes onListViewCreated build the header once, even though both onCreate and applyFeedResult
   * may call it.
   */
  protected boolean headerLoaded;

  /**
   * Factor of the last loaded comment, sent as the cursor to getPostComments; a non-empty page
   * replaces it with that page's next cursor.
   */
  Long commentCursor = 0L;
  /**
   * Lets bindAttachments run on the first bind; afterwards it stays true only while the network is
   * down, so an offline bind is retried on the next result.
   */
  private boolean shouldBindAttachments = true;
  /**
   * Set by onFinished; onPause stops all audio views only when it is true, then resets it to true
   * for the next pause.
   */
  private boolean isStopped = true;

  private AbstractListActivity<CommentListAdapter>.PageLoadCallback<ResultCursorList<CommentVO>> commentLoader;
  private AbstractListActivity<CommentListAdapter>.RefreshLoadCallback<FeedVO> feedLoader;
  TextView emptyCommentText;

  private Handler handler = new Handler();

  /**
   * Read from the launch intent; applyFeedResult uses it to scroll past the header rows after each
   * detail reply.
   */
  private boolean directShowComment = false;

  /**
   * Adapter index of the last tapped comment; the keyboard listener adds the header count to turn
   * it into a list position.
   */
  private int pendingPosition = -1;

  /**
   * Non-null only between a comment tap and the next keyboard size change, which scrolls to it and
   * then clears it.
   */
  private View pendingCommentView;

  private RelativeThatDetectsSoftKeyboard.SoftKeyboardVisibleListener keyboardStateListener =
      new RelativeThatDetectsSoftKeyboard.SoftKeyboardVisibleListener() {

        @Override
        public void onSoftKeyboardVisibilityChanged(boolean isShowing) {
          keyboardShowing = isShowing;
        }
      };

  /**
   * Null until feed is known, because getCommentAdapter creates the adapter only for a non-null
   * feed.
   */
  @Override
  protected ListAdapter getAdapter() {
    return getCommentAdapter();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The base onCreate runs first, so listView exists before the calls below use it.
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    feedId = intent.getStringExtra("feedId");
    userId = intent.getStringExtra("userId");
    FeedVO postVo = (FeedVO) intent.getSerializableExtra("srcPost");

    // Extras give the defaults; a view URI below overrides both ids.
    directShowComment = intent.getBooleanExtra("directShowComment", false);
    Uri data = intent.getData();
    // For a view URI the last path segment is the feed id and the one before it the owner id, e.g.
    // a path ending in /u7/f42 gives userId "u7" and feedId "f42"; the path needs at least two
    // segments.
    if (data != null) {
      List<String> paths = data.getPathSegments();

      feedId = data.getLastPathSegment();
      userId = paths.get(paths.size() - 2);
    }

    listView.setItemsCanFocus(false);

    // The footer stays hidden until a load result decides between "more" and "all loaded".
    hideFooter();

    // Handlers are registered before any view exists; their bodies read feed and eventTitleText
    // only when a command arrives.
    registerEventListeners();

    // Must run before any bind, because bindPublisherInfo and the click cases use the views looked
    // up here.
    initViews();

    /**
     * Update feed detail.
     */
    feedLoader = new RefreshLoadCallback<FeedVO>(this) {

      @Override
      public void handleResult(FeedVO result) {
        // A null detail is ignored, leaving whatever cached feed is shown.
        if (result != null) {
          applyFeedResult(result);
        }
      }
    };

    /**
     * Load more comments.
     */
    commentLoader = new PageLoadCallback<ResultCursorList<CommentVO>>(this) {

      @Override
      public void handleResult(ResultCursorList<CommentVO> result) {
        // Throwables raised while appending a page are caught and dropped, so a failing page
        // leaves the list as it was.
        try {
          List<CommentVO> values = result.getValues();
          // A non-empty page is appended, copied into feed, merged into FeedDao and advances the
          // cursor; an empty page switches the footer to its second child with the "all comments
          // loaded" text and tags it false.
          if (values.size() > 0) {
            commentAdapter.appendItems(values);
            feed.setComments(commentAdapter.getItems());
            FeedDao.mergeFeed(EventDetailActivity.this, feed,
                UserSession.getInstance().getUserId(), true);
            commentCursor = result.getNextCursor();
          } else {
            footerFlipper.setVisibility(View.VISIBLE);
            footerFlipper.setDisplayedChild(1);
            footerFlipper.setTag(false);
            emptyCommentText.setText("已加载全部评论");
          }
        } catch (Throwable th) {
        }
      }
    };

    // A feed passed by the caller wins; otherwise the stored copy for the current user is tried,
    // and if both are missing the screen waits for refresh().
    feed = postVo;
    if (feed == null) {
      feed = FeedDao.queryFeedById(this, UserSession.getInstance().getUserId(), feedId);
    }
    if (feed != null) {
      // Builds the header and, through getCommentAdapter, the adapter that the next line fills.
      onListViewCreated();

      commentAdapter.replaceItems(feed.getComments());
      commentAdapter.setFromEvent(true);

      // With cached comments the cursor starts after the last one, e.g. three cached comments take
      // the factor of the third.
      int totalComments = feed.getComments() != null ? feed.getComments().size() : 0;
      if (totalComments > 0) {
        commentCursor = feed.getComments().get(totalComments - 1).getFactor();
      }

      bindFeedContent();
      finishLoad();
    }

    // Runs even when a cached feed was shown, so the server copy replaces it.
    refresh();
    // Listens for the @-friend picker's broadcast until onDestroy unregisters it.
    registerReceivers(this);
  }

  @Override
  public void onBackPressed() {
    // A visible emotion panel consumes the first back press; only the next one closes the screen.
    if (emotionPanel.getVisibility() == View.VISIBLE) {
      setEmotionPanelVisible(View.GONE);
    } else {
      finish();
    }
  }

  @Override
  public void finish() {
    // Every exit, including back, delete and kick, returns RESULT_OK with the current feed
    // (possibly null) under "postVO", so a caller can update its own list.
    Intent returnIntent = new Intent();
    returnIntent.putExtra("postVO", feed);
    setResult(RESULT_OK, returnIntent);
    super.finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // For request 1001, the event view is recycled through the state-5 branch unless the music
      // player is still playing.
      case 1001:
        if (!XiamiPlayManager.getInstance().isPlaying()) {
          handleEventViewState(5);
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  @Override
  protected void initFooter() {
    // The flipper's first child is shown while more comments may load; its second holds
    // emptyCommentText for the end-of-list and no-comment texts.
    footerFlipper =
        (FixedViewFlipper) View.inflate(this, R.layout.g5, null);
    emptyCommentText = (TextView) footerFlipper.findViewById(R.id.yg);
    footerFlipper.setDisplayedChild(0);

    // Added as a non-selectable footer, so tapping it triggers no item click.
    listView.addFooterView(footerFlipper, null, false);
  }

  private void initViews() {
    keyboardRoot = (RelativeThatDetectsSoftKeyboard) findViewById(R.id.m0);
    // Keyboard detection by height: e.g. a first layout of 1920 px sets fullHeight, a later 1100
    // px means the keyboard is up, and a return to 1920 px means it is gone.
    keyboardRoot.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {

          @Override
          public void onGlobalLayout() {
            int rootViewHeight = keyboardRoot.getHeight();
            if (fullHeight < 0) {
              fullHeight = rootViewHeight;
            }
            keyboardShowing = rootViewHeight < fullHeight;
            // A panel request that waited for the keyboard to close is fulfilled here, so the
            // keyboard and the panel never open together.
            if (!keyboardShowing && pendingPanelOpen) {
              setEmotionPanelVisible(View.VISIBLE);
              emotionPanel.selectPage(0);
              pendingPanelOpen = false;
            }
          }
        });

    keyboardLayout = (KeyboardRelativelayout) findViewById(R.id.y7);
    keyboardLayout.setOnKeyboardListener(new KeyboardRelativelayout.OnKeyboardListener() {
      @Override
      public void onKeyboardChanged(int height) {
        // After a reply tap the list is scrolled so the tapped comment's divider sits just above
        // the input: top = keyboard height - dimen by - height of a5a - divider bottom, e.g. 1000
        // - 120 - 100 - 200 = 580 px.
        if (pendingCommentView != null) {
          int dividerHeight = pendingCommentView.findViewById(R.id.aa).getBottom();
          listView.setSelectionFromTop(
              pendingPosition + listView.getHeaderViewsCount(),
              height - EventDetailActivity.this.getResources()
                  .getDimensionPixelSize(R.dimen.by)
                  - EventDetailActivity.this.findViewById(R.id.a5a).getHeight()
                  - dividerHeight);
          pendingCommentView = null;
        }
      }
    });

    overlayView = findViewById(R.id.u7);
    // Shown only while the comment input is open; tapping it closes the input.
    overlayView.setVisibility(View.GONE);
    overlayView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideCommentInput();
      }
    });

    inputContainer = (ViewGroup) findViewById(R.id.y8);
    emotionToggle = (ImageButton) findViewById(R.id.a5c);
    emotionToggle.setOnClickListener(this);
    sendButton = (Button) findViewById(R.id.a5d);
    // Stays disabled until the text watcher sees some text.
    sendButton.setEnabled(false);
    sendButton.setOnClickListener(this);
    atButton = (ImageButton) findViewById(R.id.a5b);
    atButton.setOnClickListener(this);

    commentEditText = (SelrovelEditText) findViewById(R.id.p5);
    commentEditText.addTextChangedListener(new SimpleTextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
        // Clearing the text also clears the helper's tracked mentions, so later replies start
        // without stale ones.
        if (s.toString().equals("")) {
          sendButton.setEnabled(false);
          commentHelper.clear();
        } else {
          sendButton.setEnabled(true);
        }
      }
    });
    commentEditText.setOnClickListener(this);
    commentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Focus on the text field means the keyboard is coming, so the emotion panel is closed to
        // avoid overlap.
        if (hasFocus) {
          setEmotionPanelVisible(View.GONE);
        }
      }
    });

    emotionPanel = (EmotionPanel) findViewById(R.id.m6);
    emotionPanel.setBackgroundResource(R.color.cy);
    emotionPanel.setEmotionPanelEditText(commentEditText);

    commentContainer = (ViewGroup) findViewById(R.id.wv);
    commentContainer.setVisibility(View.GONE);
    commentCountText = (TextView) findViewById(R.id.wx);
    commentCountText.setOnClickListener(this);
    emotionCountText = (TextView) findViewById(R.id.ww);
    emotionCountText.setOnClickListener(this);
    shareCountText = (TextView) findViewById(R.id.wy);
    shareCountText.setOnClickListener(this);
    bottomBar = findViewById(R.id.wz);
    bottomBar.setVisibility(View.GONE);
    commentHelper = new ReplyMentionHelper(this, commentEditText);
    // INVISIBLE rather than GONE keeps the input laid out, so getHeight() returns its real height
    // for the slide animations in showCommentInput and hideCommentInput.
    inputContainer.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void onListViewCreated() {
    super.onListViewCreated();

    // The header type depends on the feed, so nothing is built until a feed exists; headerLoaded
    // keeps a later call from adding a second header.
    if (feed != null && !headerLoaded) {
      headerLoaded = true;
      if (hasLinkAttachment()) {
        initLinkHeader();
      } else {
        initNormalHeader();
      }
    }
  }

  private boolean hasLinkAttachment() {
    // True only when extension "tag" is "3" and the first attachment has type "link" with a
    // non-empty "link" value; only the first attachment is checked.
    return feed.getAttachments() != null
        && feed.getExtension() != null
        && feed.getExtension().get("tag") != null
        && feed.getExtension().get("tag").equals("3")
        && feed.getAttachments().size() > 0
        && feed.getAttachments().get(0).get("type").equals("link")
        && !TextUtils.isEmpty((String) feed.getAttachments().get(0).get("link"));
  }

  protected LWUserAvatarImage avatarView;
  protected ImageView openTypeIcon;
  protected JsBridgeWebView webView;
  private void initLinkHeader() {
    final View listHeader = View.inflate(this, R.layout.lw, null);

    // Logs the tap with the event id, or an empty id when the extension has none, then opens the
    // event's post list.
    listHeader.findViewById(R.id.acw).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (feed != null) {
          String eventId = (String) feed.getExtension().get("id");
          if (eventId == null) {
            eventId = "";
          }
          StatsTracker.clickButtonWithArgs("pub_event_post_detail_back",
              new String[] {"event_id=" + eventId});
          EventPostListActivity.start(EventDetailActivity.this,
              (String) feed.getExtension().get("id"));
        }
      }
    });

    publisherNameText = (TextView) listHeader.findViewById(R.id.eg);
    eventTitleText = (TextView) listHeader.findViewById(R.id.ei);
    eventTitleText.setVisibility(View.GONE);
    timeText = (TextView) listHeader.findViewById(R.id.eh);
    avatarView = (LWUserAvatarImage) listHeader.findViewById(R.id.xj);
    openTypeIcon = (ImageView) listHeader.findViewById(R.id.xm);

    View eventPraiseView = listHeader.findViewById(R.id.zr);
    praiseHolder = new PraiseListView(this, eventPraiseView);

    webView = (JsBridgeWebView) listHeader.findViewById(R.id.acx);
    webView.setJsBridgeEnable(true);
    webView.setDefaultController(new DefaultJsBridgeController(this, webView, null));

    webView.setWebViewClient(new WebViewClient() {

      // Every navigation inside the page goes through UrlRouter and returns true, so the WebView
      // itself stays on linkUrl.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        UrlRouter.openUrl(EventDetailActivity.this, url);
        return true;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Only the finish of linkUrl itself counts; it unblocks finishLoad and re-lays out the
        // header so the list measures the loaded page.
        if (TextUtils.equals(linkUrl, url)) {
          pageLoaded = true;
          listHeader.requestLayout();
          finishLoad();
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only error code -2 replaces the page with the bundled 404 asset, after remembering the
        // failing URL; other codes just reach the default handler.
        if (errorCode == -2) {
          EventDetailActivity.this.failingUrl = failingUrl;
          try {
            webView.loadUrl("file:///android_asset/404.html");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
      }
    });

    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    // The header is added before setAdapter, and setAdapter is what creates the comment adapter
    // through getCommentAdapter.
    listView.addHeaderView(listHeader, null, true);
    listView.setAdapter(getCommentAdapter());
    // While the comment input is open, the first touch on the list only closes it and is consumed,
    // so it neither scrolls nor taps a row.
    listView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (commentInputShown) {
          hideCommentInput();
          return true;
        }
        return false;
      }
    });

    webView.setWebChromeClient(new WebChromeClient() {});
  }

  private void initNormalHeader() {
    View listHeader = View.inflate(this, R.layout.fw, null);
    publisherNameText = (TextView) listHeader.findViewById(R.id.eg);
    publisherNameText.setOnClickListener(this);
    eventTitleText = (TextView) listHeader.findViewById(R.id.ei);
    eventTitleText.setOnClickListener(this);
    timeText = (TextView) listHeader.findViewById(R.id.eh);
    avatarView = (LWUserAvatarImage) listHeader.findViewById(R.id.xj);
    avatarView.setOnClickListener(this);
    openTypeIcon = (ImageView) listHeader.findViewById(R.id.xm);

    // The top marker follows feed.isTop() and is refreshed again from bindFeedContent and the
    // essence handlers.
    topIcon = (ImageView) listHeader.findViewById(R.id.xn);
    updateTopIcon();

    levelIcon = (ImageView) listHeader.findViewById(R.id.xk);
    Drawable drawable = null;
    int level = feed.getLevel();
    // Level n takes index n - 1 of the icon array, e.g. level 3 uses the third icon; level 0 or
    // below clears the icon.
    if (level > 0) {
      TypedArray mRankIcons = getResources().obtainTypedArray(R.array.s);
      drawable = mRankIcons.getDrawable(level - 1);
      mRankIcons.recycle();
    }
    levelIcon.setImageDrawable(drawable);

    roleIcon = (ImageView) listHeader.findViewById(R.id.xl);

    // The member check is made first, so a feed passing both checks shows the member icon; if
    // neither passes the view keeps its layout visibility.
    if (FeedPermissions.isMemberRole(feed)) {
      roleIcon.setVisibility(View.VISIBLE);
      roleIcon.setImageResource(R.drawable.a7b);
    } else if (FeedPermissions.isAdminRole(feed)) {
      roleIcon.setVisibility(View.VISIBLE);
      roleIcon.setImageResource(R.drawable.a7c);
    }

    locationText = (TextView) listHeader.findViewById(R.id.ey);
    bizActionView = listHeader.findViewById(R.id.ajb);
    bizActionText = (TextView) listHeader.findViewById(R.id.ajf);

    View eventPraiseView = listHeader.findViewById(R.id.zr);
    praiseHolder = new PraiseListView(this, eventPraiseView);

    // Shows the full text instead of a shortened preview.
    eventView = (EventViewHolder) listHeader.findViewById(R.id.xo);
    eventView.setShowAllText(true);

    listView.addHeaderView(listHeader, null, true);
    listView.setAdapter(getCommentAdapter());
    listView.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (commentInputShown) {
          hideCommentInput();
          return true;
        }
        return false;
      }
    });

  }

  protected ImageView roleIcon;
  protected ImageView levelIcon;
  protected ImageView topIcon;

  private void updateTopIcon() {
    if (feed.isTop()) {
      topIcon.setVisibility(View.VISIBLE);
    } else {
      topIcon.setVisibility(View.GONE);
    }
  }

  private TextView locationText;

  private void registerEventListeners() {
    commandCenter = CommandCenter.getInstance();
    // Each handler is registered under this class's name, which onDestroy passes to clearCategory
    // to drop them all together.
    commandCenter.registerHandler("event_title_modified",
        new CommandHandlerBase(EventDetailActivity.class.getName()) {

          @Override
          public void execute(Map<String, Object> parameters, Bundle extraBundle) {
            String eventId = (String) parameters.get("eventId");
            String newTitle = (String) parameters.get("newTitle");
            // Applies only when the edited event matches this feed's extension "id"; the shown
            // title is cut to 20 characters with dots, as in bindPublisherInfo.
            if (eventId != null && newTitle != null && feed != null) {
              if (feed.getExtension() != null && eventId.equals(feed.getExtension().get("id"))) {
                feed.getExtension().put("title", newTitle);
                eventTitleText.setText(StringUtils.truncateWithDots(20, feed.getExtension().get("title")
                    .toString()));
              }
            }
          }
        });

    commandCenter.registerHandler("event_set_essence", new CommandHandlerBase(EventDetailActivity.class
        .getName()) {

      @Override
      public void execute(Map<String, Object> parameters, Bundle extraBundle) {
        feed.setEssence(true);
        updateTopIcon();
      }
    });
    commandCenter.registerHandler("cancel_event_set_essence", new CommandHandlerBase(EventDetailActivity.class
        .getName()) {

      @Override
      public void execute(Map<String, Object> parameters, Bundle extraBundle) {
        feed.setEssence(false);
        updateTopIcon();
      }
    });

    commandCenter.registerHandler("event_set_top", new CommandHandlerBase(EventDetailActivity.class
        .getName()) {

      @Override
      public void execute(Map<String, Object> parameters, Bundle extraBundle) {
        // Top state changes only the feed object here; the icon changes on the next updateTopIcon
        // call.
        feed.setPostTypes(EventPostType.TOP.toString());
        feed.setTop(true);
      }
    });
    commandCenter.registerHandler("cancel_event_set_top", new CommandHandlerBase(EventDetailActivity.class
        .getName()) {

      @Override
      public void execute(Map<String, Object> parameters, Bundle extraBundle) {
        feed.setPostTypes("");
        feed.setTop(false);
      }
    });
  }

  /**
   * Feed result matadta.
   */
  private void applyFeedResult(FeedVO result) {
    // Replaces the shared feed, so callbacks that hold this activity see the server copy from now
    // on.
    feed = result;
    // On a first visit without a cached feed the header is built here from the first detail reply.
    if (!headerLoaded) {
      onListViewCreated();
    }
    bindFeedContent();

    commentAdapter.replaceItems(result.getComments());
    commentAdapter.setFromEvent(true);

    // The footer choice uses getPageSize() - 9, e.g. with a page size of 20 up to 11 comments hide
    // the footer and 12 or more show it; with no comments the cursor and footer are left
    // unchanged.
    int totalComments = result.getComments().size();
    if (totalComments > 0) {
      commentCursor = result.getComments().get(totalComments - 1).getFactor();
      if (totalComments <= getPageSize() - 9) {
        hideFooter();
      } else {
        showFooter();
      }
    }
    // finishLoad decides the footer text before the result is persisted and broadcast.
    finishLoad();
    saveFeed(result);
    if (sendButton != null) {
      // Releases a send button that sendComment may have made unclickable.
      sendButton.setClickable(true);
    }

    if (directShowComment) {
      listView.setSelection(listView.getHeaderViewsCount());
    }
  }

  /**
   * Persists the feed for the current user, then posts "update_feed_item" so other screens can
   * replace their copy.
   */
  private void saveFeed(FeedVO result) {
    FeedDao.mergeFeed(EventDetailActivity.this, result, UserSession.getInstance().getUserId(), true);
    MessageSender.send(MainHandler.getInstance(),
        new CommandRequest(
            "update_feed_item",
            MapTool.create().put(
                "feedVO", result
                ).value()
            ));
  }

  /**
   * Same idea as saveFeed with false as the merge flag and the "update_dynamic_item" command
   * carrying the feed as "postVO"; used after a successful vote.
   */
  private void refreshFeedAfterShare() {
    FeedDao.mergeFeed(EventDetailActivity.this, feed, UserSession.getInstance().getUserId(), false);
    MessageSender.send(MainHandler.getInstance(),
        new CommandRequest(
            "update_dynamic_item",
            MapTool.create().put(
                "postVO", feed
                ).value()
            ));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void finishLoad() {
    // a link post waits until its page has finished loading
    if (!pageLoaded && linkUrl != null) {
      return;
    }

    // The first content child is the list, shown even when there are no comments yet.
    contentFlipper.setDisplayedChild(0);

    if (feed != null) {
      int count = commentAdapter.getCount();
      // Footer rule: a positive multiple of the page size suggests another page, e.g. 40 comments
      // with a page size of 20 keep the loading child and tag true, while 25 show "all comments
      // loaded"; an empty adapter shows the no-comments text.
      if (count > 0) {
        if (feed.getComments().size() > 0
            && feed.getComments().size() % getPageSize() == 0) {
          footerFlipper.setDisplayedChild(0);
          contentFlipper.setDisplayedChild(0);
          footerFlipper.setTag(true);
        } else {
          footerFlipper.setVisibility(View.VISIBLE);
          footerFlipper.setDisplayedChild(1);
          footerFlipper.setTag(false);
          emptyCommentText.setText("已加载全部评论");
        }
      } else {
        footerFlipper.setVisibility(View.VISIBLE);
        footerFlipper.setDisplayedChild(1);
        footerFlipper.setTag(false);
        emptyCommentText.setText("暂无评论...");
      }

      refreshListView.onRefreshComplete();
    }

  }

  protected void bindFeedContent() {
    // Link posts draw only the publisher row and restart the page load, returning before the
    // attachment, biz-action, vote and level steps below, which use views from the normal header.
    if (hasLinkAttachment()) {
      linkUrl = (String) feed.getAttachments().get(0).get("link");
      bindPublisherInfo();
      pageLoaded = false;
      webView.loadUrl(linkUrl);
      return;
    }

    // Example: online, the first result binds the attachments and clears the flag, so later
    // results leave the view as it is; offline, the flag stays set and the next result binds
    // again.
    if (feed.getAttachments() != null && feed.getAttachments().size() > 0) {
      if (shouldBindAttachments) {
        bindAttachments();
      }
      shouldBindAttachments =
          NetworkUtils3.isNetworkAvailable(getApplicationContext()) ? false : true;
    } else {
      // A post without attachments is drawn as plain text.
      eventView.setVisibility(View.VISIBLE);
      eventView.setViewItem(AbsEventViewItem.EventViewType.TEXT);
      eventView.bindFeed(EventDetailActivity.this, feed, null, null, 0);
    }

    // For biz type 2 the extra JSON supplies the count shown in the action row and the URL opened
    // on tap; JSON that fails to parse hides the row.
    if (2 == feed.getBizType()) {
      bizActionView.setVisibility(View.VISIBLE);
      try {
        final JSONObject extraObject = new JSONObject(feed.getExtra());
        bizActionText.setText(getString(R.string.le,
            extraObject.optInt("count")));
        bizActionView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            UrlRouter.openUrl(EventDetailActivity.this, extraObject.optString("result"));
          }
        });
      } catch (JSONException e) {
        e.printStackTrace();
        bizActionView.setVisibility(View.GONE);
      }
    } else {
      bizActionView.setVisibility(View.GONE);
    }

    bindPublisherInfo();

    // A new vote controller is made on every bind, and a successful vote re-saves the feed through
    // refreshFeedAfterShare.
    if (feed.isVotePost()) {
      EventVoteController vote = new EventVoteController(
          (SimpleVote) findViewById(R.id.a6d), findViewById(R.id.a6c));
      vote.bind(feed);
      vote.setSuccessListener(inputCallback);
    }

    updateTopIcon();

    Drawable drawable = null;
    int level = feed.getLevel();
    if (level > 0) {
      TypedArray mRankIcons = getResources().obtainTypedArray(R.array.s);
      drawable = mRankIcons.getDrawable(level - 1);
      mRankIcons.recycle();
    }
    levelIcon.setImageDrawable(drawable);
  }

  private EventVoteController.OnVoteSuccessListener inputCallback =
      new EventVoteController.OnVoteSuccessListener() {

        @Override
        public void onSuccess2() {
          refreshFeedAfterShare();
        }
      };

  protected void bindPublisherInfo() {
    // The count bar is shown before the null checks, so it appears even if the publisher is
    // missing.
    commentContainer.setVisibility(View.VISIBLE);

    if (feed == null || feed.getPublisher() == null) {
      return;
    }

    avatarView.loadAvatar(feed.getPublisher().getAvatar());
    // The owner sees a fixed string instead of a name; otherwise the nickname is preferred and the
    // plain name is the fallback.
    if (isOwnEvent()) {
      publisherNameText.setText(R.string.rr);
    } else if (!TextUtils.isEmpty(feed.getPublisher().getNick())) {
      publisherNameText.setText(feed.getPublisher().getNick());
    } else {
      publisherNameText.setText(feed.getPublisher().getName());
    }

    // Relative time of creation followed by a fixed suffix.
    timeText.setText(
        DateFormatter.formatRelativeDateTime(feed.getCreatedAt().getTime(), true) + "  来自");

    if (feed.getExtension() != null) {
      String strTitle = (String) feed.getExtension().get("title");
      if (strTitle != null) {
        eventTitleText.setVisibility(View.VISIBLE);
        eventTitleText.setText(StringUtils.truncateWithDots(20, strTitle.toString()));
      }
    }

    // Fallback for when no header set praiseHolder, looking the praise view up in the activity
    // layout instead.
    if (praiseHolder == null) {
      View eventPraiseView = findViewById(R.id.zr);
      praiseHolder = new PraiseListView(this, eventPraiseView);
    }
    praiseHolder.bind(feed);

    // Visible by default; hidden only when the extension's "openType" is 1.
    openTypeIcon.setVisibility(View.VISIBLE);
    if (feed.getExtension() != null
        && feed.getExtension().get("openType") != null) {
      Integer type = (Integer) feed.getExtension().get("openType");
      if (1 == type) {
        openTypeIcon.setVisibility(View.GONE);
      }
    }

    // A zero count shows a placeholder string instead of 0, see the format methods at the end.
    commentCountText.setText(formatCommentCount(feed.getCommentCount()));
    shareCountText.setText(formatShareCount(feed.getShareCount()));

    updateEmotion();
    updateLocation();
  }

  private void updateLocation() {
    // With a named location the text is shown and made clickable to open the map; otherwise it is
    // hidden.
    if (feed.getLocation() != null && !TextUtils.isEmpty(feed.getLocation().getName())) {
      locationText.setVisibility(View.VISIBLE);
      locationText.setText(feed.getLocation().getName());
      locationText.setOnClickListener(this);
    } else {
      setViewVisibility(locationText, View.GONE);
    }
  }

  private void updateEmotion() {
    if (feed != null) {
      emotionCountText.setText(formatEmotionCount(feed.getEmotionCount()));

      // The feed counts as liked only when the first emotion belongs to the current user, which is
      // where addLove inserts it; this method never sets loved back to false.
      if (feed.getEmotions() != null && feed.getEmotions().size() > 0
          && feed.getEmotions().get(0).getUser().getId()
              .equals(UserSession.getInstance().getUserId())) {
        Drawable loveDrawable = getResources().getDrawable(R.drawable.a6j);
        loved = true;
        emotionCountText.setCompoundDrawablesWithIntrinsicBounds(loveDrawable, null, null, null);
      }
    }
  }

  private void bindAttachments() {
    List<Map<String, Object>> attachments = feed.getAttachments();
    List<PostImageVO> postImageVOs =
        ThumbnailGridHelper.extractPhotoAttachments(attachments);

    // With at most one photo a single view is used; the loop stops at the first audio attachment,
    // else ends on the last attachment, e.g. [photo, audio, link] gives audio and [photo, link]
    // gives link.
    if (postImageVOs.size() <= 1) {
      eventView.setVisibility(View.VISIBLE);

      String type = null;
      Map<String, Object> mapFeed = null;

      for (Map<String, Object> attach : attachments) {
        type = (String) attach.get("type");
        mapFeed = attach;
        if ("audio".equals(type)) {
          break;
        }
      }
      // A type that matches none of these leaves the view type as it was, and mapFeed is still the
      // chosen attachment.
      if ("photo".equals(type)) {
        eventView.setViewItem(AbsEventViewItem.EventViewType.IMAGE);
      } else if ("audio".equals(type)) {
        eventView.setViewItem(AbsEventViewItem.EventViewType.AUDIO_IMAGE);
      } else if ("music".equals(type)) {
        eventView.setViewItem(AbsEventViewItem.EventViewType.MUSIC);
      } else if ("link".equals(type)) {
        eventView.setViewItem(AbsEventViewItem.EventViewType.LINK);
      } else if ("video".equals(type)) {
        eventView.setViewItem(AbsEventViewItem.EventViewType.VIDEO);
      } else if ("text".equals(type)) {
        eventView.setViewItem(AbsEventViewItem.EventViewType.TEXT);
      }
      eventView.bindFeed(EventDetailActivity.this, feed, attachments, mapFeed, 0);

    } else {
      // Two or more photos use the multi-image view with the whole attachment list and no single
      // chosen attachment.
      eventView.setVisibility(View.VISIBLE);
      eventView.setViewItem(AbsEventViewItem.EventViewType.MULTI_IMAGE);
      eventView.bindFeed(EventDetailActivity.this, feed,
          feed.getAttachments(), null, 0);
    }
  }

  protected boolean isOwnEvent() {
    // Compares the owner id from the launch intent or URI, not the feed's publisher, with the
    // signed-in user.
    if (TextUtils.isEmpty(userId)) {
      return false;
    }
    String myId = UserSession.getInstance().getUserId();
    return userId.equals(myId);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // A launch by URI or extras can lack feedId; the loaded feed supplies it for the stats call in
    // onPause.
    if (TextUtils.isEmpty(feedId) && feed != null) {
      feedId = feed.getId();
    }

    StatsTracker.enterActivity(this);

    // Registers this screen as the music player's listener; failures are logged and the screen
    // still opens.
    try {
      if (!XiamiPlayManager.getInstance().isRegistered()) {
        XiamiPlayManager.getInstance().register();
      }
      XiamiPlayManager.getInstance().setStateListener(
          EventDetailPageListener.create(this));
    } catch (Throwable th) {
      Logger.error("EventDetail", th.getMessage(), th);
    }
  }

  public void onPageStateChanged(int state) {
    handleEventViewState(state);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Leaving the screen closes the comment input and its keyboard first.
    hideCommentInput();

    // All audio stops only when the last playback callback reported stop, or none came; isStopped
    // is then reset for the next pause.
    if (isStopped) {
      AudioPlayView.stopAll();
    }

    if (webView != null) {
      webView.onPause();
    }
    isStopped = true;

    if (TextUtils.isEmpty(feedId) && feed != null) {
      feedId = feed.getId();
    }
    // Leave event carries the event id and post id, e.g. "event_id=…,post_id=f42".
    StatsTracker.leaveActivityWithArgs(this, "event_id=" + FeedMoreActionHandler.getEventId(feed)
        + ",post_id=" + feedId);

    try {
      // The listener is detached first, and the player is destroyed only when nothing is playing.
      XiamiPlayManager.getInstance().setStateListener((XiamiPlayManager.PlayStateCallback) null);
      if (!XiamiPlayManager.getInstance().isPlaying()) {
        XiamiPlayManager.getInstance().destroy2();
      }
    } catch (Throwable th) {
      Logger.error("EventDetail", th.getMessage(), th);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (commandCenter != null) {
      // Drops every handler registered in registerEventListeners under this class name.
      commandCenter.clearCategory(getClass().getName());
    }

    try {
      // The WebView is stopped and removed from its parent before being destroyed; any throwable
      // during this teardown is ignored so the remaining unregister calls still run.
      if (webView != null) {
        webView.stopLoading();
        if (webView.getParent() != null) {
          ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.clearHistory();
        webView.freeMemory();
        webView.releaseWebViewResouce(new Handler());
        webView.destroy();
        webView = null;
      }
    } catch (Throwable th) {
      // ignore
    }
    ShareListenerRegistry.unregisterFrom(ShareType.Event.getValue());
    unregisterReceivers();
  }

  private void handleEventViewState(int state) {
    if (eventView != null) {
      // States 2, 3, 4 and 5 all recycle the event view; any other state does nothing.
      if (3 == state || 2 == state) {
        eventView.recycle();
      } else if (5 == state || 4 == state) {
        eventView.recycle();
      }
    }
  }

  @Override
  public String getFilePath() {
    return postId;
  }

  /**
   * Playback callback; onPause uses the stored value to decide whether to stop all audio.
   */
  @Override
  public void onFinished(boolean isStop) {
    isStopped = isStop;
  }

  @Override
  public void onPathReady(String id) {
    postId = id;
  }

  /**
   * Base-class hook for loading the page content; here it fetches the post detail.
   */
  @Override
  public void loadData() {
    loadPostDetail();
  }

  /**
   * Base-class hook for the next page; here it fetches comments after commentCursor.
   */
  @Override
  protected void onDataRequested() {
    loadComments();
  }

  protected void loadPostDetail() {
    PostIService postIService = ServiceFactory.get(PostIService.class);
    postIService.getPostDetail(feedId, userId, new ErrorHandlingRequestHandler<PostModel>(this) {

      @Override
      public void handleSuccess(PostModel postModel) {
        FeedVO feedVO = ResponseMapper.toFeedVO(postModel);
        // When mapping gives null, neither onSuccess nor onPostExecute runs on feedLoader.
        if (feedVO != null) {
          try {
            // The finally block ends the load state even if applyFeedResult throws.
            feedLoader.onSuccess(feedVO);
          } finally {
            feedLoader.onPostExecute();
          }
        }
      }

      @Override
      protected void handleError(String code, String reason, Throwable t) {
        super.handleError(code, reason, t);
        // Code "21301" switches to the second content child and the error footer, and hides the
        // menu icon, retry button and count bar; any other error just ends the load.
        if("21301".equals(code)) {
          contentFlipper.setDisplayedChild(1);
          EventDetailActivity.this.showErrorFooter();
          setRightIcon(0);
          retryButton.setVisibility(View.GONE);
          commentContainer.setVisibility(View.GONE);
        } else {
          feedLoader.onPostExecute();
        }
      }
    });
  }

  protected void loadComments() {
    PostIService postIService = ServiceFactory.get(PostIService.class);

    // Asks for one page of getPageSize() comments after commentCursor, newest first.
    postIService.getPostComments(feedId, userId, commentCursor, getPageSize(), OrderType.DESC,
        new ErrorHandlingRequestHandler<CommentModelCursorList>(this) {

          @Override
          public void handleSuccess(CommentModelCursorList data) {
            ResultCursorList<CommentVO> result = ResponseMapper.toCommentCursorList(data);
            try {
              commentLoader.onSuccess(result);
            } finally {
              commentLoader.onPostExecute();
            }
          }

          @Override
          protected void handleError(String code, String reason, Throwable cause) {
            super.handleError(code, reason, cause);
            commentLoader.onPostExecute();

          }
        });
  }

  /**
   * Empty on purpose here: row taps and long taps come through commentItemListener instead.
   */
  @Override
  protected void onItemClick2(AdapterView adapterView, View itemView, int position) {
  }

  private void showCommentMoreMenu(CommentVO commentVO) {
    // Dialog and handler are made once and reused; each call only swaps in the comment that was
    // pressed.
    if (commentMenuDialog == null) {
      commentMenu = new CommentMenuHandler(this, feed, new CommentMenuHandler.CommentActionListener() {

        @Override
        public void onCommentDeleted(String id) {
          // Removes the first comment with that id from the adapter and from feed; the count drops
          // by one only when it is found in feed.
          for (CommentVO _vo : commentAdapter.getItems()) {
            if (_vo.getId().equals(id)) {
              commentAdapter.getItems().remove(_vo);
              break;
            }
          }
          for (CommentVO vo : feed.getComments()) {
            if (vo.getId().equals(id)) {
              feed.getComments().remove(vo);
              feed.setCommentCount(feed.getCommentCount() - 1);
              break;
            }
          }
          commentCountText.setText(formatCommentCount(feed.getCommentCount()));
          saveFeed(feed);

          commentAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCommentKicked(CommentVO commentVo) {
          // Removes every comment by the kicked user from the adapter list and from feed,
          // collecting matches first so the lists are not changed while being iterated.
          String userId = commentVo.getCommentor().getId();
          List<CommentVO> commentList = commentAdapter.getItems();
          List<CommentVO> delList = new ArrayList<CommentVO>();
          for (CommentVO vo : commentList) {
            if (vo.getCommentor().getId().equals(userId)) {
              delList.add(vo);
            }
          }
          for (CommentVO vo : delList) {
            commentList.remove(vo);
          }
          delList.clear();
          for (CommentVO vo : feed.getComments()) {
            if (vo.getCommentor().getId().equals(userId)) {
              delList.add(vo);
            }
          }
          for (CommentVO vo : delList) {
            feed.getComments().remove(vo);
          }
          commentAdapter.notifyDataSetChanged();
          MessageSender.send(
              MainHandler.getInstance(),
              new CommandRequest("delete_member_post", MapTool.create()
                  .put("userId", commentVo.getCommentor().getId()).value()));
          // Kicking the publisher updates the stored comment count and closes the screen; kicking
          // anyone else re-saves the feed.
          if (commentVo.getCommentor().getId().equals(feed.getPublisher().getId())) {
            FeedDao.updateCommentCount(EventDetailActivity.this,
                UserSession.getInstance().getUserId(), feed.getId());
            finish();
          } else {
            saveFeed(feed);
          }
        }

        @Override
        public void onCommentEdit(CommentVO comment) {
        }

        @Override
        public void onCommentTopChanged(CommentVO comment, boolean isTopped) {
          List<CommentVO> commentList = commentAdapter.getItems();
          // Unpinning scans only the leading run of pinned entries and removes the pinned copy
          // with the same id; the scan stops at the first unpinned comment, so the original
          // comment further down stays.
          if (!isTopped) {
            for (CommentVO commentVO : commentList) {
              if (commentVO.getIsTop() == 1) {
                if (commentVO.getId().equals(comment.getId())) {
                  commentList.remove(commentVO);
                  feed.setCommentCount(feed.getCommentCount() - 1);
                  break;
                }

              } else {
                break;
              }
            }
            ToastUtils.showLongToast(EventDetailActivity.this, R.string.ne);
          } else {
            // Pinning adds a copy at index 0 marked pinned, leaving the original in place, and
            // counts it as one more comment.
            CommentVO vo = new CommentVO();
            vo.setId(comment.getId());
            vo.setCommentor(comment.getCommentor());
            vo.setContent(comment.getContent());
            vo.setCreatedAt(comment.getCreatedAt());
            vo.setIsTop(1);
            vo.setRole(comment.getRole());
            commentList.add(0, vo);
            feed.setCommentCount(feed.getCommentCount() + 1);
            ToastUtils.showLongToast(EventDetailActivity.this, R.string.nf);
          }
          feed.setComments(commentList);
          commentAdapter.notifyDataSetChanged();
        }
      });
      commentMenuDialog = new MoreItemDialog(this, commentMenu);
    }
    commentMenu.setComment(commentVO);

    List<MoreItemDialog.MoreItem> items = new ArrayList<MoreItemDialog.MoreItem>();
    // Pin or unpin appears only when "setCommentTop" is allowed, picked by the comment's current
    // pin state.
    if (FeedPermissions.isOperationAllowed(feed.getOperationMap(), "setCommentTop")) {
      if (commentVO.getIsTop() == 0) {
        items.add(new MoreItemDialog.MoreItem(R.string.h6));
      } else if (commentVO.getIsTop() == 1) {
        items.add(new MoreItemDialog.MoreItem(R.string.gz));
      }
    }
    // Moderators with "deleteComments" and the comment's own author get the delete item; anyone
    // else gets the h3 item instead.
    if (FeedPermissions.isOperationAllowed(feed.getOperationMap(), "deleteComments")
        || commentVO.getCommentor().getId().equals(UserSession.getInstance().getUserId())) {
      items.add(new MoreItemDialog.MoreItem(R.string.h1));
    } else {
      items.add(new MoreItemDialog.MoreItem(R.string.h3));
    }
    if (FeedPermissions.canKickOthers(feed, commentVO.getCommentor().getId())) {
      items.add(new MoreItemDialog.MoreItem(R.string.h2));
    }
    items.add(new MoreItemDialog.MoreItem(R.string.h0));

    // The input is closed before the menu appears so the keyboard does not cover it.
    hideCommentInput();
    commentMenuDialog.showItems(items);
  }

  private void replyToComment(CommentVO comment) {
    // The mention goes into the text before the input opens, so the cursor lands after it.
    commentHelper.insertMention(comment.getCommentor().getName(), comment.getCommentor().getId());
    // If the input is already open the keyboard is shown after 150 ms; otherwise showCommentInput
    // shows it when its animation ends.
    if (commentInputShown) {
      handler.postDelayed(new Runnable() {

        @Override
        public void run() {
          DisplayUtils.showSoftKeyboard(EventDetailActivity.this, commentEditText);
        }
      }, 150);
    } else {
      showCommentInput();
    }
  }

  private CommentListAdapter.CommentActionListener commentItemListener =
      new CommentListAdapter.CommentActionListener() {

    @Override
    public void onCommentClick(View itemView, int position) {
      // Remembered so the keyboard listener can scroll this row above the input once the keyboard
      // appears.
      pendingCommentView = itemView;
      pendingPosition = position;

      // position indexes the adapter's items, not the list with its header rows.
      CommentVO commentVO = commentAdapter.getItems().get(position);
      replyToComment(commentVO);
    }

    @Override
    public void onCommentLongClick(View itemView, int position) {
      CommentVO commentVO = commentAdapter.getItems().get(position);
      showCommentMoreMenu(commentVO);
    }

  };

  @Override
  protected int getLayoutId() {
    return R.layout.fy;
  }

  protected CommentListAdapter getCommentAdapter() {
    // Returns null until a feed is known, so the adapter's event id can be taken from the feed
    // when the adapter is made.
    if (feed != null) {
      if (commentAdapter == null) {
        commentAdapter = new CommentListAdapter(this, commentItemListener);
        commentAdapter.setEventId(FeedMoreActionHandler.getEventId(feed));
      }
      return commentAdapter;
    }
    return null;

  }

  @Override
  protected void bindViews() {
    // Title and menu icon; the menu icon is removed again when the detail load fails with code
    // "21301".
    setTitle("详细内容");
    setRightIcon(R.drawable.a7);
  }

  @Override
  public void onRightMenuClick() {
    super.onRightMenuClick();

    if (feed != null) {
      // Handler and dialog are made once; the item list is rebuilt from the feed on every tap so
      // permission changes show up.
      if (postMenuDialog == null) {
        if (postMenu == null) {
          postMenu = new FeedMoreActionHandler(this, feed,
              new FeedMoreActionHandler.FeedActionListener() {

                // A removed post and a kicked member both close the screen, which returns the
                // current feed through finish().
                @Override
                public void onPostRemoved() {
                  finish();
                }

                @Override
                public void onMemberKicked() {
                  FeedDao.updateCommentCount(EventDetailActivity.this,
                      UserSession.getInstance().getUserId(), feed.getId());
                  finish();
                }
              }, "");
        }
        postMenuDialog = new MoreItemDialog(this, postMenu);
      }
      postMenuDialog.showItems(FeedMoreActionHandler.buildMoreItems(feed));
    }

  }

  /**
   * Widget click.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.zm:
        finish();
        break;
      // Same post menu as onRightMenuClick, opened from a view in the layout.
      case R.id.zp:
        if (feed != null) {
          if (postMenuDialog == null) {
            if (postMenu == null) {
              postMenu = new FeedMoreActionHandler(this, feed,
                  new FeedMoreActionHandler.FeedActionListener() {

                    @Override
                    public void onPostRemoved() {
                      finish();
                    }

                    @Override
                    public void onMemberKicked() {
                      FeedDao.updateCommentCount(EventDetailActivity.this,
                          UserSession.getInstance().getUserId(),
                          feed.getId());
                      finish();
                    }
                  }, "");
            }
            postMenuDialog = new MoreItemDialog(this, postMenu);
          }
          postMenuDialog.showItems(FeedMoreActionHandler.buildMoreItems(feed));
        }
        break;
      // Tapping the avatar logs the event id, empty when the extension has none, and opens the
      // path in R.string.vs with a result callback for that event.
      case R.id.xj:
        if (feed != null) {
          String eventId = "";
          if (feed.getExtension() != null && feed.getExtension().get("id") != null) {
            eventId = feed.getExtension().get("id").toString();
          }
          StatsTracker
              .clickButtonWithArgs("event_feeds_posterclick", new String[] { "event_id=" + eventId
              });
          UriRouter.openPathWithAction(EventDetailActivity.this, R.string.vs,
              EventDetailResultCallback.create(EventDetailActivity.this, eventId));
        }

        break;
      case R.id.ei:
        if (feed != null) {
          EventPostListActivity.start(this, (String) feed.getExtension().get("id"));
          StatsTracker.clickButtonWithArgs("event_share_backhome", new String[] { "event_id="
              + FeedMoreActionHandler.getEventId(feed)
          });
        }
        break;
      case R.id.a5c:
        // An open panel gives way to the keyboard; otherwise the keyboard is closed and the panel
        // opens now if no keyboard is up, or later through pendingPanelOpen once the layout
        // listener sees it close.
        if (emotionPanel.getVisibility() == View.VISIBLE) {
          DisplayUtils.showSoftKeyboard(this, commentEditText);
          setEmotionPanelVisible(View.GONE);
        } else {
          DisplayUtils.hideSoftKeyboard(this, commentEditText);
          if (!keyboardShowing) {
            setEmotionPanelVisible(View.VISIBLE);
            emotionPanel.selectPage(0);
          } else {
            pendingPanelOpen = true;
          }
        }
        break;
      case R.id.wx:
        showCommentInputOrLike("comment");
        break;
      case R.id.ww:
        if (feed != null) {
          // The like count toggles: adds a like when not yet liked, removes it when liked.
          if (!loved) {
            showCommentInputOrLike("love");
          } else {
            removeLove();
          }
        }
        break;
      case R.id.a5d:
        if (feed != null) {
          setEmotionPanelVisible(View.GONE);
          String commentContent = commentEditText.getText().toString().trim();
          // Whitespace-only text is refused; the helper swaps the shown mention names for their
          // encoded form before sending.
          if (!TextUtils.isEmpty(commentContent)) {
            commentContent = commentHelper.replaceMentions(commentContent);
            sendComment(commentContent);
          } else {
            Toast.makeText(this, "请填写评论内容...", Toast.LENGTH_LONG).show();
          }
        }
        break;
      case R.id.wy:
        if (feed != null) {
          if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            shareDialog.setShareUnits(shareDialog.getDefaultShareUnits());
            shareDialog.setShareListener(new ShareDialog.ShareListener() {

              @Override
              public void onShare(ShareUnit unit) {
                StatsTracker.clickButtonWithArgs("event_share",
                    new String[] { "share_to=" + unit.getShareUnitInfo().getTrackingTag(),
                        "share_type=eventpost", "object_id=" + feedId });
                // Each share counts at once in the shown number; the new count is not saved here.
                feed.setShareCount(feed.getShareCount() + 1);
                shareCountText.setText(formatShareCount(feed.getShareCount()));
              }
            });
          }
          shareDialog.show(ShareInfoUtils.buildFeedShareInfo(feed, this));
        }
        break;
      case R.id.a5b:
        // Opens the friend picker; the chosen friend comes back through mentionReceiver, and the
        // keyboard is raised only if it is not already up.
        if (commentHelper != null) {
          AtFriendsListActivity.start(this);

          setEmotionPanelVisible(View.GONE);
          if (!keyboardShowing) {
            commentEditText.requestFocus();
            DisplayUtils.showSoftKeyboard(this, commentEditText);
          }
        }
        break;
      case R.id.ey:
        {
          // Reachable only when updateLocation found a named location and set this click listener.
          LocationVO location = feed.getLocation();
          MapActivity.startMapWithNaviFlag(this, location.getName(),
              location.getLatitude(), location.getLongitude(),
              false);
        }
        break;
      case R.id.p5:
        setEmotionPanelVisible(View.GONE);
        break;
      default:
        break;
    }
  }

  public void putEventExtras(String eventId, Intent intent) {
    // Fills an intent with the publisher id, source code, event id and an event flag; the feed and
    // its publisher must be set.
    intent.putExtra("uid", feed.getPublisher().getId());
    intent.putExtra("sourceType", SourceLabels.sourceCode6);
    intent.putExtra("eventId", eventId);
    intent.putExtra("fromEvent", true);
  }

  private void showCommentInputOrLike(String operation) {
    if (feed != null) {
      Map<String, Boolean> operationMap = feed.getOperationMap();
      // Liking and commenting both need "comment" to be present and true in the operation map;
      // otherwise the tap does nothing.
      if (operationMap != null && operationMap.containsKey("comment")
          && operationMap.get("comment")) {
        if ("love".equals(operation)) {
          addLove();
        } else if ("comment".equals(operation)) {
          showCommentInput();
        }
      }
    }
  }

  private void showCommentInput() {
    if (!commentInputShown) {
      overlayView.setVisibility(View.VISIBLE);
      emotionToggle.setImageResource(R.drawable.c_);

      commentInputShown = true;
      // Two 150 ms steps in a row: the count bar slides down by its own height, then the input
      // slides up from its height to 0, e.g. a 120 px input moves from 120 to 0; focus, keyboard
      // and cursor-at-end come after both.
      AnimatorSet set = new AnimatorSet();
      ObjectAnimator inputAni = ObjectAnimator.ofFloat(inputContainer,
          "translationY",
          inputContainer.getHeight(), 0);
      inputAni.setDuration(150);
      ObjectAnimator commendAni = ObjectAnimator.ofFloat(commentContainer,
          "translationY", 0,
          commentContainer.getHeight());
      commendAni.setDuration(150);

      set.playSequentially(commendAni, inputAni);
      commendAni.addListener(new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator arg0) {
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {
        }

        // The input becomes visible only once the count bar is out of the way.
        @Override
        public void onAnimationEnd(Animator arg0) {
          inputContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator arg0) {
        }
      });

      set.addListener(new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator arg0) {
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {
        }

        @Override
        public void onAnimationEnd(Animator arg0) {
          commentEditText.requestFocus();
          DisplayUtils.showSoftKeyboard(EventDetailActivity.this, commentEditText);
          commentEditText.setSelection(commentEditText.getText().length());
        }

        @Override
        public void onAnimationCancel(Animator arg0) {
        }
      });
      set.start();
    }
  }

  protected void hideCommentInput() {
    if (commentInputShown) {
      overlayView.setVisibility(View.GONE);
      // The emotion panel is hidden without its animation; an input that was never shown is made
      // visible so the slide-out has something to move.
      DisplayUtils.hideSoftKeyboard(this, commentEditText);

      emotionPanel.setVisibility(View.GONE);

      if (inputContainer.getVisibility() == View.INVISIBLE) {
        inputContainer.setVisibility(View.VISIBLE);
      }

      commentInputShown = false;
      AnimatorSet set = new AnimatorSet();
      ObjectAnimator inputAni = ObjectAnimator.ofFloat(inputContainer,
          "translationY", 0,
          inputContainer.getHeight());
      inputAni.setDuration(150);
      ObjectAnimator commendAni = ObjectAnimator.ofFloat(commentContainer,
          "translationY",
          commentContainer.getHeight(), 0);
      commendAni.setDuration(150);

      // Reverse order: the input slides down by its height, then the count bar slides back to 0.
      set.playSequentially(inputAni, commendAni);
      set.start();
    }
  }

  private void addLove() {
    if (feed != null) {
      // Type "1" is sent as the emotion; the count is disabled from onPreExecute until
      // onPostExecute so a second tap cannot send twice.
      Selrovel.getPostService().addEmotion(feed.getId(), feed.getPublisher().getId(),
          String.valueOf(1), new SelrovelApiCallback(this) {

            @Override
            public void onSuccess(Object result) {
              onEmotionAdded((EmotionVO) result);
            }

            @Override
            public boolean onPreExecute(ServiceTicket ticket, Map parameters, Map headers) {
              emotionCountText.setEnabled(false);
              return super.onPreExecute(ticket, parameters, headers);
            }

            public void onEmotionAdded(EmotionVO result) {
              List<EmotionVO> emotions = feed.getEmotions();
              if (emotions == null) {
                emotions = new ArrayList<EmotionVO>();
                feed.setEmotions(emotions);
              }
              // The new like goes to index 0, the spot updateEmotion and removeLove check for the
              // user's own like.
              emotions.add(0, result);
              feed.setEmotionCount(feed.getEmotionCount() + 1);

              praiseHolder.bind(feed);
              loved = true;
              emotionCountText.setCompoundDrawablesWithIntrinsicBounds(
                  getResources().getDrawable(R.drawable.a6j), null, null, null);
              emotionCountText.setText(formatEmotionCount(feed.getEmotionCount()));
              saveFeed(feed);

              StatsTracker.clickButtonWithArgs("post_emotion_success", new String[] {
                  "event_id=" + FeedMoreActionHandler.getEventId(feed) + ",post_id=" + feed.getId()
              });
            }

            @Override
            public void onPostExecute() {
              super.onPostExecute();
              emotionCountText.setEnabled(true);
            }

          });
    }
  }

  private void removeLove() {
    if (feed != null) {
      // The count is disabled from onPreExecute until onPostExecute, as in addLove.
      Selrovel.getPostService().removePostEmotion(feed.getId(), new SelrovelApiCallback(this) {

        @Override
        public void onSuccess(Object result) {
          onEmotionRemoved((com.selrovel.sdk.android.spi.http.Callback.Void) result);
        }

        @Override
        public boolean onPreExecute(ServiceTicket ticket, Map parameters, Map headers) {
          emotionCountText.setEnabled(false);
          return super.onPreExecute(ticket, parameters, headers);
        }

        public void onEmotionRemoved(com.selrovel.sdk.android.spi.http.Callback.Void result) {
          if (feed != null) {
            feed.setEmotionCount(feed.getEmotionCount() - 1);
            loved = false;
            emotionCountText.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(
                    R.drawable.a6i), null, null, null);
            emotionCountText.setText(formatEmotionCount(feed.getEmotionCount()));

            // find love emotion in item and remove it.
            List<EmotionVO> emotions = feed.getEmotions();
            if (emotions != null && emotions.size() > 0) {
              // Removes the first emotion, which addLove and the loved check treat as the current
              // user's.
              emotions.remove(0);
            }

            praiseHolder.bind(feed);
            saveFeed(feed);
          }
        }

        @Override
        public void onPostExecute() {
          super.onPostExecute();
          emotionCountText.setEnabled(true);
        }

      });
    }
  }

  private void setEmotionPanelVisible(int visibility) {
    // Repeating the current state does nothing, so the animations and the toggle icon change only
    // on a real switch.
    if (visibility == View.VISIBLE) {
      if (emotionPanel.getVisibility() != View.VISIBLE) {
        emotionPanel.startShowAnimation();
        emotionPanel.setVisibility(View.VISIBLE);
        emotionToggle.setImageResource(R.drawable.fg);
      }
    } else {
      if (emotionPanel.getVisibility() == View.VISIBLE) {
        emotionPanel.startHideAnimation();
        emotionPanel.setVisibility(View.GONE);
        emotionToggle.setImageResource(R.drawable.c_);
      }
    }
  }

  private void sendComment(String commentContent) {
    if (feed == null) {
      Toast.makeText(this, "发送评论失败", Toast.LENGTH_LONG).show();
      return;
    }

    // Text the helper counts as empty after mention handling is refused with a toast.
    if (ReplyMentionHelper.isEmptyComment(commentContent)) {
      Toast.makeText(this, getResources().getText(R.string.a61),
          Toast.LENGTH_LONG).show();
      return;
    }

    // Made unclickable until onPostExecute, so one tap sends once.
    sendButton.setClickable(false);

    DisplayUtils.hideSoftKeyboard(this, commentEditText);

    Selrovel.getPostService().addComment(feed.getId(), feed.getPublisher().getId(), commentContent,
        new SelrovelApiCallback(this, true, null, "正在发送中...", false) {

      @Override
      public void onSuccess(Object result) {
        onCommentAdded((CommentVO) result);
      }

      public void onCommentAdded(CommentVO result) {
        // The new count comes from the shown text, whose zero placeholder reads as "0", e.g. "7"
        // becomes 8 and the placeholder becomes 1.
        String commentCount = "0";
        if (commentCountText.getText() != null) {
          commentCount = commentCountText.getText().toString();
        }
        if (getString(R.string.am).equals(commentCount)) {
          commentCount = "0";
        }
        commentCountText.setText(String.valueOf(Integer.parseInt(commentCount) + 1));

        // the new comment goes right after the pinned comments
        List<CommentVO> comments = commentAdapter.getItems();
        if (comments == null) {
          comments = new ArrayList<CommentVO>();
        }

        // The comment goes after the leading pinned ones, e.g. [pinned, pinned, a, b] inserts at
        // index 2; if every comment is pinned, i reaches the list size and the comment is
        // appended.
        if (comments.size() > 0) {
          for (int i = 0; i <= comments.size(); i++) {
            if (i < comments.size() && comments.get(i).getIsTop() == 1) {
              continue;
            } else {
              comments.add(i, result);
              break;
            }
          }
        } else {
          comments.add(0, result);
        }
        feed.setComments(comments);
        feed.setCommentCount(Integer.parseInt(commentCount) + 1);
        commentAdapter.notifyDataSetChanged();
        Toast.makeText(EventDetailActivity.this, "评论成功", Toast.LENGTH_LONG).show();
        commentEditText.setText("");
        commentHelper.clear();

        // Other screens get the updated feed and a comment-change broadcast; the comment is not
        // merged into FeedDao here.
        MessageSender.send(
            MainHandler.getInstance(),
            new CommandRequest("update_feed_item", MapTool.create()
                .put("feedVO", feed).value()));
        CommentNotifier.broadcastDetailCommentChange(EventDetailActivity.this, feed.getId(),
            feed.getCommentCount(), result, 1);

        StatsTracker.clickButtonWithArgs("post_comment_success", new String[] { "post_id＝"
            + feed.getId()
        });
        // Refreshes the footer, which leaves the no-comments text once the adapter holds a
        // comment.
        finishLoad();
      }

      @Override
      public void onPostExecute() {
        super.onPostExecute();
        sendButton.setClickable(true);
      }
    });
  }

  protected void setViewVisibility(View v, int visibility) {
    if (v != null) {
      v.setVisibility(visibility);
    }
  }

  private void registerReceivers(Context context) {
    // Uses the application context, and unregisterReceivers removes the receiver on destroy.
    broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(AtFriendsListActivity.ACTION_AT_FRIENDS_FILTER);
    broadcastManager.registerReceiver(mentionReceiver, intentFilter);
  }

  private BroadcastReceiver mentionReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Opens the input first, then appends "@name " to the current text, re-applies emotion
      // rendering to the whole text, records the mention for replaceMentions and moves the cursor
      // to the end.
      showCommentInput();
      String atFriendUuid = intent.getStringExtra(AtFriendsListActivity.EXTRA_MEMBER_ID);
      ConnectionVO atFriend = (ConnectionVO) intent
          .getSerializableExtra(AtFriendsListActivity.EXTRA_FRIEND);
      commentEditText.requestFocus();
      String friendName = null;
      // A non-blank alias is preferred over the friend's name.
      if (!StringUtils.isBlank(atFriend.getAliasName())) {
        friendName = atFriend.getAliasName();
      } else {
        friendName = atFriend.getName();
      }
      commentEditText.setText(commentEditText.getText() + "@" + friendName + " ");
      commentEditText.setText(EmotionParser.applyEmotions(EventDetailActivity.this,
          commentEditText.getText()));
      commentHelper.addMention(friendName, atFriendUuid);
      commentEditText.setSelection(commentEditText.getText().length());
    }
  };

  private LocalBroadcastManager broadcastManager;

  public void unregisterReceivers() {
    if (broadcastManager != null) {
      broadcastManager.unregisterReceiver(mentionReceiver);
    }
  }

  /**
   * Zero or negative counts show a placeholder string rather than a number.
   */
  private String formatEmotionCount(int likeCount) {
    if (likeCount > 0) {
      return String.valueOf(likeCount);
    } else {
      return getString(R.string.bi);
    }
  }

  private String formatShareCount(int shareCount) {
    if (shareCount > 0) {
      return String.valueOf(shareCount);
    } else {
      return getString(R.string.b1);
    }
  }

  /**
   * sendComment compares the shown text with this same placeholder to treat it as zero.
   */
  private String formatCommentCount(int commentCount) {
    if (commentCount > 0) {
      return String.valueOf(commentCount);
    } else {
      return getString(R.string.am);
    }
  }
}
