/*
 * Connects a share dialog to the story share pipeline for one snip. When a channel is picked,
 * onShare fills a GenerateTranscodeResult with the snip's media URLs and passes it to
 * StoryShareHelper.processStory, which also gets the activity's media controller. The outcome goes
 * to TranscodeResultAction or TranscodeErrorAction. buildShareInfo turns a finished result into
 * channel content and hands it to the share unit, and onShareFailed shows a short toast on the
 * activity.
 */
package com.alibaba.android.babylon.story.player.ui;

import android.widget.Toast;

import com.alibaba.android.babylon.story.helper.GenerateTranscodeResult;
import com.selrovel.openapi.model.SceneStorySnipVO;

import unnamed.StoryShareHelper;
import unnamed.TranscodeResultAction;
import unnamed.TranscodeErrorAction;
import unnamed.ShareUnit;
import unnamed.ShareContent;
import unnamed.ShareDialog;

public class SnipShareListener implements ShareDialog.ShareListener {
    final StoryVideoActivity activity;
    final SceneStorySnipVO snipVo;

    SnipShareListener(StoryVideoActivity activity, SceneStorySnipVO snipVo) {
        this.activity = activity;
        this.snipVo = snipVo;
    }

    @Override
    public void onShare(ShareUnit baseShareUnit) {
        // showShareDialog passes currentSnip(), which can be null; in that case tapping a channel
        // does nothing.
        if (snipVo != null) {
            String type = StoryShareHelper.getShareChannel(baseShareUnit);
            GenerateTranscodeResult model = new GenerateTranscodeResult();
            // Only the "picture" type uses the picture URL. Every other type is treated as a video
            // and sends its cover image and video URL.
            if ("picture".equals(snipVo.getType())) {
                model.imageUrl = snipVo.getPicture();
            } else {
                model.imageUrl = snipVo.getCoverImgUrl();
                model.videoUrl = snipVo.getVideo();
            }

            StoryShareHelper.processStory(activity.getActivityContext(), snipVo, activity.mediaCache, type, model)
                    .subscribe(TranscodeResultAction.create(type, baseShareUnit),
                            TranscodeErrorAction.create(this));
        }
    }

    public static void buildShareInfo(String type, ShareUnit baseShareUnit, GenerateTranscodeResult generateTranscodeResult) {
        ShareContent content = StoryShareHelper.buildShareInfoForChannel(generateTranscodeResult, type);
        baseShareUnit.share(content);
    }

    public void onShareFailed(Throwable throwable) {
        Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
    }
}
