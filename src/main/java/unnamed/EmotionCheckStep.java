package unnamed;

import android.text.TextUtils;

import com.alibaba.android.babylon.emotion.loader.EmoiDownloader;
import com.alibaba.android.babylon.model.EmoiDetailModel;

import java.io.File;
import java.util.List;

/**
 * Last install step: the package counts as installed only when its info file was unpacked and its
 * emotions were saved. Otherwise the download is marked failed, so that listeners are told and
 * the package can be downloaded again.
 */
public class EmotionCheckStep extends EmotionStep {

    private final String cid;
    private final EmoiDownloader.DownloaderData data;

    public EmotionCheckStep(String cid, EmoiDownloader.DownloaderData data) {
        super("EmotionCheckStep");
        this.cid = cid;
        this.data = data;
    }

    @Override
    public void execute() {
        try {
            String infoPath = EmoiFileCache.getInfoPath(cid);
            boolean unpacked = !TextUtils.isEmpty(infoPath) && new File(infoPath).isFile();
            List<EmoiDetailModel> details = unpacked ? EmotionManager.loadDetails(cid) : null;
            if (details != null && !details.isEmpty()) {
                complete();
                return;
            }
            setSuccess(false);
        } catch (Throwable e) {
            logError("check error--->>cid: " + cid, e);
            setSuccess(false);
        }
        if (data != null) {
            data.status = EmoiDownloader.DownloadStatus.Error;
        }
    }
}
