/*
 * Sends a dynamic image message: a background picture with positioned GIF overlays and background
 * audio, which the server assembles into a short video. For PSMS and MOMOSMS jobs the work runs in
 * stages. onPreStart swaps the photo for a cached thumbnail, and sliceUploadImage uploads it into
 * mPicture. combineDynamicChartlet then has Uploader.asyncAssembleTo build the video, storing
 * mVideoUrl, mThumbUrl and mDuration, and updateThumbnailAndDB rewrites the stored message before
 * notifySend sends it. executeSend skips each stage whose result field is already set, and the job
 * is saved as an offline task once mPicture is known; other categories send the photo file through
 * the public platform service instead.
 */
package com.alibaba.android.babylon.im.chat.job;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.common.upload.SliceUploadHelper;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.ImageEditResultModel;
import com.alibaba.android.babylon.model.TaskFromCategory;
import com.selrovel.protocol.upload.GifMeta;
import com.selrovel.protocol.upload.Uploader;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.impl.GeneralCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BitmapThumbnailer;
import unnamed.ChatMessageDao;
import unnamed.FileUtils;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.OfflineTaskHelper;
import unnamed.SendJobListener;
import unnamed.CommandRequest;

public class DynamicImageMsgSendJob extends AbsMiniMsgSendJob {

    private static final String TAG = "ImageEditVideoMsgSendJob";


    /**
     * Set only by the first constructor; getGifMetas and combineDynamicChartlet read its GIF list
     * and background audio URL.
     */
    private ImageEditResultModel mImageEditResultModel;
    private String mPhotoAbsolutePath = null;
    /**
     * Server URI of the uploaded picture, taken from "up-uri"; while it is empty, executeSend
     * uploads again.
     */
    private String mPicture = null;
    private String mMessageId = null;
    /**
     * Assembly results, or values given up front by the second constructor; updateThumbnailAndDB
     * writes them into the first attachment.
     */
    private String mVideoUrl = null;
    private String mThumbUrl = null;
    private int mDuration;
    /**
     * Chooses the redirect in sendMessage; the first constructor leaves it null, so those jobs
     * post no redirect.
     */
    private TaskFromCategory from;

    public DynamicImageMsgSendJob(String conversationId,
                                  List<String> receiverIds,
                                  ImageEditResultModel imageEditResultModel,
                                  String burnFlag,
                                  TaskCategory categoryType) {
        super(conversationId, receiverIds, burnFlag, categoryType);
        this.mImageEditResultModel = imageEditResultModel;
        // The photo path starts as the edited background image file and may be replaced in
        // onPreStart.
        this.mPhotoAbsolutePath = this.mImageEditResultModel.mBgImageFile.getAbsolutePath();
    }

    public DynamicImageMsgSendJob(String conversationId,
                                  List<String> receiverIds,
                                  String videoUrl,
                                  String thumnail,
                                  int duration,
                                  String burnFlag,
                                  TaskFromCategory from,
                                  TaskCategory categoryType) {
        super(conversationId, receiverIds, burnFlag, categoryType);
        this.mVideoUrl = videoUrl;
        this.mThumbUrl = thumnail;
        this.mDuration = duration;
        // The thumbnail value doubles as the photo path, so the empty-path check in executeSend
        // passes whenever a thumbnail was given.
        this.mPhotoAbsolutePath = thumnail;
        this.from = from;
    }

    @Override
    protected void onPreStart(Context context){
        super.onPreStart(context);
        File cachefile = FileUtils.getCacheDir(context);
        // A path already inside the app cache directory is kept as it is; any other non-empty path
        // is replaced by a thumbnail file.
        if(!TextUtils.isEmpty(mPhotoAbsolutePath) && !mPhotoAbsolutePath.startsWith(cachefile.getAbsolutePath())){
            final File file = BitmapThumbnailer.createThumbnailFile(context, Uri.fromFile(new File(mPhotoAbsolutePath)));
            if(file!=null){
                mPhotoAbsolutePath = file.getAbsolutePath();
            }else{
                // An empty path makes executeSend return without sending anything.
                mPhotoAbsolutePath = "";
            }
        }
    }
    @Override
    protected List<Map<String, Object>> getMessageAttachments() {
        List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
        attachments.add(getVideoMap());
        return attachments;
    }

    @Override
    protected void executeSend(final Context context, final SendJobListener observer) {
        final GeneralCallback<Map<String, Object>> cb = getMiniSendCallback(context, observer);
        // When mMsgJobType is 2, nothing is uploaded or assembled: the job sends only if both
        // video and thumbnail URLs are present, and otherwise ends without a callback.
        if(mMsgJobType == 2){
            if (!TextUtils.isEmpty(mVideoUrl) && !TextUtils.isEmpty(mThumbUrl)) {
                updateThumbnailAndDB();
                notifySend(cb);
            }
            return ;
        }

        if (TextUtils.isEmpty(this.mPhotoAbsolutePath)) {
            return;
        }
        // Each branch resumes at the first stage whose result is missing: no picture means upload,
        // a picture without video means assembly, and both mean send only.
        if(getCategory() ==TaskCategory.PSMS||getCategory() ==TaskCategory.MOMOSMS){
            if(TextUtils.isEmpty(mPicture)){
                this.sliceUploadImage(context,false,cb,this,observer);
            }else if(TextUtils.isEmpty(mVideoUrl)){
                combineDynamicChartlet(cb);
            }else{
                notifySend(cb);
            }
        }else{
            // Other categories send the local photo file in one call, with no assembly step.
            Selrovel.getPublicPlatformService().sendMessage(this.getJobConversationId(), null, new File(this.mPhotoAbsolutePath), cb);
        }
    }
    protected void sliceUploadImage(final Context context, boolean isPrivate, final GeneralCallback<Map<String, Object>> cb, final AbsSendJob job, final SendJobListener observer) {
        // Registers this job with the upload helper under its task id before the upload starts.
        SliceUploadHelper.addJob(getTaskId(), this);
        GeneralCallback<Map<String, String>> temp = new GeneralCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> uploadData) {
                this.handleUploadResult(uploadData);
            }

            public void handleUploadResult(Map<String, String> uploadData) {
                // A null result stops the chain here without calling cb, so the job is neither
                // sent nor reported as failed.
                if (uploadData != null) {
                    mPicture = uploadData.get("up-uri");
                    // Saving after mPicture is set lets a later executeSend skip the upload and go
                    // straight to assembly.
                    OfflineTaskHelper.saveOfflineTask(context, job);
                    combineDynamicChartlet(cb);
                }

            }

            @Override
            public void onServiceException(ServiceException e) {
                cb.onServiceException(e);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                cb.onNetworkException(e);
            }
        };
        // The flag only picks the boolean passed to uploadImage; executeSend always passes false.
        if (isPrivate) {
            SliceUploadHelper.uploadImage(context, this.mPhotoAbsolutePath, this.getTaskId(), true, SliceUploadHelper.IM_UPLOAD_WITH_MEDIAID, temp);
        } else{
            SliceUploadHelper.uploadImage(context, this.mPhotoAbsolutePath, this.getTaskId(), false, SliceUploadHelper.IM_UPLOAD_WITH_MEDIAID, temp);
        }
    }
 private void combineDynamicChartlet(final GeneralCallback<Map<String, Object>> cb){
     List<GifMeta> gifMeta = getGifMetas();
     // The GIF metas, the background audio URL and the uploaded picture URI go together to the
     // server for assembly.
     Uploader.asyncAssembleTo(gifMeta, mImageEditResultModel.mBgAudioUrl, mPicture, 7000L, new Uploader.OnAssembleListener() {
         @Override
         public void onSuccess(String videoUrl, String thumbnail, int duration) {
             if (thumbnail != null) {
                 // insert the ".320x320" size suffix before the file extension
                 int index = thumbnail.lastIndexOf(46);
                 // For example, a thumbnail ending in pic.jpg becomes pic.320x320.jpg; 46 is the
                 // character code of the dot.
                 thumbnail = thumbnail.substring(0, index) + ".320x320" + thumbnail.substring(index);
             }
             mThumbUrl = thumbnail;
             mVideoUrl = videoUrl;
             mDuration = duration;
             updateThumbnailAndDB();
             notifySend(cb);
         }
         @Override
         public void onFailed(String errstr) {
             // An assembly failure is reported to cb as a service exception carrying the server's
             // error text.
             ServiceException exception = new ServiceException(errstr);
             cb.onServiceException(exception);
             Logger2.debug(TAG, "Uploader.asyncAssembleTo Failed.");
         }
      });
 }
   private void notifySend(final Callback<Map<String, Object>> cb){
       // Categories other than PSMS and MOMOSMS send nothing here, because their send already
       // happened in executeSend.
       if(getCategory() ==TaskCategory.PSMS  ||getCategory() ==TaskCategory.MOMOSMS){
           Selrovel.getMessageService().sendMiniDynamicImageMessage(getJobConversationId(), mReceiverIds, getUUID(), "",mThumbUrl, mVideoUrl, (long) mDuration, mFlag, cb);
       }
   }
    private void updateThumbnailAndDB(){
        List<Map<String, Object>> attachments = mDefaultMessageVO.getAttachments();
        // The cast needs the first attachment to be a HashMap, as getVideoMap produces; the map is
        // changed in place, so mDefaultMessageVO already holds the new values.
        HashMap<String, Object> imageEditVideoMap = (HashMap) attachments.get(0);
        imageEditVideoMap.put("type", "dynamic_image");
        imageEditVideoMap.put("thumbnail", mThumbUrl);
        imageEditVideoMap.put("playLink", mVideoUrl);
        imageEditVideoMap.put("duration", mDuration);
        attachments.set(0, imageEditVideoMap);
        Map<String, Object> data = MapTool.create().put("id", getTaskId()).value();
        data.put("attachments", attachments);
        // The command carries the task id and the updated attachments so the main thread can
        // refresh the message on screen.
        MessageSender.send(MainHandler.getInstance(), new CommandRequest("onImageEditVideoThumbnailUpdate", data));
        // The stored chat row for this task is looked up and saved again with the updated content.
        ChatModel chatModel = ChatMessageDao.queryChatByDataId("", mConversationId, getTaskId(), getChatDataType());
        chatModel.setContent(mDefaultMessageVO);
        ChatMessageDao.saveChatMessage("", chatModel, false);
    }
    private final HashMap<String, Object> getVideoMap(){
        HashMap<String, Object> map = new HashMap<>();
        // Only the type is set here; the thumbnail, play link and duration are added by
        // updateThumbnailAndDB once they are known.
        map.put("type", "dynamic_image");
        return map;
    }

    /** Nothing to update from the send result. */
    @Override
    protected void processMiniSendResult(Map<String, Object> result, ChatModel chatModel) {
    }

    @Override
    protected String getSessionContent(Context context) {
        // A fixed session label, the same at every stage of the send.
        return "[图片]";
    }

    private List<GifMeta> getGifMetas(){
        // Builds one GifMeta per edited GIF, in list order, copying URL, position, size and angle;
        // an empty GIF list yields an empty list.
        List<GifMeta> metas = new ArrayList<GifMeta>();
        List<ImageEditResultModel.ImageEditGifModel> models = mImageEditResultModel.mImageEditGifList;
        for (ImageEditResultModel.ImageEditGifModel model : models){
            GifMeta gifMeta = new GifMeta();
            gifMeta.setUrl(model.mGifUrl);
            gifMeta.setX(model.mPositionX);
            gifMeta.setY(model.mPositionY);
            gifMeta.setW(model.mWidth);
            gifMeta.setH(model.mHeight);
            gifMeta.setAngle(model.mAngle);
            metas.add(gifMeta);
        }
        return metas;
    }

    @Override
    protected void sendMessage(ChatModel chatModel) {
        // Posts an activity_redirect command whose type matches the origin; any other origin,
        // including null, posts nothing.
        if (TaskFromCategory.RECENT_IM == this.from) {
            MessageSender.send(MainHandler.getInstance(), new CommandRequest("activity_redirect", MapTool.create().put("type", "recent").put("model", chatModel).value()));
        } else if (TaskFromCategory.SINGLE == this.from) {
            MessageSender.send(MainHandler.getInstance(), new CommandRequest("activity_redirect", MapTool.create().put("type", "single").put("model", chatModel).value()));
        } else if (TaskFromCategory.GROUP == this.from) {
            MessageSender.send(MainHandler.getInstance(), new CommandRequest("activity_redirect", MapTool.create().put("type", "group").put("model", chatModel).value()));
        }
    }
}
