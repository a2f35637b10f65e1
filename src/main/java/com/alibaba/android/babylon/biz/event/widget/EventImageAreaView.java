/*
 * Inflates an image layout into this container and hands out its TypeImageView through
 * getImageView, so callers size and load the image themselves.
 */
package com.alibaba.android.babylon.biz.event.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.TypeImageView;
import com.selrovel.openapi.model.PostVO;

public class EventImageAreaView extends RelativeLayout {


    private int minHeight;
    private int maxHeight;
    private int fixedWidth;

    private PostVO feed = null;
    private TypeImageView imageView;


    private int selectedIndex = -1;

    public EventImageAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EventImageAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        // Reads the same three dimension resources as the audio image area, so both views bound
        // image heights and width alike.
        maxHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dg);
        minHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dh);
        fixedWidth = getContext().getResources().getDimensionPixelSize(R.dimen.di);
        View.inflate(getContext(), R.layout.n2, this);
        imageView = (TypeImageView) findViewById(R.id.aff);

    }

    public TypeImageView getImageView(){
        return imageView;
    }

}
