/*
 * Plays one or more video files with an optional audio file by building a MediaSession from a
 * decoder, a canvas video presenter, an audio player, a shared timeline and two port links. The
 * decoder pushes video frames through the bitmap link to the presenter and audio through the
 * byte-buffer link to the audio player, and both consumers are given the same timeline. Tracks and
 * filter are set on the decoder before start, and end of video reaches the OnCompletionListener
 * through a Handler message on the thread that created the player.
 */
package com.duanqu.qupai.media;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.bean.VideoFilterType;

public class MediaPlayer {

    public static interface OnCompletionListener {
        void onCompletion(MediaPlayer player);
    }

    public MediaPlayer(SurfaceHolder holder) {
        _Session.addElement(_MediaDecoder);
        _Session.addElement(_VideoPresenter);
        _AudioPlayer = new AudioPlayer();
        _Session.addElement(_AudioPlayer);
        _Timeline = new MediaTimeline();
        _Session.addElement(_Timeline);
        _Session.addElement(_VideoLink);
        _Session.addElement(_AudioLink);

        // Both consumers get the same timeline object, which resume also acts on.
        _VideoPresenter.setTimeline(_Timeline);
		_AudioPlayer.setTimeline(_Timeline);
        _AudioPlayer.setInLink(_AudioLink);
        _VideoPresenter.setInLink(_VideoLink);
        _MediaDecoder.setAudioOutLink(_AudioLink);
        _MediaDecoder.setVideoOutLink(_VideoLink);

        _VideoPresenter.setSurface(holder);

        // The Handler binds to the looper of the constructing thread, so that thread needs one,
        // and completion is delivered on it.
        _Handler = new Handler(_Callback);
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        _CompletionListener = l;
    }

    public VideoFilterType getVideofilter() {
        return _VideoFilter;
    }

    public void setVideofilter(VideoFilterType videoFilter) {
        _VideoFilter = videoFilter;
        _MediaDecoder.setVideoFilter(videoFilter);
    }

    public void setVideoList(VideoBean[] list, String audioPath) {
        String[] files = new String[list.length];
        for(int i = 0; i < files.length; i++)
            files[i] = list[i].videoFile;

        // The decoder gets the beans themselves, together with audioPath, which setVideoPath
        // passes as null.
        _MediaDecoder.setTrackList(list, audioPath);
    }

    public void setPrimaryTrackMute(boolean on) {
        _MediaDecoder.setPrimaryTrackMute(on);
    }

    public void setVideoPath(String videoPath) {
        VideoBean bean = new VideoBean(); bean.videoFile = videoPath;
        _MediaDecoder.setTrackList(new VideoBean[]{bean}, null);
    }

    public boolean start(boolean autoPause) {
        boolean retval = false;

        // A fresh message carrying this player is obtained on every start and handed to the
        // presenter before prepare.
        _VideoPresenter.setCompletionMessage(_Handler.obtainMessage(WHAT_VIDEO_COMPLETION, this));

        final int rv = _Session.prepare();

        if(rv >= 0) {
            // The format is read only after a successful prepare, and the video link is sized from
            // its frame width and height before the session starts.
            final MediaFormat format = _MediaDecoder.getFormat();
            _VideoLink.configure(format.videoWidth,format.videoHeight);
            _AudioLink.configureAudio(40960, false);

            _Session.start(autoPause);

            retval = true;
        }

        // False means prepare returned a negative value and the session was not started.
        return retval;
    }

    public boolean start() {
        return start(false);
    }

    public void stop() {
        _Session.stop();
    }

    public void onDestroy() {
        _Session.release();
    }

    public void resume() {
        _Timeline.resume();
    }

    /**
     * Being static, the callback gets the player back from msg.obj set in start; returning false
     * lets the Handler also run its own handleMessage.
     */
    static private final Handler.Callback _Callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            final MediaPlayer thiz = (MediaPlayer) msg.obj;

            switch (msg.what) {
                case WHAT_VIDEO_COMPLETION:
                    // A listener must have been set before the video completes.
                    thiz._CompletionListener.onCompletion(thiz);
                    break;
            }

            return false;
        }
    };

    private MediaDecoder _MediaDecoder = new MediaDecoder();
    private MediaSession _Session = new MediaSession();
    private OnCompletionListener _CompletionListener;
    private final Handler _Handler;
    private VideoFilterType _VideoFilter;
    private AudioPlayer _AudioPlayer;
    private MediaTimeline _Timeline;
    private CanvasVideoPresenter _VideoPresenter = new CanvasVideoPresenter();
    private final FrameToBitmapPortLink _VideoLink = new FrameToBitmapPortLink();
    private final FrameToByteBufferPortLink _AudioLink = new FrameToByteBufferPortLink();

    static private final String TAG = "MediaPlayer";

    static private final int WHAT_VIDEO_COMPLETION = 1;
	
}
