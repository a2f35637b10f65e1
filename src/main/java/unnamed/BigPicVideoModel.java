package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.biz.bigpic.widget.BigPicView;

/**
 * 大图页中的视频：封面图、远端视频地址、本地文件路径（已下载或刚拍的）和时长（秒），
 * 由 {@link VideoPicHolder} 显示。
 */
public class BigPicVideoModel extends BigPicModel {

    private String thumbnailUrl;
    private String videoPath;
    private String localPath;
    private int duration;

    @Override
    public BasePicHolder createView(Context context, BigPicView parent) {
        return new VideoPicHolder(context, parent);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
