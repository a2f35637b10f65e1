/*
 * Sends a short-video chat message in two phases: first the cover picture and the video file are
 * uploaded through slice uploads, then the message carrying the returned remote URIs is sent.
 * Upload progress lives in per-attachment flags inside the message's attachment maps (0 not
 * started, 1 uploading, 2 done, 3 failed), and updateSendJobState runs after every flag change to
 * persist the message and offline task and to decide the next step. The video file may arrive
 * later than the picture, so the job registers itself with TranscodeServiceManager under the local
 * picture path and picks up the transcoded file from its pending list. Once both flags read 2,
 * executeSend posts the message once, and upload failures go through shared handlers that report
 * the failure and unregister the job.
 */
package com.alibaba.android.babylon.biz.im.chat.jobs;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.common.upload.SliceUploadHelper;
import com.alibaba.android.babylon.im.chat.job.AbsMiniMsgSendJob;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ChatMessageDao;
import unnamed.ReadStatusManager;
import unnamed.Logger2;
import unnamed.CommandRequest;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.FileUtils;
import unnamed.UserSession;
import unnamed.SelrovelApiCallback;
import unnamed.UploadableMessage;
import unnamed.TranscodeServiceManager;
import unnamed.HashFileNameGenerator;
import unnamed.OfflineTaskHelper;
import unnamed.SendJobListener;

public class MiniVideoMsgSendJob extends AbsMiniMsgSendJob implements UploadableMessage {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = "MiniVideoMsgSendJob";

    /**
     * Fixed label returned by getSessionContent as the conversation preview text.
     */
    private static final String SESSION_TITLE_VIDEO = "[视频]";

    /**
     * Attachment key set to true when an upload pass finds a local video path and false while that
     * path is still empty.
     */
    public static final String VIDEO_PREPARE_FLAG = "video_prepare_flag";

    /**
     * Attachment keys for the picture and video upload states, each holding 0 before upload, 1
     * while uploading, 2 after success and 3 after failure.
     */
    private static final String PIC_UPLOADED_FLAG = "pic_uploaded_flag";
    private static final String VIDEO_UPLOADED_FLAG = "video_uploaded_flag";

    private static final int STATE_UNSEND = 0;
    private static final int STATE_SENDING = 1;
    private static final int STATE_SEND_SUCCESS = 2;
    private static final int STATE_SEND_ERROR = 3;

    /**
     * Text sent with the video; nothing in this class changes it from empty.
     */
    private String content = "";

    /**
     * thumbnail and link start null and receive the remote URIs returned by the picture and video
     * uploads; localPic and localLink are the on-device files.
     */
    private String thumbnail;
    private String link;
    private String localPic;
    private String localLink;
    private long duration;

    /**
     * Set on the first send so that repeated executeSend calls post the message only once.
     */
    private boolean sendedFlag;

    public MiniVideoMsgSendJob(String cid, List<String> receiverIds , String flag, TaskCategory categoryType,
                               String localPic, String localLink, long duration) {
        super(cid, receiverIds , flag, categoryType);
        this.localPic = localPic;
        this.localLink = localLink;
        // Duration is narrowed to int before clamping, so a value beyond int range wraps first.
        this.duration = TranscodeServiceManager.getInstance().clampDuration((int) duration);
        
        // 若视频已转码完成，直接使用转码后的文件
        String video = TranscodeServiceManager.getInstance().getPendingVideo(localPic);
		if (!TextUtils.isEmpty(video)) {
			this.localLink = video;// 真是文件location
			TranscodeServiceManager.getInstance().removePendingVideo(localPic);
		} else {
			TranscodeServiceManager.getInstance().putSendJob(localPic, this);
		}
    }

    /**
     * Replaces the video path; later upload passes and state updates use the new file.
     */
    @Override
    public void setLocalLink(String localLink) {
		this.localLink = localLink;
	}

    public String getConversationId() {
        return mConversationId;
    }

    @Override
    public MessageVO getMessageVO() {
        return mDefaultMessageVO;
    }


    private final HashMap<String, Object> getVideoMap() {
        HashMap<String, Object> attachment = new HashMap<String, Object>();
        attachment.put("type", "video");
        attachment.put("content", content);
        attachment.put("picture", "file://" + localPic);
        attachment.put("localPic", "file://" + localPic);
        attachment.put("thumbnail", "file://" + localPic);
        attachment.put("link", "file://" + localLink);
        attachment.put("playLink", "file://" + localLink);
        attachment.put("localLink", "file://" + localLink);
        attachment.put("duration", duration);
        attachment.put(PIC_UPLOADED_FLAG, 0);
        attachment.put(VIDEO_UPLOADED_FLAG, 0);
        attachment.put(VIDEO_PREPARE_FLAG, false);
        return attachment;
    }

    @Override
    protected List<Map<String, Object>> getMessageAttachments() {
        List<Map<String, Object>> mediaList = new ArrayList<Map<String, Object>>();
        mediaList.add(getVideoMap());
        return mediaList;
    }

    @Override
    protected final void processMiniSendResult(Map<String, Object> miniResult, ChatModel tempModel) {
        //Empty implement
    }

    @Override
    protected final void executeSend(final Context context, final SendJobListener observer) {
        Logger2.info(TAG, "executeSend.localPic=" + localPic + "  localLink=" + localLink);
        Logger2.info(TAG, "executeSend." +  mDefaultMessageVO.getAttachments());
		// Only a fully uploaded message is sent; otherwise the job is marked not sendable, saved
		// as an offline task, registered by picture path and the uploads start.
		if (isAttachementUploaded()) {
			if (!sendedFlag) {
				sendedFlag = true;
				TranscodeServiceManager.getInstance().removeSendJob(localPic);
				// PSMS and MOMOSMS go through the message service with receivers, UUID and flag;
				// every other category goes through the public platform service, which takes only
				// conversation, link, thumbnail and duration.
				if (getCategory() == TaskCategory.PSMS || getCategory() == TaskCategory.MOMOSMS) {
					Selrovel.getMessageService().sendMiniVideoMessage(getJobConversationId(),
							mReceiverIds, getUUID(), content, thumbnail, link, duration, mFlag,
							getMiniSendCallback(context, observer));
					Logger2.info(TAG, "--->sendMiniVideoMessage");
				} else {
					Selrovel.getPublicPlatformService().sendVideoMessage(getJobConversationId(), link,
							thumbnail, duration, getMiniSendCallback(context, observer));
					Logger2.info(TAG, "--->sendVideoMessage");
				}
			}
		} else {
			setCanDoSend(false);
			OfflineTaskHelper.saveOfflineTask(context, this);
			TranscodeServiceManager.getInstance().putSendJob(localPic, this);
			executeAsyncUploadTask(context, observer);
		}
    }


	/**
	 * Flags of 0 or 3 start or retry an upload while 1 and 2 are skipped, so calling this again
	 * does not restart running or finished uploads.
	 */
	public void executeAsyncUploadTask(final Context context, final SendJobListener observer) {
		List<Map<String, Object>> attachments = mDefaultMessageVO.getAttachments();
		if (attachments != null) {
			int i = 0;
			for (final Map<String, Object> attachment : attachments) {
				// i numbers attachments from 1 to keep upload task ids distinct, e.g. the task id
				// plus "i1" for the first picture and "v1" for its video.
				i++;
				File f = new File(localPic);
				// The cast unboxes the stored flag, so each attachment must carry both flags as
				// Integer values, as getVideoMap sets them.
				int picUploadFlag = (Integer) attachment.get(PIC_UPLOADED_FLAG);
				if (f.exists() && ((picUploadFlag == 0) || 3 == picUploadFlag)) {
					// Marking 1 and persisting before the upload starts keeps a second pass from
					// starting a duplicate upload.
					attachment.put(PIC_UPLOADED_FLAG, 1);
					updateSendJobState(context, observer);
	
					SliceUploadHelper.uploadImage(context, localPic, getTaskId() + "i" + i,
							SliceUploadHelper.IM_UPLOAD_WITH_MEDIAID, new SelrovelApiCallback(context) {
								@SuppressWarnings("unchecked")
								@Override
								public void onSuccess(Object retObj) {
									onImageUploadResult((Map<String, String>) retObj);
								}
	
								public void onImageUploadResult(Map<String, String> keyMap) {
									String bigImage = "";
									if (keyMap != null) {
										bigImage = keyMap.get("up-uri");
									}
									Logger2.info(TAG, "bigImage:" + bigImage);
									// A null result map leaves the picture URIs empty, yet the
									// flag still becomes 2.
									thumbnail = bigImage;
									attachment.put("picture", bigImage);
									attachment.put("thumbnail", bigImage);
									attachment.put(PIC_UPLOADED_FLAG, 2);
									// This can trigger the send, or start the video upload if a
									// transcoded file has become available.
									updateSendJobState(this.context, observer);
								}
	
								@Override
								public void onServiceException(ServiceException se) {
									attachment.put(PIC_UPLOADED_FLAG, 3);
									updateSendJobState(this.context, observer);
									handleServiceException(this.context, se, observer);
									Logger2.info(TAG, "图片上传失败");
								}
	
								@Override
								public void onNetworkException(NetworkException ne) {
									attachment.put(PIC_UPLOADED_FLAG, 3);
									updateSendJobState(this.context, observer);
									handleNetworkException(this.context, ne, observer);
									Logger2.info(TAG, "图片上传_网络异常");
								}
	
							});
				}
				// With no local video yet the method returns here, ending the loop; later
				// updateSendJobState finds the pending file and calls this again, where picture
				// flag 2 skips the picture and video flag 0 starts the video.
				if (TextUtils.isEmpty(localLink)) {
					attachment.put(VIDEO_PREPARE_FLAG, false);
					return;
				} else {
					attachment.put(VIDEO_PREPARE_FLAG, true);
				}
	
				File vFile = new File(localLink);
				int videoUploadFlag = (Integer) attachment.get(VIDEO_UPLOADED_FLAG);
				if (vFile.exists() && (videoUploadFlag == 0 || 3 == videoUploadFlag)) {
					attachment.put(VIDEO_UPLOADED_FLAG, 1);
					// localLink may have changed since construction, so the attachment's local URI
					// is refreshed.
					attachment.put("localLink", "file://" + localLink);
					updateSendJobState(context, observer);
					SliceUploadHelper.uploadMp4(context, localLink, getTaskId() + "v" + i,
							SliceUploadHelper.IM_UPLOAD_WITH_MEDIAID, new SelrovelApiCallback(context) {
								@Override
								public void onSuccess(Object retObj) {
									@SuppressWarnings("unchecked")
									Map<String, String> keyMap = (Map<String, String>) retObj;
									onVideoUploadResult(keyMap);
								}
	
								public void onVideoUploadResult(Map<String, String> keyMap) {
									// The remote URI becomes both link and playLink, the local
									// file is copied into the download cache, and the state update
									// may then send the message.
									link = keyMap.get("up-uri");
									attachment.put("link", link);
									attachment.put("playLink", link);
									attachment.put(VIDEO_UPLOADED_FLAG, 2);
									addVideo2LWCache();
									updateSendJobState(this.context, observer);
								}
	
								@Override
								public void onServiceException(ServiceException se) {
									// Setting 3 lets the next pass retry this upload.
									attachment.put(VIDEO_UPLOADED_FLAG, 3);
									updateSendJobState(this.context, observer);
									handleServiceException(this.context, se, observer);
								}
	
								@Override
								public void onNetworkException(NetworkException ne) {
									attachment.put(VIDEO_UPLOADED_FLAG, 3);
									updateSendJobState(this.context, observer);
									handleNetworkException(this.context, ne, observer);
								}
	                            
							});
				}
			}
		}
	}

    /**
     * Saves the message as a chat record with status 2 and the offline task, then sends when both
     * flags are 2, or, when only the picture is done and no video path exists, adopts a pending
     * transcoded video and restarts uploads; runs after every flag change, including to 1 and 3.
     */
    private void updateSendJobState(Context context, SendJobListener observer) {
        ChatModel tempModel = ChatModel.createModelByMessageVO(mCurrentUserId,
                getJobConversationId(), mDefaultMessageVO, getChatDataType());
        tempModel.setChatStatus(2);
        ChatMessageDao.saveChatMessageResult(UserSession.getInstance().getUid(), tempModel, true, false);
        OfflineTaskHelper.saveOfflineTask(context, this);
        if (isAttachementUploaded()) {
            setCanDoSend(true);
            // Saved again so the stored task records that it may now be sent.
            OfflineTaskHelper.saveOfflineTask(context, this);
            executeSend(context, observer);
        } else if (isPicUploaded() && TextUtils.isEmpty(localLink)) {
    		String video = TranscodeServiceManager.getInstance().getPendingVideo(localPic);
    		if (!TextUtils.isEmpty(video)) {
    			localLink = video;//真是文件location
    			TranscodeServiceManager.getInstance().removePendingVideo(localPic);
    			executeAsyncUploadTask(context, observer);
    		}
        }
        Logger2.warn(TAG, "updateSendJobState.localPic=" + localPic + "  localLink=" + localLink);
        Logger2.warn(TAG, "updateSendJobState." +  mDefaultMessageVO.getAttachments());
    }

    @Override
    protected final String getSessionContent(Context context) {
        return  SESSION_TITLE_VIDEO;
    }

    /**
     * Counts video attachments and those with both flags at 2 and returns whether they match; one
     * attachment with picture 2 and video 1 gives 1 against 0, so false, while a null list or no
     * video attachments give true.
     */
    public boolean isAttachementUploaded() {
        boolean isUploaded = true;
        List<Map<String, Object>> attachments = mDefaultMessageVO.getAttachments();
        if (attachments != null) {
            int isUploadedCount = 0;
            int noUploadedCount = 0;
            for (Map<String, Object> attachment: attachments) {
                if ("video".equals(attachment.get("type"))) {
                    noUploadedCount++;
                    if (attachment.containsKey(PIC_UPLOADED_FLAG) && attachment.containsKey(VIDEO_UPLOADED_FLAG)) {
                        Integer pic_flag = (Integer) attachment.get(PIC_UPLOADED_FLAG);
                        Integer video_flag = (Integer) attachment.get(VIDEO_UPLOADED_FLAG);

                        if (2 == pic_flag && 2 == video_flag) {
                            isUploadedCount++;
                        }
                    }
                }
            }
            isUploaded = (noUploadedCount == isUploadedCount) ;

        }

        return isUploaded;
    }
    
    /**
     * Same count but on the picture flag only, so picture 2 with video 0 already gives true.
     */
    @Override
    public boolean isPicUploaded() {
        boolean isUploaded = true;
        List<Map<String, Object>> attachments = mDefaultMessageVO.getAttachments();
        if (attachments != null) {
            int imagefiles = 0;
            int imageIsUploadedCount = 0;

            for (Map<String, Object> attachment: attachments) {
                if ("video".equals(attachment.get("type"))) {
                    imagefiles++;
                    if (attachment.containsKey(PIC_UPLOADED_FLAG)) {
                        Integer pic_flag = (Integer) attachment.get(PIC_UPLOADED_FLAG);
                        if (2 == pic_flag) {
                            imageIsUploadedCount++;
                        }
                    }
                }
            }

            isUploaded = imagefiles == imageIsUploadedCount ;
        }
        return isUploaded;
    }
    
    private void addPic2LWCache(Context context) {
    }
    
    /**
     * When a remote link exists, a background thread copies the local video to mediadown/<hash of
     * link>.mp4 on external storage, naming the cached file after the remote URI.
     */
    private void addVideo2LWCache() {
    	if(!TextUtils.isEmpty(link)){
    		Runnable runnble = new Runnable() {
				@Override
				public void run() {
					HashFileNameGenerator myHashCodeFileNameGenerator = new HashFileNameGenerator();
			    	String myHashCodeVideo = myHashCodeFileNameGenerator.generate(link).toString().trim();
			    	String mediaName = myHashCodeVideo + ".mp4";
			    	Logger2.debug(TAG, "myHashCodeVideo:"+myHashCodeVideo+"     mediaName::"+mediaName);
			    	File ls = new File(Environment.getExternalStorageDirectory() + "/mediadown/" + mediaName);
			    	File finalCache = new File(localLink);
			    	FileUtils.copyFile(finalCache, ls);
				}
    		};
	        Thread thread = new Thread(runnble);
	        thread.start();
    	}
    	
    }

    /**
     * Clears pending read state, posts an onTaskSendFailed command with id, error description,
     * category and attachments (delay 1000 for forward jobs, else -1), notifies the observer and
     * the base class, and unregisters the job by picture path.
     */
    private void handleServiceException(Context context, ServiceException se, SendJobListener observer) {
        String errorCode = se.getError_description();
        long delay = -1;
        if (isForwardJobType()) {
            delay = 1000;
        }
        ReadStatusManager.getInstance().clearPending(getTaskId(), mConversationId);
        MessageSender.sendDelayed(MainHandler.getInstance(),
                new CommandRequest("sendTask:onTaskSendFailed",
                        MapTool.create().put("id", mDefaultMessageVO.getId())
                                .put("errorDesc", errorCode).put("category", getCategory())
                                .put("attachments", mDefaultMessageVO.getAttachments())
                                .value()), delay);
        observer.onJobFailed(context, this, se);
        onExecuteSendFail(context, true, se);
        Logger2.error(TAG, getErrorTagInfo() + "[c=" + mConversationId + ":r=" + mReceiverIds
                        + ", errorCode=" + errorCode + "]", se);
        TranscodeServiceManager.getInstance().removeSendJob(localPic);
    }

    /**
     * Mirrors handleServiceException without an error description, passing false to
     * onExecuteSendFail.
     */
    private void handleNetworkException(Context context, NetworkException ne, SendJobListener observer) {
        long delay = -1;
        if (isForwardJobType()) {
            delay = 1000;
        }
        ReadStatusManager.getInstance().clearPending(getTaskId(), mConversationId);
        MessageSender.sendDelayed(MainHandler.getInstance(),
                new CommandRequest("sendTask:onTaskSendFailed",
                        MapTool.create().put("id", mDefaultMessageVO.getId())
                                .put("category", getCategory())
                                .put("attachments", mDefaultMessageVO.getAttachments())
                                .value()), delay);
        observer.onJobFailed(context, this, ne);
        onExecuteSendFail(context, false, ne);
        Logger2.error(TAG, getErrorTagInfo(), ne);
        TranscodeServiceManager.getInstance().removeSendJob(localPic);
    }

    @Override
    protected String getErrorTagInfo() {
        return "sendMiniVideoMessage---->>>:";
    }
}
