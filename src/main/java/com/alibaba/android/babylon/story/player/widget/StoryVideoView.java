/*
 * Plays video through SmartVideoPlayer onto this TextureView and sizes itself to the video. The
 * surface listener gives the player a new Surface each time the texture becomes available. When
 * the texture is destroyed, it detaches and releases the player and frees the Surface. On prepare,
 * the reported video size goes to setVideoSize, which requests a new layout. onMeasure then fits
 * the view into the display area and centres it with margins. The playback and listener methods
 * pass straight to the player.
 */
package com.alibaba.android.babylon.story.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import unnamed.SmartVideoPlayer;
import unnamed.VideoPlayer;

public class StoryVideoView extends TextureView {
    private OnStartListener startListener;
    private VideoPlayer.PreparedListener preparedListener;

    /**
     * Assumed 480x640 until the player reports the real size on prepare.
     */
    private int videoWidth = 480;
    private int videoHeight = 640;
    /**
     * Set by setDisplaySize; zero means the measure spec sizes are used instead.
     */
    private int displayWidth;
    private int displayHeight;

    private SmartVideoPlayer player;
    private Surface videoSurface;

    public StoryVideoView(Context context) {
        this(context, null);
    }

    public StoryVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        player = new SmartVideoPlayer();
        player.setPreparedListener(new VideoPlayer.PreparedListener() {
            @Override
            public void onPrepared(VideoPlayer mediaFormat) {
                int width = mediaFormat.getVideoWidth();
                int height = mediaFormat.getVideoHeight();
                // The new size is recorded before the caller's prepared listener runs.
                setVideoSize(width, height);

                if (preparedListener != null) {
                    preparedListener.onPrepared(mediaFormat);
                }
            }
        });
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Any Surface from an earlier texture is released before the new one is wrapped,
                // so only one is held.
                if (videoSurface != null) {
                    videoSurface.release();
                }
                videoSurface = new Surface(surface);
                player.setSurface(videoSurface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player lets go of the surface first, and setSurface reopens the source when
                // the texture is available again. Returning true lets the view release the
                // SurfaceTexture.
                player.setSurface(null);
                player.release();
                if (videoSurface != null) {
                    videoSurface.release();
                    videoSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = displayWidth;
        int height = displayHeight;

        // If either display dimension is zero, both dimensions come from the measure specs.
        if (this.displayHeight == 0 || this.displayWidth == 0) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            height = View.MeasureSpec.getSize(heightMeasureSpec);
        }
        int areaWidth = width;
        int areaHeight = height;

        if (videoWidth != 0 && videoHeight != 0) {

            // Example: area 1080x1920 (0.5625) against video 480x640 (0.75) differs by 0.1875, so
            // height becomes 640*1080/480 = 1440. Area 1080x1500 (0.72) differs by only 0.03, so
            // the view fills the area.
            float rate = width * 1.0f / height - videoWidth * 1.0f / videoHeight;
            if (Math.abs(rate) <= 0.1f) {
                // aspect ratios are close enough: fill the display area
            } else {
                height = (int) (videoHeight * width * 1.0f / videoWidth);
            }
        }
        setMeasuredDimension(width, height);

        // The layout params must be MarginLayoutParams or the cast throws. Margins centre the
        // view; for the 1440 case, topMargin is (1920-1440)/2 = 240. They are set only when they
        // change, because setLayoutParams requests another layout.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (layoutParams.leftMargin != (areaWidth - width) / 2 || layoutParams.topMargin != (areaHeight - height) / 2) {
            layoutParams.leftMargin = (areaWidth - width) / 2;
            layoutParams.topMargin = (areaHeight - height) / 2;
            setLayoutParams(layoutParams);
        }
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;

            requestLayout();
        }
    }

    public void setDisplaySize(int w, int h) {
        this.displayWidth = w;
        // No layout is requested here; the size takes effect on the next measure.
        this.displayHeight = h;
    }

    public void start() {
        player.start();
        // onStart fires only if the player reports playing right after start.
        if (player.isPlaying() && startListener != null) {
            startListener.onStart();
        }
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void setVideoPath(String videoPath) {
        try {
            // An IOException is printed and not rethrown, so the caller gets no signal of failure.
            player.setDataSource(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setVideoPathAt(String videoPath, long time) {
        try {
            // Same handling as setVideoPath; time goes to the player together with the source.
            player.setDataSource(videoPath, time);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setOnPreparedListener(VideoPlayer.PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setOnCompletionListener(VideoPlayer.CompletionListener completionListener) {
        player.setCompletionListener(completionListener);
    }

    public void setOnErrorListener(VideoPlayer.ErrorListener errorListener) {
        player.setErrorListener(errorListener);
    }

    public void setOnStartListener(OnStartListener startListener) {
        this.startListener = startListener;
    }

    public interface OnStartListener {
        void onStart();
    }
}
