/*
 * Draws a group thumbnail from up to four avatar views over a background view, all inflated into
 * this ViewGroup. setUserAvatar decides which avatars are visible and stores the count in
 * avatarCount. onLayout reads that count to choose between a three-avatar arrangement and a 2x2
 * grid. Every child is measured and placed by its margin box, so each child must carry the
 * MarginLayoutParams made by the two generate methods.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.babylon.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FluentList;
import unnamed.IntentConsumer;

/**
 * A view that displays up to four group member avatars over a background view.
 */
public class GroupAvatarGrid extends ViewGroup {

    /**
     * Slot order for setUserAvatar, onMeasure and layoutGrid: string i goes to view i.
     */
    private List<LWUserAvatarImage> avatarViews = new ArrayList<>(4);
    private View background;
    private LWUserAvatarImage avatar1;
    private LWUserAvatarImage avatar2;
    private LWUserAvatarImage avatar3;
    private LWUserAvatarImage avatar4;
    /**
     * Set by setUserAvatar and read by onLayout; it stays 0 until a non-null list arrives.
     */
    private int avatarCount = 0;

    public GroupAvatarGrid(Context context) {
        super(context);
        initViews(context);
    }

    public GroupAvatarGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GroupAvatarGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The inflater gives these children MarginLayoutParams through
     * generateLayoutParams(AttributeSet). All five views are used later without null checks, so
     * the layout must contain each of them.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bz, this, true);
        avatar1 = (LWUserAvatarImage) findViewById(R.id.n8);
        avatar2 = (LWUserAvatarImage) findViewById(R.id.n9);
        avatar3 = (LWUserAvatarImage) findViewById(R.id.n_);
        avatar4 = (LWUserAvatarImage) findViewById(R.id.na);
        background = findViewById(R.id.n7);
        avatarViews.add(avatar1);
        avatarViews.add(avatar2);
        avatarViews.add(avatar3);
        avatarViews.add(avatar4);
    }

    /**
     * Shows one view per string and hides the rest with GONE. Strings past the fourth are ignored,
     * and a null list changes nothing. For example, two strings show views one and two and hide
     * the other two.
     */
    public void setUserAvatar(List<String> avatars) {
        if (avatars != null) {
            avatarCount = avatars.size();
            int size = avatarViews.size();
            for (int i = 0; i < size; i++) {
                if (avatarCount > i) {
                    avatarViews.get(i).setVisibility(VISIBLE);
                    avatarViews.get(i).loadAvatarDirect(avatars.get(i));
                } else {
                    avatarViews.get(i).setVisibility(GONE);
                }
            }
        }
    }

    /**
     * With three avatars the first is centred at the top and the others sit in the bottom corners;
     * otherwise the avatars are laid out as a 2x2 grid. The background is centred.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();

        // Layout avatars
        if (avatarCount == 3) {
            // Three avatars: the first is centred at the top. For example, measured width 100, a
            // 48 px avatar with no margins and no padding give left 50 - 24 = 26.
            left = getMeasuredWidth() / 2 - measuredWidthWithMargins(avatar1) / 2 + left;
            layoutChild(avatar1, left, top, avatar1.getMeasuredWidth(), avatar1.getMeasuredHeight());
            left = getPaddingLeft();
            // The bottom row starts where the avatar's margin box ends at the measured height;
            // avatar3 keeps that top and moves to the right edge.
            top = getMeasuredHeight() - measuredHeightWithMargins(avatar2) + top;
            layoutChild(avatar2, left, top, avatar2.getMeasuredWidth(), avatar2.getMeasuredHeight());
            left = getMeasuredWidth() - measuredWidthWithMargins(avatar3) + left;
            layoutChild(avatar3, left, top, avatar3.getMeasuredWidth(), avatar3.getMeasuredHeight());
            layoutChild(avatar4, left, top, avatar4.getMeasuredWidth(), avatar4.getMeasuredHeight());
        } else {
            layoutGrid();
        }

        // Layout background
        left = getMeasuredWidth() / 2 - background.getMeasuredWidth() / 2 + getPaddingLeft();
        // The background is centred on both axes from its measured size plus padding. For example,
        // width 100 and a background 80 wide give left 10.
        top = getMeasuredHeight() / 2 - background.getMeasuredHeight() / 2 + getPaddingTop();
        layoutChild(background, left, top, background.getMeasuredWidth(), background.getMeasuredHeight());
    }

    /**
     * Column i % 2 and row i / 2 push a child to the far edge. For example, width 100 and a 48 px
     * child with no margins give left 52 for slots 1 and 3, plus left padding.
     */
    private void layoutGrid() {
        int size = avatarViews.size();
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        for (int i = 0; i < size; i++) {
            View child = avatarViews.get(i);
            int left = (i % 2) * (getMeasuredWidth() - measuredWidthWithMargins(child)) + childLeft;
            int top = (i / 2) * (getMeasuredHeight() - measuredHeightWithMargins(child)) + childTop;
            layoutChild(child, left, top, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    private int measuredWidthWithMargins(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private int measuredHeightWithMargins(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    /**
     * x and y mark the outer corner of the margin box, so the leading margins are added before the
     * child is placed at its measured size.
     */
    private void layoutChild(View child, int x, int y, int w, int h) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        x = x + lp.leftMargin;
        y = y + lp.topMargin;
        child.layout(x, y, x + w, y + h);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * super.onMeasure gives this view its default size from the specs. Then each avatar and the
     * background are measured with margins against the same parent specs; the avatars go through a
     * callback passed with avatarViews to FluentList.forEachItem.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        FluentList.forEachItem(avatarViews, new IntentConsumer<LWUserAvatarImage>() {
            @Override
            public void accept(LWUserAvatarImage value) {
                measureChildWithMargins(value, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        });
        measureChildWithMargins(background, widthMeasureSpec, 0, heightMeasureSpec, 0);
    }

}
