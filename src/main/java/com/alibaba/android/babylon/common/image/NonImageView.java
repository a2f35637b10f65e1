/*
 * An ImageView that holds its place in layout without painting its image: the constructor sets
 * WRAP_CONTENT width and height, and the empty onDraw means ImageView never draws the drawable.
 */
package com.alibaba.android.babylon.common.image;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 仅用于布局占位的ImageView,不绘制图片内容
 *
 */
public class NonImageView extends ImageView {

    public NonImageView(Context context, AttributeSet attr){
        super(context, attr);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {

    }
}
