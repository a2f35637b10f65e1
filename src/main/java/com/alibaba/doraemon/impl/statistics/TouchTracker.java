/*
 * A TouchDelegate that, on each ACTION_DOWN, makes sure the delegate view's click listener is a
 * wrapper before forwarding the event to the wrapped delegate. When the click later fires, the
 * wrapper runs the perf listener first, then reports a control click named by the view's tag, then
 * runs whatever listener EasyTraceClickUtil reported for the view.
 */
package com.alibaba.doraemon.impl.statistics;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import com.alibaba.doraemon.impl.statistics.ut.DoraemonUT;

public class TouchTracker extends TouchDelegate {
    public static final int PERF_VIEW_TAG = 538022165;
    private final TouchDelegate mDelegate;
    private final View mDelegateView;

    private View.OnClickListener mOnClickListener;

    public TouchTracker(View delegateView, TouchDelegate delegate, View.OnClickListener clickListener) {
        // The base rectangle is never consulted, because onTouchEvent is overridden and never
        // calls super.
        super(new Rect(), delegateView);

        this.mDelegate = delegate;
        this.mDelegateView = delegateView;
        mOnClickListener = clickListener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Wrapping on ACTION_DOWN happens before the click can fire.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final View.OnClickListener oldClickListener = EasyTraceClickUtil.getInstance().getOnClickListener(mDelegateView);
            // The instanceof check stops repeated ACTION_DOWNs from nesting wrappers inside
            // wrappers. A null listener also fails it, so a view with no listener still gets
            // wrapped, and setOnClickListener makes that view clickable.
            if (!(oldClickListener instanceof OnClickListenerWrap)) {
                OnClickListenerWrap etcListener = new OnClickListenerWrap();
                etcListener.setUserListener(oldClickListener);
                etcListener.setPerfListener(mOnClickListener);
                mDelegateView.setOnClickListener(etcListener);
            }
        }

        // With no wrapped delegate the event is reported as unhandled.
        return (this.mDelegate != null) && (this.mDelegate.onTouchEvent(event));
    }

    class OnClickListenerWrap implements View.OnClickListener {
        private View.OnClickListener mPerfListener;
        private View.OnClickListener mUserListener;

        public OnClickListenerWrap() {

        }

        public void setPerfListener(View.OnClickListener listener) {
            mPerfListener = listener;
        }

        public void setUserListener(View.OnClickListener userListener) {
            mUserListener = userListener;
        }

        public void onClick(View v) {
            if (null != mPerfListener) {
                mPerfListener.onClick(v);
            }
            // The tag may be null and is reported as is, while a non-String tag throws
            // ClassCastException before the user listener runs.
            String name = (String) mDelegateView.getTag(PERF_VIEW_TAG);
            DoraemonUT.ctrlClicked(name);
            if (null != mUserListener) {
                mUserListener.onClick(v);
            }
        }
    }
}
