/*
 * Builds a video snip model from recorded clips, summary, extra text and location, stamped with
 * the current user and time. Only the first clip's file and dimensions are used.
 */
package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.present.VideoChecksumModel;

public class SceneSnipFactory {

    public static SceneStorySnipModel buildSnip(VideoChecksumModel[] videoBeans, String summary, String extra, Double latitude, Double longitude) {
        SceneStorySnipModel model = new SceneStorySnipModel();
        model.setExtra(extra);
        model.setSummary(summary);
        // The id is the negated current time in milliseconds, so it is always negative.
        model.setSnipId(-System.currentTimeMillis());
        model.setSenderId(UserSession.getInstance().getUid());
        model.setType("video");
        // videoBeans must hold at least one element; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        model.setVideo(videoBeans[0].getVideoBean().videoFile);
        model.setVideoWidth(videoBeans[0].getVideoBean().videoWidth);
        model.setVideoHeight(videoBeans[0].getVideoBean().videoHeight);
        model.setLatitude(latitude);
        model.setLongitude(longitude);
        model.setGmtCreate(System.currentTimeMillis());
        model.setSendStatus(-1);
        return model;
    }
}
