package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.biz.bigpic.widget.BigPicView;

/**
 * 大图页中的"图片配语音"：一张图和一段语音（时长以毫秒计），由 {@link AudioPicHolder} 显示。
 */
public class BigPicImageModel extends BigPicModel {

    private String imageUrl;
    private String audioUrl;
    private int duration;

    @Override
    public BasePicHolder createView(Context context, BigPicView parent) {
        return new AudioPicHolder(context, parent);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
