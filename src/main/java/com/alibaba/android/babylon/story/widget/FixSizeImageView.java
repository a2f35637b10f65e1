/*
 * Sizes an image view to the target aspect ratio within an area, then centres it there through its
 * margin layout params. The area comes from setScreenSize, or from the measure specs when that is
 * unset. The parent must supply MarginLayoutParams.
 */
package com.alibaba.android.babylon.story.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FixSizeImageView extends ImageView {
    /**
     * 把View 尽可能变为预设的 大小
     */

    public FixSizeImageView(Context context) {
        super(context);
    }

    public FixSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixSizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int targetWidth = 480;
    private int targetHeight = 640;

    private int screenWidth;
    private int screenHeight;



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = screenWidth;
        int maxHeight = screenHeight;

        if (maxHeight == 0 || maxWidth == 0) {
            maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        int myWidth = maxWidth;
        int myHeight = maxHeight;

        // A zero target side skips all sizing and fills the area, and a square target takes the
        // smaller side.
        if (targetWidth != 0 && targetHeight != 0) {
            if (targetWidth == targetHeight) {
                myWidth = Math.min(maxWidth, maxHeight);
                myHeight = myWidth;
            } else {
                float originRatio = maxWidth * 1.0f / maxHeight;
                float targetRatio = targetWidth * 1.0f / targetHeight;

                float sub = (originRatio - targetRatio);

                // Ratios within 0.1 keep the area as it is. Otherwise the view keeps one side and
                // grows the other to match the target, so it covers the area, e.g. 1080 x 1920
                // with a 480 x 640 target becomes 1440 x 1920.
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
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Only changed sizes are written back, because setLayoutParams requests another layout.
        if (lp.width != myWidth || lp.height != myHeight) {
            // Margins go negative when the view overflows, e.g. (1080 - 1440) / 2 = -180, which
            // centres the overflow.
            lp.leftMargin = (maxWidth - myWidth) / 2;
            lp.topMargin = (maxHeight - myHeight) / 2;
            lp.width = myWidth;
            lp.height = myHeight;
            setLayoutParams(lp);
        }
    }

    public void setTargetSize(int width, int height) {
        if (this.targetWidth != width || this.targetHeight != height) {
            this.targetWidth = width;
            this.targetHeight = height;
            requestLayout();
        }
    }

    /**
     * Does not request layout, so the new area applies on the next measure.
     */
    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    public int getScreenWidth() {
        return screenWidth;
    }
    public int getScreenHeight() {
        return screenHeight;
    }
}
