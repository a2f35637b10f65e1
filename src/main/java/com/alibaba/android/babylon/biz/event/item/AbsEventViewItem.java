/*
 * Base for item views in the event plaza; each subclass supplies the layout id, post-inflation
 * setup, data binding and recycling. inflateInto creates itemView either inside a ViewGroup at a
 * given index or by inflating a ViewStub, then calls onViewInflated. The type is fixed at
 * construction, and EventViewHolder compares it to decide whether an existing item can be reused.
 */
package com.alibaba.android.babylon.biz.event.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.selrovel.openapi.model.FeedVO;

import java.util.List;
import java.util.Map;

/**
 * 活动广场view item基类
 *
 */
public abstract class AbsEventViewItem {
    public enum EventViewType {
        TEXT,IMAGE,MULTI_IMAGE,MUSIC,SHARE,VIDEO,AUDIO_IMAGE,LINK
    }

    public AbsEventViewItem(EventViewType eventViewType) {
        viewType = eventViewType;
    }
    /**
     * Null until inflateInto runs. It stays null if the parent is neither a ViewGroup nor a
     * ViewStub, and onViewInflated then receives null.
     */
    public View itemView;

    protected EventViewType viewType;

    public EventViewType getViewType(){
        return viewType;
    }

    public int inflateInto(Context context, View parent, int index, ViewGroup.LayoutParams layoutParams) {
        if (parent instanceof ViewGroup) {
            layoutResId = getLayoutId();
            // Inflating with no root leaves itemView without the layout params from its XML, so
            // adding it without explicit params gives it the parent's defaults.
            itemView = View.inflate(context, layoutResId, null);
            ViewGroup viewParent = (ViewGroup) parent;
            if (layoutParams != null) {
                viewParent.addView(itemView, index, layoutParams);
            } else {
                viewParent.addView(itemView, index);
            }
        } else if ( parent instanceof ViewStub ) {
            ViewStub vstItem = (ViewStub)parent;
            layoutResId = getLayoutId();
            vstItem.setLayoutResource(layoutResId);
            // -1 is View.NO_ID, which leaves the inflated view with the id from its own layout.
            vstItem.setInflatedId(-1);
            itemView = vstItem.inflate();
        }
        onViewInflated(itemView);
        return 0;
    }

    /**
     * The layout id used by the most recent inflateInto call.
     */
    protected int layoutResId;


    public abstract int getLayoutId();

    public abstract int onViewInflated(View itemView);

    public abstract int bindData(Activity activity, FeedVO feed, List<Map<String, Object>> attacheEntities, Map<String, Object> extras, int position, boolean isDetailPage);

    public abstract int recycle();





}
