package com.duanqu.qupai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal strip of the adapter's items, one per second of video. Scrolling reports the whole
 * number of items scrolled past (seconds) to the scroll callback; touches report down and up.
 */
public class HorizontalListView extends HorizontalScrollView {

    public interface OnScrollCallBack {
        void onScrollPosition(Long position, float distanceX);
    }

    public interface OnDownCallBack {
        void onTouchDown(boolean isDown);
    }

    private final LinearLayout strip;
    private OnScrollCallBack scrollCallBack;
    private OnDownCallBack downCallBack;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        strip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            strip.addView(adapter.getView(i, null, strip));
        }
    }

    public void setOnScrollCallBack(OnScrollCallBack callBack) {
        scrollCallBack = callBack;
    }

    public void setOnDownCallBack(OnDownCallBack callBack) {
        downCallBack = callBack;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View first = strip.getChildCount() > 0 ? strip.getChildAt(0) : null;
        if (scrollCallBack != null && first != null && first.getWidth() > 0) {
            scrollCallBack.onScrollPosition((long) (l / first.getWidth()), l - oldl);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (downCallBack != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                downCallBack.onTouchDown(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                downCallBack.onTouchDown(false);
            }
        }
        return super.onTouchEvent(ev);
    }
}
