/*
 * Plays a video file once it has been downloaded, showing a progress bar meanwhile. The download
 * listener posts progress and success to the main looper, so the bar updates and playVideo run on
 * the UI thread whatever thread reports them; success hides the bar and plays the reported file.
 * playVideo does nothing once released is set and, with looping set, keeps replaying the file.
 */
package com.alibaba.android.babylon.biz.bigpic.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.file.FileDownloaderTask;

import unnamed.MediaDownloadConfig;

public class VideoPlayView extends LinearLayout {
    private VideoView videoView;

    private ProgressBar progressBar;

    private MediaDownloadConfig downloader;

    private FileDownloaderTask.DownloadListener2 downloadListener;

    private Handler mainHandler;

    /**
     * volatile so a value written from another thread is seen by the check in playVideo.
     */
    private volatile boolean released;

    private boolean looping;

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.c9, this);
        videoView = (VideoView) findViewById(R.id.l_);
        progressBar = (ProgressBar) findViewById(R.id.jr);

        // Bound to the main looper so download callbacks can hand UI work to the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        downloadListener = new FileDownloaderTask.DownloadListener2() {
            @Override
            public void onStart() {
            }

            @Override
            public void onHeaders(long contentLength, String contentType) {
            }

            @Override
            public void onProgress(final int progress, long countSize) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(VISIBLE);
                        progressBar.setProgress(progress);
                    }
                });
            }

            @Override
            public void onSuccess(final String filePath, final String fileName) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(GONE);
                        // The full path joins the reported directory and file name with a slash,
                        // e.g. /cache/video and a.mp4 give /cache/video/a.mp4.
                        playVideo(filePath + "/" + fileName);
                    }
                });
            }

            @Override
            public void onError(FileDownloaderTask.DownloaderError error) {
            }

            @Override
            public void onCancel() {
            }
        };
        downloader = new MediaDownloadConfig();

    }

    private void playVideo(final String filePath) {
        if (!released) {
            videoView.setVideoPath(filePath);
            // In looping mode the player starts and loops once prepared, and on completion the
            // same path is set again and restarted, so playback repeats either way.
            if (looping) {
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        mp.setLooping(true);
                    }
                });

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        videoView.setVideoPath(filePath);
                        videoView.start();
                    }
                });
            }
            videoView.start();
        }
    }
}
