/*
 * PushHandler with an empty notify, an empty handlerBiz and an empty ticker title. Its private
 * helper sends a read acknowledgement for one message through the message service and logs on
 * success.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.PushHandler;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.Map;

import unnamed.SelrovelApiCallback;
import unnamed.Logger2;

public class TerminalInstructionHandler extends PushHandler {

    public TerminalInstructionHandler(Context context) {
        super(context);
    }

    @Override
    public void notify(Map<String, Object> notify) {

    }

    @Override
    public String getTickerTitle() {
        return "";
    }

    @Override
    public void handlerBiz(Map<String, Object> biz) {

    }

    private synchronized void instructionAckReceived(String coversationId, String msgId, String userId) {
        // Runs asynchronously; only success is overridden, so failures fall to the base callback.
        Selrovel.getMessageService().messageReadAckReceived(msgId, new SelrovelApiCallback<Callback.Void>() {

            @Override
            public void onSuccess(final Callback.Void result) {
                Logger2.debug("messageReadAck", "reset success");
            }
        });
    }
}
