/*
 * Relays transcoder callbacks as app-wide broadcast Intents, so any receiver registered for these
 * action strings can follow a transcode without holding the transcoder. Progress events carry the
 * thumbnail path, the output path and the percentage. Completion carries the same paths plus a
 * rounded duration, and thumbnail events send nothing.
 */
package com.duanqu.qupai.media;

import android.content.Context;
import android.content.Intent;

public class TranscodeProgressBroadcaster implements MediaTranscoder.Listener {

    public static final String ACTION_PROGRESS = "com.qupai.action.TRANSCODE_PROGRESS";
    public static final String ACTION_LOG = "com.qupai.action.LOG";
    public static final String EXTRA_VIDEO_THUMBNAIL = "thumb";
    public static final String EXTRA_VIDEO_PATH = "video";
    public static final String EXTRA_PROGRESS = "progress";

    public static final String ACTION_COMPLETION = "com.qupai.action.ENCODE_COMPLETION";
    public static final String EXTRA_DURATION = "duration";

    public TranscodeProgressBroadcaster(Context c){
        // Holds the application context, so broadcasts go out from the app-wide context rather
        // than from the caller's component.
        _Context = c.getApplicationContext();
    }

    @Override
    public void onThumbnail(MediaTranscoder transcoder, String path, int duration) {
    }

    @Override
    public void onProgress(MediaTranscoder transcoder, int percentage) {
        Intent in = new Intent();
        in.setAction(ACTION_PROGRESS);
        in.putExtra(EXTRA_VIDEO_THUMBNAIL, transcoder.getThumbnailFile());
        in.putExtra(EXTRA_VIDEO_PATH, transcoder.getOutputFile());
        in.putExtra(EXTRA_PROGRESS, percentage);
        _Context.sendBroadcast(in);
    }

    @Override
    public void onCompletion(MediaTranscoder transcoder) {
        Intent in = new Intent();
        in.setAction(ACTION_COMPLETION);
        in.putExtra(EXTRA_VIDEO_PATH, transcoder.getOutputFile());
        in.putExtra(EXTRA_VIDEO_THUMBNAIL, transcoder.getThumbnailFile());
        // The output duration is divided by one million and rounded to an int, e.g. 12,600,000
        // becomes 13.
        in.putExtra(EXTRA_DURATION, Math.round(transcoder.getOutputDuration() / 1e6f));
        _Context.sendBroadcast(in);
    }

    private final Context _Context;
}
