/*
 * Lets an optional EffectRenderer, attached through setEggsDisplayer, draw on this LinearLayout's
 * canvas before its children are drawn.
 */
package com.alibaba.android.babylon.common.eggs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.EffectRenderer;

public class EggsLinearLayout extends LinearLayout {

    private EffectRenderer<?> displayer;

    public EggsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEggsDisplayer(EffectRenderer<?> displayer) {
        this.displayer = displayer;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (displayer != null) {
            try {
                displayer.draw(this, canvas);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }

        // Runs after the renderer, so the children paint over its output.
        super.dispatchDraw(canvas);
    }
}
