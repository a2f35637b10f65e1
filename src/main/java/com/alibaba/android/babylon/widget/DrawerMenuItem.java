/*
 * Inflates its content into itself, then measures and places an icon, a title and a badge in one
 * horizontal row. Placement starts from a slot 90 dp wide that is centred horizontally; visible
 * children are laid out left to right, with the icon and title each centred vertically.
 * Constructors that receive attributes read them before inflating, and inflation must come before
 * binding the title and icon. Setting a click listener hides a visible badge.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

import unnamed.DisplayUtils;
import unnamed.ResourceIds4;

/**
 * A ViewGroup of the drawer menu item showing an icon, a title and a badge;
 * title and icon can be set through XML attributes.
 */
public class DrawerMenuItem extends ViewGroup {

    /**
     * Both values come only from XML attributes and are applied once, at construction.
     */
    private String title;
    private int iconRes;
    /**
     * 90 dp converted to pixels for the current display; it sets where the row starts, not the
     * width of any child.
     */
    private int itemWidth;

    private TextView titleView;
    private ImageView iconView;
    private View badge;

    public DrawerMenuItem(Context context) {
        super(context);

        initViews(context);

        bindData();
    }

    public DrawerMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);

        initViews(context);

        bindData();
    }

    public DrawerMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);

        initViews(context);

        bindData();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds4.EmotionPanelStyleable.DrawerMenuItem);
        // Index 1 is the title and index 0 the icon resource; a missing icon yields 0, which
        // bindData skips.
        title = ta.getString(1);
        iconRes = ta.getResourceId(0, 0);
        ta.recycle();
    }

    private void initViews(Context context) {
        // Must run before bindData, which uses the views found here.
        LayoutInflater.from(context).inflate(R.layout.f3, this, true);

        titleView = (TextView) findViewById(R.id.d2);
        iconView = (ImageView) findViewById(R.id.d1);
        badge = findViewById(R.id.v0);

        itemWidth = DisplayUtils.dip2px(context, 90.0F);

        setClickable(true);
    }

    private void bindData() {

        // An empty or missing title leaves whatever text the inflated layout provides.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        }

    }

    public void showBadge() {
        badge.setVisibility(VISIBLE);
    }

    public void hideBadge() {
        badge.setVisibility(GONE);
    }

    /**
     * l and t are the slot origin; the child's left and top margins shift it inside the slot, and
     * w and h are its measured size.
     */
    private void layoutChild(View view, int l, int t, int w, int h) {
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        l += lp.leftMargin;
        t += lp.topMargin;
        view.layout(l, t, l + w, t + h);
    }

    private int getChildWidthWithMargins(View view) {
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        return view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int totalWidth = getMeasuredWidth();
        int totalHeight = getMeasuredHeight();
        // Centres the 90 dp slot inside the measured width. Example: a width of 300 px with a slot
        // of 270 px (90 dp at 3x density) starts at paddingLeft + 15.
        int currentX = paddingLeft + (totalWidth - itemWidth) / 2;
        int centerY = paddingTop + totalHeight / 2;

        // Layout the icon view
        int currentY = 0;
        if (iconView.getVisibility() != GONE) {
            currentY = centerY - iconView.getMeasuredHeight() / 2;
            layoutChild(iconView, currentX, currentY, iconView.getMeasuredWidth(), iconView.getMeasuredHeight());

            currentX += getChildWidthWithMargins(iconView);
        }

        // Layout the title view
        if (titleView.getVisibility() != GONE) {
            currentY = centerY - titleView.getMeasuredHeight() / 2;
            layoutChild(titleView, currentX, currentY, titleView.getMeasuredWidth(), titleView.getMeasuredHeight());

            currentX += getChildWidthWithMargins(titleView);
        }

        // Layout the badge
        if (badge.getVisibility() != GONE) {
            // The badge reuses currentY from the last visible child, so its top lines up with the
            // title (or with the icon if the title is gone), and is 0 when both are gone.
            layoutChild(badge, currentX, currentY, badge.getMeasuredWidth(), badge.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The item's own size comes from View's default measuring of the specs. Each child is
        // measured against the full parent specs, with no space counted as used by its siblings.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildWithMargins(iconView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(badge, widthMeasureSpec, 0, heightMeasureSpec, 0);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Returning MarginLayoutParams here and from generateLayoutParams keeps the casts in
        // layoutChild and getChildWidthWithMargins valid.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        // Registering a listener hides the badge immediately, not when the item is clicked.
        if (badge != null && badge.getVisibility() == View.VISIBLE) {
            badge.setVisibility(View.GONE);
        }
    }
}
