/*
 * Backs StoryDataSource with a disk cache and the remote story service. The friend and story
 * methods return Observables whose work starts on subscribe. Cached reads emit at most one list
 * and then complete, or complete with nothing once the cache entry has expired. Network reads emit
 * only a non-empty result, and a doOnNext step writes each emitted list back under the same key
 * the cached read uses. Stories are also put into SceneStoryCache on both the cache path and the
 * network path.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.selrovel.openapi.model.FriendAndFollowVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.SceneStoryVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class StoryDataSourceImpl implements StoryDataSource {

    private Context context;

    public StoryDataSourceImpl(Context context) {
        // Only the application context is kept, so the data source does not keep a shorter-lived
        // caller context alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public Observable<List<FriendAndFollowVO>> getCachedFriendsAndFollows() {
        return Observable.create(new Observable.OnSubscribe<List<FriendAndFollowVO>>() {
            @Override
            public void call(final Subscriber<? super List<FriendAndFollowVO>> subscriber) {
                try {
                    // The unsubscribed check happens once, before the cache request, and the cache
                    // callback emits without checking again.
                    if (!subscriber.isUnsubscribed()) {

                        // 43200000 ms is 12 hours. It is passed with the cache key to decide
                        // whether the cached entry has expired.
                        boolean isExpired = DataCache.isExpired(context, "fwf_list", 43200000L);
                        if (!isExpired) {
                            DataCache.getAsync(context, "fwf_list", new Action1<List<FriendAndFollowVO>>() {
                                @Override
                                public void call(List<FriendAndFollowVO> friendAndFollowVOs) {
                                    subscriber.onNext(friendAndFollowVOs);
                                    subscriber.onCompleted();
                                }
                            });
                        } else {
                            // An expired entry completes without emitting, so subscribers see an
                            // empty stream rather than an error.
                            subscriber.onCompleted();
                        }
                    }
                } catch (Throwable e) {
                    // Exceptions thrown synchronously while checking or requesting the cache
                    // become onError.
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public Observable<List<FriendAndFollowVO>> refreshFriendsAndFollows() {
        return Observable.create(new Observable.OnSubscribe<List<FriendAndFollowVO>>() {
                    @Override
                    public void call(final Subscriber<? super List<FriendAndFollowVO>> subscriber) {
                        try {
                            if (!subscriber.isUnsubscribed()) {

                                Selrovel.getStoryService().listFriendAndFollow(0L, 0, new SelrovelApiCallback<ResultCursorList<FriendAndFollowVO>>() {
                                    @Override
                                    public void onSuccess(ResultCursorList<FriendAndFollowVO> result) {
                                        // A null or empty result completes without onNext, so
                                        // doOnNext does not run and the cached list stays as it
                                        // was.
                                        if (result != null && result.getValues().size() > 0) {
                                            subscriber.onNext(result.getValues());
                                        }
                                        subscriber.onCompleted();
                                    }

                                    @Override
                                    public void onNetworkException(NetworkException e) {
                                        // The base handler runs first, then the error is logged
                                        // and the stream fails with the same exception.
                                        super.onNetworkException(e);
                                        Logger2.error("StoryContentFragment", String.format("refreshFWF onNetworkException:%s ", e.getMessage()));
                                        subscriber.onError(e);
                                    }

                                    @Override
                                    public void onServiceException(ServiceException e) {
                                        super.onServiceException(e);
                                        Logger2.error("StoryContentFragment", String.format("refreshFWF onServiceException: %s", e.getMessage()));
                                        subscriber.onError(e);
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            subscriber.onError(e);
                        }

                    }
                }
        ).doOnNext(new Action1<List<FriendAndFollowVO>>() {
            @Override
            public void call(List<FriendAndFollowVO> friendAndFollowVOs) {
                // The list is copied into a new ArrayList before it is cached, so the cached value
                // is an ArrayList whatever list type the service returned.
                DataCache.putAsync(context.getApplicationContext(), "fwf_list", new ArrayList<FriendAndFollowVO>(friendAndFollowVOs));
            }
        });
    }

    @Override
    public Observable<List<SceneStoryVO>> getCachedStories() {
        return Observable.create(new Observable.OnSubscribe<List<SceneStoryVO>>() {
            @Override
            public void call(final Subscriber<? super List<SceneStoryVO>> subscriber) {
                try {
                    if (!subscriber.isUnsubscribed()) {
                        // Same 12-hour window as the friend list, but under the story_list key
                        // that fetchNearbyStories writes.
                        boolean isExpired = DataCache.isExpired(context, "story_list", 43200000L);
                        if (!isExpired) {
                            DataCache.getAsync(context, "story_list", new Action1<List<SceneStoryVO>>() {
                                @Override
                                public void call(List<SceneStoryVO> sceneStoryVOs) {
                                    // Cached stories are fed into SceneStoryCache before they are
                                    // emitted, the same way fresh stories from the network are.
                                    SceneStoryCache.cacheStories(sceneStoryVOs);
                                    subscriber.onNext(sceneStoryVOs);
                                    subscriber.onCompleted();
                                }
                            });
                        } else {
                            subscriber.onCompleted();
                        }
                    }
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public Observable<List<SceneStoryVO>> fetchNearbyStories(final Double longitude, final Double latitude) {
        return Observable.create(new Observable.OnSubscribe<List<SceneStoryVO>>() {
            @Override
            public void call(final Subscriber<? super List<SceneStoryVO>> subscriber) {
                try {
                    if (!subscriber.isUnsubscribed()) {
                        // Longitude and latitude are passed to the service as given, including
                        // null.
                        Selrovel.getStoryService().listStoryNew(0L, 0,
                                longitude, latitude, new SelrovelApiCallback<ResultCursorList<SceneStoryVO>>() {
                                    @Override
                                    public void onSuccess(ResultCursorList<SceneStoryVO> result) {
                                        // The same non-empty rule applies here, so an empty nearby
                                        // result does not overwrite the cached story list.
                                        if (result != null && result.getValues().size() > 0) {
                                            List<SceneStoryVO> values = result.getValues();
                                            SceneStoryCache.cacheStories(values);
                                            subscriber.onNext(values);
                                        }
                                        subscriber.onCompleted();
                                    }

                                    @Override
                                    public void onNetworkException(NetworkException e) {
                                        super.onNetworkException(e);
                                        Logger2.error("StoryContentFragment", String.format("refreshPublic onNetworkException: %s", e.getMessage()));
                                        subscriber.onError(e);
                                    }

                                    @Override
                                    public void onServiceException(ServiceException e) {
                                        super.onServiceException(e);
                                        Logger2.error("StoryContentFragment", String.format("refreshPublic onServiceException: %s", e.getMessage()));
                                        subscriber.onError(e);
                                    }
                                });
                    }
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        }).doOnNext(new Action1<List<SceneStoryVO>>() {
            @Override
            public void call(List<SceneStoryVO> sceneStoryVOs) {
                DataCache.putAsync(context.getApplicationContext(), "story_list", new ArrayList<SceneStoryVO>(sceneStoryVOs));
            }
        });
    }

    @Override
    public Observable<SceneStorySnipModel> getStorySnips() {
        // The cut-off is computed when this method is called, not when the Observable is
        // subscribed. 86400000 ms puts it 24 hours before that moment.
        long lastDay = System.currentTimeMillis() - 86400000L;
        String myUid = UserSession.getInstance().getUid();
        return SceneStorySnipCache.observeSnipsAfter(myUid, lastDay);
    }
}
