/*
 * Sends one image as a mini message. For PSMS and MOMOSMS jobs, executeSend uploads the file
 * through SliceUploadHelper, keeps the returned picture URI and thumbnail, saves the job as an
 * offline task and then calls sendMiniImageMessage. If picture is already set, the upload is
 * skipped, and jobs in other categories send nothing from executeSend. After the send,
 * processMiniSendResult stores the server picture in the first attachment and loads the local file
 * into the image loader, while sendMessage posts a redirect chosen by the job's origin.
 */
package com.alibaba.android.babylon.im.chat.job;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.common.upload.SliceUploadHelper;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.TaskFromCategory;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.impl.GeneralCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ErrorKeyBuilder;
import unnamed.FileUtils;
import unnamed.ImageLoaderManager;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.OfflineTaskHelper;
import unnamed.SendJobListener;
import unnamed.StringUtils;
import unnamed.CommandRequest;

public class MiniActionImageMsgSendJob extends AbsMiniMsgSendJob {

    private static final long serialVersionUID = 1L;
    protected String photoAbsolutePath = null;
    /**
     * Filled from the upload's "up-uri" and "up-thumb" values; a non-empty picture marks the
     * upload as done.
     */
    private String picture = null;
    private String thumbnail = null;
    private TaskFromCategory from;
    public MiniActionImageMsgSendJob(String conversationId, List<String> receiverIds, File imageFileToSend, String burnFlag, TaskFromCategory from,TaskCategory categoryType) {
        super(conversationId, receiverIds, burnFlag, categoryType);
        this.photoAbsolutePath = imageFileToSend.getAbsolutePath();
        this.from = from;
    }

    @Override
    protected List<Map<String, Object>> getMessageAttachments() {
        List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
        attachments.add(getPhotoMap(photoAbsolutePath, ""));
        return attachments;
    }

    @Override
    protected void executeSend(final Context context, final SendJobListener observer) {
        File file = new File(this.photoAbsolutePath);
        if(getCategory() ==TaskCategory.PSMS||getCategory() ==TaskCategory.MOMOSMS) {
        final GeneralCallback<Map<String, Object>> cb = getMiniSendCallback(context, observer);
        // An empty picture means no upload has finished yet, so the file is uploaded first;
        // otherwise the message is sent with the stored values.
        if (TextUtils.isEmpty(this.picture)) {
                GeneralCallback<Map<String, String>> temp = new GeneralCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> uploadData) {
                        this.handleUploadResult(uploadData);
                    }

                    public void handleUploadResult(Map<String, String> uploadData) {
                        // With a null result nothing else runs and cb is never called.
                        if (uploadData != null) {
                            picture = uploadData.get("up-uri");
                            thumbnail = uploadData.get("up-thumb");
                            // Saving after both fields are set lets a restored job skip the
                            // upload.
                            OfflineTaskHelper.saveOfflineTask(context, MiniActionImageMsgSendJob.this);
                            notifySend(cb);
                        }

                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        cb.onServiceException(e);
                        // Service failures are logged under an IM HTTP error key as well as passed
                        // to cb; network failures are only passed on.
                        Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_HTTP-001"), "[MiniActionImageMsg ServiceException, errorCode=" + e.getError() + "]", true);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        cb.onNetworkException(e);
                    }

                };
                SliceUploadHelper.uploadImage(context, this.photoAbsolutePath, this.getTaskId(), SliceUploadHelper.IM_UPLOAD_WITH_MEDIAID, temp);
        } else {
            notifySend(cb);
        }
        }
    }

    private void notifySend(final Callback<Map<String, Object>> cb){
        Selrovel.getMessageService().sendMiniImageMessage(this.getJobConversationId(), this.mReceiverIds, this.getUUID(),
                this.mFlag, this.picture, this.thumbnail,  cb);
    }

    @Override
    protected final void processMiniSendResult(Map<String, Object> result, ChatModel chatModel) {
        MessageVO messageVO = (MessageVO) chatModel.getContent();
        if(messageVO!=null && messageVO.getAttachments()!=null && messageVO.getAttachments().size() >0 ){
            // The result's picture is written even when it is absent, which stores null in the
            // attachment.
            String picture = (String) result.get("picture");
            ((Map)messageVO.getAttachments().get(0)).put("picture",picture);

            // Concatenating with an empty string turns a missing localPicPath into the text "null"
            // rather than a null reference.
            String path = ""+((Map)messageVO.getAttachments().get(0)).get("localPicPath");
            // The local file is decoded into the image loader's memory only when the server
            // returned a non-blank picture and the file exists.
            if (!StringUtils.isBlank(picture) && FileUtils.isFileExists(path)) {
                try {
                    File file = new File(path);
                    ImageLoaderManager.getImageLoader().decodeFileToMemory(path, file);
                } catch (Throwable ex) {
                    Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_CACHE-002"), "[MiniActionImageMsg processMiniSendResult error]", ex, true);
                }
            }
        }
    }

    @Override
    protected String getSessionContent(Context context) {
        return "[图片]";
    }

    @Override
    protected String getErrorTagInfo() {
        return "sendMiniImageMessage---->>>:";
    }

    @Override
    protected void sendMessage(ChatModel chatModel) {
        // The redirect type is recent, single or group, depending on the origin; any other origin
        // posts nothing.
        if (TaskFromCategory.RECENT_IM == this.from) {
            MessageSender.send(MainHandler.getInstance(), new CommandRequest("activity_redirect", MapTool.create().put("type", "recent").put("model", chatModel).value()));
        } else if (TaskFromCategory.SINGLE == this.from) {
            MessageSender.send(MainHandler.getInstance(), new CommandRequest("activity_redirect", MapTool.create().put("type", "single").put("model", chatModel).value()));
        } else if (TaskFromCategory.GROUP == this.from) {
            MessageSender.send(MainHandler.getInstance(), new CommandRequest("activity_redirect", MapTool.create().put("type", "group").put("model", chatModel).value()));
        }
    }
}
