package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports its new height whenever the window resizes it, which happens when
 * the soft keyboard opens or closes. The first layout, from zero height, is not reported.
 */
public class KeyboardRelativelayout extends RelativeLayout {

    public interface OnKeyboardListener {
        /**
         * @param height the layout's height after the change, in pixels
         */
        void onKeyboardChanged(int height);
    }

    private OnKeyboardListener keyboardListener;

    public KeyboardRelativelayout(Context context) {
        super(context);
    }

    public KeyboardRelativelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardRelativelayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.keyboardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh != 0 && h != oldh && keyboardListener != null) {
            keyboardListener.onKeyboardChanged(h);
        }
    }
}
