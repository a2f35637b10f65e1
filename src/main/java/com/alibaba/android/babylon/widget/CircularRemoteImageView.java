/*
 * Shows a remote image clipped to an oval, with an optional ring drawn over it. Two full-size
 * children are stacked in this FrameLayout: a CircularImageView that masks its drawable with an
 * oval bitmap, then a FrameLineView that strokes a circle on top. Loading and image setters are
 * forwarded to the image child. The styleable attributes set the ring's width, its color and a
 * starting image.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.DisplayOptions;
import unnamed.ResourceIds4;

public class CircularRemoteImageView extends FrameLayout {

    private CircularImageView imageView = null;
    private FrameLineView     frameView = null;

    public CircularRemoteImageView(Context context){
        super(context);
        initViews(null);
    }

    public CircularRemoteImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews(attrs);
    }

    public void loadImage(String url){
        imageView.loadImage(url);
    }

    /**
     * Load image for uri, with defined options
     *
     * @param url
     * @param options
     */
    public void loadImageWithOptions(String url, DisplayOptions options){
        imageView.loadImage(url, options);
    }

    public void setImageResource(int resId){
        imageView.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bitmap){
        imageView.setImageBitmap(bitmap);
    }

    /**
     * The ring reads lineColor and strokeWidth on each onDraw, so new values show at its next
     * redraw; this setter doesn't request one.
     */
    public void setFrameLineColor(int frameLineColor){
        frameView.lineColor = frameLineColor;
    }

    public void setFrameLineStrokeWidth(int frameLineStrokeWidth){
        frameView.strokeWidth = frameLineStrokeWidth;
    }

    private void initViews(AttributeSet attrs){
        imageView = new CircularImageView(getContext());
        frameView = new FrameLineView(getContext());
        if(attrs != null){
            // Attributes are read after both children exist, since they configure them, and before
            // the children are added.
            readAttributes(getContext(), attrs);
        }

        setBackgroundColor(Color.TRANSPARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(imageView, params);

        frameView.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams params2 =
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added second, so the ring is drawn over the image.
        addView(frameView, params2);

    }

    private void readAttributes(Context context, AttributeSet attrs){
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, ResourceIds4.EmotionPanelStyleable.CircularLineImageView);

        for(int i = 0; i < typedArray.getIndexCount(); i++){
            int attr = typedArray.getIndex(i);
            // Index 0 is the stroke width in pixels (default 5), index 1 the ring color (default
            // white), and index 2 an image resource applied at once.
            if(attr == 0){
                setFrameLineStrokeWidth(typedArray.getDimensionPixelSize(attr, 5));
            }else if(attr == 1){
                setFrameLineColor(typedArray.getColor(attr, Color.WHITE));
            }else if(attr == 2){
                int frameImageResource = typedArray.getResourceId(attr, -1);
                if(frameImageResource != -1){
                    imageView.setImageResource(frameImageResource);
                }
            }
        }

        typedArray.recycle();
    }

    static class FrameLineView extends View {

        /**
         * The default of 5 matches the fallback in readAttributes, but lineColor starts
         * transparent, so the ring is invisible until a color is set.
         */
        private int   strokeWidth = 5;
        private int   lineColor   = Color.TRANSPARENT;
        private Paint paint       = null;

        public FrameLineView(Context context){
            super(context);
            initPaint();
        }

        private void initPaint(){
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setDither(true);
            paint.setColor(lineColor);
        }

        protected void onDraw(Canvas canvas){
            if(strokeWidth > 0){
                int centerX = getWidth() / 2;
                int centerY = getHeight() / 2;
                paint.setColor(lineColor);
                paint.setStrokeWidth(strokeWidth);
                // The radius comes from the width alone and is pulled in by half the stroke, so
                // the stroke's outer edge meets the view's left and right edges. Width 100 and
                // stroke 6 give radius 47, so the stroke covers 44 to 50 from the center.
                canvas.drawCircle(centerX, centerY, centerX - strokeWidth / 2, paint);
            }
        }
    }

    static class CircularImageView extends RemoteImageView {

        /**
         * DST_IN keeps the pixels already in the layer only where the mask is opaque, scaled by
         * the mask's alpha; everything outside the oval becomes transparent.
         */
        private static final Xfermode XFER_MODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        private              Paint    maskPaint = new Paint();
        private              Bitmap   maskBitmap;
        private              RectF    bounds;

        public CircularImageView(Context context) {
            super(context);
            maskPaint.setFilterBitmap(false);
            maskPaint.setXfermode(XFER_MODE);

            bounds = new RectF(0f, 0f, 0f, 0f);
        }

        protected void onDraw(Canvas canvas){

            Drawable drawable = getDrawable();
            //目标区域的长和宽
            int targetWidth = getWidth();
            int targetHeight = getHeight();

            //预设形状范围大小
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = targetWidth;
            bounds.bottom = targetHeight;

            //通过saveLayer将画布设定为离屏缓冲区
            int saveCount = canvas.saveLayer(0, 0, targetWidth, targetHeight, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                    | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            // The layer confines DST_IN to the image just drawn, so the mask doesn't erase
            // whatever the parent drew beneath this view.
            try {
                //先将原图绘制到画布上
                if (drawable != null) {
                    // The drawable is stretched to fill the whole view; the scale type isn't
                    // applied on this path.
                    drawable.setBounds(0, 0, targetWidth, targetHeight);
                    drawable.draw(canvas);
                }

                //创建大小相同的掩膜图
                if (maskBitmap == null || maskBitmap.isRecycled()
                        || maskBitmap.getWidth() != targetWidth || maskBitmap.getHeight() != targetHeight) {
                    // The mask is reused until recycled or until the view's size changes.
                    maskBitmap = createCircleMask(bounds, targetWidth, targetHeight);
                }


                //将掩膜图再绘制到画布上，
                //此时新绘制上的图像颜色与底下的图像颜色重合的保持不变，之外均为透明
                canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);

                // Restoring composites the masked layer onto the real canvas.
                canvas.restoreToCount(saveCount);
            }catch (Exception e){
                // On failure the layer is still restored so the canvas's save stack stays
                // balanced, then the superclass drawing is tried without the mask.
                canvas.restoreToCount(saveCount);
                try {
                    super.onDraw(canvas);
                }catch (Exception e1){
                    //Swallow exception
                }
            }
        }


        /**
         * The oval fills rectF, so a non-square view gets an ellipse. Pixels outside it stay
         * transparent in the new ARGB_8888 bitmap.
         */
        public Bitmap createCircleMask(RectF rectF, int targetWidth, int targetHeight){

            //新建一个与源大小一致的bitmap，该bitmap用于绘制形状框架
            Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            //画笔颜色的alpha通道为0xff，圆形区域即为保留的图像区域
            paint.setColor(0xFF66AAFF);

            // Only the paint's alpha matters to DST_IN; its RGB never reaches the screen.
            canvas.drawOval(rectF, paint);

            return bitmap;
        }
    }
}
