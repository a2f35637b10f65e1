/*
 * Hosts a holder-based renderer for a big picture model and can size itself to a percentage of the
 * screen height. The constructor reads a flag at attribute index 0 and a percent at index 1;
 * bindModel then picks or rebuilds the renderer, applies the height, passes extras and binds the
 * model. Touch interception counts move events rather than distance.
 */
package com.alibaba.android.babylon.biz.bigpic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import unnamed.BasePicHolder;
import unnamed.BigPicModel;
import unnamed.BigPicUtils;
import unnamed.DisplayUtils;
import unnamed.ResourceIds4;

/**
 * Renders a big picture model through a holder created by the model.
 */
public class BigPicView extends RelativeLayout {

    private BasePicHolder renderer;

    private BigPicModel currentModel;

    /**
     * Number of consecutive ACTION_MOVE events seen by onInterceptTouchEvent; any other action
     * resets it to 0.
     */
    private int moveCount;

    //根据高度的百分比来设置
    private boolean adjustHeight;

    /**
     * Percent of screen height applied when adjustHeight is set; the default of 0 yields a height
     * of 0.
     */
    private int heightPercent;

    public BigPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds4.EmotionPanelStyleable.BigPicView);
        adjustHeight = array.getBoolean(0, false);
        heightPercent = array.getInt(1, 0);
        array.recycle();
    }

    /**
     * The renderer is reused while the model class stays the same and rebuilt when it changes.
     * currentModel is updated whenever the renderer is rebuilt, so later models are compared with
     * the class of the model the current renderer was built for.
     */
    public void bindModel(BigPicModel model, Object... extras) {
        if (currentModel == null) {
            this.currentModel = model;

            if (renderer == null) {
                renderer = model.createView(getContext(), this);
            }
        } else {
            if (!currentModel.getClass().equals(model.getClass())) {
                this.currentModel = model;
                renderer = model.createView(getContext(), this);
            }
        }

        // Height is screen height times heightPercent over 100 in integer math: a 1920-pixel
        // screen at 45 percent gives 86400 / 100 = 864. RelativeLayout.LayoutParams and
        // LinearLayout.LayoutParams are separate classes, so the parent's params type picks the
        // branch; any other type leaves the height unchanged.
        if (adjustHeight) {
            if (this.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) this.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.FILL_PARENT, (DisplayUtils.getScreenHeight(this.getContext()) * heightPercent) / 100);
                    this.setLayoutParams(params);
                }else {
                    params.height = (DisplayUtils.getScreenHeight(this.getContext()) * heightPercent) / 100;
                }
            }else if (this.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (DisplayUtils.getScreenHeight(this.getContext()) * heightPercent) / 100);
                    this.setLayoutParams(params);
                }else {
                    params.height = (DisplayUtils.getScreenHeight(this.getContext()) * heightPercent) / 100;
                }
            }
        }

        // Extras are set on every call, before the model is bound, so the renderer already has
        // them when its bindModel runs.
        renderer.setExtras(extras);

        if (model != null) {
            renderer.bindModel(model);
        }
    }

    /**
     * Intercepts once more ACTION_MOVE events than the touch-slop value arrive in a row: with a
     * slop of 8, the ninth move is taken from the children and the count restarts at 0.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            moveCount++;
            if (moveCount > BigPicUtils.getTouchSlop(getContext())) {
                moveCount = 0;
                return true;
            }
        } else {
            moveCount = 0;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
