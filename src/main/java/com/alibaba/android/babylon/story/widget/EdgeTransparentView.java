/*
 * Fades the edges of its children to transparent. Each child is drawn into an offscreen layer, and
 * edge strips are then erased with a gradient paint in DST_OUT mode. One vertical gradient, opaque
 * at y = 0 and clear at fadeLength, is drawn as a top strip and reused for the other edges by
 * rotating the canvas. An edges value of 0 fades all four sides; otherwise each set bit picks one
 * side.
 */
package com.alibaba.android.babylon.story.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.DisplayUtils;
import unnamed.ResourceIds4;

/**
 * 从一个容器View继承，使其子View各个方向
 * 显示渐变透明
 */
public class EdgeTransparentView extends FrameLayout {

    /**
     * Bit masks for the edges attribute: 1 top, 2 bottom, 4 left, 8 right.
     */
    private int topFlag = 1;
    private int bottomFlag = topFlag << 1;
    private int leftFlag = topFlag << 2;
    private int rightFlag = topFlag << 3;

    private Paint paint;
    /**
     * 透明渐变两种颜色
     */
    private int[] gradientColors = {0xffffffff, 0};
    /**
     * 渐变位置 0 ~ 1
     */
    private float[] gradientPositions = {0, 1F};
    private float fadeLength;

    /**
     * 哪些边显示渐变
     */
    private int edges;

    private int viewWidth;
    private int viewHeight;

    public EdgeTransparentView(Context context) {
        this(context, null);
    }

    public EdgeTransparentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EdgeTransparentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // DST_OUT keeps the drawn child only where the paint is clear, so the opaque end of the
        // gradient erases fully at the edge and the clear end leaves the child untouched.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds4.EmotionPanelStyleable.EdgeTransparentView);
        edges = typedArray.getInt(0, 0);
        fadeLength = typedArray.getDimension(1, DisplayUtils.dpToPx(getContext(), 20));
        typedArray.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient depends only on fadeLength, not on size. The viewWidth and viewHeight
        // cached here are what drawChild uses for strip size and rotation centre.
        updateShader();//Shader 重新赋值
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    private void updateShader() {
        Shader shader = new LinearGradient(0, 0, 0, fadeLength, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The separate layer limits the DST_OUT erasing to this child, so what the parent drew
        // behind is left alone; restoring the layer composites the result.
        int layerSave = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        boolean drawChild = super.drawChild(canvas, child, drawingTime);

        //top
        if (edges == 0 || (edges & topFlag) != 0) {
            canvas.drawRect(0, 0, viewWidth, fadeLength, paint);
        }

        //bottom
        if (edges == 0 || (edges & bottomFlag) != 0) {
            int saveCount = canvas.save();
            // A half turn about the centre maps the top strip onto the bottom edge, with the
            // gradient reversed so it runs from the bottom up.
            canvas.rotate(180, viewWidth / 2, viewHeight / 2);
            canvas.drawRect(0, 0, viewWidth, fadeLength, paint);
            canvas.restoreToCount(saveCount);
        }

        // The turn is about the centre, so on a non-square view the strip lands off the side edge.
        // This shift brings it back. For example, at 400 x 600 the shift is 100. The local strip
        // at y = 0 then maps to x = 0 (a 270 turn) or to x = 400 (a 90 turn).
        int distanceOfRotateCenter = (viewHeight - viewWidth) / 2;
        //left
        if (edges == 0 || (edges & leftFlag) != 0) {
            int saveCount = canvas.save();
            canvas.rotate(270, viewWidth / 2, viewHeight / 2);
            canvas.translate(0, distanceOfRotateCenter);
            // The strip is widened by the shift on both sides so it spans the full view height
            // after the turn, e.g. 400 + 2 * 100 = 600.
            canvas.drawRect(0 - distanceOfRotateCenter, 0, viewWidth + distanceOfRotateCenter, fadeLength, paint);
            canvas.restoreToCount(saveCount);
        }

        //rotate 90 right
        if (edges == 0 || (edges & rightFlag) != 0) {
            int saveCount = canvas.save();
            canvas.rotate(90, viewWidth / 2, viewHeight / 2);
            canvas.translate(0, distanceOfRotateCenter);
            canvas.drawRect(0 - distanceOfRotateCenter, 0, viewWidth + distanceOfRotateCenter, fadeLength, paint);
            canvas.restoreToCount(saveCount);
        }

        canvas.restoreToCount(layerSave);
        return drawChild;
    }
}
