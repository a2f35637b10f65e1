/*
 * Sends a recorded video snip as one sequential chain, starting from the snip model cached under
 * the snip id. The chain extracts a cover frame, the duration and the checksums from the recorded
 * file, then uploads the cover and the video, and finally posts the snip to the story service.
 * Each concatMap step receives the model returned by the step before it, and no step starts until
 * the previous one completes. The first error from any step skips the remaining steps and reports
 * failure to the listener; otherwise the final model is reported as a success.
 */
package com.alibaba.android.babylon.story.capture.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.present.VideoChecksumModel;
import com.duanqu.qupai.bean.VideoFilterType;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.SceneStorySnipCache;
import unnamed.SendJobListener;
import unnamed.FileUtils;

public class VideoSnipSendJob extends SnipSendJob {
    private static final long serialVersionUID = -755846808530594141L;

    /**
     * Only the first element is read, as the video source path.
     */
    private VideoChecksumModel[] mVideoBean;
    private VideoFilterType mFilterType;

    public VideoSnipSendJob(long[] storyIds, long snipId, VideoChecksumModel[] videoBean, VideoFilterType videoFilterType) {
        super(storyIds, snipId);
        this.mVideoBean = videoBean;
        this.mFilterType = videoFilterType;
    }

    @Override
    public void sendJob(Context context, SendJobListener sendJobListener) {
        // The steps must run in this order: the uploads need the local cover and video paths that
        // the extraction step writes into the model.
        SceneStorySnipCache.observeSnip(mSnipId)
                           .concatMap(model -> observeTranscodeVideo(context, mVideoBean, model))
                           .concatMap(model -> observeUploadCoverImage(context, model))
                           .concatMap(model -> observeUploadVideo(context, model))
                           .concatMap(model -> observeVideoSendSnip(mStoryIds, model))
                           .subscribe(model -> sendSuccess(context, sendJobListener, model),
                               e -> {
                                   Logger2.errorOrFile("SNIP_SEND", "send video error ", e, true);
                                   // The throwable is wrapped so the listener always receives an
                                   // Exception, even for non-Exception throwables.
                                   sendFail(context, sendJobListener, new Exception(e));
                               });
    }

    /**
     * Takes a cover frame, the duration and the checksums from the recorded video,
     * unless the snip already has them.
     */
    private Observable<SceneStorySnipModel> observeTranscodeVideo(final Context context, final VideoChecksumModel[] videoBeans, final SceneStorySnipModel model) {
        // A snip whose cover and video are already in place is passed through unchanged, so a
        // resent job skips extraction.
        return isTranscodeSuccess(context, model) ? Observable.just(model) : Observable.create(new Observable.OnSubscribe<SceneStorySnipModel>() {
            @Override
            public void call(Subscriber<? super SceneStorySnipModel> subscriber) {
                subscriber.onStart();
                final MediaPlayer player = new MediaPlayer();
                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // An empty array throws here, and the catch turns that into onError.
                    String videoSource = videoBeans[0].getVideoBean().videoFile;
                    if (!TextUtils.isEmpty(videoSource)) {
                        retriever.setDataSource(videoSource);
                        // This can return null, in which case no picture file is written but the
                        // path is still recorded below.
                        Bitmap videoFrame = retriever.getFrameAtTime();
                        // The file is named after the current time in milliseconds, for example
                        // 1234567890123.jpg.
                        String picFileName = new File(FileUtils.getPictureDir(context), System.currentTimeMillis() + ".jpg").getPath();

                        //write video frame to picture file.
                        if (videoFrame != null) {
                            FileUtils.saveBitmap(videoFrame, picFileName, true);
                        }

                        player.setDataSource(videoSource);
                        player.prepare();
                        // The player reports milliseconds, and integer division truncates to
                        // seconds, so 15500 ms becomes 15.
                        int duration = player.getDuration() / 1000;

                        model.setCoverImgUrl(picFileName);
                        model.setVideo(videoSource);
                        model.setDuration(duration);

                        model.setVideoCrc(VideoChecksumModel.calculate(videoSource));
                        model.setPictureCrc(VideoChecksumModel.calculate(picFileName));

                        Logger2.debug("SNIP_SEND", "success transcode video");
                        subscriber.onNext(model);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new IllegalArgumentException("empty video file"));
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    // Both native resources are released on success and on error; a failing
                    // retriever release is swallowed so it cannot replace the result already
                    // emitted.
                    player.release();
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        }).doOnNext(m -> SceneStorySnipCache.updateSnip(m, mSnipId));
    }

    /**
     * Every occurrence of "record" in the file name is replaced, so record_1.mp4 maps to
     * video_1.mp4.
     */
    private String buildTranscodeFileName(SceneStorySnipModel model) {
        File recordFile = new File(model.getVideo());
        return recordFile.getName().replace("record", "video");
    }

    private boolean isTranscodeSuccess(Context context, SceneStorySnipModel model) {
        if (TextUtils.isEmpty(model.getCoverImgUrl()) || TextUtils.isEmpty(model.getVideo())) {
            return false;
        }

        // A video already given as an http URL counts as done, without any file check.
        if (model.getVideo().startsWith("http")) {
            return true;
        }

        // For a local video, the step counts as done only if the derived file exists in the
        // video_task directory.
        File trancodeFile = new File(getCacheDir(context), buildTranscodeFileName(model));
        return trancodeFile.exists() ? true : false;
    }

    private File getCacheDir(Context context) {
        return FileUtils.getTaskDir(context, "video_task");
    }

    protected Observable<SceneStorySnipModel> observeVideoSendSnip(final String storyIds, final SceneStorySnipModel model) {

        Observable<Long> sendStepObservable = Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(final Subscriber<? super Long> subscriber) {
                // The story service call is callback based, and each callback outcome is forwarded
                // to the subscriber.
                Selrovel.getStoryService()
                       .sendVideo(storyIds, SceneStorySnipModel.model2Vo(model), new SelrovelApiCallback() {
                           @Override
                           public void onSuccess(Object object) {
                               emitResult((Long) object);
                           }

                           // If a downstream consumer throws during emission, the error is routed
                           // to onError instead of escaping the callback.
                           public void emitResult(Long snipId) {
                               try {
                                   subscriber.onNext(snipId);
                                   subscriber.onCompleted();
                               } catch (Throwable t) {
                                   subscriber.onError(t);
                               }
                           }

                           @Override
                           public void onServiceException(ServiceException ex) {
                               // The base handling runs first, then the error ends the chain.
                               super.onServiceException(ex);
                               subscriber.onError(ex);
                           }

                           @Override
                           public void onNetworkException(NetworkException ex) {
                               super.onNetworkException(ex);
                               subscriber.onError(ex);
                           }
                       });
            }
        });
        // The id returned by the server is stored on the same model instance that the chain passes
        // to sendSuccess.
        return sendStepObservable.map(snipId -> {
            model.setSnipId(snipId);
            return model;
        });
    }
}
