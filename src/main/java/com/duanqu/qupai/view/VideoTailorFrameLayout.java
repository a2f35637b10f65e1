package com.duanqu.qupai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import unnamed.SizeChangedNotifier;

/**
 * The frame around the trimming preview: reports its size changes, and drags on it as pan
 * distances to the scroll callback.
 */
public class VideoTailorFrameLayout extends FrameLayout implements SizeChangedNotifier {

    public interface OnScrollCallBack {
        void onFrameScroll(float distanceX, float distanceY);
    }

    private SizeChangedListener sizeListener;
    private OnScrollCallBack scrollCallBack;
    private final GestureDetector detector;

    public VideoTailorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scrollCallBack != null) {
                    scrollCallBack.onFrameScroll(distanceX, distanceY);
                }
                return true;
            }
        });
    }

    @Override
    public void setOnSizeChangedListener(SizeChangedListener l) {
        sizeListener = l;
    }

    public void setOnScrollCallBack(OnScrollCallBack callBack) {
        scrollCallBack = callBack;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            sizeListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return detector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}
