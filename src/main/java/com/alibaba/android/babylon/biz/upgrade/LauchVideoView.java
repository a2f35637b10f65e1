/*
 * SurfaceView that loops a video from the app's assets and sizes itself to the video's aspect
 * ratio. The constructor creates a MediaPlayer and prepares it asynchronously. startPlayback
 * starts only once a surface exists and preparation is done. It is called from surfaceCreated,
 * onPrepared and the fragment's onResume, and whichever of these satisfies the last condition
 * starts the video. Destroying the surface releases the player, and a later surfaceCreated builds
 * a new one.
 */
package com.alibaba.android.babylon.biz.upgrade;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class LauchVideoView extends SurfaceView {

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean isPrepared;

    /**
     * Assumed size until the player reports the real one, so the first measure already keeps a
     * portrait ratio; onPrepared replaces it through setVideoSize.
     */
    private int videoWidth = 1242;
    private int videoHeight = 2208;

    // 强制设置宽高
    private int fixedWidth;
    private int fixedHeight;

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            } else {
                mediaPlayer = createMediaPlayer(getContext());
                mediaPlayer.setDisplay(holder);
            }
            startPlayback();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            releasePlayer();
        }
    };

    public LauchVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isPrepared = false;

        getHolder().addCallback(surfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mediaPlayer = createMediaPlayer(context);
    }

    public LauchVideoView(Context context) {
        this(context, null);
    }

    public LauchVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The asset descriptor is closed right after setDataSource. If opening or preparing throws,
     * the error is only printed and the unprepared player is returned, so isPrepared stays false
     * and startPlayback never starts it.
     */
    private MediaPlayer createMediaPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
                setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());

                startPlayback();
            }
        });

        try {
            AssetFileDescriptor fd = context.getResources().getAssets().openFd("diandian_lauch_video.mp4");
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaPlayer;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Zero fixed sizes, the Java default for these fields, make the box come from the measure
        // specs.
        int maxWidth = fixedWidth;
        int maxHeight = fixedHeight;
        if (maxHeight == 0 || maxWidth == 0) {
            maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        int resultWidth = maxWidth;
        int resultHeight = maxHeight;

        if (videoWidth == 0 || videoHeight == 0) {
            // do nothing
        } else {
            // keep aspect
            if (videoWidth == videoHeight) {
                resultWidth = Math.min(maxWidth, maxHeight);
                resultHeight = resultWidth;
            } else {
                float targetRatio = maxWidth * 1.0f / maxHeight;
                float videoRatio = videoWidth * 1.0f / videoHeight;

                float delta = Math.abs(targetRatio - videoRatio);

                // Ratios within 0.1 keep the full box, stretching slightly instead of cropping.
                // For example, a 1080x1800 box has ratio 0.6 against 1242/2208 = 0.5625; the delta
                // is 0.0375, so the size stays 1080x1800.
                if (delta <= 0.1f) {
                    // use same dimension strategy
                } else {
                    // Otherwise the matched side makes the video cover the box and the other side
                    // overflows. For example, a 1200x1200 box (ratio 1.0 > 0.5625) keeps width
                    // 1200 and gets height (int)(1200 * 2208 / 1242) = 2133.
                    if (targetRatio > videoRatio) {
                        // use same width strategy
                        resultWidth = maxWidth;
                        resultHeight = (int) (resultWidth * videoHeight * 1.0f / videoWidth);
                    } else {
                        // use same height strategy
                        resultHeight = maxHeight;
                        resultWidth = (int) (resultHeight * videoWidth * 1.0f / videoHeight);
                    }
                }
            }
        }

        setMeasuredDimension(resultWidth, resultHeight);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        // The margins center the view in the box and go negative on overflow: (1200 - 2133) / 2 =
        // -466 in the example above. Params are reset only when the size changes, because
        // setLayoutParams requests another layout.
        if (marginLayoutParams.width != resultWidth || marginLayoutParams.height != resultHeight) {
            marginLayoutParams.leftMargin = (maxWidth - resultWidth) / 2;
            marginLayoutParams.topMargin = (maxHeight - resultHeight) / 2;
            marginLayoutParams.width = resultWidth;
            marginLayoutParams.height = resultHeight;
            setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * Only a changed size triggers requestLayout, so a repeat call with the same size costs
     * nothing.
     */
    public void setVideoSize(int width, int height) {
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;

            requestLayout();
        }
    }

    public void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void startPlayback() {
        // If the surface, the player or the finished preparation is missing, the call does nothing
        // and a later trigger retries.
        if (surfaceHolder != null && mediaPlayer != null && isPrepared) {
            mediaPlayer.start();
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Clearing the reference and isPrepared makes every playback method a no-op until
     * surfaceCreated builds a new player and it prepares.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        isPrepared = false;
    }
}
