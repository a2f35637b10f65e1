package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.biz.bigpic.common.PicType;
import com.alibaba.android.babylon.biz.bigpic.widget.BigPicView;

/**
 * One picture: the URL of the full image, the thumbnail URL its view is sized from, and its
 * type (Image, Gif, SelrovelGIF), which picks the badge.
 */
public class BigPicMediaModel extends BigPicModel {
    private PicType picType;
    private String mediaUrl;
    private String thumbnailUrl;

    public BigPicMediaModel(PicType picType) {
        this.picType = picType;
    }

    @Override
    public BasePicHolder createView(Context context, BigPicView parentView) {
        return new SingleImagePicHolder(context, parentView);
    }

    public PicType getPicType() {
        return picType;
    }

    public void setPicType(PicType picType) {
        this.picType = picType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
