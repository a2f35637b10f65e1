/*
 * Splits a list of EmoiDetailModel into fixed-size grid pages for an AbsEmotionPanel, padding the
 * last page with nulls, and builds an EmoiImageView for each cell. Holding a cell shows an
 * enlarged preview in a shared EmotionTips popup, and the emotion's sound plays if it has one.
 * setGridConfig must come before setEmotionItems, because paging and grid geometry read
 * gridConfig. EmotionGridView turns raw touches into press start and end callbacks. A long click
 * enters long-press mode, sliding across cells then moves the preview, and lifting the finger ends
 * it. Taps reach the panel's ItemClickListener only outside long-press mode.
 */
package com.alibaba.android.babylon.emotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.emotion.AbsEmotionPanel;
import com.alibaba.android.babylon.common.emotion.EmotionViewPager;
import com.alibaba.android.babylon.model.EmoiDetailModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.EmoiLoader;
import unnamed.EmoiSoundPlayer;
import unnamed.EmotionTips;
import unnamed.Logger2;
import unnamed.MediaManager;

/**
 * Pages are built in setEmotionItems and served to the base panel through the overridden page and
 * grid getters.
 */
public class EmoiPanelView extends AbsEmotionPanel<EmoiDetailModel> {

    public static interface ItemClickListener {
        void onEmotionClick(EmoiDetailModel model);
    }

    public static interface ItemPressListener {
        void onItemPressStart(final AdapterView<?> parent, View view, int position, long id);

        void onItemPressEnd(final AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Every field starts at -1 and must be set by the caller. maxItemCount is the page size, and
     * the other fields size the grid cells and columns.
     */
    public static class GridConfig {
        public int maxItemCount = -1;
        public int columnWidth = -1;
        public int columnHeight = -1;
        public int numColumns = -1;
    }

    /**
     * 表情面板配置
     */
    private GridConfig gridConfig;

    /**
     * Created lazily by ensurePopup and shared by all cells for the preview.
     */
    private EmotionTips popup;

    /**
     * 加载器，负责表情内容的获取
     */
    private EmoiLoader loader;

    /**
     * 表情页数
     */
    private int pageCount = -1;

    /**
     * Each inner list holds exactly maxItemCount entries, and trailing nulls mark empty cells.
     */
    private ArrayList<ArrayList<EmoiDetailModel>> pages = null;

    private ItemClickListener clickListener;

    /**
     * One instance is shared by every page. Any exception from the lookup or the callback is
     * swallowed, so a bad tap does nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            try {
                EmoiDetailModel model = (EmoiDetailModel) parent.getItemAtPosition(position);
                if (clickListener != null) {
                    if (clickListener != null) {
                        clickListener.onEmotionClick(model);
                    }
                }
            } catch (Throwable ignored) {
                // ignored
            }
        }
    };

    public EmoiPanelView(Context context) {
        super(context);
    }

    public EmoiPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoiPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设定加载表情资源的工具
     * 
     * @param loader
     *            加载器
     */
    public void setChartletContentLoader(EmoiLoader loader) {
        this.loader = loader;
    }

    /**
     * 设定面板配置
     * 
     * @param panel
     */
    public void setGridConfig(GridConfig panel) {
        // Stores the config, then reruns the base panel's init so the new geometry is used.
        this.gridConfig = panel;

        init(getContext());
    }

    /**
     * 设定表情列表
     * 
     * @param faces
     */
    public void setEmotionItems(List<EmoiDetailModel> faces) {
        // Example: 10 faces with maxItemCount 8 give page 0 with faces 0 to 7 and page 1 with
        // faces 8 and 9 plus six nulls, so pageCount is 2. A null or empty list gives pageCount 0.
        if (pages == null) {
            pages = new ArrayList<ArrayList<EmoiDetailModel>>();
        } else {
            pages.clear();
        }

        int totalEmotion = faces == null ? 0 : faces.size();
        int currentPosition = 0;
        int pageItemNumber = getMaxPageItemNumber();
        while (currentPosition < totalEmotion) {
            ArrayList<EmoiDetailModel> eis = new ArrayList<EmoiDetailModel>();
            for (int i = 0; i < pageItemNumber && currentPosition < totalEmotion; i++, currentPosition++) {
                eis.add(faces.get(currentPosition));
            }

            while (eis.size() < pageItemNumber) {
                eis.add(null);
            }

            pages.add(eis);
        }

        pageCount = pages.size();

        // Rebuilds the paging adapter so the new pages are shown.
        setupAdapter();
    }

    @Override
    protected ArrayList<EmoiDetailModel> getPageItems(int pageIndex) {
        // An index out of range returns null. Before any setEmotionItems, pageCount is -1, so
        // every index gets null.
        return pageCount > pageIndex ? pages.get(pageIndex) : null;
    }

    @Override
    protected AdapterView.OnItemClickListener createItemClickListener(int pageIndex) {
        return itemClickListener;
    }

    @Override
    protected int getPageSize() {
        // Is -1 until setEmotionItems has run.
        return pageCount;
    }

    @Override
    protected int getMaxPageItemNumber() {
        return gridConfig.maxItemCount;
    }

    @Override
    protected int getGridViewColumnWidth() {
        return gridConfig.columnWidth;
    }

    @Override
    protected int getGridViewColumnHeight() {
        return gridConfig.columnHeight;
    }

    @Override
    protected int getGridViewNumColumns() {
        return gridConfig.numColumns;
    }

    /**
     * True while the enlarged preview of a held emotion shows.
     */
    public boolean isPreviewShowing() {
        return popup != null && popup.isTipShowing();
    }

    public void setChartletEmotionClick(ItemClickListener click) {
        this.clickListener = click;
    }

    /**
     * Press start does nothing while a preview already shows. It ensures the popup exists (-1
     * leaves its fallback height unchanged) and previews non-null items at size Gif when the model
     * has a GIF, else B. Sound plays only for models that have it. Errors are logged, not thrown.
     */
    private ItemPressListener pressListener = new ItemPressListener() {
        @Override
        public void onItemPressStart(AdapterView<?> parent, View view, int position, long id) {
            ensurePopup(-1);
            try {
                if (!popup.isTipShowing()) {
                    EmoiDetailModel model = (EmoiDetailModel) parent
                            .getItemAtPosition(position);

                    if (model != null) {
                        EmoiImageView.MagicFaceSize size = EmoiImageView.MagicFaceSize.B;
                        if (model.isHasGif()) {
                            size = EmoiImageView.MagicFaceSize.Gif;
                        }
                        
                        boolean isHasSound = model.isHasSound();
                        
                        // A null convertView gives a fresh view. isEmotionTips true makes its
                        // default size B instead of S.
                        View tipView = createItemView(position, parent.getCount(), null, model, size,
                                true);
                        popup.showTips(tipView, isHasSound);
                        popup.showAtAnchor(view, 0, 0);
                        
                        if(isHasSound) {
                            EmoiSoundPlayer.playSound(model);
                        }
                    }
                }
            } catch (Throwable tr) {
                Logger2.error("ChartletEmotionPanel", tr.getMessage(), tr);
            }
        }

        @Override
        public void onItemPressEnd(AdapterView<?> parent, View view, int position, long id) {
            // Dismissing fires the popup's dismiss listener, which stops sound playback if the
            // preview had sound.
            if (popup != null && popup.isTipShowing()) {
                popup.dismissTip("p#tag#i");
            }
        }
    };

    @Override
    protected View createItemView(int pageIndex, int position, int totalCount,
            View convertView, EmoiDetailModel data) {
        // Grid cells always load at size S and are not tip views.
        return createItemView(position, totalCount, convertView, data, EmoiImageView.MagicFaceSize.S, false);
    }

    private View createItemView(int position, int totalCount, View convertView,
            EmoiDetailModel model, EmoiImageView.MagicFaceSize size, boolean isEmotionTips) {
        EmoiImageView emoiImage;
        // Reuses the recycled view only when it is an EmoiImageView. instanceof is already false
        // for null.
        if (convertView != null && convertView instanceof EmoiImageView) {
            emoiImage = (EmoiImageView) convertView;
        } else {
            emoiImage = new EmoiImageView(getContext());
        }

        // Cells get no animation listener, so loop events go nowhere.
        emoiImage.setLoaderAndListener(loader, null);

        View view = emoiImage;
        // A null model is a padding cell: it gets a plain g5 background and no image, and nothing
        // is loaded.
        if (model == null) {
            emoiImage.setBackgroundColor(getContext().getResources().getColor(R.color.g5));
            emoiImage.setImageDrawable(null);
        } else {
            if(isEmotionTips) {
                emoiImage.setDefaultEmotionSize(EmoiImageView.MagicFaceSize.B);
            } else {
                emoiImage.setDefaultEmotionSize(EmoiImageView.MagicFaceSize.S);
            }

            if (size == EmoiImageView.MagicFaceSize.Gif) {
                emoiImage.setAutoPlayAnimation(true);
                emoiImage.setMaxLoop(0);
            }

            // Leaving the cell non-clickable lets the GridView itself receive touches, so its item
            // click and long-click handling work.
            view.setClickable(false);
            view.setFocusable(false);
            view.setLongClickable(false);
            view.setLayoutParams(new AbsListView.LayoutParams(getGridViewColumnWidth(),
                    getGridViewColumnHeight()));
            view.setBackgroundResource(R.drawable.emotion_item_background);

            emoiImage.loadEmoi(model, size);
        }

        // A newly created view has not been measured yet and reports height 0, which ensurePopup
        // ignores. Only laid-out recycled views update the fallback height.
        ensurePopup(view.getHeight());

        return view;
    }

    @Override
    protected GridView createGridView() {
        // Routes press start and end from the grid's touch handling to this panel's preview logic.
        EmotionGridView grid = new EmotionGridView(getContext());
        grid.setGravity(Gravity.CENTER_VERTICAL);
        grid.setOnItemPressingLister(pressListener);
        return grid;
    }

    /**
     * 确保弹窗提示已创建
     */
    private void ensurePopup(int height) {
        // The popup is built once. Its dismiss listener stops MediaManager playback only when the
        // popup had sound.
        if (popup == null) {
            popup = new EmotionTips(getContext());
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if(popup.hasSound()) {
                        MediaManager.getInstance().stop();
                    }
                }
            });
        }

        // Zero and negative heights, such as the -1 from press start, keep the last fallback
        // height.
        if (height > 0) {
            popup.setFallbackHeight(height);
        }
    }

    /**
     * Tracks one pressed cell at a time through pressedPosition and pressedView, where -1 and null
     * mean none. longPressMode is set by a long click and cleared on up, cancel, outside or
     * scroll.
     */
    public static class EmotionGridView extends GridView {

        private ItemPressListener pressingListener = null;
        private View pressedView = null;
        private int pressedPosition = -1;
        private boolean longPressMode = false;
        private EmotionViewPager viewPager;
        private OnItemClickListener userClickListener;

        public EmotionGridView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            initListeners();
        }

        public EmotionGridView(Context context, AttributeSet attrs) {
            super(context, attrs);

            initListeners();
        }

        public EmotionGridView(Context context) {
            super(context);

            initListeners();
        }

        /**
         * Installs the internal long-click listener. Any long-click listener passed in later is
         * ignored by the override below.
         */
        private void initListeners() {
            setOnItemLongClickListener(longClickListener);
            setHapticFeedbackEnabled(false);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Runs intercepted events through the base GridView touch handling, and intercepts
            // whenever that reports them handled. Later events then come to this view's
            // onTouchEvent rather than to the cells.
            return super.onTouchEvent(ev);
        }

        private boolean isValidPosition(int position) {
            if (position != GridView.INVALID_POSITION) {
                return true;
            }

            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // A snapshot taken before the switch lets each case compare the old press with the
            // cell now under the finger.
            int lastPressedPosition = pressedPosition;
            View lastPressedView = pressedView;

            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            boolean useSuperOnTouchEvent = true;
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (isValidPosition(position)) {
                        // 记住手指按下的位置
                        pressedPosition = position;
                        // getChildAt takes a child index, and the adapter position is used as one.
                        // The two agree while the first visible position is 0.
                        pressedView = getChildAt(position);

                        setItemPressed(pressedView, true);

                        // A down on a cell is consumed here and never reaches the base
                        // onTouchEvent.
                        useSuperOnTouchEvent = false;
                    } else {
                        pressedPosition = lastPressedPosition;
                        pressedView = lastPressedView;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isValidPosition(position)) {
                        // Ends the old press when leaving it, or on any move outside long-press
                        // mode. When the finger stays on the same cell outside long-press mode, it
                        // is highlighted again at once. In long-press mode on the same cell
                        // nothing changes, so the preview stays.
                        if (lastPressedPosition >= 0 && (!longPressMode || lastPressedPosition != position)) {
                            resetPressed(lastPressedPosition, lastPressedView);
                            if (lastPressedPosition == position) {
                                setItemPressed(lastPressedView, true);
                            }
                        }

                        pressedPosition = position;
                        pressedView = getChildAt(position);
                        // In long-press mode, entering a new cell starts its preview. The id -1
                        // makes notifyLongPress look up the real id.
                        if (longPressMode && lastPressedPosition != pressedPosition) {
                            notifyLongPress(pressedView, position, -1);
                        }
                    } else {
                        // Off any cell, the press ends and the preview is dismissed through
                        // onItemPressEnd.
                        resetPressed(lastPressedPosition, lastPressedView);
                    }

                    // Moves in long-press mode are consumed, so the base GridView never sees them.
                    if (longPressMode) {
                        return true;
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_SCROLL:
                    // Ends the press, lets the base GridView finish the gesture, and clears
                    // long-press mode only after that call returns.
                    resetPressed(lastPressedPosition, lastPressedView);

                    boolean handled = super.onTouchEvent(ev);
                    setLongPressMode(false);
                    return handled;
            }

            if (!useSuperOnTouchEvent) {
                return true;
            } else {
                return super.onTouchEvent(ev);
            }
        }

        /**
         * Null views are ignored. Unpressed cells return to the plain g5 color, not to their item
         * background.
         */
        private void setItemPressed(View view, boolean pressed) {
            if (view != null) {
                if (pressed) {
                    view.setBackgroundResource(R.drawable.emotion_background_pressed);
                } else {
                    view.setBackgroundColor(getContext().getResources().getColor(R.color.g5));
                }
            }
        }

        /**
         * Caches the direct parent only if it is an EmotionViewPager. Other parents leave
         * viewPager null, and setLongPressMode then only sets the flag.
         */
        private void findViewPager() {
            if (viewPager == null) {
                ViewParent parent = getParent();
                if (parent == null)
                    return;

                if (parent instanceof EmotionViewPager) {
                    viewPager = (EmotionViewPager) parent;
                }
            }
        }

        /**
         * Skips position -1 and null views. The press callback fires only in long-press mode, but
         * the cell is highlighted either way.
         */
        private void notifyLongPress(View view, int position, long id) {
            if (position == -1 || view == null)
                return;

            if (pressingListener != null && longPressMode) {
                if (id == -1)
                    id = getItemIdAtPosition(position);

                pressingListener.onItemPressStart(this, view, position, id);
            }

            setItemPressed(view, true);
        }

        /**
         * Always clears the tracked press. It returns true only when a pressing listener was told
         * about the end, which needs a valid position and view.
         */
        private boolean resetPressed(int position, View view) {
            if (position != -1 && view != null) {
                setItemPressed(view, false);

                if (pressingListener != null) {
                    long id = getItemIdAtPosition(position);
                    pressingListener.onItemPressEnd(this, view, position, id);
                    pressedView = null;
                    pressedPosition = -1;
                    return true;
                }
            }

            pressedView = null;
            pressedPosition = -1;

            return false;
        }

        /**
         * Enters long-press mode, syncing the pager's intercept flag, and starts the preview for
         * the held cell. Returning false reports the long click as not consumed.
         */
        private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                findViewPager();
                setLongPressMode(true);
                notifyLongPress(view, position, id);
                return false;
            }
        };

        /**
         * Forwards taps to the listener set through setOnItemClickListener, but only outside
         * long-press mode.
         */
        private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (userClickListener != this)
                    if(!longPressMode)
                        userClickListener.onItemClick(parent, view, position, id);
            }
        };

        @Override
        public void setOnItemLongClickListener(
                AdapterView.OnItemLongClickListener listner) {
            // Ignores the argument and always keeps the internal listener.
            super.setOnItemLongClickListener(longClickListener);
        }

        @Override
        public void setOnItemClickListener(OnItemClickListener listener) {
            // Keeps the caller's listener for forwarding unless it is the internal one, then
            // always installs the internal wrapper on the base GridView.
            if (listener != clickListener && !clickListener.equals(listener)) {
                userClickListener = listener;
            }

            super.setOnItemClickListener(clickListener);
        }

        public void setOnItemPressingLister(ItemPressListener l) {
            this.pressingListener = l;
        }

        /**
         * Copies the mode to the cached EmotionViewPager's setIntercept, if one was found.
         */
        private void setLongPressMode(boolean longPressed) {
            this.longPressMode = longPressed;
            if (viewPager != null) {
                viewPager.setIntercept(longPressed);
            }
        }
    }
}
