/*
 * Sends a voice recording as a mini audio message. executeSend first rejects an invalid recording
 * through the send callback; PSMS and MOMOSMS jobs then go to sendToIm, while other categories
 * send the file and duration through the public platform service. sendToIm reuses an uploaded
 * mVoiceUrl if there is one. Otherwise it commits a streaming upload when real-time upload is on
 * and FileUploader still reports this path as uploading, and falls back to a whole-file upload
 * when streaming is not possible or fails. sendMessage rewrites the URL host and sends the URL,
 * duration and live avatar, and processMiniSendResult applies the same host rewrite to the
 * returned link.
 */
package com.alibaba.android.babylon.im.chat.job;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.common.upload.SliceUploadHelper;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.protocol.upload.Uploader;
import com.selrovel.protocol.upload.UploaderExtra;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.impl.GeneralCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AudioUtils;
import unnamed.ErrorKeyBuilder;
import unnamed.FileUploader;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.OfflineTaskHelper;
import unnamed.SendJobListener;

public class MiniAudioMsgSendJob extends AbsMiniMsgSendJob {

    private static final String AUDIOTAG = "audiojob";
    private static final long serialVersionUID = 1L;
    /**
     * Absolute local path of the recording, also used as the key for the streaming upload in
     * FileUploader.
     */
    private String audioLink = null;
    /**
     * Set only by the second constructor; while it is false, the streaming path is never tried.
     */
    private boolean isRealTimeUpload = false;
    /**
     * Uploaded voice URL; once set, sendToIm sends straight away without uploading again.
     */
    private String mVoiceUrl = null;

    private static boolean DEBUG_MODE = true;
    private static final String SESSION_TITLE_AUDIO = "[语音]";
    private static final String SESSION_TITLE_BURNED = "[消息]";
    /**
     * Duration as given to the constructor, sent unchanged with the message.
     */
    private int audioLength;

    public MiniAudioMsgSendJob(final String conversationId,
                               final List<String> uidList,
                               final File audioFile,
                               final int duration,
                               final String flag,
                               final TaskCategory categoryType) {
        super(conversationId, uidList, flag, categoryType);
        this.audioLength = duration;
        this.audioLink = audioFile.getAbsolutePath();

    }
    public MiniAudioMsgSendJob(final String conversationId,
            final List<String> uidList,
            final File audioFile,
            final int duration,
            final String flag,
            final TaskCategory categoryType,
            boolean isRealTimeUpload) {
        this(conversationId, uidList, audioFile, duration, flag, categoryType);
        this.isRealTimeUpload = isRealTimeUpload;

    }

    private static final HashMap<String, Object> getAudioMap(String link, int length) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "audio");
        map.put("localLink", link);
        // Both keys start as the local file link; processMiniSendResult later replaces link with
        // the server link.
        map.put("link", link);
        map.put("duration", length);
        return map;
    }

    @Override
    protected List<Map<String, Object>> getMessageAttachments() {
        List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
        attachments.add(getAudioMap("file://" + this.audioLink, this.audioLength));
        return attachments;
    }


    @Override
    protected final void executeSend(final Context context, final SendJobListener observer) {
        File file = new File(this.audioLink);
        // An invalid recording ends the job here as a failed send.
        if (!AudioUtils.isRecordingValid(context, file)) {
            // The failure goes through the normal send callback, so observers see it like any
            // other failed send.
            getMiniSendCallback(context, observer).onServiceException(new ServiceException("invalid recording"));
            return;
        }

        if (getCategory() ==TaskCategory.PSMS||getCategory() ==TaskCategory.MOMOSMS) {
            sendToIm(context, observer, file);
        }else{
            sendToPp(context, observer, file);
        }
    }

    private void sendToPp(final Context context, final SendJobListener observer, File file) {
        Selrovel.getPublicPlatformService()
                .sendAudioMessage(getJobConversationId(),
                        file,
                        this.audioLength,
                        getMiniSendCallback(context, observer));

    }

    private void sendToIm(final Context context, final SendJobListener observer, final File file) {
            // 如果已经传全语音
            if (!TextUtils.isEmpty(mVoiceUrl)) {
                sendMessage(getMiniSendCallback(context, observer));
            } else {
                // 如果没有传完。但是边录音边传，等待流式语音传完
                boolean isRealUpload = realUploadAudio(context, observer, file);
                // 如果没有边录音边传， 则采用传统语音上传
                if (!isRealUpload) {
                    uploadAudioFile(context, observer, file);
                }
            }

    }



    private boolean realUploadAudio(final Context context, final SendJobListener observer, final File file){
        // Streaming is committed only for real-time jobs whose upload is still open in
        // FileUploader; returning false here makes sendToIm upload the whole file.
        if (isRealTimeUpload && FileUploader.isUploading(audioLink)) {
            return doRealTimeUpload(context, observer, file);
        }
        return false;
    }


    private boolean doRealTimeUpload(final Context context, final SendJobListener observer, final File file){
        final GeneralCallback<Map<String, Object>> sendCallback = getMiniSendCallback(context, observer);

        // The boolean returned by commitStreaming becomes this method's result; the final argument
        // is true only when mFlag is read_burned.
        return FileUploader.commitStreaming(audioLink, new Uploader.OnFileUploadListener() {
            @Override
            public void onSuccess(Map<String, String> resMapping) {
                mVoiceUrl = FileUploader.getUploadUri(resMapping);
                // The job is saved as an offline task once mVoiceUrl is set, so a later run of
                // sendToIm sends without uploading.
                OfflineTaskHelper.saveOfflineTask(context, MiniAudioMsgSendJob.this);
                sendMessage(sendCallback);
            }

            @Override
            public void onFailed(UploaderExtra uploaderExtra, String msg) {
                // On a failed commit, the URL is cleared and the whole file is uploaded instead,
                // so one failure does not end the send.
                mVoiceUrl = null;
                uploadAudioFile(context, observer, file);
                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_HTTP-001"), "[MiniAudioMsgSendJob commitStreamingLastFragment error:" + msg + "]", true);
            }

            @Override
            public void onUploadProcess(UploaderExtra uploaderExtra, int uploadSize, int totalSize) {
                // Progress reports keep the URL unset until the commit succeeds.
                mVoiceUrl = null;
            }
        }, "read_burned".equals(mFlag));
    }

    private void uploadAudioFile(final Context context, final SendJobListener observer, final File file) {
        final GeneralCallback<Map<String, Object>> sendCallback = getMiniSendCallback(context, observer);
        //文件上传到服务器
        SliceUploadHelper.uploadAudioWithoutStream(file.getPath(), getTaskId(), false, new SelrovelApiCallback<Map<String, String>>(context) {
            @Override
            public void onSuccess(Map<String, String> result) {
                this.handleUploadResult(result);
            }

            public void handleUploadResult(Map<String, String> uploadResult) {
                // The URL is taken from the up-uri entry and sent at once; upload errors are
                // passed to the send callback unchanged.
                mVoiceUrl = uploadResult.get("up-uri");
                sendMessage(sendCallback);
            }

            @Override
            public void onServiceException(ServiceException e) {
                sendCallback.onServiceException(e);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                sendCallback.onNetworkException(e);
            }
        });
    }

    private void sendMessage(GeneralCallback<Map<String, Object>> callback) {
        // The host rewrite is applied before sending, and the rewritten URL is kept in mVoiceUrl.
        mVoiceUrl = replaceHost(mVoiceUrl);
        Selrovel.getMessageService().sendMiniAudioMessage(getJobConversationId(), mReceiverIds
                , getUUID(), mFlag, mVoiceUrl, audioLength, mDefaultMessageVO.getLiveAvatar(), callback);
    }

    /**
     * Stores the host-rewritten link from the send result in the first attachment.
     */
    @Override
    protected final void processMiniSendResult(Map<String, Object> result, ChatModel chatModel) {
        MessageVO messageVO = (MessageVO) chatModel.getContent();
        if(messageVO!=null && messageVO.getAttachments()!=null && messageVO.getAttachments().size() >0 ){
            String link = (String) result.get("link");
            link = replaceHost(link);
            ((Map)messageVO.getAttachments().get(0)).put("link", link);
        }
    }

    @Override
    protected final String getSessionContent(Context context) {
        // mFlag must be non-null here; read_burned chooses the burned-message label, and any other
        // flag chooses the voice label.
        return mFlag.equals("read_burned") ? SESSION_TITLE_BURNED : SESSION_TITLE_AUDIO;
    }

    @Override
    protected String getErrorTagInfo() {
        return "sendMiniAudioMessage---->>>:";
    }

    private String replaceHost(String url) {
        String newUrl = url;
        // Only a URL starting with the first prefix is changed: that prefix is swapped for the
        // second one and the rest of the path is kept.
        if (newUrl.startsWith("http://images-origin.example/")) {
            newUrl = newUrl.replaceFirst("http://images-origin.example/", "http://images-cdn.example/");
        }
        return newUrl;
    }

}
