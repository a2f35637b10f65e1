/*
 * Sends a picture snip to one or more stories as a reactive chain. sendJob loads the snip from the
 * cache by id, runs it through two ordered concatMap stages built around this job, and subscribes
 * success and error actions that also hold this job. The public methods expose the base class's
 * upload, send, success and failure steps to those helpers. observeVideoSendSnip wraps the
 * callback-style story service call in an Observable and maps its returned Long onto the model.
 */
package com.alibaba.android.babylon.story.capture.service;

import android.content.Context;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import rx.Observable;
import rx.Subscriber;

import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.PictureSendContextFunc;
import unnamed.PictureSendErrorAction;
import unnamed.PictureSendFunc;
import unnamed.PictureSendSuccessAction;
import unnamed.SceneStorySnipCache;
import unnamed.SendJobListener;
import unnamed.VideoSendSnipFunc;

public class PictureSnipSendJob extends SnipSendJob {
    public PictureSnipSendJob(long[] storyIdArray, long snipId) {
        super(storyIdArray, snipId);
    }

    @Override
    public void sendJob(Context context, SendJobListener jobListener) {
        // concatMap runs each stage in order for each snip emission; subscribe starts the chain.
        SceneStorySnipCache.observeSnip(mSnipId)
                .concatMap(PictureSendContextFunc.create(this, context))
                .concatMap(PictureSendFunc.create(this))
                .subscribe(PictureSendSuccessAction.create(this, context, jobListener),PictureSendErrorAction.create(this, context, jobListener));
    }

    public Observable uploadPicture(Context context, SceneStorySnipModel model) {
        return super.observeUploadPicture(context, model);
    }


    public Observable sendVideoSnip(SceneStorySnipModel model) {
        return observeVideoSendSnip(mStoryIds, model);
    }

    public void onSendSuccess(Context context, SendJobListener jobListener, SceneStorySnipModel snip) {
        sendSuccess(context,jobListener,snip);
    }

    public void onSendError(Context context, SendJobListener jobListener, Throwable e) {
        Logger2.errorOrFile(TAG,"send video error ",e,true);
        // Wrapped because sendFail takes an Exception, not a Throwable.
        sendFail(context, jobListener, new Exception(e));
    }

    protected Observable<SceneStorySnipModel> observeVideoSendSnip(final String storyIds, final SceneStorySnipModel model) {
        // Cold Observable: the service call runs once per subscription and its callback is bridged
        // into onNext, onCompleted or onError.
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(final Subscriber<? super Long> subscriber) {
                Selrovel.getStoryService().sendPicture(storyIds, SceneStorySnipModel.model2Vo(model), new SelrovelApiCallback<Long>() {
                    @Override
                    public void onSuccess(Long aLong) {
                        // If a downstream onNext throws, the error is routed to onError instead of
                        // escaping the callback.
                        try {
                            subscriber.onNext(aLong);
                            subscriber.onCompleted();
                        } catch (Throwable e) {
                            subscriber.onError(e);
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        // The callback's own handling runs before the error is passed downstream.
                        super.onServiceException(e);
                        subscriber.onError(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        super.onNetworkException(networkException);
                        subscriber.onError(networkException);
                    }
                });
            }
        })
                .map(VideoSendSnipFunc.create(model));
    }

    /**
     * Sets the id on the given model and returns the same instance, so it fits a map step.
     */
    public static SceneStorySnipModel bindSnipId(SceneStorySnipModel s,Long snipId){
        s.setSnipId(snipId);
        return s;
    }
}
