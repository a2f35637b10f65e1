/*
 * Sizes a surface to the target aspect ratio within an area, taken from the screen size or the
 * measure specs, by the same rules as the image view sizing. It then centres the surface with left
 * and top margins. Only the margins are written to its MarginLayoutParams; width and height stay
 * as laid out.
 */
package com.alibaba.android.babylon.story.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class FixSizeSurfaceView extends SurfaceView {

    private int targetWidth = 480;
    private int targetHeight = 640;

    private int screenWidth;
    private int screenHeight;

    public FixSizeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FixSizeSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = screenWidth;
        int maxHeight = screenHeight;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();

        if (maxHeight == 0 || maxWidth == 0) {
            // The spec excludes the margins set below, so they are added back.
            maxWidth = MeasureSpec.getSize(widthMeasureSpec) + lp.leftMargin;
            maxHeight = MeasureSpec.getSize(heightMeasureSpec) + lp.topMargin;
        }

        int myWidth = maxWidth;
        int myHeight = maxHeight;

        // For example, an area of 1080 x 1920 with a 480 x 640 target gives ratios 0.5625 and
        // 0.75, which differ by more than 0.1, so the height stays 1920 and the width becomes
        // 1440.
        if (targetWidth != 0 && targetHeight != 0) {
            if (targetWidth == targetHeight) {
                myWidth = Math.min(maxWidth, maxHeight);
                myHeight = myWidth;
            } else {
                float originRatio = maxWidth * 1.0f / maxHeight;
                float targetRatio = targetWidth * 1.0f / targetHeight;

                float sub = (originRatio - targetRatio);

                if (Math.abs(sub) <= 0.1f) {
                    myWidth = maxWidth;
                    myHeight = maxHeight;
                } else if (sub > 0) {
                    myWidth = maxWidth;
                    myHeight = (int) (myWidth * targetHeight * 1.0F / targetWidth);
                } else {
                    myHeight = maxHeight;
                    myWidth = (int) (myHeight * targetWidth * 1.0F / targetHeight);
                }
            }
        }
        setMeasuredDimension(myWidth, myHeight);
        // In that example these become -180 and 0, which puts the surface's centre in the middle
        // of the area.
        int leftMargin = (maxWidth - myWidth) / 2;
        int topMargin = (maxHeight - myHeight) / 2;
        // Unchanged margins are skipped so that setLayoutParams does not request yet another
        // layout on each pass.
        if (lp.leftMargin != leftMargin || lp.topMargin != topMargin) {
            lp.leftMargin = leftMargin;
            lp.topMargin = topMargin;
            setLayoutParams(lp);
        }
    }
}
