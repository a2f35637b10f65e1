/*
 * Sends a picture into a conversation, either directly as a file or after a slice upload whose
 * returned urls are then sent. Unless the original is wanted, onPreStart may replace the source
 * file with a thumbnail copy. executeSend then picks a direct public platform send, an upload, or
 * an immediate notifySend. The upload callback stores the picture, thumbnail and hd urls on the
 * job, saves the job offline and calls notifySend. After the send, processMiniSendResult merges
 * the server result into the first attachment of the local message and preloads the local image.
 */
package com.alibaba.android.babylon.im.chat.job;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.common.upload.SliceUploadHelper;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.tools.ImageUtils;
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

import unnamed.BitmapThumbnailer;
import unnamed.CommandRequest;
import unnamed.ErrorKeyBuilder;
import unnamed.FileUtils;
import unnamed.ImageLoaderManager;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.OfflineTaskHelper;
import unnamed.SendJobListener;
import unnamed.StringUtils;

public class MiniImageMsgSendJob extends AbsMiniMsgSendJob {
	private static final long serialVersionUID = 1L;
	//图片地址
	protected String photoAbsolutePath = null;
	//是否是原图
	protected boolean hdFlag = false;

	// 上传返回的图片路径
	protected String picture = null;

	// 上传返回的图片缩略图路径
	protected String thumbnail = null;
	// 上传返回的高清图路径
	protected String hd = null;
	
	/**
	 * Optional source info, set only by the second constructor. notifySend passes it along with
	 * the uploaded urls.
	 */
	protected String source=null;
	protected String sourceContent=null;

	public MiniImageMsgSendJob(String conversationId, List<String> receiverIds,
							   File photo, String burnAfterReading, boolean hdFlag,
							   TaskCategory categoryType) {
		super(conversationId, receiverIds, burnAfterReading, categoryType);
		this.hdFlag = hdFlag;
		// Only the absolute path is kept. onPreStart may later replace it with a thumbnail path,
		// or with an empty string.
		photoAbsolutePath = photo.getAbsolutePath();
	}



	public MiniImageMsgSendJob(String conversationId,
							   List<String> receiverIds, File photo, String burnAfterReading,boolean hdFlag,String source,String sourceContent,
							   TaskCategory categoryType) {
		super(conversationId, receiverIds, burnAfterReading, categoryType);
		this.hdFlag = hdFlag;
		photoAbsolutePath = photo.getAbsolutePath();
		this.source = source;
		this.sourceContent = sourceContent;
	}

	@Override
	protected void onPreStart(Context context) {
		super.onPreStart(context);
		
		// When the original is not requested, a file outside the app cache dir is replaced by a
		// thumbnail copy. Files already inside the cache dir are left as they are.
		if(!hdFlag) {
			File cachefile = FileUtils.getCacheDir(context);
			if(!TextUtils.isEmpty(photoAbsolutePath) && !photoAbsolutePath.startsWith(cachefile.getAbsolutePath())){
				File file = BitmapThumbnailer.createThumbnailFile(context,
						Uri.fromFile(new File(photoAbsolutePath)));
				if (file != null) {
					photoAbsolutePath = file.getAbsolutePath();
				}else{
					// An empty path marks the image as unusable. createMessageVOByJob then returns
					// null, and executeSend does nothing.
					photoAbsolutePath="";
				}
			}
			
		}
	}

	@Override
	protected final MessageVO createMessageVOByJob() {
		MessageVO msg = TextUtils.isEmpty(photoAbsolutePath)?
				null:super.createMessageVOByJob();
		return msg;
	}



	@Override
	protected List<Map<String, Object>> getMessageAttachments() {
		List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
		attachments.add(getPhotoMap(photoAbsolutePath, ""));
		return attachments;
	}

	@Override
	protected void executeSend(Context context, SendJobListener observer) {
		if (!TextUtils.isEmpty(photoAbsolutePath)) {
			GeneralCallback<Map<String, Object>> cb = getMiniSendCallback(
					context, observer);
			if (getCategory() == TaskCategory.PSMS
					||getCategory() == TaskCategory.MOMOSMS) {
				// For PSMS and MOMOSMS, a read_burned image is uploaded again as private even if a
				// picture url exists. A normal image is uploaded only while no picture url is
				// stored; otherwise the stored urls are sent at once. The return keeps these
				// categories off the public platform path.
				if (TextUtils.isEmpty(picture)&&!"read_burned".equals(mFlag)) {
					sliceUploadImage(context, false, cb, this);
				}else if("read_burned".equals(mFlag)){
					sliceUploadImage(context, true, cb, this);
				} else {
					notifySend(cb);
				}
				return;
			} 
			
			Selrovel.getPublicPlatformService().sendMessage(
					getJobConversationId(), null,
					new File(photoAbsolutePath), cb);
		}
	}

	/**
	 * 图片或者涂鸦需要先上传服务器，然后再发送
	 * 
	 * @param context
	 * @param isPrivate
	 * @param cb
	 * @param job
	 */
	protected void sliceUploadImage(final Context context, boolean isPrivate,
			final GeneralCallback<Map<String, Object>> cb,final AbsSendJob job) {
		// Registers this job under its task id with the upload helper before the upload starts.
		SliceUploadHelper.addJob(getTaskId(), this);
		GeneralCallback<Map<String, String>> uploadCb = 
				new GeneralCallback<Map<String,String>>() {

			@Override
			public void onSuccess(Map<String, String> object) {
				onUploadResult(object);
			}
				
			public void onUploadResult(Map<String,String> result) {
				// A null upload result is ignored, so the offline save and the send are both
				// skipped and cb gets no call.
				if(result != null){
				picture = result.get("up-uri");
				thumbnail = result.get("up-thumb");
				hd = result.get("up-hd");
				// The job is saved with its new urls before sending. A later run of the same job
				// then has a picture url, so executeSend skips the upload for a normal image.
				OfflineTaskHelper.saveOfflineTask(context,job);
				notifySend(cb);
				}
			}
			
			@Override
			public void onProgressUpdate(Integer... values) {
				// values[0] is the total and values[1] the amount done. For example, 250 done of
				// 1000 gives 250*100/1000 = 25 percent, using integer division.
				int uploadProgress = values[0];
				int completedProgress = values[1];
				int currentTaskProgress = completedProgress * 100 / uploadProgress;
				job.setProgress(currentTaskProgress);
				Map<String, Object> parameters = MapTool.create()
						.put("id", getTaskId())
						.put("category", getCategory()).value();
				// Posts the progress event, tagged with the task id and category, to the main
				// handler.
				MessageSender.send(MainHandler.getInstance(), new CommandRequest(
								"sendTask:onTaskSendProgressUpdate",
								parameters));
				Logger2.debug("图片发送", uploadProgress+"      "+currentTaskProgress);
			}
			
			@Override
			public void onServiceException(ServiceException e) {
				// Errors are forwarded to the send callback, so an upload failure reaches the job
				// the same way a send failure does. Service errors are also logged with the
				// conversation, the receivers and the error code.
				cb.onServiceException(e);
				Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_HTTP-001"),  
						"sliceuploadimage[c="+mConversationId+":r="+mReceiverIds+", errorCode="+e.getError()+"]",
						true);
			}
			
			@Override
			public void onNetworkException(NetworkException e) {
				cb.onNetworkException(e);
			}
			
		};
		// An image that the helper judges to need hd is uploaded as hd, and hdFlag stays true for
		// the later steps of this job.
		if(!hdFlag && ImageUtils.needsHd(photoAbsolutePath)){
			hdFlag = true;
		}
		SliceUploadHelper.uploadImage(context, photoAbsolutePath, getTaskId(), isPrivate,
                SliceUploadHelper.IM_UPLOAD_WITH_MEDIAID, hdFlag, uploadCb);
	}

	protected void notifySend(Callback<Map<String, Object>> cb) {
		// Without a picture url the local file goes to the service. With one, the stored urls, the
		// local file size and the source fields are sent instead.
		if (TextUtils.isEmpty(picture)) {
			Selrovel.getMessageService()
			.sendMiniImageMessage(getJobConversationId(),
					this.mReceiverIds, getUUID(),mFlag,
					new File(photoAbsolutePath), cb);
		}else{
			Selrovel.getMessageService()
			.sendMiniImageMessage(getJobConversationId(),
					this.mReceiverIds, getUUID(), mFlag, picture,thumbnail,hd,new File(photoAbsolutePath).length(),source,sourceContent,cb);
		}
	}

	@Override
	protected final void processMiniSendResult(
			Map<String, Object> miniResult, ChatModel chatModel) {
		// Only the first attachment is updated. A null message, or a message with no attachments,
		// is left as it is.
		MessageVO msg = (MessageVO) chatModel.getContent();

		if(msg!=null&&msg.getAttachments()!=null&&msg.getAttachments().size()>0){
			// The returned picture url is written into the attachment before anything else.
			String picture_str = (String) miniResult.get("picture");
			((Map)(msg.getAttachments().get(0))).put("picture", picture_str);
			// Concatenating with "" turns a missing key into the text "null", which then fails the
			// file-exists check below.
			String localPicPath = "" + ((Map)(msg.getAttachments().get(0))).get("localPicPath");
			String thumbnailPath = "" + ((Map)(msg.getAttachments().get(0)))
					.get("thumbnail");

			// When there is a picture url and an existing local file, the local file is decoded
			// into the image loader's memory under the local path. If a thumbnail path is set, it
			// is decoded again under that path.
			if(!StringUtils.isBlank(picture_str) && FileUtils.isExistingFile(localPicPath)){
			
				File localFile = new File(localPicPath);
				ImageLoaderManager.getImageLoader().decodeFileToMemory(localPicPath, localFile);
				if(!TextUtils.isEmpty(thumbnailPath)){
					ImageLoaderManager.getImageLoader().decodeFileToMemory(thumbnailPath, localFile);
				}
			}
			// localPicPath is put into the result so that updateAttachments writes it back along
			// with the server fields.
			miniResult.put("localPicPath", localPicPath);
			msg.setAttachments(
					updateAttachments(msg.getAttachments(), miniResult));
		}
	}
	
	private List<Map<String, Object>> updateAttachments(List<Map<String, Object>> attachments, 
			Map<String, Object> miniResult){
		// Copies each listed key from the result into the first attachment only when it is
		// present, so a missing key never erases an existing value.
		Map<String, Object> map = attachments.get(0);
		putInMapWhenNotNull("burnPictureUrl",miniResult.get("burnPictureUrl"),map);
		putInMapWhenNotNull("burnThumbnailUrl",miniResult.get("burnThumbnailUrl"),map);
		putInMapWhenNotNull("localPicPath",miniResult.get("localPicPath"),map);
		putInMapWhenNotNull("thumbnail",miniResult.get("thumbnail"),map);
		putInMapWhenNotNull("picture",miniResult.get("picture"),map);
		putInMapWhenNotNull("source",miniResult.get("source"),map);
		putInMapWhenNotNull("sourceContent",miniResult.get("sourceContent"),map);
        
		return attachments;
	}
	
	private void putInMapWhenNotNull(String key, Object input,Map<String, Object> map){
		if(input != null){
			map.put(key, input);
		}
	}

	@Override
	protected String getSessionContent(Context context) {
		// A read_burned image shows the generic message title instead of the picture title.
		if("read_burned".equals(mFlag)){
			return "[消息]";
		}
		return "[图片]";
	}

	@Override
	protected String getErrorTagInfo() {
		return "sendMiniImageMessage---->>>:";
	}

}
