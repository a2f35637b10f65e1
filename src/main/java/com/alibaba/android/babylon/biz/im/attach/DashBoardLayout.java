/*
 * Builds a paged launcher panel: a list of meters (icon, label, optional "new" badge and click
 * callback) is cut into pages of rows × columns, each page is a GridView, and the pages are shown
 * in a ViewPager with a dot indicator drawn into one bitmap below it. Every change to the meter
 * list goes through notifyDataSetChanged, which rebuilds pageViews, hands them to DashPagerAdapter
 * and returns to page 0. Page changes, whether from showPage or a swipe, call showNavigator to
 * redraw the dots. Item taps go to the meter's own listener first, else to the layout-wide one.
 */
package com.alibaba.android.babylon.biz.im.attach;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.BaseListAdapter;

public class DashBoardLayout extends RelativeLayout {

    /**
     * Page shape used until setPageNumbers is called: 2 rows of 4 items, so 8 meters per page.
     */
    private static final int DEFAULT_PAGE_ROWS = 2;
    private static final int DEFAULT_ITEM_NUMBER = 4;

    private ViewPager mViewPager;
    private DashPagerAdapter mDashPagerAdapter;

    /**
     * Only written by ennablePageIndicator; showNavigator sets the indicator's visibility on every
     * page change regardless of this flag.
     */
    private boolean isEnnablePageIndicator = false;
    private ImageView pageIndicatorImage;

    private RelativeLayout.LayoutParams pageParams;
    /**
     * The current indicator bitmap, owned here and recycled before each redraw and on detach.
     */
    private Bitmap mIndicatorBitmap;
    /**
     * One view per page, rebuilt by initPageGridView; the same list object is passed to
     * DashPagerAdapter, so clearing it also empties the pager's data.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();

    /**
     * 可设置的grid 行列数, 默认为 2行4列
     */
    private int mItemColumns = DEFAULT_ITEM_NUMBER;
    private int mPageRows = DEFAULT_PAGE_ROWS;
    private int mItemWidth = 0;
    private int mItemHeight = 0;
    private int mItemSpacing = 0;
    /**
     * Fixed page height given to every pager child; stays -1 until initView computes it.
     */
    private int mGridViewHegith = -1;
    private static final int ITEM_SPACING = 8;

    private List<DashBoardMeter> mBoardMeters;

    private RelativeLayout.LayoutParams pageIndicatorParams = null;

    private OnDashBoardMeterListener mOnDashBoardMeterListener;

    public DashBoardLayout(Context context) {
        super(context);
        initView();
    }

    public DashBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initView() {
        // Item size and spacing are converted from dp once, so they follow screen density but not
        // later configuration changes.
        mItemWidth = DisplayUtils.dpToPx(getContext(), 65);
        mItemHeight = DisplayUtils.dpToPx(getContext(), 80);
        mItemSpacing = DisplayUtils.dpToPx(getContext(), ITEM_SPACING);

        // Height for two rows of items plus two spacings; for example with 80 px items and 8 px
        // spacing it is 80*2 + 8*2 = 176 px. It does not read mPageRows.
        mGridViewHegith = mItemHeight * 2 + mItemSpacing * 2;

        setGravity(Gravity.CENTER);

        mViewPager = new ViewPager(getContext());
        // setOverScrollMode exists from Gingerbread on, so the call is guarded by an API check.
        if (DisplayUtils.hasApiLevel(Build.VERSION_CODES.GINGERBREAD)) {
            mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        pageIndicatorImage = new ImageView(getContext());
        pageIndicatorImage.setScaleType(ScaleType.CENTER);

        View divider = new View(getContext());
        divider.setBackgroundResource(R.drawable.chat_input_panel_divider);
        // A one-pixel divider pinned to the top edge above the pager.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(divider, lp);

        // The pager sits below the divider with two spacings of top margin and half a spacing on
        // each side.
        pageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        pageParams.topMargin = mItemSpacing * 2;
        pageParams.leftMargin = mItemSpacing / 2;
        pageParams.rightMargin = mItemSpacing / 2;
        pageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(mViewPager, pageParams);

        // The dot indicator is pinned to the bottom, centered, two spacings above the edge, and
        // starts hidden.
        pageIndicatorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pageIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pageIndicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pageIndicatorParams.bottomMargin = mItemSpacing * 2;

        this.addView(pageIndicatorImage, pageIndicatorParams);

        pageIndicatorImage.setVisibility(View.GONE);
    }

    /**
     * Jumps without animation, then redraws the dots directly because a jump to the current page
     * may not fire onPageSelected.
     */
    public void showPage(final int page) {
        mViewPager.setCurrentItem(page, false);
        showNavigator(page);
    }

    /**
     * 当前展示的页面数目
     * 
     * @return 页面数目, 至少为 1
     */
    public int getDashBoardPageSize() {
        // Counts the pages built by initPageGridView; an empty board still yields one blank page,
        // so the result is never below 1.
        return (pageViews == null || pageViews.size() == 0) ? 1 : pageViews.size();
    }

    /**
     * 控制是否显示下面的小圆点
     * 
     * @param isEnnable
     */
    public void ennablePageIndicator(boolean isEnnable) {
        isEnnablePageIndicator = isEnnable;
        if (isEnnablePageIndicator) {
            pageIndicatorImage.setVisibility(View.VISIBLE);
        } else {
            pageIndicatorImage.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the shape; existing pages keep the old layout until notifyDataSetChanged
     * rebuilds them.
     */
    public void setPageNumbers(int columns, int rows) {
        this.mItemColumns = columns;
        this.mPageRows = rows;
    }

    public int getItemColumns() {
        return mItemColumns;
    }

    public int getPageRows() {
        return mPageRows;
    }

    /**
     * Keeps the caller's list itself, so later add and remove calls change that list.
     */
    public void setDashBoardMeter(List<DashBoardMeter> mDashBoardMeters) {
        this.mBoardMeters = mDashBoardMeters;
        notifyDataSetChanged();
    }

    /**
     * Appends into the existing list when there is one, otherwise adopts the given list; either
     * way all pages are rebuilt.
     */
    public void addDashBoardMeter(List<DashBoardMeter> mDashBoardMeters) {
        if (this.mBoardMeters != null) {
            this.mBoardMeters.addAll(mDashBoardMeters);
        } else {
            this.mBoardMeters = mDashBoardMeters;
        }
        notifyDataSetChanged();
    }

    /**
     * Removes each meter by id without notifying, then rebuilds once only if at least one removal
     * succeeded; a null or empty argument does nothing.
     */
    public void removeDashBoardMeter(List<DashBoardMeter> mDashBoardMeters) {
        boolean isNotfy = false;
        if (mDashBoardMeters != null && mDashBoardMeters.size() > 0) {
            for (DashBoardMeter mDashBoardMeter : mDashBoardMeters) {
                boolean result =
                        removeDashBoardMeterById(mDashBoardMeter.id, false);
                if (result && !isNotfy) isNotfy = true;
            }
            if (isNotfy) notifyDataSetChanged();
        }
    }

    /**
     * Finds the first non-null meter whose id equals the given one and removes it. Returns true
     * only when an item was removed; a missing id, an empty or null list, or an exception from
     * remove all return false. Pass isNotify false to batch several removals behind one rebuild.
     */
    public boolean removeDashBoardMeterById(MeterId id, boolean isNotify) {
        boolean result = false;
        int len = mBoardMeters == null ? 0 : mBoardMeters.size();
        if (len > 0) {
            int location = -1;
            for (int i = 0; i < len; i++) {
                DashBoardMeter dbm = mBoardMeters.get(i);
                if (dbm != null && dbm.getId().equals(id)) {
                    location = i;
                    break;
                }
            }
            if (location == -1) {
                return result;
            }
            try {
                DashBoardMeter removeItem =
                        mBoardMeters.remove(location);
                if(removeItem != null){
                    if(isNotify){
                        notifyDataSetChanged();
                    }
                    result = true;
                }
            } catch (Throwable t) {
            }
        }
        return result;
    }

    /**
     * Rebuilds every page from mBoardMeters and resets to page 0. The first call creates the
     * adapter and page listener; later calls reuse them, and because getItemPosition returns
     * POSITION_NONE the pager drops and re-creates each page view.
     */
    public void notifyDataSetChanged() {
        initPageGridView();

        if (mDashPagerAdapter == null) {
            mDashPagerAdapter = new DashPagerAdapter();
            mDashPagerAdapter.setViews(pageViews);
            mViewPager.setOnPageChangeListener(mOnPageChangeListener);
            mViewPager.setAdapter(mDashPagerAdapter);
        } else {
            mDashPagerAdapter.setViews(pageViews);
            mDashPagerAdapter.notifyDataSetChanged();
        }
        mViewPager.setCurrentItem(0);
        showPage(0);
    }

    /**
     * Slices mBoardMeters into consecutive chunks of rows × columns. For example 10 meters with 2
     * × 4 gives pages of indexes 0–7 and 8–9; the last chunk end is clamped to the list size.
     */
    private void initPageGridView() {
        pageViews.clear();
        if (mBoardMeters != null && mBoardMeters.size() > 0) {
            List<DashBoardMeter> mSubList;
            int pageCount = getPageRows() * getItemColumns();
            int i = 0;
            while (i < mBoardMeters.size()) {
                int j = i;
                i = i + pageCount;
                if (i >= mBoardMeters.size()) {
                    i = mBoardMeters.size();
                }
                // Each page adapter copies its slice of mBoardMeters. Any change to that list must
                // be followed by notifyDataSetChanged so the pages are rebuilt.
                mSubList = mBoardMeters.subList(j, i);
                pageViews.add(getGridView(mSubList));
            }
        } else {
            // An empty board still gets one blank page so the pager and the page count stay at
            // least 1.
            pageViews.add(new View(getContext()));
        }
    }

    /**
     * Builds one page's grid; column count is read now, so later setPageNumbers calls need a
     * rebuild.
     */
    private GridView getGridView(List<DashBoardMeter> list) {
        GridView gridview = new GridView(getContext());
        gridview.setVerticalSpacing(mItemSpacing * 2);
        gridview.setHorizontalSpacing(mItemSpacing);
        gridview.setNumColumns(getItemColumns());
        gridview.setSelected(true);
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridview.setScrollContainer(false);
        gridview.setGravity(Gravity.CENTER);
        // A transparent selector hides the default press highlight on items.
        gridview.setSelector(android.R.color.transparent);
        gridview.setClickable(true);

        DashBoardAdapter boardAdapter = new DashBoardAdapter(getContext());
        boardAdapter.mItemWidth = mItemWidth;
        boardAdapter.mItemHeight = mItemHeight;
        boardAdapter.setItems(list);
        gridview.setAdapter(boardAdapter);

        gridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The meter's own listener wins; the layout-wide listener is used only when the
                // meter has none, so at most one fires per tap.
                DashBoardMeter meter = (DashBoardMeter) parent.getItemAtPosition(position);
                if (meter != null) {
                    if (meter.mClickListener != null) {
                        meter.mClickListener.onClick(view, meter);
                    } else if (mOnDashBoardMeterListener != null) {
                        mOnDashBoardMeterListener.onClick(view, meter);
                    }
                }
            }
        });
        return gridview;
    }

    /**
     * Only onPageSelected is used, to keep the dots in step with swipes.
     */
    private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            showNavigator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Page indexes here are 0-based, while drawNavigator expects the selected dot as 1-based,
     * hence the increment. With one page the indicator is made invisible; it keeps its space in
     * the layout.
     */
    private void showNavigator(int currentPage) {
        currentPage++;
        if (getDashBoardPageSize() >= 2) {
            // The old bitmap is recycled before the new one replaces it, so only one indicator
            // bitmap is kept in memory.
            if (mIndicatorBitmap != null && !mIndicatorBitmap.isRecycled()) {
                mIndicatorBitmap.recycle();
            }
            mIndicatorBitmap = drawNavigator(getContext(), getDashBoardPageSize(), currentPage,
                    R.drawable.slide_dot_unselected, R.drawable.slide_dot_selected,
                    6);
            pageIndicatorImage.setImageBitmap(mIndicatorBitmap);
            pageIndicatorImage.setVisibility(View.VISIBLE);
        } else {
            pageIndicatorImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Draws a row of dots into a new bitmap: every slot gets the unselected image, then the
     * selected drawable is drawn over slot currentNavigatorIndex (1-based). A count of zero or
     * less is treated as 1.
     */
    public static Bitmap drawNavigator(Context context, int allNavigatorCount,
            int currentNavigatorIndex, int alphaImageId, int currentImageId, int spaceLength) {
        if (allNavigatorCount <= 0) {
            allNavigatorCount = 1;
        }
        int currentNavigatorIndex_tmp = currentNavigatorIndex;
        // Get current resource
        Drawable currentNavigator = context.getResources().getDrawable(currentImageId);
        int width = currentNavigator.getIntrinsicWidth();
        int height = currentNavigator.getIntrinsicHeight();

        // Set up the canvas
        int reviseWidth = width + 6;
        int reviseHeight = height;
        Bitmap newBitMap =
                Bitmap.createBitmap(reviseWidth * allNavigatorCount, reviseHeight,
                        Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitMap);
        // Draw alpha
        Bitmap alpha = BitmapFactory.decodeResource(context.getResources(), alphaImageId);
        for (int i = 0; i < allNavigatorCount; i++) {
            canvas.drawBitmap(alpha, (width + spaceLength) * i, 0, null);
        }
        // Selected dot bounds run from (width + space) × (index − 1) to (width + space) × index −
        // space; for index 2 in the example that is x = 16 to 26, exactly one dot width.
        currentNavigator.setBounds((width + spaceLength) * (currentNavigatorIndex_tmp - 1), 0,
                (width + spaceLength) * (currentNavigatorIndex_tmp) - spaceLength, height);
        currentNavigator.draw(canvas);
        return newBitMap;
    }

    /**
     * 设置 "NewIcon" 标识的可见性
     * 
     * @param meterId
     *            DashBoardMeter
     * @param mVisible
     *            View.GONE 等
     */
    public void setDashMeterNewBadgeVisibility(DashBoardMeter meterId, int mVisible) {
        // Looks up the badge by the tag getView gives it, so only badges of pages currently
        // attached under this layout are found; no match does nothing. isShowNewIcon is not
        // changed, so the next getView for that item sets the badge from that flag again.
        View mView = findViewWithTag("NewIcon" + String.valueOf(meterId.id));
        if (mView != null) {
            mView.setVisibility(mVisible);
        }
    }

    public void setOnDashBoardMeterListener(OnDashBoardMeterListener l) {
        this.mOnDashBoardMeterListener = l;
    }

    /**
     * Binds one page's slice of meters to grid cells; item size is set by the owning layout after
     * construction.
     */
    static class DashBoardAdapter extends BaseListAdapter<DashBoardMeter> {

        private Context context;

        private int mItemWidth;
        private int mItemHeight;

        public DashBoardAdapter(Context context) {
            super(null);
            this.context = context;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled cells through the ViewHolder stored as the view tag, inflating only
            // when no cell is given.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.dash_board_view, null);
                holder = new ViewHolder();
                holder.dashImage = (ImageView) convertView.findViewById(R.id.dashImage);
                holder.dashText = (TextView) convertView.findViewById(R.id.dashText);
                holder.dashNewIcon = (ImageView) convertView.findViewById(R.id.dashNewIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DashBoardMeter dashMeter = items.get(position);
            holder.dashText.setText(dashMeter.label);

            // new icon
            holder.dashNewIcon.setTag("NewIcon" + String.valueOf( dashMeter.id));
            if (dashMeter.isShowNewIcon) {
                holder.dashNewIcon.setVisibility(View.VISIBLE);
            } else {
                holder.dashNewIcon.setVisibility(View.GONE);
            }

            // A resource id takes precedence over a drawable when both are set.
            if (dashMeter.iconResid != null)
                holder.dashImage.setImageResource(dashMeter.iconResid);
            else if (dashMeter.iconDrawable != null)
                holder.dashImage.setImageDrawable(dashMeter.iconDrawable);

            // Keeping the image non-clickable and non-focusable lets taps reach the grid's item
            // click listener.
            holder.dashImage.setClickable(false);
            holder.dashImage.setFocusable(false);

            // LayoutParams here is RelativeLayout's, so the image's parent in dash_board_view must
            // be a RelativeLayout or this cast fails.
            LayoutParams paramsImage = (LayoutParams) holder.dashImage.getLayoutParams();
            paramsImage.width = mItemWidth;
            paramsImage.height = mItemHeight;
            holder.dashImage.setLayoutParams(paramsImage);

            // Each cell is forced to the item size so every grid row has the same height.
            convertView.setLayoutParams(new AbsListView.LayoutParams(mItemWidth, mItemHeight));
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

    }

    private static class ViewHolder {
        ImageView dashImage;
        TextView dashText;
        ImageView dashNewIcon;
    }

    /**
     * Serves the prebuilt page views; no page is created here, only attached and detached.
     */
    class DashPagerAdapter extends PagerAdapter {
        private List<View> mPageViews;

        private DashPagerAdapter() {
        }

        public void setViews(List<View> views) {
            this.mPageViews = views;
        }

        @Override
        public int getCount() {
            // Reads the shared pageViews list live, so clearing it in onDetachedFromWindow drops
            // the count to 0.
            return mPageViews == null ? 0 : mPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are their own keys, so identity comparison is enough.
            return view == (View) obj;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so the page position is not restored after a state save.
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard every page on notifyDataSetChanged, which the
            // full rebuild needs since all page views are new objects.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mPageViews.get(position);
            ViewPager viewPager = (ViewPager) container;

            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
            lp.gravity = Gravity.CENTER;
            // Every page gets the fixed two-row height computed in initView, centered in the
            // pager.
            lp.height = mGridViewHegith;

            viewPager.addView(view, 0, lp);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // This removes only the page being destroyed.
            container.removeView((View) obj);
        }
    }

    /**
     * Describes one board item: its id is used for removal and badge lookup, and the public fields
     * are read by DashBoardAdapter when a cell is bound.
     */
    public static class DashBoardMeter {
        private MeterId id;
        public Integer iconResid;// drawable id
        public Drawable iconDrawable;// drawable
        public String label; // text label
        public int order = 0;
        public OnDashBoardMeterListener mClickListener;
        public boolean isShowNewIcon = false;

        /**
         * Leaves icon, label and listener null; without an icon the cell's image is not set.
         */
        public DashBoardMeter(MeterId id){
            this.id = id;
        }
        
        public DashBoardMeter(MeterId mId, Integer iconResid, String label,
                OnDashBoardMeterListener l) {
            this.id = mId;
            this.iconResid = iconResid;
            this.label = label;
            this.mClickListener = l;
        }

        public DashBoardMeter(MeterId mId, Integer iconResid, String label) {
            this(mId, iconResid, label, null);
        }

        public MeterId getId() {
            return id;
        }
    }

    /**
     * Receives taps on meters that have no listener of their own.
     */
    public interface OnDashBoardMeterListener {
        public void onClick(View v, DashBoardMeter meterId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mIndicatorBitmap != null && !mIndicatorBitmap.isRecycled()) {
            mIndicatorBitmap.recycle();
        }

        if (pageViews != null) {
            pageViews.clear();
        }
    }

}
