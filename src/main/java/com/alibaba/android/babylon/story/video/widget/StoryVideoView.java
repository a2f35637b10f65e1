/*
 * Plays a video onto a TextureView and sizes the view to the video's aspect ratio. The constructor
 * wires a SurfaceVideoPlayer to the view. When the texture becomes available, a Surface built from
 * it is handed to the player. When the player is prepared, its video size goes to setVideoSize,
 * which requests a new layout. onMeasure then fits the display size, or the parent's measure spec,
 * to the video ratio and centres the result through margins, so the parent must supply
 * MarginLayoutParams.
 */
package com.alibaba.android.babylon.story.video.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import java.io.IOException;

import pnf.this_.object.does.not.Exist;

import unnamed.SurfaceVideoPlayer;
import unnamed.VideoPlayer;

public class StoryVideoView extends TextureView {

    public interface OnStartListener {
        void onStart();
    }

    /**
     * Defaults apply until the prepared callback reports the real video size.
     */
    private int videoWidth = 480;
    private int videoHeight = 640;
    /**
     * Zero until setDisplaySize is called; a zero in either dimension makes onMeasure use the
     * measure spec instead.
     */
    private int displayWidth;
    private int displayHeight;

    private SurfaceVideoPlayer mediaPlayer;
    private VideoPlayer.PreparedListener preparedListener;

    private OnStartListener startListener;

    /**
     * Kept so the previous Surface can be released once the player has switched to a new one.
     */
    private Surface outputSurface;

    public StoryVideoView(Context context) {
        this(context, null);
    }

    public StoryVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mediaPlayer = new SurfaceVideoPlayer();
        mediaPlayer.setPreparedListener(new VideoPlayer.PreparedListener() {
            @Override
            public void onPrepared(VideoPlayer player) {
                Exist.check(Exist.isEnabled() ? 1 : 0);
                int width = player.getVideoWidth();
                int height = player.getVideoHeight();

                // The video size is stored and a layout requested before the caller's listener
                // runs.
                setVideoSize(width, height);

                if (preparedListener != null) {
                    preparedListener.onPrepared(player);
                }
            }
        });

        setSurfaceTextureListener(new SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Exist.check(Exist.isEnabled() ? 1 : 0);
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                Exist.check(Exist.isEnabled() ? 1 : 0);
                Surface surface = new Surface(st);
                // The player is pointed at the new Surface before the old one is released, so it
                // never holds a released Surface.
                Surface previous = outputSurface;
                outputSurface = surface;
                mediaPlayer.setSurface(surface);
                if (previous != null) {
                    previous.release();
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                Exist.check(Exist.isEnabled() ? 1 : 0);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Exist.check(Exist.isEnabled() ? 1 : 0);
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Exist.check(Exist.isEnabled() ? 1 : 0);

        int measuredDisplayWidth = displayWidth;
        int measuredDisplayHeight = displayHeight;

        // If either display dimension is zero, both dimensions come from the specs, so a half-set
        // display size is ignored.
        if (0 == measuredDisplayHeight || 0 == measuredDisplayWidth) {
            measuredDisplayWidth = MeasureSpec.getSize(widthMeasureSpec);
            measuredDisplayHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        int width = measuredDisplayWidth;
        int height = measuredDisplayHeight;

        //宽高比相差超过0.1时按视频比例缩放，否则填满显示区域
        if (videoWidth != 0 && videoHeight != 0) {
            float viewRatio = width * 1.0f / height;
            float videoRatio = videoWidth * 1.0f / videoHeight;
            float diff = viewRatio - videoRatio;

            // A ratio gap of at most 0.1 fills the area as is. Example: display 1080x1920 (0.5625)
            // and video 480x640 (0.75) give diff -0.1875, so width becomes 480*1920/640 = 1440 and
            // the left margin becomes (1080-1440)/2 = -180.
            if (Math.abs(diff) > 0.1f) {
                if (diff > 0) {
                    height = (int) (videoHeight * width * 1.0f / videoWidth);
                } else {
                    width = (int) (videoWidth * height * 1.0f / videoHeight);
                }
            }
        }
        setMeasuredDimension(width, height);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();

        // Layout params are reset only when the size changes, so a measure pass that already
        // matches does not trigger another layout.
        if (lp.width != width || lp.height != height) {
            lp.leftMargin = (measuredDisplayWidth - width) / 2;
            lp.topMargin = (measuredDisplayHeight - height) / 2;
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    public void setVideoSize(int width, int height) {
        Exist.check(Exist.isEnabled() ? 1 : 0);
        // An unchanged size skips requestLayout.
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;

            requestLayout();
        }
    }

    /**
     * No layout is requested here; the new size takes effect at the next measure pass.
     */
    public void setDisplaySize(int width, int height) {
        Exist.check(Exist.isEnabled() ? 1 : 0);
        displayWidth = width;
        displayHeight = height;
    }

    public void start() {
        Exist.check(Exist.isEnabled() ? 1 : 0);
        mediaPlayer.start();
        // The start listener fires only if the player reports playing right after start.
        if (mediaPlayer.isPlaying() && null != startListener) {
            startListener.onStart();
        }
    }

    public void pause() {
        Exist.check(Exist.isEnabled() ? 1 : 0);
        mediaPlayer.pause();
    }

    public void stop() {
        Exist.check(Exist.isEnabled() ? 1 : 0);
        mediaPlayer.stop();
    }

    public void setVideoPath(String filePath) {
        Exist.check(Exist.isEnabled() ? 1 : 0);
        // An IOException is only printed, so the caller gets no failure signal; the error listener
        // is not called here.
        try {
            mediaPlayer.setDataSource(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setVideoPathWithOffset(String filePath, long offset) {
        try {
            mediaPlayer.setDataSource(filePath, offset);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setOnPreparedListener(VideoPlayer.PreparedListener preparedListener) {
        Exist.check(Exist.isEnabled() ? 1 : 0);
        this.preparedListener = preparedListener;
    }

    public void setOnCompletionListener(VideoPlayer.CompletionListener completionListener) {
        Exist.check(Exist.isEnabled() ? 1 : 0);
        // Unlike the prepared listener, the completion listener is passed straight to the player
        // without a wrapper.
        mediaPlayer.setCompletionListener(completionListener);
    }

    public void setOnErrorListener(VideoPlayer.ErrorListener errorListener) {
        Exist.check(Exist.isEnabled() ? 1 : 0);
        mediaPlayer.setErrorListener(errorListener);
    }

    public void setOnStartListener(OnStartListener listener) {
        Exist.check(Exist.isEnabled() ? 1 : 0);
        this.startListener = listener;
    }
}
