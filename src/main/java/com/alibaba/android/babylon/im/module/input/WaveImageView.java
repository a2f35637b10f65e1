package com.alibaba.android.babylon.im.module.input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A level wave or bar of the voice record board. The board sets its size from the loudness of
 * the recording; the picture is stretched to whatever size it is given.
 */
public class WaveImageView extends ImageView {

    public WaveImageView(Context context) {
        super(context);
        init();
    }

    public WaveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScaleType(ScaleType.FIT_XY);
    }
}
