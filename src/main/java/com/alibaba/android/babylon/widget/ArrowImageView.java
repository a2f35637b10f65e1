package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import unnamed.ResourceIds4;

/**
 * Draws the image through a BitmapShader filled into a rounded rectangle with a triangular arrow
 * on one side. arrowDirection 0 puts the arrow on the left; any other value puts it on the right.
 */
public class ArrowImageView extends RemoteImageView {

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * These defaults run after the super constructor returns, so getContext() is available.
     * initAttributes then overrides them from XML. At 1x density the values stay as written, and
     * at 2x they double.
     */
    private int                        arrowRadius   = dpToPx(10);
    private int                        arrowY        = dpToPx(40);
    private int                        arrowOffset   = dpToPx(20);

    private int                        arrowLowerOffset = dpToPx(20);
    private int                        arrowTipOffset   = 0;
    private int                        arrowDirection   = 0;

    private int                        bitmapWidth, bitmapHeight;
    private BitmapShader               shader;
    private Bitmap                     bitmap;
    private RectF                      viewRect;
    private Paint                      paint;
    private Path                       arrowPath;
    private Rect                       imageRect;
    private Matrix                     matrix;

    public ArrowImageView(Context context){
        super(context);
        initAttributes(null);
    }

    public ArrowImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        initAttributes(attrs);
    }

    public ArrowImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs){
        if(attrs != null){
            TypedArray typedArray = getContext().obtainStyledAttributes(
                    attrs,
                    ResourceIds4.EmotionPanelStyleable.ArrowImageView);
            // The styleable indexes read here are 0 arrowY, 1 arrowOffset, 2 arrowLowerOffset, 3
            // arrowTipOffset, 4 arrowRadius and 5 arrowDirection.
            arrowRadius = (int) typedArray.getDimension(4, arrowRadius);
            arrowLowerOffset = (int) typedArray.getDimension(2, arrowLowerOffset);
            arrowTipOffset = (int) typedArray.getDimension(3, arrowTipOffset);
            arrowY = (int) typedArray.getDimension(0, arrowY);
            // When index 1 is absent, the fallback is arrowRadius as just read above, not the 20
            // dp field default. Reading index 4 first is therefore what sets this default.
            arrowOffset = (int) typedArray.getDimension(1, arrowRadius);
            arrowDirection = typedArray.getInt(5, arrowDirection);
            typedArray.recycle();
        }
        // These are created here rather than lazily because onMeasure uses both unconditionally.
        arrowPath = new Path();
        viewRect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        buildArrowPath(getMeasuredWidth(), getMeasuredHeight());
    }

    private void buildArrowPath(int width, int height){
        // The rectangle is in the view's own coordinates, inset by padding. width and height are
        // the size just measured, or the new size in onSizeChanged.
        viewRect.set(getPaddingLeft(), //
                getPaddingTop(), //
                width - getPaddingRight(), //
                height - getPaddingBottom());
        // The path is rebuilt on every measure and size change. Without the reset, each pass
        // would append another contour.
        arrowPath.reset();
        // Example at 1x density with the defaults: the arrow base spans y 40 to 60 and is 20 px
        // from the edge, and the tip sits on the edge at y 40 because arrowTipOffset is 0.
        if(arrowDirection == 0){
            //left
            buildLeftArrowPath(viewRect, arrowPath);
        }else buildRightArrowPath(viewRect, arrowPath);
    }

    /***
     * Invoked by Android Framework when redraw this view.
     *
     * @param canvas
     */
    protected void onDraw(Canvas canvas){
        // Only the shader paint is drawn and super.onDraw is never called. paint exists only once
        // a non-null bitmap has passed through initImageLoadingListener.
        if(getDrawable() == null || bitmap == null) return;
        canvas.drawPath(arrowPath, paint);
    }

    /***
     * Builds a rounded rectangle path with the arrow on its right side.
     *
     * @param rect
     * @param arrowPath
     */
    public void buildRightArrowPath(RectF rect, Path arrowPath){
        //move to first round corner right
        arrowPath.moveTo(arrowRadius, rect.top);
        //line to top right
        arrowPath.lineTo(rect.width(), rect.top);
        //line to right top round corner
        arrowPath.arcTo(new RectF(rect.right - (arrowRadius * 2) - arrowOffset, //
                        rect.top, //
                        rect.right - arrowOffset, //
                        rect.top + (arrowRadius * 2)), //
                270f, 90f);
        //line to upper arrow base
        arrowPath.lineTo(rect.right - arrowOffset, arrowY);
        //line to arrow tip
        arrowPath.lineTo(rect.right, arrowY - arrowTipOffset);
        //line to lower arrow base
        arrowPath.lineTo(rect.right - arrowOffset, arrowY + arrowLowerOffset);
        //line to right bottom
        arrowPath.lineTo(rect.right - arrowOffset, rect.height() - arrowRadius);
        //line to bottom round corner right
        arrowPath.arcTo(new RectF(rect.right - (arrowRadius * 2) - arrowOffset, //
                        rect.bottom - (arrowRadius * 2), //
                        rect.right - arrowOffset, //
                        rect.bottom), //
                0f, 90f);
        //line to left bottom
        arrowPath.lineTo(rect.left, rect.bottom);
        //line to bottom round corner left
        arrowPath.arcTo(new RectF(rect.left, //
                        rect.bottom - (arrowRadius * 2), //
                        rect.left + (arrowRadius * 2), //
                        rect.bottom), //
                90f, 90f);
        //line to left top
        arrowPath.lineTo(rect.left, rect.top);
        //line to round corner left top
        arrowPath.arcTo(new RectF(rect.left, //
                        rect.top, //
                        rect.left + (arrowRadius * 2), //
                        rect.top + (arrowRadius * 2)), //
                180f, 90f);

        // This closes the contour back to the start point on the top edge. The body ends
        // arrowOffset short of rect.right, and only the arrow reaches it.
        arrowPath.close();
    }

    /***
     * Builds a rounded rectangle path with the arrow on its left side.
     *
     * @param rect
     * @param arrowPath
     */
    public void buildLeftArrowPath(RectF rect, Path arrowPath){
        //move to top round corner right
        arrowPath.moveTo(arrowRadius + arrowOffset, rect.top);
        //line to top right
        arrowPath.lineTo(rect.width(), rect.top);
        //line to right top round corner
        arrowPath.arcTo(new RectF(rect.right - (arrowRadius * 2), //
                        rect.top, //
                        rect.right, //
                        rect.top + (arrowRadius * 2)), //
                270, 90f);
        //line to right bottom
        arrowPath.lineTo(rect.right, rect.bottom - arrowRadius);
        //line to right bottom round corner
        arrowPath.arcTo(new RectF(rect.right - (arrowRadius * 2), //
                        rect.bottom - (arrowRadius * 2), //
                        rect.right, //
                        rect.bottom), //
                0f, 90f);
        //line to bottom left
        arrowPath.lineTo(rect.left + arrowOffset, rect.bottom);
        //line to bottom left round corner
        arrowPath.arcTo(new RectF(rect.left + arrowOffset, //
                        rect.bottom - (arrowRadius * 2), //
                        rect.left + (arrowRadius * 2) + arrowOffset, //
                        rect.bottom),//
                90f, 90f);
        //line to lower arrow base
        arrowPath.lineTo(rect.left + arrowOffset, arrowY + arrowLowerOffset);
        //line to arrow tip
        arrowPath.lineTo(rect.left, arrowY - arrowTipOffset);
        //line to upper arrow base
        arrowPath.lineTo(rect.left + arrowOffset, arrowY);
        //line to left top
        arrowPath.lineTo(rect.left + arrowOffset, rect.top);
        //line to left top round corner
        arrowPath.arcTo(new RectF(rect.left + arrowOffset, //
                        rect.top,//
                        rect.left + (arrowRadius * 2) + arrowOffset, //
                        rect.top + (arrowRadius * 2)), //
                180f, 90f);

        // The left variant mirrors the right one. The body starts at rect.left + arrowOffset, and
        // the tip touches rect.left.
        arrowPath.close();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        buildArrowPath(w, h);
        // The shader scale depends on the view size, so the matrix is rebuilt here once real
        // dimensions exist.
        initImageLoadingListener();
    }

    @Override
    public void setImageBitmap(Bitmap bm){
        super.setImageBitmap(bm);
        bitmap = bm;
        initImageLoadingListener();
    }

    @Override
    public void setImageDrawable(Drawable drawable){
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        initImageLoadingListener();
    }

    @Override
    public void setImageResource(int resId){
        super.setImageResource(resId);
        // super has already resolved the resource, so the bitmap is taken from the drawable it
        // set.
        bitmap = drawableToBitmap(getDrawable());
        initImageLoadingListener();
    }

    /**
     * A BitmapDrawable's own bitmap is used as is. A ColorDrawable, or a drawable without an
     * intrinsic size, is rendered into 1x1 pixels,
     * which the shader scale stretches over the whole view. Any other drawable is rasterized at
     * its intrinsic size. On OutOfMemoryError the result is null, and the view then draws nothing.
     */
    private Bitmap drawableToBitmap(Drawable drawable){
        Bitmap bitmap = null;
        if(drawable == null){
            bitmap = null;
        }else if(drawable instanceof BitmapDrawable){
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }else{
            try{
                if(drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                        || drawable.getIntrinsicHeight() <= 0){
                    bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
                }else{
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), //
                            drawable.getIntrinsicHeight(), //
                            BITMAP_CONFIG);
                }
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }catch(OutOfMemoryError e){
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * This does nothing when bitmap is null, so the previous paint stays, although onDraw skips
     * drawing in that case.
     */
    private void initImageLoadingListener(){
        if(bitmap != null){
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);

            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();

            updateMatrix();
            invalidate();
        }
    }

    private void updateMatrix(){
        float scale;
        float dx = 0, dy = 0;
        matrix = new Matrix();
        matrix.set(null);

        // Uses the full view size, not the padding-inset viewRect used for the path.
        imageRect = new Rect(0, 0, getRight() - getLeft(), getBottom() - getTop());

        // Center-crop chosen by cross-multiplying the aspect ratios. Example: a 200x100 bitmap in
        // a 100x100 view gives 20000 > 10000, so scale = 1 and dx = (100 - 200) / 2 = -50, which
        // centres it horizontally. Before layout the view size is 0, which makes scale 0 until
        // onSizeChanged runs again.
        if(bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight){
            scale = (float) imageRect.height() / (float) bitmapHeight;
            dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
        }else{
            scale = (float) imageRect.width() / (float) bitmapWidth;
            dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
        }
        matrix.setScale(scale, scale);
        // The translation is cast to whole pixels after adding 0.5.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        shader.setLocalMatrix(matrix);
    }

    /**
     * The result is truncated. For example, 10 dp at density 1.33 gives 13.3, which becomes 13.
     */
    private int dpToPx(int dipValue){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getContext()
                .getResources().getDisplayMetrics());
    }

    @Override
    protected void drawableStateChanged(){
        try{
            super.drawableStateChanged();
            initImageLoadingListener();
        }catch(Throwable e){
            //Swallow exception if the method is invoked from super constructor
        }
    }
}
