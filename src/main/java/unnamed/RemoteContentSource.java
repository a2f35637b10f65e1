/*
 * Fetches discover content from the remote service and turns it into a stream. When a result
 * arrives, the raw JSON is written to the discover cache and then emitted. The JSON is parsed into
 * DiscoverContent, and each parsed value triggers a new-moment check before subscribers see it. A
 * network or service failure ends the stream with completion and no items, not with onError.
 */
package unnamed;

import com.alibaba.android.babylon.biz.discover.datasource.RemindStore;
import com.alibaba.android.babylon.model.SelrovelDataType;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selrovel.event.model.EventCategoryVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.SceneStoryVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class RemoteContentSource implements ContentSource {

    /**
     * Key prefix; the current uid is appended each time the key is used.
     */
    private static final String lastCreateTimeKey = "last_moment_create_time:";
    /**
     * Receives the MOMENT remind flag when a newer moment is detected.
     */
    private RemindStore remindStore;

    public RemoteContentSource(RemindStore remindStore) {
        this.remindStore = remindStore;
    }

    @Override
    public Observable<DiscoverContent> load() {
        return Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {

                try {
                    // If the subscriber has already unsubscribed, the request is never made.
                    if (!subscriber.isUnsubscribed()) {
                        fetchRemote(subscriber);
                    }
                } catch (Throwable throwable) {
                    subscriber.onError(throwable);
                }
            }
        }).map(ParseContentFunc.create(this))
                .doOnNext(CacheContentAction.create(this));
    }

    void onContentLoaded(DiscoverContent discoverContent) {
        // Only the feed list matters here; stories and events are not checked.
        checkNewMoments(discoverContent.getFeeds());
    }

    private void fetchRemote(final Subscriber<? super JSONObject> subscriber) {
        Selrovel.getInternalService().discoryHome(new SelrovelApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // A null result emits nothing and only completes, so subscribers get no item.
                if (result != null) {
                    // The cache is written before emitting, so a later local load can read this
                    // same response.
                    cacheContent(result);
                    subscriber.onNext(result);
                }

                subscriber.onCompleted();
            }

            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);

                // The stream completes without onError, so the subscriber's error handler is not
                // called for this failure.
                subscriber.onCompleted();
            }

            @Override
            public void onServiceException(ServiceException e) {
                super.onServiceException(e);
                subscriber.onCompleted();
            }
        });
    }

    private DiscoverContent parseContent(JSONObject jsonObject) {
        List<FeedVO> feedVOList = JSON.parseObject(jsonObject.getString("feedList"), new TypeReference<List<FeedVO>>() {
        });
        List<SceneStoryVO> storyVOs = JSON.parseObject(jsonObject.getString("storyList"), new TypeReference<List<SceneStoryVO>>() {
        });
        List<EventCategoryVO> eventCategoryVOs = JSON.parseObject(jsonObject.getString("eventCategoryList"), new TypeReference<List<EventCategoryVO>>() {
        });

        DiscoverContent discoverContent = new DiscoverContent();
        discoverContent.setStories(storyVOs);
        discoverContent.setFeeds(feedVOList);
        discoverContent.setEvents(eventCategoryVOs);

        return discoverContent;
    }

    private long getLastCreateTime() {
        // Stored per uid, with 0 when nothing has been saved yet.
        return PreferenceUtils.getInstance().getLong(lastCreateTimeKey + UserSession.getInstance().getUid(), 0L);
    }

    private void saveLastCreateTime(long time) {
        PreferenceUtils.getInstance().putLong2(lastCreateTimeKey + UserSession.getInstance().getUid(), time);
    }

    private void checkNewMoments(List<FeedVO> feedVOs) {
        // Only the first feed is checked, as the newest one.
        if (feedVOs != null && !feedVOs.isEmpty()) {
            FeedVO newFeedVO = feedVOs.get(0);
            if (newFeedVO != null) {
                long newCreateTime = newFeedVO.getCreatedAt().getTime();
                long lastCreateTime = getLastCreateTime();

                long time = newCreateTime - lastCreateTime;
                // A stored value of 0 means no earlier visit, so the first load records the time
                // without raising a remind. For example, with 1000 stored and a newest of 1500,
                // the difference is 500, so the MOMENT flag and the discover flag are both set.
                if (time > 0 && lastCreateTime != 0) {
                    remindStore.setReminding(RemindStore.RemindingContent.MOMENT, true);
                    RemindFlags.withDiscoverFlag(true);
                }

                // Saved whether or not a remind was raised, even when the new time is older than
                // the stored one.
                saveLastCreateTime(newCreateTime);
            }
        }
    }

    private void cacheContent(JSONObject result) {
        SelrovelCacheHelper.getInstance().saveCacheEntity(new UserDataRecord(UserSession.getInstance().getUid(), SelrovelDataType.DISCOVER_LIST.getValue(), result.toJSONString()));
    }

    /**
     * Static bridge so ParseContentFunc can reach the private parseContent.
     */
    static DiscoverContent parseContentOf(RemoteContentSource source, JSONObject object) {
        return source.parseContent(object);
    }
}
