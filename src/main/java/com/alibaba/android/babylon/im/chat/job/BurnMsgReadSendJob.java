/*
 * Queue job that tells the server a burn-after-reading message has been read. The constructor
 * gives it a temporary task id from the current time, the BURN category and the message id as
 * reference; onSendStart only logs, and doSend calls readMessage and reports the outcome to the
 * queue observer.
 */
package com.alibaba.android.babylon.im.chat.job;

import android.content.Context;

import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import unnamed.Logger2;
import unnamed.SelrovelApiCallback;
import unnamed.ErrorKeyBuilder;
import unnamed.SendJobListener;

/**
 * 阅后即焚消息发送的job
 * 
 */
public class BurnMsgReadSendJob extends AbsSendJob {
    private static final long serialVersionUID = 6778432826560910255L;

    /**
     * The id passed to readMessage and also stored as the job's reference id.
     */
    private String messageId;

    // 构造函数
    public BurnMsgReadSendJob(String messageId) {
        // The task id is the current time in milliseconds with a tmp_ prefix, for example
        // tmp_1005.
        setTaskId(String.format("tmp_%s", System.currentTimeMillis()));
        setCategory(TaskCategory.BURN);
        this.messageId = messageId;
        setReferenceId(messageId);
    }

    @Override
    public void onSendStart(Context context) {
        Logger2.infoOrFile("BURN_MESSAGE", "start send message had read to server", true);
    }

    /**
     * 发送消息
     */
    @Override
    public void doSend(final Context activity, final SendJobListener observer) {
        // 调用方法
        Selrovel.getMessageService().readMessage(messageId, new SelrovelApiCallback<MessageVO>() {

            // The returned message is not used; success only reports the job as done.
            @Override
            public void onSuccess(MessageVO result) {
                handleReadSuccess(result);
            }

            /**
             * 消息成功已读
             * 
             * @param result
             */
            protected void handleReadSuccess(MessageVO result) {
                observer.onJobSucceeded(activity, BurnMsgReadSendJob.this);
            }

            @Override
            public void onServiceException(ServiceException serviceException) {
                // The base callback handles the error first, then it is logged and the job is
                // reported as failed.
                super.onServiceException(serviceException);
                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM",
                        "L_HTTP-001"),
                        "send burn read msg:" + messageId + " service error", serviceException, true);
                observer.onJobFailed(activity, BurnMsgReadSendJob.this, serviceException);
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                // Same order as the service error: base handling, log with the message id, then
                // the failure report.
                super.onNetworkException(networkException);
                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM",
                        "L_HTTP-002"),
                        "send burn read msg:" + messageId + " network error", networkException, true);
                observer.onJobFailed(activity, BurnMsgReadSendJob.this, networkException);
            }
        });
    }
}
