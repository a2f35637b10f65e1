/*
 * Plays a sticker's sound after stopping whatever MediaManager is playing. Built-in stickers play
 * the raw resource given by soundRawId from the app's resources; other stickers play the URI that
 * EmoiFileCache gives for their cid and dataId.
 */
package unnamed;

import android.net.Uri;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.emotion.BuildInEmoiDetail;
import com.alibaba.android.babylon.model.EmoiDetailModel;

/**
 * 播放表情声音
 * 播放前先停止当前播放
 */
public class EmoiSoundPlayer {

    public static void playSound(EmoiDetailModel emoiModel) {
        MediaManager.getInstance().stop();
        PlaySource entry;
        if (emoiModel instanceof BuildInEmoiDetail) {
            // 内置的表情
            BuildInEmoiDetail inEmoiDetail = (BuildInEmoiDetail) emoiModel;
            entry = new PlaySource(BBLApplication.getInstance().getApplicationContext()
                    .getResources().openRawResourceFd(inEmoiDetail.soundRawId));
        } else {
            // 非内置的表情
            Uri soundUri = EmoiFileCache.getSoundUri(emoiModel.getCid(), emoiModel.getDataId());
            entry = new PlaySource(soundUri);
        }

        if (entry != null) {
            MediaManager.player.play(entry);
        }
    }
}
