/*
 * Plays a video in the player activity, with the item ID holding the video URL. The thumbnail,
 * title and duration are stored for open. run returns true, so nothing is fetched first.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.android.babylon.biz.media.VideoPlayerActivity;

public class VideoAction extends BaseAction {
    private String thumbnailUrl;
    private String videoTitle;
    /**
     * Passed to the player unchanged, in whatever unit the caller supplied.
     */
    private int duration;

    public VideoAction(final String videoUrl, final String videoTitle, final String thumbnailUrl,
                       final int videoDuration, final CommandListener listener) {
        super(videoUrl, listener);
        this.thumbnailUrl = thumbnailUrl;
        this.videoTitle = videoTitle;
        this.duration = videoDuration;
    }

    @Override
    public void open(Activity context) {
        VideoPlayerActivity.start(context, true, itemId, duration, thumbnailUrl, videoTitle, "短片墙", null);
    }

    @Override
    public boolean run(Activity context) {
        return true;
    }
}
