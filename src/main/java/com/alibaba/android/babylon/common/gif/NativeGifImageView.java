/*
 * Shows GIFs with a loop limit and reports loop start and end to a LoopListener through a
 * LoopController. Each loader builds a GifDrawable from an asset, raw resource, path, file or byte
 * array and passes it to setGifImageDrawable. That method recycles the previous drawable, applies
 * the controller's max loop and attaches an inspector whose first- and last-frame callbacks drive
 * the controller's loop count and notices. Static images, a null drawable and detaching from the
 * window all recycle the current GIF. The loaders and start/stop methods catch Throwable and only
 * log it, so a failed load leaves the previous image in place.
 */
package com.alibaba.android.babylon.common.gif;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableInspector;
import pl.droidsonroids.gif.GifImageView;

import unnamed.Logger2;
import unnamed.ResourceIds4;
import unnamed.LoopListener;
import unnamed.LoopController;

public class NativeGifImageView extends GifImageView {

    private static final String TAG = NativeGifImageView.class.getSimpleName();

    /**
     * Created in init(), which each constructor calls after the superclass constructor returns.
     */
    private LoopController playbackController = null;//播放控制器
    private GifDrawable gifDrawable; //Gif的Drawable
    /**
     * Holds only the XML value until init passes it to the controller; defaults to 0.
     */
    private int maxLoop = 0;

    private boolean autoPlay = true;//默认自动播放
    private String assetSource;//assets路径

    public NativeGifImageView(Context context) {
        super(context);
        init();
    }

    public NativeGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init();
    }

    public NativeGifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        init();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Indices 0, 1 and 2 are positions in this styleable array and must follow its attribute
        // order; the defaults are 0 loops, auto-play on and no asset.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds4.EmotionPanelStyleable.NativeGifImageView);
        maxLoop = a.getInt(0, 0);
        autoPlay = a.getBoolean(1, true);
        assetSource = a.getString(2);
        a.recycle();
    }

    /**
     * Runs after readAttributes so that XML values reach the controller; the one-argument
     * constructor uses the field defaults.
     */
    private void init() {
        playbackController = new LoopController();
        setMaxLoop(maxLoop);
        setAutoPlayAnimation(autoPlay);
        if (!TextUtils.isEmpty(assetSource)) {
            loadGifFromAsset(assetSource);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        playbackController.setAttached(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        playbackController.setAttached(false);
        // Frees the current GIF's memory on detach, while the field still points at the recycled
        // drawable.
        recyclePreviousGif();
    }

    /**
     * 加载Assets文件夹下的GIF
     * @param assetName GIF名字
     */
    public void loadGifFromAsset(String assetName) {
        try {
            AssetManager assertManager = getContext().getAssets();
            GifDrawable gifDrawable = new GifDrawable(assertManager, assetName, getGifImageOptions());
            setGifImageDrawable(gifDrawable);
        } catch (Throwable ex) {
            Logger2.debug(TAG, "loadGifImageByAssetName error--->", ex);
        }
    }

    /**
     * 加载本地Raw文件加的GIF
     * @param rawId GIF的ID
     */
    public void loadGifFromResource(int rawId) {
        try {
            Resources resouces = getContext().getResources();
            GifDrawable gifDrawable = new GifDrawable(resouces, rawId, getGifImageOptions());
            setGifImageDrawable(gifDrawable);
        } catch (Throwable ex) {
            Logger2.debug(TAG, "loadGidImageByResource error--->", ex);
        }
    }

    /**
     * 加载文件路径下的GIF
     * @param gifPath GIF的路径
     */
    public void loadGifFromPath(final String gifPath) {
        try {
            GifDrawable gifDrawable = new GifDrawable(gifPath, getGifImageOptions());
            setGifImageDrawable(gifDrawable);
        } catch (Throwable ex) {
            Logger2.debug(TAG, "loadGifByFilePath error--->", ex);
        }
    }

    /**
     * 加载文件类型的GIF
     * @param gifFile GIF文件
     */
    public void loadGifFromFile(final File gifFile) {
        try {
            GifDrawable gifDrawable = new GifDrawable(gifFile, getGifImageOptions());
            setGifImageDrawable(gifDrawable);
        } catch (Throwable ex) {
            Logger2.debug(TAG, "loadGifByFile error--->", ex);
        }
    }

    /**
     * 加载字节类型类型的GIF
     * @param gifBytes GIF字节数组
     */
    public void loadGifFromBytes(final byte[] gifBytes) {
        try {
            GifDrawable gifDrawable = new GifDrawable(gifBytes, getGifImageOptions());
            setGifImageDrawable(gifDrawable);
        } catch (Throwable ex) {
            Logger2.debug(TAG, "loadGifByBytes error--->", ex);
        }
    }

    /**
     * 回收上一个GIF占用的内存
     */
    private void recyclePreviousGif() {
        // Only recycles; the field keeps its reference, so a later call recycles the same drawable
        // again.
        if (gifDrawable != null) {
            try {
                gifDrawable.recycle();
            } catch (Throwable ex) {
                Logger2.debug(TAG, "recyclePreGifDrawable---->>", ex);
            }
        }
    }

    /**
     * 设置GIF显示
     * @param newGifDrawable drawable
     */
    public void setGifImageDrawable(GifDrawable newGifDrawable) {
        try {
            if (newGifDrawable == null) {
                recyclePreviousGif();
                // Goes through the override below, which also marks the controller as not playing.
                setImageBitmap(null); //设置空图
            } else {
                // 回收原来的gidDrawable
                if (this.gifDrawable != null && this.gifDrawable != newGifDrawable && !this.gifDrawable.equals(newGifDrawable)) {
                    this.gifDrawable.recycle();
                }
                this.gifDrawable = newGifDrawable;
                // Copies the controller's limit, so a setMaxLoop call made before loading also
                // applies to the new drawable.
                this.gifDrawable.setMaxLoop(this.playbackController.getMaxLoop());
                this.gifDrawable.setGifDrawableInspector(inspector);
                setImageDrawable(this.gifDrawable);
            }
        } catch (Throwable ex) {
            Logger2.debug(TAG, "setGifImageDrawable---->>", ex);
        }
    }

    @Override
    public void setImageResource(final int resId) {
        try {
            recyclePreviousGif();
            // A static image replaces the GIF, so the controller is marked as not playing.
            playbackController.setInPlaying(false);
            super.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
        } catch (Throwable ex) {
            Logger2.error(TAG, "setImageResource error--->>", ex);
        }
    }


    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        try {
            recyclePreviousGif();
            playbackController.setInPlaying(false);
            super.setImageBitmap(bitmap);
        } catch (Throwable ex) {
            Logger2.error(TAG, "setImageBitmap error--->>", ex);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Drawing errors are logged instead of crashing the view.
            super.onDraw(canvas);
        } catch (Throwable ex) {
            Logger2.debug(TAG, "onDraw--->>", ex);
        }
    }

    public void setAutoPlayAnimation(boolean autoPlay) {
        playbackController.setAutoPlay(autoPlay);
    }

    /**
     * Returns the controller's auto-play setting, not whether the drawable is currently running.
     */
    public boolean isRunningState() {
        return playbackController.isAutoPlay();
    }

    /**
     * Returns the controller's in-playing flag unchanged.
     */
    public boolean isPaused() {
        return playbackController.isInPlaying();
    }

    /**
     * 设置最大循环次数
     *
     * @param maxLoop 最大循环次数
     */
    public void setMaxLoop(int maxLoop) {
        // Sets both, so the limit holds for the current drawable and for any drawable loaded
        // later.
        playbackController.setMaxLoop(maxLoop);
        if (gifDrawable != null) {
            gifDrawable.setMaxLoop(maxLoop);
        }
    }

    /**
     * Counts a loop at each first frame, before the start notice, and sends the end notice at each
     * last frame.
     */
    private GifDrawableInspector inspector = new GifDrawableInspector() {
        @Override
        public void onDrawFirstFrame(int totalFrame, int frameIndex) {
            //播放第一帧
            playbackController.incrementLoopCount();
            playbackController.notifyLoopStart();
        }

        @Override
        public void onDrawLastFrame(int totalFrame, int frameIndex) {
            //播放最后一帧
            playbackController.notifyLoopEnd();
        }
    };

    /**
     * 设置动画回调监听器
     *
     * @param listener listener
     */
    public void setGifAnimationListener(LoopListener listener) {
        playbackController.setListener(listener);
    }

    public void startAnimation() {
        try {
            // Does nothing while the drawable is already running, so the loop count is not reset
            // mid-play.
            if (gifDrawable != null && !gifDrawable.isRunning()) {
                //重置循环次数，无论循环多少次，每次播放前，需要重新循环
                playbackController.resetLoopCount();
                gifDrawable.start();
            }
        } catch (Throwable ex) {
            Logger2.error(TAG, "start error--->>", ex);
        }
    }

    public void resetAnimation() {
        stopAnimation();
        // notifyFinish is sent even when no drawable has been loaded.
        playbackController.notifyFinish();
    }

    public void stopAnimation() {
        try {
            if (gifDrawable != null) {
                gifDrawable.stop();
            }
        } catch (Throwable ex) {
            Logger2.error(TAG, "stop error--->>", ex);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only GONE stops playback, and INVISIBLE leaves the animation running; the end notice
        // goes out only while the controller reports playing.
        if (visibility == View.GONE) { //停止播放动画，并回调停止接口
            if (playbackController.isInPlaying()) {
                playbackController.notifyLoopEnd();
            }
            stopAnimation();
        }
    }
}
