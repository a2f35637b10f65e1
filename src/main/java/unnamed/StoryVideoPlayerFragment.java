/*
 * Drives one StoryVideoView for a FragmentDelegate host. It sizes the view to the screen, loads a
 * path at a start position, and starts playback either at once or when the player reports it is
 * prepared. Enabled, requested, paused and destroyed flags decide when lifecycle and prepared
 * callbacks may start it. Player events are forwarded to the host as dispatchMessage codes, and
 * recreateView puts a fresh view in the old one's place.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.story.player.widget.StoryVideoView;

public class StoryVideoPlayerFragment extends FragmentDelegate {

    private StoryVideoView videoView;
    private int videoWidth;
    private int videoHeight;
    private boolean autoPlay = false;
    private String currentPath = null;
    private boolean playRequested = false;
    private boolean destroyed = false;
    private boolean playbackEnabled = true;
    private boolean paused = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = (StoryVideoView) view.findViewById(R.id.l_);
        initPlayer();
    }

    /**
     * recreateView calls this again for each new view, so the same four listener fields serve
     * every view.
     */
    private void initPlayer() {
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnStartListener(startListener);
        videoView.setOnPreparedListener(preparedListener);
        final int[] size = DisplayUtils.getScreenSize(getActivity());
        videoWidth = size[0];
        videoHeight = size[1];
        videoView.setDisplaySize(videoWidth, videoHeight);
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = true;
        if (playRequested && !destroyed) {
            pauseVideo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        paused = false;
        if (currentPath != null && playbackEnabled && playRequested && !destroyed) {
            startPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once set, destroyed is never cleared here; it stops onStart and the prepared and
        // completion callbacks from acting.
        destroyed = true;
        stopPlayback();
    }

    public void stopPlayback() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void playPath(final String videoPath, long positionMs) {
        // The path is stored even when it is empty or the view is missing. With autoPlay off, or
        // while paused, playback waits for the prepared callback.
        currentPath = videoPath;
        if (videoView != null && !TextUtils.isEmpty(videoPath)) {
            videoView.setVideoPathAt(videoPath, positionMs);
            if (autoPlay && !paused) {
                autoPlay = true;
                startPlayback();
            }
        }
    }

    public void showVideo() {
        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
        }
    }

    public void recreateView() {
        if (videoView != null) {
            videoView.setVisibility(View.INVISIBLE);
            // The new view is created and wired before the old one is detached. It goes in at the
            // old index with the old id, so layout order and id lookups still find it. The old
            // view's listeners are cleared first, so its callbacks no longer reach this fragment;
            // the parent must be a FrameLayout.
            final StoryVideoView oldView = videoView;
            final StoryVideoView newView = new StoryVideoView(getActivity());
            videoView = newView;
            initPlayer();
            final FrameLayout frameLayout = (FrameLayout) oldView.getParent();
            int index = frameLayout.indexOfChild(oldView);
            frameLayout.removeView(oldView);
            oldView.setOnCompletionListener(null);
            oldView.setOnErrorListener(null);
            oldView.setOnStartListener(null);
            oldView.setOnPreparedListener(null);
            oldView.stop();
            oldView.pause();
            newView.setId(oldView.getId());
            // Stays invisible until showVideo runs.
            newView.setVisibility(View.INVISIBLE);
            frameLayout.addView(newView, index);
        }
    }

    public void setPlaybackEnabled(boolean playbackEnabled) {
        this.playbackEnabled = playbackEnabled;
    }

    public void pauseVideo() {
        if (videoView != null) {
            videoView.stop();
        }
    }

    public void startPlayback() {
        if (playbackEnabled) {
            // Set even when the view is missing; captureFrame returns a frame only once this has
            // been set.
            playRequested = true;
            if (videoView != null) {
                videoView.start();
            }
        }
    }

    public Bitmap captureFrame() {
        if (playRequested && videoView != null) {
            return videoView.getBitmap();
        }
        return null;
    }

    VideoPlayer.CompletionListener completionListener = new VideoPlayer.CompletionListener() {
        @Override
        public void onCompletion(final VideoPlayer vp) {
            if (!destroyed) {
                // Clearing the path stops onStart from restarting a finished clip. The host gets
                // message 2001 with extra values 1 and 0, and a stats event is recorded.
                currentPath = null;
                StoryVideoPlayerFragment.this
                    .dispatchMessage(obtainMessage(2001, 1, 0));

                StatsTracker.clickButton("LWStoryPlayerViewController_24hours_snip_click");
            }
        }
    };

    VideoPlayer.ErrorListener errorListener = new VideoPlayer.ErrorListener() {
        @Override
        public boolean onError(final VideoPlayer vp, final int arg1, final int arg2) {
            // Unlike completion, an error is forwarded as 2102 even after onPause.
            StoryVideoPlayerFragment.this
                .dispatchMessage(obtainMessage(2102));
            return true;
        }
    };

    StoryVideoView.OnStartListener startListener = new StoryVideoView.OnStartListener() {
        @Override
        public void onStart() {
            StoryVideoPlayerFragment.this
                .dispatchMessage(obtainMessage(2101));
        }
    };

    VideoPlayer.PreparedListener preparedListener = new VideoPlayer.PreparedListener() {
        @Override
        public void onPrepared(final VideoPlayer vp) {
            if (!destroyed && !paused && playbackEnabled) {
                startPlayback();
            }
        }
    };
}
