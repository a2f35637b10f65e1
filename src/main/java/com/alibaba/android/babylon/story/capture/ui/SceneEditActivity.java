/*
 * Runs the capture edit flow for either one image or a list of videos, chosen by the intent
 * action. An image is sent straight to a given story, or goes through an editor activity (request
 * 1002) and then a story picker (request 1003) before it is sent. Videos are handed to
 * SceneEditFragment together with the story id. Sending a picture builds a snip, caches it and
 * queues an offline send job, then the activity finishes with RESULT_OK. As a SnipRangeSource, the
 * activity also supplies the latitude and longitude that its location helper finds during video
 * edits.
 */
package com.alibaba.android.babylon.story.capture.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.WindowManager;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;
import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.present.VideoChecksumModel;
import com.alibaba.android.babylon.story.capture.service.PictureSnipSendJob;
import com.alibaba.android.babylon.story.helper.LocationHelper;

import java.io.File;
import java.util.List;

import unnamed.SceneEditActivityIntentAction;
import unnamed.SceneEditParcelFunc;
import unnamed.SceneEditUriIntentAction;
import unnamed.FluentList;
import unnamed.OfflineTaskHelper;
import unnamed.SceneStorySnipCache;
import unnamed.SnipRangeSource;
import unnamed.UriRouter;
import unnamed.UserSession;

public class SceneEditActivity extends BaseFragmentActivity implements SnipRangeSource{

    /**
     * URI of the image being sent. It is replaced by the editor's output on request 1002 and is
     * read when building the snip and by fillResult.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);
        // A storyId of 0 means no target story was given, so the user must pick one; any other
        // value skips the editor and the picker.
        long storyId = getIntent().getLongExtra("storyId", 0);
        String action = getIntent().getAction();
        if ("com.alibaba.android.babylon.story.capture.ui.ACTION_EDIT_IMAGE".equals(action)) {
            imageUri = getIntent().getData();
            if (imageUri == null) {
                finish();
            } else {
                if (storyId == 0) {
                    startImageEdit(imageUri);
                } else {
                    sendToStories(new long[]{storyId});
                }
            }
        } else if ("com.alibaba.android.babylon.story.capture.ui.ACTION_EDIT_VIDEO".equals(action)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // 获取位置消息
            locationHelper = LocationHelper.getInstance(this);
            // Location is requested only on the video path, so for image edits locationHelper
            // stays null and getFirstValue and getSecondValue return null.
            locationHelper.requestLocation();
            setContentView(R.layout.js);
            // Each parcelable is mapped to a VideoChecksumModel; a null mapped list and an empty
            // array both end the activity, since there is nothing to edit.
            List<VideoChecksumModel> array = FluentList.mapArray(this.getIntent().getParcelableArrayExtra("video"), SceneEditParcelFunc.getInstance());
            if (array == null) {
                finish();
            } else {
                VideoChecksumModel[] videos = array.toArray(new VideoChecksumModel[array.size()]);
                if (videos.length == 0) {
                    finish();
                } else {
                    // On recreation the fragment manager restores the existing fragment, so adding
                    // one only when savedInstanceState is null avoids a second copy.
                    if (savedInstanceState == null) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("storyId", storyId);
                        bundle.putParcelableArray("video", videos);
                        SceneEditFragment fragment = new SceneEditFragment();
                        fragment.setArguments(bundle);
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, fragment).commit();
                    }
                }
            }
        } else {
            finish();
        }
    }

    public static VideoChecksumModel asVideoModel(Parcelable parcelable) {
        return (VideoChecksumModel) parcelable;
    }

    private LocationHelper locationHelper;

    @Override
    public Double getFirstValue() {
        return locationHelper != null ? locationHelper.getLatitude() : null;
    }

    @Override
    public Double getSecondValue() {
        return locationHelper != null ? locationHelper.getLongitude() : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK from either step deletes the file at the current
        // imageUri and ends the flow.
        if (requestCode == 1002 || requestCode == 1003) {
            if (resultCode != RESULT_OK) {
                this.deleteTempFile();
                finish();
            } else {
                switch (requestCode) {
                    case 1002:
                        // The file behind the input URI is deleted before imageUri is replaced by
                        // the edited image, which is taken from the result data or else from the
                        // filePath extra.
                        this.deleteTempFile();
                        imageUri = data.getData();
                        if (imageUri == null) {
                            imageUri = Uri.fromFile(new File(data.getStringExtra("filePath")));
                        }
                        // The story picker opens next, and its result comes back here as request
                        // 1003.
                        UriRouter.openPathForResult(this, R.string.wu, 1003, SceneEditActivityIntentAction.create(this));
                        break;
                    case 1003:
                        long[] storyIds = data.getLongArrayExtra("storyIds");
                        // Without picked stories or without an image there is nothing to send, so
                        // the activity just finishes.
                        if (storyIds == null || imageUri == null) {
                            finish();
                            break;
                        }
                        sendToStories(storyIds);
                        break;
                }
            }
        }
    }

    public void fillResult(Intent intent) {
        intent.putExtra("image", imageUri);
        intent.putExtra("type", "image");
    }

    private void startImageEdit(Uri imageUri) {
        // Resolves the editor route for the image and waits for request 1002; the zero transition
        // keeps the handoff free of animation.
        Intent intent = UriRouter.resolveIntent(this, getString(R.string.w2), SceneEditUriIntentAction.create(imageUri));
        startActivityForResult(intent, 1002);
        overridePendingTransition(0, 0);
    }

    /**
     * Sets the extras for the image editor route: the source URI, filter index 0, showDownload,
     * writeWatermark and from_story_preview set to true, and no launch animation.
     */
    public static void putImageExtras(Uri imageUri, Intent intent) {
        intent.putExtra("bitmapUrl", imageUri);
        intent.putExtra("filterIndex", 0);
        intent.putExtra("showDownload", true);
        intent.putExtra("writeWatermark", true);
        intent.putExtra("from_story_preview", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    /**
     * 删除临时文件
     */
    private void deleteTempFile() {
        if (imageUri != null) {
            // The URI's path is used as a local file path; nothing happens if no file exists
            // there.
            File file = new File(imageUri.getPath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that the exit, like the entry in onCreate, has no transition
        // animation.
        overridePendingTransition(0, 0);
    }

    private void sendToStories(long[] storyIds) {
        Double latitude = null;
        Double longitude = null;
        // Coordinates are read only when the activity context implements SnipRangeSource;
        // otherwise they stay null.
        if (this.getActivityContext() instanceof SnipRangeSource) {
            latitude = ((SnipRangeSource) this.getActivityContext()).getFirstValue();
            longitude = ((SnipRangeSource) this.getActivityContext()).getSecondValue();
        }
        sendPictureSnip(this.getActivityContext(), storyIds, imageUri, latitude, longitude);
        // RESULT_OK is set before finishing so the caller sees the send as done.
        setResult(RESULT_OK);
        finish();
    }

    public void sendPictureSnip(Context activity, long[] storyIds, Uri uri, Double latitude, Double longitude) {
        SceneStorySnipModel snip = buildPictureModel(uri, latitude, longitude);
        // The snip is cached before the job is queued; the job carries only the story ids and the
        // snip id.
        SceneStorySnipCache.saveSnip(snip);
        AbsSendJob sendJob = new PictureSnipSendJob(storyIds, snip.getSnipId());
        OfflineTaskHelper.addSendJob(activity, sendJob);
    }

    private SceneStorySnipModel buildPictureModel(Uri uri, Double latitude, Double longitude) {
        SceneStorySnipModel snip = new SceneStorySnipModel();
        // The id is the negated current time in milliseconds, so a snip made at 5000 ms gets
        // -5000. gmtCreate reads the clock again, so the two values can differ slightly.
        snip.setSnipId(-System.currentTimeMillis());
        snip.setPicture(uri.getPath());
        snip.setPictureCrc(VideoChecksumModel.calculate(uri.getPath()));
        snip.setSenderId(UserSession.getInstance().getUid());
        snip.setType("picture");
        snip.setLatitude(latitude);
        snip.setLongitude(longitude);
        snip.setGmtCreate(System.currentTimeMillis());
        snip.setSendStatus(-1);
        return snip;
    }
}
