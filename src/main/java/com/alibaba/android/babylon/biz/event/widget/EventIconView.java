/*
 * Avatar view with a small tag image: it inflates a layout holding both and forwards calls to
 * them. Both constructors inflate and then bind, and every forwarding setter does nothing if its
 * view was not found.
 */
package com.alibaba.android.babylon.biz.event.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

public class EventIconView extends RelativeLayout {
    private LWUserAvatarImage avatar;
    private ImageView         tagView;

    public EventIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EventIconView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflateLayout();
        bindViews();
    }

    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.oe, this, true);
    }

    private void bindViews() {
        avatar = (LWUserAvatarImage) findViewById(R.id.d1);
        tagView = (ImageView) findViewById(R.id.aj_);
    }

    /**
     * Returns the avatar view itself, which may be null if the layout lacks that id.
     */
    public ImageView getIconImage() {
        return avatar;
    }

    public void loadAvatar(String uri){
        if(avatar != null){
            avatar.loadAvatar(uri);
        }
    }

    public void setTagVisible(boolean visible) {
        if (tagView != null) {
            // Uses INVISIBLE rather than GONE, so the tag keeps its space and the avatar layout
            // does not shift when the tag is toggled.
            tagView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setImageResource(int resid){
        if(avatar != null){
            avatar.setImageResource(resid);
        }
    }

}
