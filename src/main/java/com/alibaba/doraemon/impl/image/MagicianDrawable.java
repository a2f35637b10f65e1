package com.alibaba.doraemon.impl.image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * What the image loader binds to a view: it draws the loaded image, or the view's former drawable
 * while there is none. Flushing hands a bitmap back to the memory cache; it is hired again from
 * there when the drawable is next drawn. Recycling hands it back for good.
 */
public class MagicianDrawable extends Drawable {

    private Drawable mReal;

    private final String mUrl;

    private final ImageMagicianImpl mMagician;

    private final Drawable mPrimitive;

    private final WeakReference<View> mView;

    private final int mDisplayMode;

    private boolean mFlushed = false;

    private boolean mRecycled = false;

    private int mAlpha = 255;

    private ColorFilter mColorFilter;

    private MagicianDrawable(Drawable real, String url, ImageMagicianImpl magician, Drawable primitive, View view,
            int displayMode) {
        mReal = real;
        mUrl = url;
        mMagician = magician;
        mPrimitive = primitive;
        mView = new WeakReference<View>(view);
        mDisplayMode = displayMode;
    }

    public static MagicianDrawable obtain(Drawable real, String url, ImageMagicianImpl magician, Drawable primitive,
            View view, int displayMode) {
        return new MagicianDrawable(real, url, magician, primitive, view, displayMode);
    }

    private Drawable current() {
        if (mFlushed && !mRecycled) {
            BitmapDrawable hired = mMagician.getDrawableInMem(mUrl, mDisplayMode);
            if (hired != null) {
                mReal = hired;
                mFlushed = false;
                applyState(mReal);
            }
        }
        return mReal != null ? mReal : mPrimitive;
    }

    private void applyState(Drawable d) {
        if (d != null) {
            d.setBounds(getBounds());
            d.setAlpha(mAlpha);
            if (mColorFilter != null) {
                d.setColorFilter(mColorFilter);
            }
        }
    }

    /** The drawable shown now: the loaded image, else the former drawable. */
    public Drawable getCurrentDrawable() {
        return current();
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable d = current();
        if (d != null) {
            d.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (mReal != null) {
            mReal.setBounds(bounds);
        }
        if (mPrimitive != null) {
            mPrimitive.setBounds(bounds);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable d = mReal != null ? mReal : mPrimitive;
        return d != null ? d.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable d = mReal != null ? mReal : mPrimitive;
        return d != null ? d.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        if (mReal != null) {
            mReal.setAlpha(alpha);
        }
        if (mPrimitive != null) {
            mPrimitive.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mColorFilter = colorFilter;
        if (mReal != null) {
            mReal.setColorFilter(colorFilter);
        }
        if (mPrimitive != null) {
            mPrimitive.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        Drawable d = mReal != null ? mReal : mPrimitive;
        return d != null ? d.getOpacity() : PixelFormat.TRANSPARENT;
    }

    /** Hands a bitmap back to the memory cache; the next draw hires it again. */
    public void flushImg2Cache() {
        if (!mFlushed && !mRecycled && mReal instanceof BitmapDrawable) {
            mMagician.releaseDrawable(mUrl, mDisplayMode, (BitmapDrawable) mReal);
            mReal = null;
            mFlushed = true;
        }
    }

    /** Hands the bitmap back for good; the drawable then shows the former drawable only. */
    public void recycle() {
        flushImg2Cache();
        mReal = null;
        mRecycled = true;
    }

    public boolean isRecycled() {
        return mRecycled;
    }

    public String getBindedUrl() {
        return mUrl;
    }

    /** The memory of the bound bitmap, 0 when none is bound. */
    public int getByteCount() {
        if (mReal instanceof BitmapDrawable && ((BitmapDrawable) mReal).getBitmap() != null) {
            return ((BitmapDrawable) mReal).getBitmap().getByteCount();
        }
        return 0;
    }

    public View getBindedView() {
        return mView.get();
    }
}
