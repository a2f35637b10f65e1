/*
 * Hosts a chat message list that switches between a loading bar, the list itself and a no-result
 * text. bindInput adds a history header and an empty footer, binds an input panel and keyboard
 * detector, and installs touch and scroll listeners. The scroll listener tracks the visible range:
 * when scrolling stops at the top and more history exists, it shows the header and asks the pager
 * for the previous page. Keyboard and toolbar visibility switch the list between always-scroll and
 * disabled transcript modes. Background images are decoded off the main thread, scaled to the
 * screen, cached in memory and posted back through a handler. bindInput must run before
 * showContent, setFooterVisibility, resetToBottom or setInputPanelReady, since those use the
 * header children or the input panel.
 */
package com.alibaba.android.babylon.biz.im.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.input.BaseInputPanel;
import com.alibaba.android.babylon.widget.BottomToolbarLayout;
import com.alibaba.android.babylon.widget.KeyboardDetectorRelativeLayout;
import com.alibaba.android.babylon.widget.ProgressTextBar;

import unnamed.BackgroundExecutor;
import unnamed.DisplayUtils;
import unnamed.BitmapManager;
import unnamed.ImageLoaderManager;
import unnamed.Logger;
import unnamed.EffectRenderer;
import unnamed.ScrollGestureListener;
import unnamed.CommandRequest;
import unnamed.MainHandler;
import unnamed.MessageSender;

public class ChatContentListView extends RelativeLayout {
    private ProgressTextBar mLoadingProgress;
    private ListView mContentListView;
    private TextView mNoResultText;
    private ScrollListener mScrollListener;
    /**
     * Recomputed on every onScroll: true when the last visible row is within one row of the final
     * index. It is read once on the first scroll to decide whether to request a jump to the
     * bottom.
     */
    private boolean mNeedScrollBottom = false;
    /**
     * Stays true until the first touch-down, resetToBottom, or the first onScroll that sends the
     * scroll-to-bottom command. It gates that one-time command.
     */
    private boolean isFirstComming = true;
    private View headerView;
    private View mLoadMoreView;
    private View mUnreadMsgView;
    private View mHistoryBlankView;
    /**
     * Screen size is read in initView. If either value is not positive, background bitmaps are
     * cached and shown unscaled.
     */
    private int mScreenWidth = -1;
    private int mScreenHeight = -1;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every background decode. initView sets RGB_565 on it, and both the resource and
     * Uri paths read that config.
     */
    private BitmapFactory.Options mDecodeOptions = new BitmapFactory.Options();

    private BaseInputPanel inputPanel;
    private GestureDetector mGestureDetector;
    /**
     * Defaults to true. It gates both the loading bar in showLoading and the load-more row in the
     * page header.
     */
    private boolean hasUnloadData = true;
    /**
     * A one-shot suppression flag: when false, the next keyboard visibility change is ignored and
     * the flag flips back to true.
     */
    private boolean mEnableHandleKeyboardShow = true;
    /**
     * Only stored here; setting it to true also hides the page header.
     */
    private boolean mHasNoMessageLocal = false;

    /**
     * Drawn over the children after each dispatchDraw when set.
     */
    private EffectRenderer<?> mEggsEffectDisplayer;

    public int getHeadHight() {
        // Before setupListView inflates the header a fixed 60 is returned; afterwards the header's
        // measured height is returned, which is 0 until it has been laid out.
        return headerView != null ? headerView.getHeight() : 60;
    }

    public static interface BitmapLoadListener {
        public void onBitmapLoaded(Bitmap bmp);
    }

    public interface PagerCallback {
        public boolean hasMore();

        public void loadMore();
    }

    public interface ScrollListener {
        void onScrollStateChanged2(AbsListView view, int scrollState);

        void onScroll2(AbsListView view, int firstVisibleItem,
                       int visibleItemCount, int totalItemCount);
    }

    public void setChatContentListViewScrollListener(
            ScrollListener chatContentListViewScrollListener) {
        this.mScrollListener = chatContentListViewScrollListener;
    }

    public ChatContentListView(Context context) {
        super(context);
        initView();
    }

    public ChatContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Both constructors call this. The layout is inflated into this view, so the findViewById
     * lookups below resolve its children.
     */
    private void initView() {
        this.setGravity(Gravity.CENTER);

        mScreenWidth = DisplayUtils.getScreenWidth(getContext());
        mScreenHeight = DisplayUtils.getScreenHeight(getContext());

        LayoutInflater.from(getContext()).inflate(R.layout.chat_list_content,
                this);
        mLoadingProgress = (ProgressTextBar) findViewById(R.id.loading);
        mContentListView = (ListView) findViewById(R.id.private_message_detail_list);
        mContentListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mNoResultText = (TextView) findViewById(R.id.no_results);

        mDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * The flag is only ever set to true here. inputPanel must already be assigned by bindInput.
     */
    public void setInputPanelReady() {
        if (!inputPanel.attachItemsLoaded) {
            inputPanel.attachItemsLoaded = true;
        }
    }

    public void showLoading() {
        // The loading bar appears only while unloaded data is expected; the list and the result
        // text are hidden either way.
        if (hasUnloadData)
            mLoadingProgress.setVisibility(View.VISIBLE);
        mContentListView.setVisibility(View.GONE);
        mNoResultText.setVisibility(View.GONE);
    }

    public void showContent() {
        mLoadingProgress.setVisibility(View.GONE);
        mContentListView.setVisibility(View.VISIBLE);
        mNoResultText.setVisibility(View.GONE);

        // Assumes an adapter is already set. When it has no rows, the header shows the unread and
        // blank rows instead of the load-more row.
        ListAdapter listAdapter = mContentListView.getAdapter();
        if (listAdapter.isEmpty()) {
            mLoadMoreView.setVisibility(View.GONE);
            mUnreadMsgView.setVisibility(View.VISIBLE);
            mHistoryBlankView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes only the two header children, so the header must have been inflated by bindInput.
     */
    public void setFooterVisibility(int visibility) {
        mUnreadMsgView.setVisibility(visibility);
        mHistoryBlankView.setVisibility(visibility);
    }

    public void setResultText(int resId) {
        mNoResultText.setText(resId);
    }

    public void setResultText(CharSequence text) {
        mNoResultText.setText(text);
    }

    public void showEmptyResult() {
        mLoadingProgress.setVisibility(View.GONE);
        mContentListView.setVisibility(View.GONE);
        mNoResultText.setVisibility(View.VISIBLE);
    }

    public ListView getChatContentListView() {
        return mContentListView;
    }

    public void setSelection(int position) {

        mContentListView.setSelection(position);
    }

    public boolean isNeedScrollBottom() {
        return mNeedScrollBottom;
    }

    public void setNeedScrollBottom(boolean needScrollBottom) {

        this.mNeedScrollBottom = needScrollBottom;
    }

    public void bindInput(final KeyboardDetectorRelativeLayout rl,
                          final BaseInputPanel inputPanel, final PagerCallback pageCallback) {
        // Runs first so the inputPanel field is assigned before the keyboard listener below can
        // dereference it.
        setupListView(inputPanel, pageCallback);
        rl.setSoftKeyboardVisibleListener(new KeyboardDetectorRelativeLayout.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean isShowing) {
                // The keyboard change first updates transcript mode here, then is forwarded to the
                // panel.
                ChatContentListView.this.onKeyboardVisibilityChanged(isShowing);
                ChatContentListView.this.inputPanel.setKeyBoardChangeState(isShowing);

            }
        });
    }

    /**
     * Inflates the history header and keeps references to its load-more, unread and blank rows.
     * The unread and blank rows start hidden.
     */
    private void setupListView(BaseInputPanel inputPanel, final PagerCallback pagerCallback) {
        headerView = View.inflate(getContext(), R.layout.listview_history, null);
        mLoadMoreView = headerView.findViewById(R.id.ll_more_internal);
        mUnreadMsgView = headerView.findViewById(R.id.unread_msg);
        mHistoryBlankView = headerView.findViewById(R.id.history_blank);
        mUnreadMsgView.setVisibility(View.GONE);
        mHistoryBlankView.setVisibility(View.GONE);
        // The header is selectable. The non-selectable empty footer adds a trailing row, so
        // totalItemCount in onScroll counts both the header and the footer.
        mContentListView.addHeaderView(headerView, null, true);
        mContentListView.addFooterView(new TextView(getContext()), null, false);
        // Used only when the adapter is empty (see the touch listener). It maps the gesture
        // listener's page requests onto pagerCallback.
        mGestureDetector = new GestureDetector(getContext(),
                new ScrollGestureListener(mHandler, new com.alibaba.android.babylon.im.chat.view.ChatContentListView.PageLoader() {
                    @Override
                    public boolean hasPreviousPage() {
                        return pagerCallback.hasMore();
                    }

                    @Override
                    public void loadPreviousPage() {
                        pagerCallback.loadMore();
                    }
                }));


        this.inputPanel = inputPanel;

        // While the bottom toolbar is visible the list always scrolls to new rows; once it hides,
        // auto-scroll is turned off.
        BottomToolbarLayout.BottomToolbarObserver listener = new BottomToolbarLayout.BottomToolbarObserver() {

            @Override
            public void onVisibilityChanged(boolean isShowing) {
                if (isShowing) {
                    setListViewTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                } else {
                    setListViewTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                }
            }
        };

        inputPanel.setBottomToolbarObserver(listener);

        mContentListView.setSelector(R.drawable.list_view_none_select_bg);

        mContentListView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // A touch-down stops auto-scrolling, hides the keyboard and ends first-entry
                // handling, so the user's manual scroll is not overridden.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setListViewTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    ChatContentListView.this.inputPanel.hideKeyboard();
                    isFirstComming = false;
                }

                // 空页面处理手势
                ListAdapter adapter = mContentListView.getAdapter();
                // For a missing or non-empty adapter it returns false so the ListView scrolls
                // normally; an empty list routes the event to the gesture detector.
                if (adapter == null || !adapter.isEmpty()) {
                    return result;
                } else {
                    return mGestureDetector.onTouchEvent(event);
                }
            }
        });

        AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {


            // The last* values are updated on every onScroll, and the stop* values snapshot them
            // when scrolling goes idle. A value of -1 means not yet seen.
            int lastFirstVisibleItem = -1;
            int lastLastVisibleItem = -1;
            int stopFirstVisibleItem = -1;
            int stopLastVisibleItem = -1;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On idle, a first visible index of 0 means the header row is on screen. If the
                // pager has more, the header is shown and loadMore runs 200 ms later on the main
                // looper.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    stopFirstVisibleItem = lastFirstVisibleItem;
                    stopLastVisibleItem = lastLastVisibleItem;
                    if (stopFirstVisibleItem == 0 && pagerCallback.hasMore()) {
                        setPageHeaderVisibility(View.VISIBLE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pagerCallback.loadMore();
                            }
                        }, 200);
                    }
                }

                // The external listener is notified after this view's own paging logic.
                if (ChatContentListView.this.mScrollListener != null) {
                    ChatContentListView.this.mScrollListener.onScrollStateChanged2(
                            view, scrollState);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                lastFirstVisibleItem = firstVisibleItem;
                // Index of the last visible row; for example, first 5 with 10 visible gives 14.
                lastLastVisibleItem = firstVisibleItem + visibleItemCount - 1;

                // Seeds the stop values on the first scroll callback so they never stay at -1
                // after scrolling starts.
                if (stopFirstVisibleItem == -1) {
                    stopFirstVisibleItem = lastFirstVisibleItem;
                }
                if (stopLastVisibleItem == -1) {
                    stopLastVisibleItem = lastLastVisibleItem;
                }
                // On first entry with bottom wanted, a list not fully scrolled down posts the
                // scroll-bottom command once. For example, tc 30, fc 10, vc 15 gives 25 ≠ 30, so
                // it is sent and the flag is cleared.
                if (isFirstComming && mNeedScrollBottom) {
                    if (totalItemCount != firstVisibleItem + visibleItemCount) {
                        MessageSender.send(MainHandler.getInstance(), new CommandRequest(
                                "chat:chat_scroll_buttom", null));
                        isFirstComming = false;
                        Logger.debug("ChatContentListView", "isFirstComming is not scroll buttom, fc:"
                                +firstVisibleItem+" vc:"+visibleItemCount+" tc:"+totalItemCount);
                    }
                }

                // Counts the rows below the last visible one. For example, tc 30 with last 27
                // gives 29-27=2 > 1, so false; with last 28 it gives 1, so true. Being one row
                // short of the trailing footer still counts as at the bottom.
                if(totalItemCount-1 - lastLastVisibleItem > 1) {
                    mNeedScrollBottom = false;
                } else {
                    mNeedScrollBottom = true;
                }

                if (ChatContentListView.this.mScrollListener != null) {
                    ChatContentListView.this.mScrollListener.onScroll2(view,
                            firstVisibleItem, visibleItemCount, totalItemCount);
                }

            }
        };
        mContentListView.setOnScrollListener(mOnScrollListener);
    }

    /**
     * Does nothing before setupListView creates the header. The load-more row shows only when the
     * header is visible and unloaded data is expected.
     */
    public void setPageHeaderVisibility(int visibility) {
        if (headerView != null) {
            headerView.setVisibility(visibility);

            if (hasUnloadData && visibility == View.VISIBLE) {
                mLoadMoreView.setVisibility(View.VISIBLE);
            } else {
                mLoadMoreView.setVisibility(View.GONE);
            }

            ListAdapter listAdapter = mContentListView.getAdapter();
            // An empty or missing adapter overrides the previous step, replacing load-more with
            // the unread and blank rows. Hiding the header leaves those two rows as they were.
            if (visibility == View.VISIBLE) {
                if (listAdapter == null || listAdapter.isEmpty()) {
                    mLoadMoreView.setVisibility(View.GONE);
                    mHistoryBlankView.setVisibility(View.VISIBLE);
                    mUnreadMsgView.setVisibility(View.VISIBLE);
                } else {
                    mHistoryBlankView.setVisibility(View.GONE);
                    mUnreadMsgView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setHasUnloadData(boolean hasUnloadData) {
        this.hasUnloadData = hasUnloadData;
    }

    public void setEnableHandleKeyboardShow(boolean enableHandleKeyboardShow) {
        this.mEnableHandleKeyboardShow = enableHandleKeyboardShow;

    }

    /**
     * If suppression is set, this one change is skipped and handling is re-enabled. Otherwise a
     * showing keyboard closes the toolbar and turns on always-scroll.
     */
    private void onKeyboardVisibilityChanged(boolean isShowing) {
        if(mContentListView != null) {
            if (!mEnableHandleKeyboardShow) {
                mEnableHandleKeyboardShow = true;
                return;
            }

            if (isShowing) {
                inputPanel.hideToolbar();
                setListViewTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            } else {
                setListViewTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            }
        }
    }

    /**
     * Hides the header 300 ms later on the main looper.
     */
    public void hidePageHeaderDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setPageHeaderVisibility(View.GONE);
            }
        }, 300);
    }

    public void setHasNoMessageLocal(boolean hasNoMessageLocal) {
        this.mHasNoMessageLocal = hasNoMessageLocal;
        if (mHasNoMessageLocal)
            setPageHeaderVisibility(View.GONE);
    }

    /**
     * Applies the mode only when it differs from the current one, so repeated calls from listeners
     * do not reset the ListView.
     */
    public void setListViewTranscriptMode(int transcriptMode) {
        if (mContentListView.getTranscriptMode() != transcriptMode) {
            mContentListView.setTranscriptMode(transcriptMode);
        }

    }

    /**
     * Dismisses the keyboard and toolbar and disables transcript mode. It also ends first-entry
     * handling, so the one-time scroll-bottom command is no longer sent.
     */
    public void resetToBottom() {
        if (inputPanel.isKeyboardShowing()) {
            inputPanel.hideKeyboard();
        }
        inputPanel.hideToolbar();
        isFirstComming = false;
        setListViewTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

    }

    public void setBackgroundImageUri(ImageView imageBackground, Uri imgUri, Handler mainThreadHandler, BitmapLoadListener listener) {
        // A resId of -1 marks the Uri path; loadBackgroundImage branches on whether uri is null.
        loadBackgroundImage(imageBackground, -1, imgUri, mainThreadHandler, listener);
    }

    public void setBackgroundImageRes(ImageView imageBackground, int resId, Handler mainThreadHandler, BitmapLoadListener listener) {
        loadBackgroundImage(imageBackground, resId, null, mainThreadHandler, listener);
    }

    private void loadBackgroundImage(final ImageView imageBackground, final int resId, final Uri uri, final Handler handler, final BitmapLoadListener listener) {
        if (imageBackground == null || ImageLoaderManager.getCache() == null)
            return;

        // The key is derived from the Uri's hashCode when a Uri is given, otherwise from the
        // resource id, so both paths share the same memory cache.
        final String cacheKey = "backGround_" + (uri != null ? "hash_" + uri.hashCode() : resId);
        Bitmap bgBitmap = ImageLoaderManager.getImageLoader().getBitmapFromMemory(cacheKey);
        // On a cache hit the image is set synchronously, and the listener is called on the
        // caller's thread.
        if (bgBitmap != null) {
            if (bgBitmap != null) {
                imageBackground.setImageBitmap(bgBitmap);
                if (listener != null) {
                    listener.onBitmapLoaded(bgBitmap);
                }
            }
            return;
        } else {

            // On a miss, decoding runs on the background executor, and the listener is called on
            // that background thread before the image task is posted.
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bgBitmap = null;
                        if (uri != null) {
                            bgBitmap = ImageLoaderManager.getCache().loadBitmapWithConfig(uri, mDecodeOptions.inPreferredConfig);
                        } else {
                            bgBitmap = BitmapFactory.decodeResource(getResources(), resId, mDecodeOptions);
                        }
                        BackgroundImageTask task = null;
                        // The scaled bitmap, not the decoded original, is cached and shown, so
                        // later cache hits get the screen-sized version.
                        if (mScreenWidth > 0 && mScreenHeight > 0) {
                            // resize bg bitmap to screen size
                            Bitmap targetBitmap = BitmapManager.scaleBitmap(bgBitmap, mScreenWidth, mScreenHeight);
                            task = new BackgroundImageTask(imageBackground, targetBitmap);
                            ImageLoaderManager.getImageLoader().putBitmapToMemory(cacheKey, targetBitmap);
                            if (listener != null) {
                                listener.onBitmapLoaded(targetBitmap);
                            }
                        } else {
                            task = new BackgroundImageTask(imageBackground, bgBitmap);
                            ImageLoaderManager.getImageLoader().putBitmapToMemory(cacheKey, bgBitmap);
                            if (listener != null) {
                                listener.onBitmapLoaded(bgBitmap);
                            }
                        }
                        // The ImageView is only touched through the given handler, which has to
                        // run on the thread that owns the view.
                        handler.post(task);
                    } catch (Throwable th) {
                        Logger.error("ChatContentListView", "processBackgroudImage error");
                    }

                }
            });

        }

    }

    public void setEggsEffectDisplayer(EffectRenderer<?> holder) {
        this.mEggsEffectDisplayer = holder;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // The effect is drawn after the children so it appears on top. Its errors are caught so
        // the rest of the view still draws.
        super.dispatchDraw(canvas);
        if (mEggsEffectDisplayer != null) {
            try {
                mEggsEffectDisplayer.draw(this, canvas);
            } catch(Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Carries one ImageView and bitmap pair so the image can be set later through a handler post.
     */
    static class BackgroundImageTask implements Runnable {
        private Bitmap bitmap;
        private ImageView imageView;

        public BackgroundImageTask(ImageView iv, Bitmap bmp) {
            this.imageView = iv;
            this.bitmap = bmp;
        }

        @Override
        public void run() {
            imageView.setImageBitmap(bitmap);
        }
    }
}
