/*
 * Base for offline jobs that send a story snip: the constructor sets the task category, a task id
 * derived from the snip id, and a comma-joined string of the target story ids. doSend marks the
 * snip read, broadcasts a start command and hands off to the subclass's sendJob; sendSuccess and
 * sendFail each unmark it, broadcast a result and tell the listener. Upload helpers return
 * Observables that skip a path already holding an http URL, fail on a checksum mismatch, and
 * otherwise upload through the slice helper, store the returned up-uri on the model and delete the
 * local file.
 */
package com.alibaba.android.babylon.story.capture.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.common.upload.SliceUploadHelper;
import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.present.VideoChecksumModel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.Callback;

import java.io.File;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;

import unnamed.CallbackActionConsumer;
import unnamed.CommandRequest;
import unnamed.ImageUploadAction;
import unnamed.CoverUploadFunc;
import unnamed.SetCoverImageAction;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.ObservableUtils;
import unnamed.Logger2;
import unnamed.SetPictureAction;
import unnamed.UploadFileFunc;
import unnamed.UploadFileAction;
import unnamed.PictureUploadFunc;
import unnamed.VideoUploadAction;
import unnamed.SetVideoAction;
import unnamed.VideoUploadFunc;
import unnamed.SceneStorySnipCache;
import unnamed.ReadSnipRegistry;
import unnamed.SendJobListener;

public abstract class SnipSendJob extends AbsSendJob {

    protected final long mSnipId;
    protected final long[] mStoryIdArray;
    protected final String mStoryIds;

    public static final String TAG  = "SNIP_SEND";

    /**
     * For snip 42 this gives snip_42, so a given snip always maps to the same task id.
     */
    public static final String  buildTaskId(long snipId){
        return String.format("snip_%d",snipId);
    }

    public SnipSendJob(long[] storyIdArray,long snipId) {
        this.setCategory(TaskCategory.STORY_SEND);
        final String taskId = buildTaskId(snipId);
        this.setTaskId(taskId);
        this.mSnipId = snipId;

        this.mStoryIdArray = storyIdArray;
        // Joined once here because every send request uses the same string.
        this.mStoryIds = buildRequestIds(storyIdArray);
    }

    /**
     * E.g. {3, 7, 9} becomes 3,7,9; an empty array gives an empty string.
     */
    private String buildRequestIds(long[] storyIdArray) {
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<storyIdArray.length;i++){
            if(i!=0){
                sb.append(",");
            }
            sb.append(storyIdArray[i]);
        }
        return sb.toString();
    }

    /**
     * Performs the actual send; only sendSuccess and sendFail clear the read mark and notify the
     * listener.
     */
    protected abstract void sendJob(Context context,SendJobListener jobListener);

    @Override
    public void onSendStart(Context context) {
    }

    @Override
    public void doSend(Context context, SendJobListener jobListener) {
        // Marked before the start broadcast and cleared in both sendSuccess and sendFail.
        ReadSnipRegistry.markRead(mSnipId);
        MessageSender.send(MainHandler.getInstance(), new CommandRequest("SNIP_START_SENDING", MapTool.create().put("SNIP_ID",mSnipId).value()));
        sendJob(context,jobListener);
    }

    protected void sendSuccess(Context context,SendJobListener jobListener,SceneStorySnipModel s) {
        Logger2.debug(TAG,"send success ");
        ReadSnipRegistry.unmarkRead(mSnipId);
        // Status 0 is set before the model is written to the cache and broadcast.
        s.setSendStatus(0);
        updateSnipDb(s);
        MessageSender.send(MainHandler.getInstance(), new CommandRequest("SNIP_SEND_SUCCESS", MapTool.create().put("SNIP_ID", mSnipId).put("STORY_SNIP_MODEL",s).value()));
        jobListener.onJobSucceeded(context,this);
    }

    protected void sendFail(Context context,SendJobListener jobListener,Exception e){
        ReadSnipRegistry.unmarkRead(mSnipId);
        MessageSender.send(MainHandler.getInstance(), new CommandRequest("SNIP_SEND_FAIL", MapTool.create().put("SNIP_ID", mSnipId).value()));
        jobListener.onJobFailed(context,this,e);
    }

    private void updateSnipDb(SceneStorySnipModel s) {
        // Only the first story id is stored; an empty id array throws here.
        final long storyId = mStoryIdArray[0];
        s.setStoryId(storyId);
        SceneStorySnipCache.updateSnip(s,mSnipId);
    }

    protected void deleteLocalFile(String filename) {
        // Null or empty names and files that do not exist are skipped.
        if (!TextUtils.isEmpty(filename)) {
            File file = new File(filename);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    // observe methods

    protected Observable<SceneStorySnipModel> observeUploadPicture(Context context, SceneStorySnipModel model) {
        return buildImageUploadObservable(
                context,
                model,
                model.getPicture(),
                SetPictureAction.getInstance(),
                PictureUploadFunc.create(model)
        );
    }

    /**
     * Recomputes the checksum of the local file and compares it with the value stored on the
     * model.
     */
    public static Boolean isPictureChecksumValid(SceneStorySnipModel model) {
        return VideoChecksumModel.calculate(model.getPicture())
                == model.getPictureCrc();
    }

    protected Observable<SceneStorySnipModel> observeUploadCoverImage(Context context, SceneStorySnipModel model){
        return buildImageUploadObservable(
                context,
                model,
                model.getCoverImgUrl(),
                SetCoverImageAction.getInstance(),
                CoverUploadFunc.create(model));
    }

    public static Boolean isCoverChecksumValid(SceneStorySnipModel model) {
        return VideoChecksumModel.calculate(model.getCoverImgUrl())
                == model.getPictureCrc();
    }

    protected Observable<SceneStorySnipModel> observeUploadVideo(Context context, SceneStorySnipModel model){
        return buildFileUploadObservable(
                model.getVideo(),
                model,
                VideoUploadAction.create(this, context, model),
                SetVideoAction.getInstance(),
                VideoUploadFunc.create(model));
    }

    /**
     * Passes the task id so the upload is tied to this job.
     */
    public void uploadVideoSlice(Context context, SceneStorySnipModel s , Callback c) {
        SliceUploadHelper.uploadMp4(context, s.getVideo(),getTaskId(), false, false, c);
    }

    public static Boolean isVideoChecksumValid(SceneStorySnipModel model) {
        return VideoChecksumModel.calculate(model.getVideo())
                == model.getVideoCrc();
    }

    private Observable<SceneStorySnipModel> buildImageUploadObservable(Context context,
                                                                              SceneStorySnipModel s,
                                                                              String filepath,
                                                                              Action2<SceneStorySnipModel, String> doAfter,
                                                                              Func0<Boolean> checksum) {

        return buildFileUploadObservable(
                filepath,
                s,
                ImageUploadAction.create(this, context, filepath),
                doAfter,
                checksum);
    }

    public void uploadImageSlice(Context context, String filepath , Callback c) {
        SliceUploadHelper.uploadImage(context, filepath,getTaskId(), false, false, c);
    }

    private Observable<SceneStorySnipModel> buildFileUploadObservable(String filepath,
                                                                            final SceneStorySnipModel model,
                                                                            Action1<Callback<Map<String, String>>> registry,
                                                                            Action2<SceneStorySnipModel, String> doAfter,
                                                                            Func0<Boolean> checksum) {

        // return Observable
        Observable<SceneStorySnipModel> re;

        // Checked first, so an already uploaded path skips both the checksum and the upload, and
        // the model passes through unchanged.
        if (isUploaded(filepath)) {
            re = Observable.just(model);
        } else if(checksum != null && !checksum.call()){
            re = Observable.error(new Throwable("Check  crc error"));
        } else {

            // Uploads when subscribed, turns the returned map into the updated model, then runs
            // the follow-up action built with this job.
            re = ObservableUtils
                    .fromCallback(CallbackActionConsumer.create(registry))
                    .map(UploadFileFunc.create(this, doAfter, model, filepath))
                    .doOnNext(UploadFileAction.create(this));
        }

        return re;
    }

    /**
     * Hands the up-uri value to the setter action, which gets null if the key is absent, then
     * deletes the local file and returns the same model.
     */
    public SceneStorySnipModel onFileUploaded(Action2 action, final SceneStorySnipModel s, final String filepath, Map<String, String> uriMap) {
        action.call(s, uriMap.get("up-uri"));

        deleteLocalFile(filepath);
        Logger2.debug(TAG,"file upload success ");

        return s;
    }

    public void updateSnipAfterUpload(SceneStorySnipModel s){
        SceneStorySnipCache.updateSnip(s,mSnipId);
    }

    private boolean isUploaded(String uri) {
        // Also true for https; null or empty is false.
        return !TextUtils.isEmpty(uri) && uri.startsWith("http");
    }
}
