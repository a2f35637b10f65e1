/*
 * Replaces each remotely loaded image with a blurred copy of itself. When the load listener
 * reports completion, the view's drawing cache is drawn into a bitmap shrunk by blurScale. That
 * small bitmap is blurred by BitmapBlur, and the result is set back as the view's drawable.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import unnamed.BitmapBlur;

public class BlurRemoteImageView extends RemoteImageView {

    /**
     * Shared by all instances. At 8, a 400x240 view yields a 50x30 overlay.
     */
    private static float                   blurScale      = 8.0f;

    private RemoteImageView.RemoteLoadListener loaderListener;

    public BlurRemoteImageView(Context context){
        this(context, null);
    }

    public BlurRemoteImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        setupLoaderListener();
    }

    private void setupLoaderListener(){
        loaderListener = new RemoteImageView.RemoteLoadListener() {
            @Override
            public void onLoadStarted(){
            }

            @Override
            public void onLoadFailed(int errorCode){
            }

            @Override
            public void onLoadComplete(){
                buildDrawingCache();
                Bitmap bmp = getDrawingCache();
                if(bmp != null && getMeasuredWidth() > 0 && getMeasuredHeight() > 0){
                    // Math.max keeps the overlay at least 1x1 when a side is under blurScale
                    // pixels, since createBitmap rejects zero sizes.
                    Bitmap overlay = Bitmap.createBitmap(Math.max(1, (int) (getMeasuredWidth() / blurScale)),
                            Math.max(1, (int) (getMeasuredHeight() / blurScale)), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(overlay);
                    // Scaling the canvas makes the full-size snapshot land on the small overlay,
                    // and FILTER_BITMAP_FLAG smooths that downsampling before the blur.
                    canvas.scale(1 / blurScale, 1 / blurScale);
                    Paint paint = new Paint();
                    paint.setFlags(Paint.FILTER_BITMAP_FLAG);
                    canvas.drawBitmap(bmp, 0, 0, paint);
                    BitmapDrawable dstDrawable = new BitmapDrawable(getResources(), BitmapBlur.blur(getContext(), overlay));
                    BlurRemoteImageView.this.setImageDrawable(dstDrawable);
                }
            }

            @Override
            public void onLoadCancelled(){
            }
        };
        setRemoteImageLoaderListener(loaderListener);
    }
}
