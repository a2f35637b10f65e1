/*
 * Reports a read time for a conversation to the server as a BURN-category job, using the creation
 * time of the given message. onSendStart logs the start. doSend goes to sendReadTime, which calls
 * reportReadTime. Its callbacks tell the listener the result and log success, service errors or
 * network errors, each under its own key. Both the start log and the request read the same
 * message's creation time.
 */
package com.alibaba.android.babylon.im.chat.service;

import android.content.Context;

import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import unnamed.ErrorKeyBuilder;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.SendJobListener;

public class ExitBurnMsgReadSendJob extends AbsSendJob {

    private static final long serialVersionUID = 8288616259443587730L;
    private String conversationId;
    /**
     * Must be non-null with a non-null creation date, since onSendStart and sendReadTime both call
     * getCreatedAt().getTime() on it.
     */
    private MessageVO lastReadMessage;


    public String getConversationId() {
        return conversationId;
    }

    public ExitBurnMsgReadSendJob(String conversationId, MessageVO messageVO) {
        super();
        // The task id takes the same "tmp_" plus milliseconds form, so it is unique only per
        // millisecond.
        this.setTaskId(String.format("tmp_%s", System.currentTimeMillis()));
        setCategory(TaskCategory.BURN);
        this.conversationId = conversationId;
        this.lastReadMessage = messageVO;
        // The reference id is "exit_burn_" plus the conversation id, e.g. exit_burn_c1 for
        // conversation c1. Jobs for the same conversation therefore share it, while their task ids
        // differ.
        setReferenceId(String.format("exit_burn_%s", conversationId));
    }

    @Override
    public void onSendStart(Context context) {
        String log = String.format("start send Read out burn on %s at %d to server", this.conversationId,
                lastReadMessage.getCreatedAt().getTime());
        Logger2.infoOrFile("BURN_MESSAGE", log, true);
    }

    @Override
    public void doSend(Context context, SendJobListener observer) {
        sendReadTime(context, observer);
    }

    private void sendReadTime(final Context activity, final SendJobListener observer) {
        // Read once into a final local, so the request and every callback log use the same
        // millisecond value.
        final long time = lastReadMessage.getCreatedAt().getTime();
        // This callback is built with the context, and its handlers report through the callback's
        // own context field rather than the captured activity.
        Selrovel.getMessageService().reportReadTime(this.conversationId, time, new SelrovelApiCallback(activity) {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((Callback.Void) o);
            }

            public void handleSuccess(Callback.Void result) {
                // The listener is told of success before the success line is logged.
                observer.onJobSucceeded(this.context, ExitBurnMsgReadSendJob.this);
                String log = String.format("send  out burn read to server success on: %s after: %d ", conversationId, time);
                Logger2.infoOrFile("BURN_MESSAGE", log, true);
            }

            @Override
            public void onServiceException(ServiceException e) {
                super.onServiceException(e);
                // Service errors are logged under L_HTTP-001 and network errors under L_HTTP-002.
                // Each log includes the exception and is written before the listener is told the
                // job failed.
                Logger2.errorOrFile(
                    ErrorKeyBuilder.buildKey("IM", "L_HTTP-001"),
                    String.format("send out burn read to server on %s at %d service error", conversationId, time),
                        e, true);
                observer.onJobFailed(this.context, ExitBurnMsgReadSendJob.this, e);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                Logger2.errorOrFile(
                    ErrorKeyBuilder.buildKey("IM", "L_HTTP-002"),
                    String.format("send out burn read to server on %s at %d network error", conversationId, time), e,
                        true);
                observer.onJobFailed(this.context, ExitBurnMsgReadSendJob.this, e);
            }
        });

    }
}
