/*
 * Fetches the story info and the user's snip list from the story service, turning its callbacks
 * into Observables. On success the result is emitted and the stream completes. Network and service
 * exceptions are passed to the callback base class and then complete the stream without an error,
 * so a failed request yields nothing. Story info is also cached under "my_story_info" for
 * LocalSnipDataStore, and the server's snips are followed by matching snips from the local snip
 * cache.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.SceneStorySnipVO;
import com.selrovel.openapi.model.StoryInfoVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

class RemoteSnipDataStore extends SnipDataStoreBase {
    public RemoteSnipDataStore(Context context) {
        super(context);
    }

    @Override
    public Observable<StoryInfoVO> getStoryInfo() {
        return Observable.create(new Observable.OnSubscribe<StoryInfoVO>() {
            @Override
            public void call(final Subscriber<? super StoryInfoVO> subscriber) {
                try {
                    // When already unsubscribed, no request is made and no event is sent.
                    if (!subscriber.isUnsubscribed()) {
                        Selrovel.getStoryService().myStoryInfo(new SelrovelApiCallback<StoryInfoVO>() {
                            @Override
                            public void onSuccess(StoryInfoVO storyInfo) {
                                if (storyInfo != null) {
                                    subscriber.onNext(storyInfo);
                                }
                                // A null result still completes, just without a value.
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onNetworkException(NetworkException exception) {
                                super.onNetworkException(exception);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onServiceException(ServiceException exception) {
                                super.onServiceException(exception);
                                subscriber.onCompleted();
                            }
                        });
                    }
                } catch (Throwable ex) {
                    // Only exceptions thrown while issuing the request reach onError; failures
                    // reported through the callback end the stream normally.
                    subscriber.onError(ex);
                }
            }
        }).doOnNext(new Action1<StoryInfoVO>() {
            @Override
            public void call(StoryInfoVO storyInfo) {
                // Only non-null successful results are cached, so a failed request leaves the last
                // saved info for the local store.
                saveStoryInfo(storyInfo);
            }
        });
    }

    void saveStoryInfo(StoryInfoVO s) {
        DataCache.putAsync(context, "my_story_info", s);
    }

    @Override
    public Observable<SceneStorySnipModel> getSnips() {
        return Observable.create(new Observable.OnSubscribe<ResultCursorList<SceneStorySnipVO>>() {
            @Override
            public void call(final Subscriber<? super ResultCursorList<SceneStorySnipVO>> subscriber) {
                try {
                    if (!subscriber.isUnsubscribed()) {
                        Selrovel.getStoryService().mySnipList(0L, 0, new SelrovelApiCallback<ResultCursorList<SceneStorySnipVO>>() {
                            @Override
                            public void onSuccess(ResultCursorList<SceneStorySnipVO> snips) {
                                subscriber.onNext(snips);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onServiceException(ServiceException exception) {
                                super.onServiceException(exception);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onNetworkException(NetworkException exception) {
                                super.onNetworkException(exception);
                                subscriber.onCompleted();
                            }
                        });
                    }
                } catch (Throwable tr) {
                    subscriber.onError(tr);
                }
            }
        }).flatMap(new Func1<ResultCursorList<SceneStorySnipVO>, Observable<SceneStorySnipVO>>() {
            @Override
            public Observable<SceneStorySnipVO> call(ResultCursorList<SceneStorySnipVO> list) {
                // Turns the single page into one emission per snip value.
                return Observable.from(list.getValues());
            }
        }).map(new Func1<SceneStorySnipVO, SceneStorySnipModel>() {
            @Override
            public SceneStorySnipModel call(SceneStorySnipVO vo) {
                return SceneStorySnipModel.vo2model(vo);
            }
        }).filter(new Func1<SceneStorySnipModel, Boolean>() {
            @Override
            public Boolean call(SceneStorySnipModel snip) {
                // Drops values that vo2model converts to null.
                return snip != null;
            }
        }).concatWith(getSnipsByStatus());
    }
}
