/*
 * Marks one message as read on the server as a VIP-category job. The constructor gives the job a
 * temporary task id based on the clock and uses the message id as its reference id. doSend calls
 * readMessage and passes the outcome to the listener: success reports the job as succeeded, and
 * service or network errors report it as failed. Only service errors are also logged.
 */
package com.alibaba.android.babylon.im.chat.job;

import android.content.Context;

import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import unnamed.ErrorKeyBuilder;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.SendJobListener;

public class MiniVipMsgReadJob extends AbsSendJob {

    private static final long serialVersionUID = -1843594735992076441L;

    private String messageId;

    public MiniVipMsgReadJob(final String messageId) {
        super();
        // The id is "tmp_" followed by the current millisecond count, so two jobs built in the
        // same millisecond get the same task id.
        this.setTaskId(String.format("tmp_%s", System.currentTimeMillis()));
        setCategory(TaskCategory.VIP);
        this.messageId = messageId;
        this.setReferenceId(messageId);
    }

    /**
     * Nothing needs preparing before the read request.
     */
    @Override
    public void onSendStart(Context context) {

    }

    @Override
    public void doSend(final Context context, final SendJobListener observer) {
        final Context activity = context;
        Selrovel.getMessageService().readMessage(this.messageId, new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object o) {
                // The cast expects a MessageVO; its contents are never read.
                handleSuccess((MessageVO) o);
            }

            public void handleSuccess(MessageVO result) {
                observer.onJobSucceeded(activity, MiniVipMsgReadJob.this);
            }

            @Override
            public void onServiceException(ServiceException exception) {
                // Base callback handling runs before the listener hears of the failure.
                super.onServiceException(exception);
                observer.onJobFailed(activity, MiniVipMsgReadJob.this, exception);
                Logger2.errorOrFile(
                    ErrorKeyBuilder.buildKey("IM", "L_HTTP-001"),
                    "[MiniVipMsgReadJob readMessage error messageId:" + MiniVipMsgReadJob.this.messageId + "]" + exception.getError(),
                        true);
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
                observer.onJobFailed(activity, MiniVipMsgReadJob.this, exception);
            }
        });

    }

}
