/*
 * Common base for the local and remote stores. It holds their context and two snip-cache queries
 * that both use, each for the current user over the last 24 hours (86,400,000 ms).
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.model.SceneStorySnipModel;

import rx.Observable;

abstract class SnipDataStoreBase implements MineSnipDataStore {
    protected Context context;

    public SnipDataStoreBase(Context context) {
        this.context = context;
    }

    @Override
    public Observable<SceneStorySnipModel> getRecentSnips() {
        final String senderId = UserSession.getInstance().getUid();
        long startTime = System.currentTimeMillis() - 24*60*60*1000L;
        return SceneStorySnipCache.observeSnipsBySender(senderId, startTime);
    }

    public Observable<SceneStorySnipModel> getSnipsByStatus() {
        final String senderId = UserSession.getInstance().getUid();
        long startTime = System.currentTimeMillis() - 24*60*60*1000L;
        // Passes -1 as the status; RemoteSnipDataStore.getSnips appends this stream after the
        // server's snips.
        return SceneStorySnipCache.observeSnipsByStatus(senderId, startTime, -1);
    }
}
