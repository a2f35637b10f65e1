package com.alibaba.android.babylon.biz.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pager of the picture viewers: a zoomed picture is moved by a horizontal drag before the
 * page turns, paging can be switched off (while comments are typed), and the selected page is
 * reported to one listener.
 */
public class AlbumPhotoViewPager extends ViewPager {

    public interface PageSelectedListener {
        void onPageSelected(int index);
    }

    private boolean pagingEnabled = true;
    private PageSelectedListener pageSelectedListener;

    public AlbumPhotoViewPager(Context context) {
        super(context);
        init();
    }

    public AlbumPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageSelectedListener != null) {
                    pageSelectedListener.onPageSelected(position);
                }
            }
        });
    }

    public void setOnPageSelectedListener(PageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof AlbumPhotoView && ((AlbumPhotoView) v).scrollBy(dx)) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pagingEnabled) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // A pointer index lost during a pinch on a picture; the gesture belongs to the picture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
