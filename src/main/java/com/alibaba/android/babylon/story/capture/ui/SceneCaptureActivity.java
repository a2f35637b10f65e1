/*
 * Records a short clip with the system video-capture app and hands it to SceneNewEditActivity.
 * onCreate checks camera permission and launches the capture intent with request code 16.
 * onActivityResult passes a successful capture to handleCaptureResult, which saves a thumbnail
 * frame, reads duration and size with MediaPlayer, and wraps the clip in a VideoChecksumModel.
 * storyId and toStorySquare are read from the launching intent and decide how the editor is
 * started.
 */
package com.alibaba.android.babylon.story.capture.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;
import com.alibaba.android.babylon.story.capture.present.VideoChecksumModel;
import com.duanqu.qupai.bean.VideoBean;

import unnamed.FileUtils;
import unnamed.Logger2;
import unnamed.StatsTracker;

public class SceneCaptureActivity extends BaseFragmentActivity {
    /**
     * Defaults to 0 when the launching intent has no "storyId" extra, and is forwarded unchanged
     * to the editor.
     */
    private long storyId;
    private boolean toStorySquare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(0xFF000000);
        setContentView(R.layout.bg);

        // Without camera permission the activity shows a toast and closes at once, so no capture
        // is attempted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.ej, Toast.LENGTH_LONG).show();
            finish();
        } else {
            this.toStorySquare = getIntent().getBooleanExtra("toStorySquare", false);
            this.storyId = getIntent().getLongExtra("storyId", 0);
            // If no app handles VIDEO_CAPTURE, startActivityForResult throws, and this catch logs
            // the error, shows a toast and finishes.
            try {
                Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
                // Quality 0 asks the camera app for low quality, and durationLimit is in seconds,
                // so clips are capped at 9 seconds.
                intent.putExtra("android.intent.extra.videoQuality", 0);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("android.intent.extra.durationLimit", 9);
                intent.putExtra("android.intent.extra.fullScreen", false);
                startActivityForResult(intent, 16);
            } catch (Exception e) {
                Logger2.error("SceneCaptureActivity", e.toString());
                Toast.makeText(this, getResources().getString(R.string.er), Toast.LENGTH_LONG)
                        .show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a null result Intent closes the activity. An OK result for any
        // code other than 16, such as 17 from the editor, is ignored here.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 16) {
                handleCaptureResult(data);
            }
        } else {
            finish();
        }
    }


    /**
     * Reads the clip twice: MediaMetadataRetriever for a thumbnail frame and MediaPlayer for
     * duration and size. Both are released in the finally block whether or not this succeeds.
     */
    private void handleCaptureResult(Intent data) {
        MediaPlayer player = new MediaPlayer();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Uri videoUri = data.getData();
            String path = FileUtils.getPathFromUri(videoUri, getActivityContext());
            // When the URI cannot be resolved to a file path, nothing is built and no editor is
            // opened.
            if (!TextUtils.isEmpty(path)) {
                retriever.setDataSource(path);
                // getFrameAtTime() with no argument picks a representative frame and may return
                // null, in which case no thumbnail is written.
                Bitmap bitmap = retriever.getFrameAtTime();
                // Naming the thumbnail after the current time in milliseconds gives each capture
                // its own file in the image cache directory.
                String thumbnailPath = FileUtils.getImageCacheDir(this).getPath() + "/" + System.currentTimeMillis() + ".jpg";
                if (bitmap != null) {
                    FileUtils.saveBitmap(bitmap, thumbnailPath, true);
                }
                player.setDataSource(this, videoUri);
                player.prepare();
                int duration = player.getDuration();
                // getDuration is in milliseconds and integer division truncates, so 8750 ms
                // becomes videoTimes 8.
                duration = duration / 1000;
                VideoBean bean = new VideoBean();
                bean.videoFile = path;
                bean.videoTimes = duration;
                bean.videoHeight = player.getVideoHeight();
                bean.videoWidth = player.getVideoWidth();
                bean.setState(VideoBean.State.READY);
                VideoChecksumModel model = VideoChecksumModel.create(bean);
                startVideoEdit(new VideoChecksumModel[]{model});
            }
        } catch (Exception ex) {
            // Any failure while reading or saving the clip simply closes the activity.
            finish();
        } finally {
            player.release();
            try {
                // Errors from release are swallowed so they cannot escape the finally block.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sends the clips to the editor with the edit-video action and the storyId.
     */
    public void startVideoEdit(VideoChecksumModel[] files) {
        Intent editVideoIntent = new Intent(getActivityContext(), SceneNewEditActivity.class);
        editVideoIntent.setAction("com.alibaba.android.babylon.story.capture.ui.ACTION_EDIT_VIDEO");
        editVideoIntent.putExtra("video", files);
        editVideoIntent.putExtra("storyId", this.storyId);
        // With toStorySquare set, this activity stays open and waits for request 17. Otherwise the
        // editor replaces it and this activity finishes.
        if (toStorySquare) {
            startActivityForResult(editVideoIntent, 17);
        } else {
            startActivity(editVideoIntent);
            finish();
        }
        StatsTracker.clickButton("camera_press");
    }
}
