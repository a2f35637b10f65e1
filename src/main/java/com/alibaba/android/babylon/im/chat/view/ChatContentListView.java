/*
 * Wraps a chat message ListView, a loading bar and an empty-result text in one RelativeLayout, and
 * switches among the three by visibility. bindInputPanel must run before the list, header or
 * input-panel members are used: it adds the header and footer, wires the touch, scroll and
 * soft-keyboard listeners, and stores the input panel that later methods dereference. The scroll
 * listener tracks the visible range to keep needScrollBottom current, starts previous-page loading
 * when scrolling stops at the top, and hides input panels on the first touch-driven scroll.
 * Transcript mode flips between always-scroll and disabled as the keyboard or bottom toolbar shows
 * and hides. Background images are decoded on a pool thread, cached in memory by key and set
 * through a caller-supplied handler, and dispatchDraw overlays an optional effect renderer.
 */
package com.alibaba.android.babylon.im.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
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
import com.alibaba.android.babylon.im.module.input.BaseInputPanel;
import com.alibaba.android.babylon.widget.BottomToolbarLayout;
import com.alibaba.android.babylon.widget.LinearLayoutThatDetectsSoftKeyboard;
import com.alibaba.android.babylon.widget.ProgressTextBar;

import unnamed.BitmapManager;
import unnamed.CommandRequest;
import unnamed.DisplayUtils;
import unnamed.EffectRenderer;
import unnamed.ImageLoaderManager;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.ScrollGestureListener;
import unnamed.ThreadPools;

/**
 * 这个view包含了所有消息内容的主体部分
 *
 */
public class ChatContentListView extends RelativeLayout {

    /**
     * 加载内容的View
     */
    private ProgressTextBar loadingBar;
    /**
     * 消息内容listview
     */
    private ListView listView;
    /**
     * 表示当前页面是否需要滚动到底部，
     * 当ListView最后一条item接近完全显示时为true
     */
    private boolean needScrollBottom = false;

    /**
     * Created in initListView around the main handler and page loader; it only receives touch
     * events while the adapter is empty.
     */
    private GestureDetector gestureDetector;

    /**
     * Optional; gets every scroll callback after this view has done its own handling.
     */
    private ScrollListener scrollListener;
    /**
     * 输入面板
     */
    private BaseInputPanel inputPanel;
    /**
     * 刚一进入才用到的标志位，第一次进入聊天对象的主界面时置为true
     */
    private boolean firstComing = true;
    /**
     * 表示当前的触摸状态是否滚动状态
     */
    private boolean touchScrolling = false;

    /**
     * 0 means no scroll event has been seen since the list last went idle; the first touch-driven
     * onScroll sets it to 1 so hideAllPanels runs once per gesture, and the idle state resets it.
     */
    private int scrollFlag = 0;

    /**
     * 内容列表为空以后的提示
     */
    private TextView resultTextView;

    /**
     * Read once in init; if either is not positive, background bitmaps are cached and shown
     * unscaled.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;

    /**
     * Main-looper handler for the delayed page load and header hiding; it is also handed to the
     * gesture listener.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shared decode options set to RGB_565 in init, which uses 2 bytes per pixel instead of the 4
     * of ARGB_8888; worker threads only read them.
     */
    private BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

    /**
     * Gates the loading bar in showLoading and the header hint in setPageHeaderVisibility; starts
     * true.
     */
    private boolean hasUnloadData = true;

    /**
     * When false, the next keyboard change is ignored and the flag resets to true, so one call
     * suppresses exactly one event.
     */
    private boolean enableHandleKeyboardShow = true;

    private boolean hasNoMessageLocal = false;

    public ChatContentListView(Context context) {
        super(context);
        // Both constructors inflate the layout, so the loading bar, list and result text exist
        // right after construction.
        init();
    }

    public ChatContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * On a cache hit this runs on the caller's thread; after a fresh decode it runs on the pool
     * thread.
     */
    public static interface BitmapLoadListener {
        /**
         * 背景图加载完成
         */
        void onBitmapLoaded(Bitmap loadedBitmap);
    }

    /**
     * Asked when scrolling stops with the header in view; loadPreviousPage is then posted 200 ms
     * later on the main handler.
     */
    public static interface PageLoader {

        /**
         * 是否有前一页消息数据
         */
        boolean hasPreviousPage();


        /**
         * 加载前一页消息数据
         */
        void loadPreviousPage();
    }

    public static interface ScrollListener {
        void onScrollStateChanged2(AbsListView view, int scrollState);

        void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * 得到listview perload布局的hight
     */
    public int getHeadHight() {
        // The header exists only after bindInputPanel; before that a fixed 60 is returned.
        if (headerView != null) {
            return headerView.getHeight();
        }

        return 60;
    }

    /**
     * 设置滚动状态监听器
     */
    public void setChatContentListViewScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    private void init() {
        setGravity(Gravity.CENTER);
        screenWidth = DisplayUtils.getScreenWidth(getContext());
        screenHeight = DisplayUtils.getScreenHeight(getContext());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.dp, this);

        loadingBar = (ProgressTextBar) findViewById(R.id.jr);
        listView = (ListView) findViewById(R.id.a1);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        resultTextView = (TextView) findViewById(R.id.h0);

        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    public void enableInputPanelFlag() {
        // Dereferences inputPanel, so bindInputPanel must have been called first.
        if (!inputPanel.inputLocked)
            inputPanel.inputLocked = true;
    }

    /**
     * 页面切换到加载中
     */
    public void showLoading() {
        // The loading bar appears only while unloaded data is flagged, but the list and result
        // text are hidden either way.
        if (hasUnloadData) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        listView.setVisibility(View.GONE);
        resultTextView.setVisibility(View.GONE);

    }

    private View headerView;
    private View headerHintView;
    private View emptyView;
    private View footerLoadingView;

    /**
     * 页面显示内容列表
     */
    public void showContentList() {
        loadingBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        resultTextView.setVisibility(View.GONE);

        ListAdapter adapter = listView.getAdapter();
        // Expects an adapter to be set; when it has no items, the header swaps its hint for the
        // empty view and footer loading view.
        if (adapter.isEmpty()) {
            headerHintView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            footerLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The empty view and footer loading view always change together.
     */
    public void setEmptyViewVisibility(int visibleState) {
        emptyView.setVisibility(visibleState);
        footerLoadingView.setVisibility(visibleState);
    }

    /**
     * 设置内容列表为空的提示
     */
    public void setResultText(int resTextResId) {
        resultTextView.setText(resTextResId);
    }

    public void setResultText(CharSequence resultText) {
        resultTextView.setText(resultText);
    }

    /**
     * 页面内容列表为空
     */
    public void showResultText() {
        loadingBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        resultTextView.setVisibility(View.VISIBLE);
    }

    public ListView getChatContentListView() {
        return listView;
    }

    /**
     * set listview select position
     */
    public void setSelection(int position) {
        listView.setSelection(position);
    }

    public boolean isNeedScrollBottom() {
        return needScrollBottom;
    }

    public void setNeedScrollBottom(boolean isNeed) {
        needScrollBottom = isNeed;
    }

    public void bindInputPanel(LinearLayoutThatDetectsSoftKeyboard chatContentLayout,
                               BaseInputPanel footerView,
                               final PageLoader pageLoader) {
        // initListView runs first so inputPanel is set before any keyboard callback can use it.
        initListView(footerView, pageLoader);
        chatContentLayout.setSoftKeyboardVisibleListener(new LinearLayoutThatDetectsSoftKeyboard.SoftKeyboardVisibleListener() {
            @Override
            public void onVisibilityChanged(boolean isSoftKeyboardVisible) {
                // The view updates its own transcript mode first, then tells the panel about the
                // keyboard state.
                onKeyboardVisibilityChanged(isSoftKeyboardVisible);
                inputPanel.setKeyBoardChangeState(isSoftKeyboardVisible);
            }
        });
    }

    private void initListView(BaseInputPanel inputPanelView, final PageLoader pageLoader) {

        // The header starts with its empty and loading views hidden; the hint keeps its inflated
        // visibility.
        headerView = View.inflate(getContext(), R.layout.jc, null);
        headerHintView = headerView.findViewById(R.id.a74);
        emptyView = headerView.findViewById(R.id.pp);
        footerLoadingView = headerView.findViewById(R.id.a75);
        emptyView.setVisibility(View.GONE);
        footerLoadingView.setVisibility(View.GONE);
        listView.addHeaderView(headerView, null, true);
        /**
         * 添加一个空的footerView
         */
        listView.addFooterView(new TextView(getContext()), null, false);

        // ScrollGestureListener gets the same handler and page loader, so gesture-driven loading
        // runs on the main thread.
        gestureDetector = new GestureDetector(getContext(), new ScrollGestureListener(handler, pageLoader));

        /**
         * 输入面板
         */
        inputPanel = inputPanelView;
        // With the toolbar open, always-scroll keeps the list pinned to its last row as content
        // changes; closing it stops that.
        BottomToolbarLayout.BottomToolbarObserver bottomToolbarObserver = new BottomToolbarLayout.BottomToolbarObserver() {
            @Override
            public void onVisibilityChanged(boolean toolbarVisible) {
                if (toolbarVisible) {
                    setListViewTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                } else {
                    setListViewTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                }
            }
        };
        inputPanel.setBottomToolbarObserver(bottomToolbarObserver);
        listView.setSelector(R.drawable.e_);

        /**
         * 触摸列表时，自动隐藏键盘
         */
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The masked action drops the pointer index, so multi-touch events compare
                // correctly against the constants.
                final int action = MotionEventCompat.getActionMasked(event);
                // A new touch disables transcript mode so the list is not pulled back to the
                // bottom while the user scrolls, hides the keyboard and ends the first-entry
                // phase.
                if (action == MotionEvent.ACTION_DOWN) {
                    setListViewTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    inputPanel.hideKeyboard();
                    firstComing = false;
                    touchScrolling = true;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    touchScrolling = true;
                } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    touchScrolling = false;
                }

                ListAdapter listAdapter = listView.getAdapter();
                // The short-circuit means the detector sees events only while the adapter is
                // non-null and empty; returning true consumes the event, otherwise the ListView
                // handles it normally.
                return listAdapter != null && listAdapter.isEmpty() && gestureDetector.onTouchEvent(event);
            }
        });
        AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
            // Visible range from the latest onScroll; the prev values are snapshots taken when
            // scrolling goes idle.
            private int firstVisible = -1;
            private int lastVisible = -1;
            private int prevFirst = -1;
            private int prevLast = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is SCROLL_STATE_IDLE.
                if (scrollState == 0) {
                    scrollFlag = 0;
                    prevFirst = firstVisible;
                    prevLast = lastVisible;
                    // Position 0 is the header, so firstVisible 0 means the top was reached; with
                    // more pages the header is shown and the load follows 200 ms later.
                    if (firstVisible == 0 && pageLoader.hasPreviousPage()) {
                        setPageHeaderVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageLoader.loadPreviousPage();
                            }
                        }, 200);
                    }
                }
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged2(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisible = firstVisibleItem;
                // For example, first 5 and count 10 gives last visible position 14.
                lastVisible = firstVisibleItem + visibleItemCount - 1;

                // On the first callback the previous range is seeded from the current one.
                if (prevFirst == -1) {
                    prevFirst = firstVisible;
                }

                if (prevLast == -1) {
                    prevLast = lastVisible;
                }

                // Only during first entry with bottom scrolling wanted: if the last row is not yet
                // on screen (say 30 total, first 10, 15 visible: 25 ≠ 30), a scroll-to-bottom
                // command is sent once and firstComing is cleared.
                if (firstComing && needScrollBottom) {
                    if (totalItemCount != firstVisibleItem + visibleItemCount) {
                        MessageSender.send(MainHandler.getInstance(), new CommandRequest("chat:chat_scroll_buttom", null));

                        firstComing = false;
                        Logger2.debug("ChatContentListView", "isFirstComming is not scroll buttom, fc:"
                                + firstVisibleItem + " vc:" + visibleItemCount + " tc:" + totalItemCount);
                    }
                }

                // The total counts the header and empty footer, so with 30 items and last visible
                // 28, 1 remains and needScrollBottom becomes true; at last visible 26, 3 remain
                // and it becomes false.
                int remainingCount = totalItemCount - 1 - lastVisible;

                if (remainingCount <= 1) {
                    needScrollBottom = true;
                } else {
                    needScrollBottom = false;
                }

                if (scrollListener != null) {
                    scrollListener.onScroll2(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                // Only a finger-driven scroll hides the panels, and only once until the next idle
                // state clears scrollFlag.
                if (touchScrolling) {
                    if (scrollFlag == 0) {
                        scrollFlag = 1;
                        // first scroll event
                        inputPanel.hideAllPanels();
                    }
                }
            }
        };
        listView.setOnScrollListener(mOnScrollListener);
    }

    /**
     * Showing the header shows its hint only while unloaded data is flagged; with no adapter or no
     * items, the hint is hidden and the empty and loading views are shown instead. Hiding the
     * header leaves those two views as they were.
     */
    public void setPageHeaderVisibility(int visible) {
        // No-op before bindInputPanel creates the header.
        if (headerView != null) {
            headerView.setVisibility(visible);
            if (hasUnloadData && visible == View.VISIBLE) {
                headerHintView.setVisibility(View.VISIBLE);
            } else {
                headerHintView.setVisibility(View.GONE);
            }
            ListAdapter adapter = listView.getAdapter();
            if (visible == View.VISIBLE) {
                if (adapter == null || adapter.isEmpty()) {
                    headerHintView.setVisibility(View.GONE);
                    footerLoadingView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    footerLoadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setHasUnloadData(boolean hasUnloadData) {
        this.hasUnloadData = hasUnloadData;
    }

    public void setEnableHandleKeyboardShow(boolean enableHandleKeyboardShow) {
        this.enableHandleKeyboardShow = enableHandleKeyboardShow;
    }

    private void onKeyboardVisibilityChanged(boolean isShow) {
        if (listView != null) {
            if (!enableHandleKeyboardShow) {
                enableHandleKeyboardShow = true;
                return;
            }
            if (isShow) {
                // The panel is told first, then always-scroll keeps the newest messages visible
                // above the keyboard.
                inputPanel.onKeyboardShown();
                setListViewTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            } else {
                setListViewTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            }
        }
    }

    public void hidePageHeaderDelayed() {
        // Hides the header 300 ms later on the main handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setPageHeaderVisibility(View.GONE);
            }
        }, 300);
    }

    public void setHasNoMessageLocal(boolean hasNoMessage) {
        hasNoMessageLocal = hasNoMessage;
        // Having no local messages hides the paging header at once; false changes nothing visible.
        if (hasNoMessageLocal) {
            setPageHeaderVisibility(View.GONE);
        }
    }

    public void setListViewTranscriptMode(int mode) {
        // Only calls setTranscriptMode when the mode actually changes.
        if (listView.getTranscriptMode() != mode)
            listView.setTranscriptMode(mode);
    }

    public void resetScrollState() {
        // Hides the keyboard if it is up, notifies the panel, then clears firstComing and disables
        // transcript mode so no automatic bottom scroll follows.
        if (inputPanel.isKeyboardShown())
            inputPanel.hideKeyboard();
        inputPanel.onKeyboardShown();
        firstComing = false;
        setListViewTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
    }

    /**
     * 直接通过图片资源id设置后景图片
     */
    public void setBackgroundResource(final ImageView imageBackground, final int resId, final Handler handler, final BitmapLoadListener listner) {
        // The resource path passes a null uri, so resId selects both the cache key and the
        // decoder.
        loadBackgroundImage(imageBackground, resId, null, handler, listner);
    }

    /**
     * 通过图片Uri设置后景图片
     */

    public void setBackgroundImage(ImageView imageBackground, Uri uri, Handler handler, BitmapLoadListener listner) {
        // A non-null uri takes priority, so the -1 resId is never decoded.
        loadBackgroundImage(imageBackground, -1, uri, handler, listner);
    }

    private void loadBackgroundImage(final ImageView imageBackground, final int resId, final Uri uri, final Handler handler, final BitmapLoadListener listner) {
        // Does nothing without a target view or an image cache.
        if (imageBackground == null || ImageLoaderManager.getCache() == null)
            return;

        // A uri whose hashCode is 12345 gives "backGround_hash_12345"; resource id 7 gives
        // "backGround_7".
        final String cacheKey = "backGround_" + (uri != null ? "hash_" + uri.hashCode() : resId);
        Bitmap cachedBitmap = ImageLoaderManager.getImageLoader().getBitmapFromMemory(cacheKey);

        // A cache hit sets the image and notifies the listener right away on the calling thread,
        // skipping the pool.
        if (cachedBitmap != null) {
            imageBackground.setImageBitmap(cachedBitmap);
            if (listner != null) {
                listner.onBitmapLoaded(cachedBitmap);
            }
            return;
        }

        ThreadPools.getAsyncPool().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Bitmap bitmap = null;
                    // Uri images load through the cache with the shared preferred config;
                    // resources decode with the shared options.
                    if (uri != null) {
                        bitmap = ImageLoaderManager.getCache().loadBitmapWithConfig(uri, bitmapOptions.inPreferredConfig);
                    } else {
                        bitmap = BitmapFactory.decodeResource(getResources(), resId, bitmapOptions);
                    }

                    BackgroundImageSetter dispalyImageBG = null;
                    // When the screen size is known, the bitmap is scaled to it, and the scaled
                    // copy is what gets cached, reported and shown.
                    if (screenWidth > 0 && screenHeight > 0) {
                        Bitmap compressedBmp = BitmapManager.scaleBitmap(bitmap, screenWidth, screenHeight);
                        dispalyImageBG = new BackgroundImageSetter(imageBackground, compressedBmp);
                        ImageLoaderManager.getImageLoader().putBitmapToMemory(cacheKey, compressedBmp);
                        if (listner != null) {
                            // The listener runs on the pool thread before the image is actually
                            // set on the view.
                            listner.onBitmapLoaded(compressedBmp);
                        }
                    } else {
                        dispalyImageBG = new BackgroundImageSetter(imageBackground, bitmap);
                        ImageLoaderManager.getImageLoader().putBitmapToMemory(cacheKey, bitmap);
                        if (listner != null) {
                            listner.onBitmapLoaded(bitmap);
                        }
                    }

                    // Posts through the handler parameter, which shadows the field, so the caller
                    // picks the thread that touches the ImageView.
                    handler.post(dispalyImageBG);
                } catch (Throwable tr) {
                    Logger2.error("ChatContentListView", "processBackgroudImage error");
                }
            }
        });
    }

    /**
     * Carries a bitmap to an ImageView on whatever thread runs it; it is posted so the view is
     * touched on the handler's thread.
     */
    static class BackgroundImageSetter implements Runnable {

        private ImageView imageView;
        private Bitmap bitmap;

        public BackgroundImageSetter(ImageView imageBackground, Bitmap bitmap) {
            imageView = imageBackground;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Optional renderer drawn on top of this layout's children.
     */
    private EffectRenderer<?> eggsEffectDisplayer;

    public void setEggsEffectDisplayer(EffectRenderer<?> eggsEffectDisplayer) {
        this.eggsEffectDisplayer = eggsEffectDisplayer;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The effect is drawn after the children so it appears above them, and a renderer failure
        // is printed rather than breaking layout drawing.
        super.dispatchDraw(canvas);
        if (eggsEffectDisplayer != null) {
            try {
                eggsEffectDisplayer.draw(this, canvas);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }
}
