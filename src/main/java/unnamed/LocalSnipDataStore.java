/*
 * Serves the story screen from on-device data. Story info is read from the cache entry that
 * RemoteSnipDataStore.saveStoryInfo writes under "my_story_info". Snips come from the snip cache
 * for the current user over the last 24 hours. Both streams complete without emitting when nothing
 * is cached.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.selrovel.openapi.model.StoryInfoVO;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

class LocalSnipDataStore extends SnipDataStoreBase {
    public LocalSnipDataStore(Context context) {
        super(context);
    }

    @Override
    public Observable<StoryInfoVO> getStoryInfo() {
        return Observable.create(new Observable.OnSubscribe<StoryInfoVO>() {
            @Override
            public void call(Subscriber<? super StoryInfoVO> subscriber) {
                // If the subscriber has already unsubscribed, nothing is sent, not even
                // onCompleted.
                if (!subscriber.isUnsubscribed()) {
                    StoryInfoVO storyInfo = (StoryInfoVO) DataCache.get(context, "my_story_info");
                    if (storyInfo != null) {
                        subscriber.onNext(storyInfo);
                    }
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public Observable<SceneStorySnipModel> getSnips() {
        // 24*60*60*1000 = 86,400,000 ms, so the window starts at this moment yesterday.
        long startTime = System.currentTimeMillis() - 24*60*60*1000L;
        final String senderId = UserSession.getInstance().getUid();

        return SceneStorySnipCache.observeSnipsAfter(senderId, startTime)
                .doOnNext(new Action1<SceneStorySnipModel>() {
                    @Override
                    public void call(SceneStorySnipModel snip) {
                        // Snips listed in the read registry get send status 1 on the model before
                        // the loader wraps them.
                        if (ReadSnipRegistry.isRead(snip.getSnipId())) {
                            snip.setSendStatus(1);
                        }
                    }
                });
    }
}
