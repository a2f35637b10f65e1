/*
 * Loads discover content from the cached DISCOVER_LIST text. The cache is read again on each
 * subscription, so every subscriber sees what is stored at that moment. An empty cache still
 * yields one value, an empty DiscoverContent, so the subscriber always gets an item followed by
 * completion. Any exception from reading or parsing is sent to onError instead of being thrown.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.babylon.model.SelrovelDataType;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selrovel.event.model.EventCategoryVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.SceneStoryVO;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class LocalContentSource implements ContentSource {

    @Override
    public Observable<DiscoverContent> load() {
        return Observable.create(new Observable.OnSubscribe<DiscoverContent>() {
            @Override
            public void call(Subscriber<? super DiscoverContent> subscriber) {

                try {
                    // If the subscriber has already unsubscribed, nothing is emitted, not even
                    // onCompleted.
                    if (!subscriber.isUnsubscribed()) {
                        String cache = SelrovelCacheHelper.getInstance().getCacheText(SelrovelDataType.DISCOVER_LIST.getValue());

                        if (TextUtils.isEmpty(cache)) {
                            // An empty DiscoverContent is emitted instead of nothing, so a missing
                            // cache still yields one onNext.
                            subscriber.onNext(new DiscoverContent());
                        } else {
                            JSONObject jsonObject = JSON.parseObject(cache);
                            DiscoverContent discoverContent = parseContent(jsonObject);
                            subscriber.onNext(discoverContent);
                        }

                        subscriber.onCompleted();
                    }
                } catch (Throwable throwable) {
                    subscriber.onError(throwable);
                }
            }
        });
    }

    private DiscoverContent parseContent(JSONObject jsonObject) {
        // A missing key gives a null string to parse, so that list may end up null in the result.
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
}
