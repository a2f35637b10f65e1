package com.alibaba.doraemon.impl.statistics;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.alibaba.doraemon.impl.statistics.ut.DoraemonUT;

/**
 * Hears a view's clicks through its accessibility delegate: a click sends TYPE_VIEW_CLICKED
 * through the delegate whether or not accessibility is on. Each click goes to the perf listener,
 * then is reported under the view's module name.
 */
public class AccessibilityTracker extends View.AccessibilityDelegate {

    private final View.OnClickListener mListener;

    private AccessibilityTracker(View.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * True once the view's clicks are heard.
     */
    public static boolean attach(View view, View.OnClickListener listener) {
        if (view == null) {
            return false;
        }
        view.setAccessibilityDelegate(new AccessibilityTracker(listener));
        return true;
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            if (mListener != null) {
                mListener.onClick(host);
            }
            Object name = host.getTag(com.alibaba.doraemon.R.string.doraemon_statistic_module_name);
            DoraemonUT.ctrlClicked(name instanceof String ? (String) name : null);
        }
        super.sendAccessibilityEvent(host, eventType);
    }
}
