/*
 * Downloads a video with a media downloader and plays the saved file in an embedded VideoView,
 * optionally looping. Download callbacks are posted to a main-looper handler, which shows
 * progress, hides the bar on error and on success starts the video from the saved directory and
 * name. stopVideo sets a cancel flag that startVideo checks, stops playback and removes the
 * listeners.
 */
package com.alibaba.android.babylon.common.audio;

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

import unnamed.MediaDownloader;

public class VideoPlayView extends LinearLayout {

    private MediaDownloader          downloader;
    private FileDownloaderTask.DownloadListener2 downloadCallback;
    private VideoView                videoView;
    private ProgressBar              progressBar;
    private boolean                  loop;

    private Handler                  handler;

    /**
     * Set false by playVideo and true by stopVideo; startVideo checks it so a download finishing
     * after stopVideo never starts playback.
     */
    private volatile boolean cancelled;

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoPlayView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.c9, this);
        videoView = (VideoView) findViewById(R.id.l_);
        progressBar = (ProgressBar) findViewById(R.id.jr);
        // Bound to the main looper so download callbacks, whichever thread they arrive on, touch
        // the views on the main thread.
        handler = new Handler(Looper.getMainLooper());

        downloadCallback = new FileDownloaderTask.DownloadListener2() {

            @Override
            public void onStart() {

            }

            @Override
            public void onHeaders(long length, String contentType) {

            }

            @Override
            public void onProgress(final int progress, long length) {

                // The bar is made visible on each progress update and stays visible until success
                // or error hides it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        progressBar.setVisibility(VISIBLE);
                        progressBar.setProgress(progress);
                    }
                });
            }

            @Override
            public void onSuccess(final String fileDir, final String fileName) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(GONE);
                        startVideo(fileDir + "/" + fileName);
                    }
                });
            }

            // An error hides the progress bar; a cancel does nothing, so the bar keeps its last
            // state.
            @Override
            public void onError(FileDownloaderTask.DownloaderError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(GONE);
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        };
        downloader = new MediaDownloader();
    }

    /**
     * Clears the cancel flag before each download, so a new call after stopVideo can play again.
     */
    public void playVideo(String url, boolean isNeedLoop) {
        loop = isNeedLoop;
        cancelled = false;
        downloader.download(url, downloadCallback);
    }

    private void startVideo(final String filePath) {

        if (!cancelled) {
            videoView.setVideoPath(filePath);
            // Looping is set in onPrepared, and completion also reloads and restarts the same
            // path; without loop, no listeners are set here and the video plays once.
            if (loop) {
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

    /**
     * Listeners are removed after stopping so a looping setup does not carry into a later
     * playVideo call without looping.
     */
    public void stopVideo() {
        cancelled = true;
        videoView.stopPlayback();

        videoView.setOnPreparedListener(null);
        videoView.setOnCompletionListener(null);
    }
}
