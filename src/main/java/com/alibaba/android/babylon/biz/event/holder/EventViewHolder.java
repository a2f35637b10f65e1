/*
 * RelativeLayout that inflates a base layout on construction and hosts one swappable feed item
 * view under a text block. setViewItem asks the factory for an item of the given type. It keeps
 * the current item when the type matches; otherwise it removes that item and inflates the new one,
 * first through the ViewStub and later at the remembered child slot. bindFeed sets the text and
 * passes the feed to the item, and recycle forwards to it. setViewItem must run before bindFeed,
 * because setContent uses the text views that setViewItem looks up.
 */
package com.alibaba.android.babylon.biz.event.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;
import com.alibaba.android.babylon.widget.SelrovelSpanFixTextView;
import com.selrovel.openapi.model.FeedVO;

import java.util.List;
import java.util.Map;

import unnamed.DisplayUtils;
import unnamed.EventViewItemFactory;
import unnamed.MentionLinkifier;

/**
 * 活动的view holder
 *
 */
@SuppressLint("ResourceAsColor")
public class EventViewHolder extends RelativeLayout{
    private AbsEventViewItem viewItem;

    private ViewStub viewStub;

    private SelrovelSpanFixTextView contentView;

    private TextView moreTextView;

    /**
     * Index of the current item view among this layout's children, so a replacement item goes into
     * the same slot.
     */
    private int childIndex;
    /**
     * Layout params of the last item, reused for its replacement so that the rules and margins set
     * in setContent carry over.
     */
    private ViewGroup.LayoutParams itemLayoutParams;
    /**
     * Gap in dp above the item when text is shown; setContent converts it to pixels.
     */
    private int topMarginDp = 5;
    /**
     * When false, text is cut to 120 characters and the "more" view may be shown.
     */
    private boolean showAllText;

    public EventViewHolder(Context context) {
        super(context);
        initView();
    }

    public EventViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EventViewHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    public void setShowAllText(boolean flag){
        showAllText = flag;
    }


    /**
     * Resetting the slot to 0 and the params to null makes the first item fall back to the default
     * placement.
     */
    public int initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.gm, this);
        childIndex = 0;
        itemLayoutParams = null;
        return 0;
    }

    public int setViewItem(AbsEventViewItem.EventViewType homeViewType){
        // A matching type keeps the existing item view, so nothing is re-inflated for the same
        // kind of feed.
        if( viewItem != null && viewItem.itemView != null ){
            if(viewItem.getViewType().equals(homeViewType)){
                return 0;
            }
            // removeViewInLayout does not schedule a layout pass, so requestLayout and invalidate
            // are called explicitly.
            this.removeViewInLayout(viewItem.itemView);
            viewItem = null;
            requestLayout();
            invalidate();
        }
        // ViewStub.inflate removes the stub from the hierarchy, so this lookup returns null after
        // the first item. Later items are then added directly to this layout at childIndex.
        viewStub = (ViewStub) findViewById(R.id.a06);
        contentView = (SelrovelSpanFixTextView) findViewById(R.id.lq);
        moreTextView = (TextView) findViewById(R.id.a05);
        viewItem = EventViewItemFactory.create(homeViewType);
        // For a type the factory does not handle, the stub is hidden and bindFeed only sets the
        // text.
        if(viewItem == null){
            if(viewStub != null) {
                viewStub.setVisibility(View.GONE);
            }
        }else{
            viewItem.inflateInto(getContext(), viewStub == null?this:viewStub, childIndex, itemLayoutParams);
            // Records the new item's slot and params for the next swap.
            childIndex = this.indexOfChild(viewItem.itemView);
            itemLayoutParams = viewItem.itemView.getLayoutParams();
        }
        return 0;
    }

    public int bindFeed(Activity activity, FeedVO feed, List<Map<String, Object>> attacheEntities, Map<String, Object> extras, int position){
        String content = feed.getContent();

        // For bizType 2, the text is cut at the first occurrence of the marker: "abc" followed by
        // the marker and more text becomes "abc". Text without the marker is left unchanged.
        if(2 == feed.getBizType()){

            final int index = content.indexOf("【抽奖结果");
            if(index >= 0){
                content = content.substring(0, index);
            }
        }
        setContent(activity, content);
        if(viewItem != null){
            viewItem.bindData(activity, feed, attacheEntities, extras, position, false);
        }
        return 0;
    }

    public int recycle(){
        if(viewItem != null){
            viewItem.recycle();
        }
        return 0;
    }

    protected void setContent(Activity activity, String content) {
        // Hidden first so that a reused holder does not keep the "more" view from a longer earlier
        // feed.
        moreTextView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            if (viewItem != null) {
                // Places the item below the "more" view (a05) with the top gap. Both lines fetch
                // the same params object, which is then set back on the view.
                final LayoutParams layoutParams = ((LayoutParams) viewItem.itemView.getLayoutParams());
                layoutParams.addRule(RelativeLayout.BELOW, R.id.a05);

                LayoutParams vstLP = (LayoutParams) viewItem.itemView.getLayoutParams();
                vstLP.setMargins(0, DisplayUtils.dpToPx(activity,topMarginDp), 0, 0);
                viewItem.itemView.setLayoutParams(vstLP);
            }
            if (this.showAllText) {
                MentionLinkifier.setMentionText(activity,contentView,content);
            } else {
                MentionLinkifier.setMentionTextLimited(activity, contentView, content,
                        120);
                // Matches the 120-character limit above: 121 characters shows "more", while
                // exactly 120 does not.
                if(content.length() > 120){
                    moreTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


}
