/*
 * Static entry points for uploading images, videos and audio. For images and videos, isLwpInvalid
 * chooses the SDK slice-upload service when it returns true, and HttpSliceUploadHelper otherwise.
 * Audio always uses the slice service. On the slice path, resume state (UploaderExtra) is looked
 * up by taskId, saved on progress and failure and cleared on success by CallbackUploadListener,
 * except when taskId is SPEC_TASK_ID. A static map also keeps send jobs by task id.
 */
package com.alibaba.android.babylon.common.upload;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.selrovel.protocol.android.LWPService;
import com.selrovel.protocol.upload.Uploader;
import com.selrovel.protocol.upload.UploaderExtra;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.support.Settings;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import unnamed.SelrovelCacheHelper;
import unnamed.StringUtils;

/**
 * 断点续传工具类
 * 目前支持的上传类型：video，image
 * 
 * 上传视频和图片都是一样的模式。
 */
public class SliceUploadHelper implements Serializable{

    private static final long serialVersionUID = 1L;
    
    /**
     * A taskId equal to this value is uploaded without saving or clearing resume state.
     */
    public final static String SPEC_TASK_ID = "-1";
    
    /**
     * Static registry shared by all callers and keyed by taskId; entries stay until removeJob is
     * called.
     */
    private static HashMap<String, AbsSendJob> map = new HashMap<String, AbsSendJob>();
    
    public static boolean IM_UPLOAD_WITH_MEDIAID = false;
    
    public static boolean POST_UPLOAD_WITH_MEDIAID = false;
    
    public static AbsSendJob getJob(String taskId) {
        return map.get(taskId);
    }
    
    /**
     * Null arguments store nothing and return null. Otherwise it returns the job that was
     * replaced, or null if there was none.
     */
    public static AbsSendJob addJob(String taskId, AbsSendJob job) {
        if(taskId == null || job == null) {
            return null;
        }
        return map.put(taskId, job);
    }
    
    public static AbsSendJob removeJob(String taskId) {
        if (taskId == null) {
            return null;
        }
        return map.remove(taskId);
    }
    /**
     * 创建图片上传任务
     * @param context
     * @param path
     * @param taskId  保证整个上传过程中，taskId不变。
     * @param callback
     */
    public static void uploadImage(Context context, String path, String taskId, boolean isForVideo,  
            Callback<Map<String,String>> callback) {
        // Image upload with isPrivate false.
        uploadImage(context, path, taskId, false, isForVideo, callback);
    }

    /**
     * 
     * @param filePath 文件路径
     * @param taskId 断点续传使用的任务id, 保证整个上传过程中，taskId不变。
     * @param isPrivate 是否是私有文件
     * @param isForVideo 写入UploaderExtra的mediaId标志
     * @param hasSnapshot 写入UploaderExtra的hd标志
     * @param callback
     */
    public static void uploadImage(Context context, String filePath, String taskId, boolean isPrivate, 
            boolean isForVideo,  boolean hasSnapshot, Callback<Map<String,String>> callback) {
        // taskId或filePath为空时不上传
        if(StringUtils.isBlank(taskId) || StringUtils.isBlank(filePath)) {
            // Blank input returns without calling the callback, so the caller gets no result for
            // this request.
            return;
        }
        
        // lwp可用且未关闭时走lwp分片上传
        if(isLwpInvalid()){
            // Images look up resume state with isPrivate and the path; video and audio look it up
            // by taskId alone. A fresh UploaderExtra is used when nothing is cached.
            UploaderExtra extra = SelrovelCacheHelper.getInstance().getOrCreateFileSlice(taskId, isPrivate, filePath);
            if(extra == null){
                extra = new UploaderExtra();
            }
            // The current arguments overwrite whatever the cached extra held.
            extra.setFilePath(filePath);
            extra.setPrivate(isPrivate);
            extra.setMediaId(isForVideo);
            extra.setHd(hasSnapshot);
            Selrovel.getSliceUploadService().uploadImage(filePath, extra, new CallbackUploadListener(callback, taskId));
        }else{
            // 第1个参数是断点续传使用的任务id
            new HttpSliceUploadHelper(taskId, context, filePath, "image").upLoad(callback);
        }
    }

    /**
     * 
     * @param filePath 文件路径
     * @param taskId 断点续传使用的任务id, 保证整个上传过程中，taskId不变。
     * @param isPrivate 是否是私有文件
     * @param isForVideo 写入UploaderExtra的mediaId标志
     * @param callback
     */
    public static void uploadImage(Context context, String filePath, String taskId, boolean isPrivate, 
            boolean isForVideo, Callback<Map<String,String>> callback) {
        
        // hasSnapshot defaults to false.
        uploadImage(context, filePath, taskId, isPrivate, isForVideo, false, callback);
    }
    
    /**
     * 创建视频上传任务
     * @param context
     * @param filePath
     * @param taskId 断点续传使用的任务id, 保证整个上传过程中，taskId不变。
     * @param isMediaId
     * @param callback
     */
    public static void uploadMp4(Context context, String filePath, String taskId, 
            boolean isMediaId, Callback<Map<String,String>> callback) {
        // isPrivate defaults to false.
        uploadMp4(context, filePath, taskId, isMediaId, false, callback);
    }
    /**
     * 
     * @param filePath
     * @param taskId
     * @param isMediaId
     * @param isPrivate
     * @param callback
     */
    public static void uploadMp4(Context context, String filePath, String taskId, 
            boolean isMediaId, boolean isPrivate, Callback<Map<String,String>> callback) {
        // taskId或filePath为空时不上传
        if(StringUtils.isBlank(taskId) || StringUtils.isBlank(filePath)) {
            return;
        }
        

        // lwp可用且未关闭时走lwp分片上传
        if(isLwpInvalid()){
            UploaderExtra extra = SelrovelCacheHelper.getInstance().getFileSlice(taskId);
            if(extra == null){
                extra = new UploaderExtra();
            }
            extra.setFilePath(filePath);
            extra.setMediaId(isMediaId);
            extra.setPrivate(isPrivate);
            Selrovel.getSliceUploadService().uploadMp4(filePath, extra, new CallbackUploadListener(callback, taskId));
        }else{
            // The HTTP path gets "video" as its type; isMediaId and isPrivate are not passed on.
            new HttpSliceUploadHelper(taskId, context, filePath, "video").upLoad(callback);
        }
    }
    /**
     * 上传音频类型断点续传
     * @param filePath
     * @param taskId 断点续传使用的任务id
     * @param isMediaId
     * @param isStream 未使用，始终按非流式上传
     * @param callback
     * @return
     */
    public static Uploader uploadAudio(String filePath, String taskId, boolean isMediaId, boolean isStream, 
            Callback<Map<String, String>> callback) {
        // taskId或filePath为空时不上传
        if(StringUtils.isBlank(taskId) || StringUtils.isBlank(filePath)) {
            // Returns null when nothing was started.
            return null;
        }

        UploaderExtra extra = SelrovelCacheHelper.getInstance().getFileSlice(taskId);
        if(extra == null){
            extra = new UploaderExtra();
        }
        extra.setFilePath(filePath);
        extra.setMediaId(isMediaId);
        // isStream is ignored and false is always passed. The returned Uploader comes from the
        // slice service.
        return Selrovel.getSliceUploadService().uploadAudio(filePath, extra, false, new CallbackUploadListener(callback, taskId));
    }
    
    /**
     * 上传音频类型断点续传
     * @param filePath
     * @param taskId 断点续传使用的任务id
     * @param isMediaId
     * @param callback
     * @return
     */
    public static Uploader uploadAudioWithoutStream(String filePath, String taskId, boolean isMediaId, 
            Callback<Map<String,String>> callback){
        return SliceUploadHelper.uploadAudio(filePath, taskId, isMediaId, false, callback);
    }
    
    /**
     * Turns slice-service events into Callback calls and keeps the cached resume state in step
     * with them.
     */
    static class CallbackUploadListener implements Uploader.OnFileUploadListener {
        private Callback<Map<String, String>> callback;
        private String taskId;

        public CallbackUploadListener(Callback<Map<String, String>> callback, String taskId) {
            this.callback = callback;
            this.taskId = taskId;
        }

        @Override
        public void onUploadProcess(UploaderExtra extra, int totalSize, int progressSize) {
            // The extra is saved on every progress event, so a later upload with the same taskId
            // can resume from the latest slice.
            if(!SPEC_TASK_ID.equals(taskId)){
                SelrovelCacheHelper.getInstance().saveFileSlice(taskId, extra);
            }
            callback.onProgressUpdate(totalSize, progressSize);
        }

        @Override
        public void onSuccess(Map<String, String> uploadResultMap) {
            // Resume state is cleared before up-uri is checked, so a success with an empty up-uri
            // reaches the caller as a service exception and the next attempt starts from the
            // beginning.
            if(!SPEC_TASK_ID.equals(taskId)){
                SelrovelCacheHelper.getInstance().clearFileSlice(taskId);
            }
            if (TextUtils.isEmpty(uploadResultMap.get("up-uri"))) {
                ServiceException e = new ServiceException("upload_fail", "服务异常，上传失败");
                callback.onServiceException(e);
            } else {
                callback.onSuccess(uploadResultMap);
            }
        }

        @Override
        public void onFailed(UploaderExtra extra, String errorMsg) {
            // The extra is kept on failure so the next attempt with this taskId can continue, and
            // the error message is passed to the caller.
            if(!SPEC_TASK_ID.equals(taskId)){
                SelrovelCacheHelper.getInstance().saveFileSlice(taskId, extra);
            }
            callback.onServiceException(new ServiceException("upload_fail", errorMsg));
        }

    }
    /**
     * True when the long-lived connection is available and not shut down in Settings; callers take
     * the slice-service path when it is true.
     */
    private static boolean isLwpInvalid(){
        return LWPService.lws_available && !Settings.isLwpShutdown();
    }
    
}
