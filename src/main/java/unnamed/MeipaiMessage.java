package unnamed;

import com.meitu.meipaimv.sdk.modelmsg.MeipaiBaseObject;

/**
 * What a share to the video app carries: one picture or video.
 */
public class MeipaiMessage {
    private MeipaiBaseObject mediaObject;

    public void setMediaObject(MeipaiBaseObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public MeipaiBaseObject getMediaObject() {
        return mediaObject;
    }
}
