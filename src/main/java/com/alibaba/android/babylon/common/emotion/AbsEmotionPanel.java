/*
 * Shows items as pages in a ViewPager, one GridView per page, with an ImageView indicator that is
 * redrawn as a bitmap for the current page. Subclasses supply the page count, items, cell views,
 * grid sizes and click listeners through the abstract methods. They must call init once their own
 * data is ready, because init inflates the layout and sizes the pager from those getters.
 * setupAdapter, or a first selectPage, then attaches the page adapter, and both swipes and
 * selectPage keep currentPage and the indicator in step.
 */
package com.alibaba.android.babylon.common.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.babylon.R;

import java.util.ArrayList;

import unnamed.BaseListAdapter;
import unnamed.DisplayUtils;
import unnamed.PageIndicatorRenderer;
import unnamed.SlideAnimations;

public abstract class AbsEmotionPanel<T> extends LinearLayout {

    private EmotionViewPager pager;

    private ImageView indicator;

    /**
     * init overwrites this with 132dp in pixels. It is the pager height when fixedHeight is true
     * or when the computed height is not positive.
     */
    private int defaultHeight = 160;

    private int padding = 10;

    /**
     * Stays -1 until the non-fixed height is first computed. A positive value is then reused, so
     * later changes to item counts do not change it.
     */
    private int cachedHeight = -1;

    /**
     * Read only by getEmotionViewPagerHeight, which init calls, so setFixedHeight affects the
     * pager only when called before init.
     */
    private boolean fixedHeight = true;

    private int currentPage = 0;

    private ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View view, float position) {

        }
    };

    public AbsEmotionPanel(Context context) {
        super(context);
    }

    public AbsEmotionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsEmotionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Attaches the adapter on first use and jumps to the page without smooth scrolling. It then
     * redraws the indicator directly rather than waiting for the page-change listener.
     */
    public void selectPage(int page) {
        if (currentPage != page) {
            currentPage = page;
        }
        if (pager.getAdapter() == null) {
            setupAdapter();
        }
        if (pager != null) {
            pager.setCurrentItem(page, false);
        }
        updateIndicator(page);
    }

    /**
     * When the view has a handler, which it gets once attached to a window, the reselect is posted
     * to run 10 ms later on that handler. Otherwise it runs at once.
     */
    public void refreshCurrentPage() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectPage(currentPage);
                }
            }, 10);
        } else {
            selectPage(currentPage);
        }
    }

    public void startShowAnimation() {
        startAnimation(SlideAnimations.getBottomToTop());
    }

    public void startHideAnimation() {
        startAnimation(SlideAnimations.getTopToBottom());
    }

    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateIndicator(position);
            currentPage = position;
        }
    };


    /**
     * getEmotionViewPagerHeight calls abstract getters, so this must run after the subclass's
     * fields and data are set, as EmotionPanel's constructors do.
     */
    protected void init(Context context) {
        defaultHeight = DisplayUtils.dipToPx(context, 132.0F);
        padding = DisplayUtils.dipToPx(context, 10.0F);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.fa, this);

        // 表情ViewPager
        pager = (EmotionViewPager) findViewById(R.id.vw);
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(pageChangeListener);
        pager.setPageTransformer(true, pageTransformer);

        // 表情Indicator
        indicator = (ImageView) findViewById(R.id.vx);

        // The cast requires the pager's parent in the layout to be a LinearLayout. Params from the
        // layout are kept, and only their height is changed.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pager
                .getLayoutParams();
        int height = getEmotionViewPagerHeight();
        if (height <= 0) {
            height = defaultHeight;
        }

        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        params.height = height;
        pager.setLayoutParams(params);
    }

    /**
     * The adapter reads its page count from getPageSize whenever the pager asks, so the subclass's
     * pages should exist before this runs. The indicator is reset to page 0.
     */
    public void setupAdapter() {
        pager.setAdapter(new EmotionPagerAdapter());
        updateIndicator(0);
    }

    /**
     * Rows are the item count divided by the column count, rounded up, so the column count must
     * not be zero. Example: 21 items in 7 columns give 3 rows, while 22 give 4; with 40 px rows
     * and 10 px padding, 3 rows give 10 + 40 × 3 = 130 px.
     */
    protected int getEmotionViewPagerHeight() {
        int height;
        if (fixedHeight) {
            height = defaultHeight;
        } else {
            if (cachedHeight <= 0) {
                int maxPageSize = getMaxPageItemNumber();
                int rowNumber = getGridViewNumColumns();
                int mod = maxPageSize % rowNumber;
                int rows = maxPageSize / rowNumber;
                if (mod != 0) {
                    rows = rows + 1;
                }

                cachedHeight = padding + (getGridViewColumnHeight()) * rows;
            }

            height = cachedHeight;
        }

        return height;
    }

    /**
     * 设置高度是否固定, 如果固定, 那么将采用defaultHeight作为表情面板的高度
     *
     * @param isFixedHeight
     */
    public void setFixedHeight(boolean isFixedHeight) {
        fixedHeight = isFixedHeight;
    }

    /**
     * Builds a fresh bitmap on every call from the page count and a 1-based page number, so page 0
     * is drawn as 1. Before init the indicator is null and nothing happens.
     */
    protected void updateIndicator(int page) {
        if (indicator != null) {
            Bitmap bitmap = PageIndicatorRenderer.createIndicatorBitmap(getContext(), getPageSize(), page + 1,
                    R.drawable.a9a, R.drawable.a9_);
            indicator.setImageBitmap(bitmap);
        }
    }

    /**
     * Each page is keyed by its own view and carries a "page#N" tag, so an existing page is reused
     * instead of being added twice.
     */
    public class EmotionPagerAdapter extends PagerAdapter {

        private View currentView;

        protected EmotionPagerAdapter() {
        }

        @Override
        public int getCount() {
            return getPageSize();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object instanceof View && view == ((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object instanceof View) {
                setCurrentView((View) object);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // findViewWithTag searches the pager's children, so a page still attached for this
            // position is returned as it is. New pages are inserted at child index 0 and fill the
            // pager.
            String tag = "page#" + position;
            GridView view = (GridView) container.findViewWithTag(tag);
            if (view == null) {
                view = createPageView(position);
                view.setTag(tag);
                ViewPager pager = (ViewPager) container;
                ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                params.gravity = Gravity.CENTER;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                pager.addView(view, 0, params);
            }

            return view;
        }

        /**
         * The page is detached first, so errors swallowed while clearing its cache and children
         * cannot leave it in the pager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View view = (View) object;
                ViewPager pager = (ViewPager) container;
                pager.removeView(view);

                try {
                    view.destroyDrawingCache();
                    if (view instanceof ViewGroup) {
                        ((ViewGroup) view).removeAllViews();
                    }

                } catch (Throwable ex) {
                    // ignore
                }
            }
        }

        public void setCurrentView(View currentView) {
            this.currentView = currentView;
        }
    }

    protected abstract int getPageSize();

    protected abstract int getGridViewColumnWidth();

    /**
     * Cell height in pixels, also used as the row height in the non-fixed pager height.
     */
    protected abstract int getGridViewColumnHeight();

    /**
     * Columns per grid; the non-fixed height divides by this value.
     */
    protected abstract int getGridViewNumColumns();

    protected abstract View createItemView(int pageIndex, int position, int totalCount,
                                           View convertView, T data);

    protected abstract ArrayList<T> getPageItems(int pageIndex);

    protected abstract AdapterView.OnItemClickListener createItemClickListener(int pageIndex);

    /**
     * Largest item count on any page; only the non-fixed height reads it.
     */
    protected abstract int getMaxPageItemNumber();

    /**
     * STRETCH_COLUMN_WIDTH lets columns widen past getGridViewColumnWidth to fill the row. Each
     * page gets its own adapter and its own click listener bound to its index.
     */
    protected GridView createPageView(int pageIndex) {
        GridView gridView = createGridView();
        gridView.setGravity(Gravity.CENTER);
        gridView.setColumnWidth(getGridViewColumnWidth());
        gridView.setNumColumns(getGridViewNumColumns());
        gridView.setSelected(false);
        gridView.setClickable(true);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setScrollContainer(false);
        gridView.setSelector(android.R.color.transparent);

        EmotionGridAdapter adapter = new EmotionGridAdapter(getGridViewColumnWidth(),
                getGridViewColumnHeight());
        adapter.pageIndex = pageIndex;
        adapter.setItems(getPageItems(pageIndex));

        gridView.setAdapter(adapter);
        gridView.setNumColumns(getGridViewNumColumns());
        gridView.setOnItemClickListener(createItemClickListener(pageIndex));

        return gridView;
    }

    protected GridView createGridView() {
        return new GridView(getContext());
    }

    public class EmotionGridAdapter extends BaseListAdapter<T> {

        private int pageIndex;
        private int lastPosition = -1;
        /**
         * Is -1 until the first built cell reads getCount. A positive value is then kept, so later
         * setItems calls do not change the totalCount passed to cells.
         */
        private int itemCount = -1;
        private int columnWidth;
        private int columnHeight;

        public EmotionGridAdapter(int width, int height) {
            super(null);
            columnWidth = width;
            columnHeight = height;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            boolean isCreate = true;
            // A repeated request for the same position returns a non-null convertView unchanged,
            // without building a new item view.
            if (lastPosition == position && convertView != null) {
                isCreate = false;
            }
            lastPosition = position;

            if (isCreate) {
                if (itemCount <= 0) {
                    itemCount = getCount();
                }

                T data = items.get(position);

                view = createItemView(pageIndex, position, itemCount, convertView, data);
                // AbsListView params are what a GridView expects of its children. They give each
                // cell the fixed column width and height.
                view.setLayoutParams(new AbsListView.LayoutParams(
                        columnWidth,
                        columnHeight));
            }

            return view;
        }
    }
}
