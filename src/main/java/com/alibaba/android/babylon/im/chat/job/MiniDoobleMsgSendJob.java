/*
 * Sends a doodle as an image. It reuses the image job's file handling, upload state and MessageVO
 * building, and changes only the send step, the service call, the error tag and the session text.
 * For PSMS and MOMOSMS the file is slice-uploaded first unless an uploaded picture url already
 * exists, and the upload then leads to notifySend. Other categories send the file straight to the
 * public platform service.
 */
package com.alibaba.android.babylon.im.chat.job;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.impl.GeneralCallback;

import java.io.File;
import java.util.List;
import java.util.Map;

import unnamed.SendJobListener;

/**
 * 涂鸦消息的发送，涂鸦按图片处理，只复写发送部分
 */
public class MiniDoobleMsgSendJob extends MiniImageMsgSendJob {
	private static final long serialVersionUID = 1L;
	
	@Override
	protected void onPreStart(Context context) {
		super.onPreStart(context);
	}

	public MiniDoobleMsgSendJob(String conversationId,
			List<String> receiverIds, File doobleFile,
			String burnAfterReading,TaskCategory categoryType) {
		// Passes false as hdFlag, so the parent's onPreStart may replace the file with a thumbnail
		// copy.
		super(conversationId, receiverIds, doobleFile, burnAfterReading, false,categoryType);
	}

	@Override
	protected final void executeSend(Context context, SendJobListener observer) {
		File photo = new File(photoAbsolutePath);
		// onPreStart empties photoAbsolutePath when no thumbnail could be made, and then nothing
		// is sent.
		if(!TextUtils.isEmpty(photoAbsolutePath)) {
			GeneralCallback<Map<String, Object>> cb = getMiniSendCallback(context, observer);
			if (getCategory() == TaskCategory.PSMS
					|| getCategory() == TaskCategory.MOMOSMS) {
				if(TextUtils.isEmpty(picture)){
					// The upload is never private here, even when the flag is read_burned, which
					// differs from the image job.
					sliceUploadImage(context, false, cb, this);
				} else {
					notifySend(cb);
				}
			}else{
				Selrovel.getPublicPlatformService()
				.sendMessage(getJobConversationId(), null, photo,
								cb);
			}
		}
	}

	@Override
	protected void notifySend(Callback<Map<String, Object>> cb) {
		// Without an uploaded picture url the local file itself is sent. With one, the stored
		// picture and thumbnail urls are sent instead.
		if (TextUtils.isEmpty(picture)) {
			Selrovel.getMessageService()
			.sendMiniDoobleMessage(getJobConversationId(),
					this.mReceiverIds, getUUID(),mFlag,
					new File(photoAbsolutePath), cb);
		}else{
			Selrovel.getMessageService()
			.sendMiniDoobleMessage(getJobConversationId(),
					this.mReceiverIds, getUUID(), mFlag, picture,thumbnail,cb);
		}
	}

	@Override
	protected final String getSessionContent(Context context) {
		return "[涂鸦]";
	}

	@Override
	protected String getErrorTagInfo() {
		return "sendMiniDoobleMessage---->>>:";
	}
}
