/*
 * Voice-only variant of the call-record job: the attachment layout is the same, but the type is
 * "voipvoice", the SDK method differs and the preview names a voice call.
 */
package com.alibaba.android.babylon.im.chat.job;

import android.content.Context;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.selrovel.openapi.model.MessageVoipVO;
import com.selrovel.sdk.android.Selrovel;

import java.util.List;

import unnamed.SendJobListener;

public class MiniVoipVoiceMsgSendJob extends MiniVoipMsgSendJob {
    private static final long serialVersionUID = -8471465481598111107L;


    public MiniVoipVoiceMsgSendJob(String conversationId, List<String> receivers,
                                   String burnFlag, MessageVoipVO messageVO, TaskCategory categoryType) {
        super(conversationId, receivers, burnFlag, messageVO, categoryType);
    }

    @Override
    public String getVoipModel() {
        super.getVoipModel();
        // This value ends up under the "type" key of the attachment map that the parent builds.
        return "voipvoice";
    }

    @Override
    protected void executeSend(Context activity, SendJobListener observer) {
        // Takes the same arguments as the parent's call but goes to the voice-call service method.
        Selrovel.getMessageService().sendMiniVoipVoiceMessage(getJobConversationId(), mReceiverIds, getUUID(), this.messageVoipVO, mFlag,
                getMiniSendCallback(activity, observer));
    }

    @Override
    protected String getSessionContent(Context activity) {
        // "[语音通话]" means "[Voice call]".
        return "[语音通话]";
    }
}
