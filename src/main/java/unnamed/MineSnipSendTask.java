/*
 * Clears the current user's recent snips from the local store each time subscribe2 is called. For
 * every snip the store emits, it deletes the matching offline send task, the picture, video and
 * cover files, and the cached snip. Stream errors are only logged, and unsubscribe does nothing.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.SnipSendJob;

import java.io.File;

import rx.functions.Action1;

public class MineSnipSendTask implements Subscribable {

    MineSnipDataStore dataStore;

    public MineSnipSendTask(MineSnipDataStore localStore) {
        this.dataStore = localStore;
    }

    private void sendPendingSnips() {
        // Read once, so every snip in this run is cleaned up under the same owner id.
        final String ownerId = UserSession.getInstance().getUid();

        dataStore.getRecentSnips().subscribe(new Action1<SceneStorySnipModel>() {
                                                 @Override
                                                 public void call(SceneStorySnipModel snip) {
                                                     onSnipSent(ownerId, snip);
                                                 }
                                             },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable tr) {
                        Logger2.error("sef", "Sef", tr);
                    }
                });
    }

    void onSnipSent(String ownerId, SceneStorySnipModel snip) {
        cleanupSentSnip(ownerId, snip);
    }

    private void cleanupSentSnip(String ownerId, SceneStorySnipModel snip) {
        // The task id is built from the snip id through SnipSendJob.buildTaskId, so the queued
        // send for this snip is the one removed.
        OfflineTaskManager.deleteTask(null, ownerId, TaskCategory.STORY_SEND.name(), SnipSendJob.buildTaskId(snip.getSnipId()));

        deleteFile(snip.getPicture());
        deleteFile(snip.getVideo());
        deleteFile(snip.getCoverImgUrl());
        SceneStorySnipCache.deleteSnip(snip.getSnipId());
    }

    private void deleteFile(String fileName) {
        // Empty or null names, and paths that no longer exist, are skipped.
        if (!TextUtils.isEmpty(fileName)) {
            File dat = new File(fileName);
            if (dat.exists()) {
                dat.delete();
            }
        }
    }

    @Override
    public <T> void subscribe2(Action1<? super T> onNext, Action1<? super Throwable> onError) {
        sendPendingSnips();
    }

    @Override
    public void unsubscribe() {

    }
}
