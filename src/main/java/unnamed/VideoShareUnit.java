/*
 * Sends a local video or image to the executor from getMeipaiExecutor, using the unit info from
 * meipai. isVideoReady and isImageReady report that executor's support, so callers can check them
 * before calling share.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class VideoShareUnit extends ShareUnit {

    private Context context;

    public VideoShareUnit(Context context) {
        super(new ShareUnitFactory(context).meipai());
        this.context = context;
    }

    @Override
    public void share(ShareContent shareInfo) {
        String videoPath = shareInfo.getLocalVideoPath();
        String imagePath = shareInfo.getLocalImagePath();
        // Nothing happens when both paths are null or empty. Otherwise a non-empty video path is
        // shared in preference to the image.
        if (TextUtils.isEmpty(videoPath) && TextUtils.isEmpty(imagePath)) {
            return;
        } else if (!TextUtils.isEmpty(videoPath)) {
            ShareManager.getInstance().getMeipaiExecutor(context).shareVideo(videoPath);
        } else {
            ShareManager.getInstance().getMeipaiExecutor(context).shareImage(imagePath);
        }
    }

    /**
     * Queries the executor on every call; nothing is cached here.
     */
    public boolean isVideoReady() {
        return ShareManager.getInstance().getMeipaiExecutor(context).isVideoSupported();
    }

    public boolean isImageReady() {
        return ShareManager.getInstance().getMeipaiExecutor(context).isImageSupported();
    }
}
