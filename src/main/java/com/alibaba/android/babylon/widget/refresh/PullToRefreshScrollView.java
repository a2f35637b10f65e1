/*
 * Wraps a ScrollView in the pull-to-refresh widget. The base class obtains the inner view through
 * createRefreshableView. That builds a ScrollView from the widget's own attributes and, if a
 * styled attribute names a layout, inflates that layout into it as content. The two readiness
 * checks then allow a pull from the start only at the very top, and a pull from the end only once
 * the first child is scrolled to its bottom.
 */
package com.alibaba.android.babylon.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import unnamed.ResourceIds4;

public class PullToRefreshScrollView extends PullToRefreshBase {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, int mode) {
        super(context, mode);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return init(context,attrs);
    }

    /**
     * The same AttributeSet feeds both the ScrollView constructor and the styled attribute lookup,
     * so XML attributes reach the inner view.
     */
    protected ScrollView init(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context, attrs);

        TypedArray ta = context
                .obtainStyledAttributes(attrs, ResourceIds4.EmotionPanelStyleable.PullToRefreshScrollView);
        // optional layout resource name to inflate as the scroll view's child
        final String layoutName = ta.getString(0);
        // A null or empty name skips inflation. getIdentifier returns 0 when no layout has that
        // name, so the inner check skips it too.
        if(!TextUtils.isEmpty(layoutName)){
            final int layoutResId = getResources().getIdentifier(layoutName, "layout", getContext().getPackageName());
            if(layoutResId != 0){
                LayoutInflater.from(getContext()).inflate(layoutResId,scrollView,true);
            }
        }
        // The TypedArray is recycled only after the string is read.
        ta.recycle();

        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // The cast works only while refreshableView holds the ScrollView built by init.
        return ((ScrollView) refreshableView).getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View scrollViewChild = ((ScrollView) refreshableView).getChildAt(0);
        if (null != scrollViewChild) {
            // The comparison uses this widget's height. Example: child 1500 tall, widget 500 tall,
            // so it is ready once scrollY reaches 1000.
            return ((ScrollView) refreshableView).getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }
        // With no child there is no bottom to reach, so a pull from the end never starts.
        return false;
    }
}
