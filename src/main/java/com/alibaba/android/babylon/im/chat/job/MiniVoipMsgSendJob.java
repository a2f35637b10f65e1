/*
 * Sends a call record as a mini message, with a video-call preview. It does not use
 * getMessageAttachments; it overrides createMessageVOByJob to build one attachment map from the
 * MessageVoipVO, holding type, status, callee, caller and duration. getVoipModel supplies the type
 * value and is the hook the voice subclass overrides. executeSend passes the same MessageVoipVO to
 * sendMiniVoipMessage.
 */
package com.alibaba.android.babylon.im.chat.job;

import android.content.Context;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.openapi.model.MessageVoipVO;
import com.selrovel.sdk.android.Selrovel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.SendJobListener;

public class MiniVoipMsgSendJob extends AbsMiniMsgSendJob {
    private static final long serialVersionUID = -8471465481598111107L;

    /**
     * Protected so the voice subclass can send the same record.
     */
    protected MessageVoipVO messageVoipVO;

    public MiniVoipMsgSendJob(String conversationId, List<String> receivers,
                              String burnFlag, MessageVoipVO messageVO, TaskCategory categoryType) {
        super(conversationId, receivers, burnFlag, categoryType);
        this.messageVoipVO = messageVO;

    }

    @Override
    protected MessageVO createMessageVOByJob() {
        // Starts from the basic message and sets its attachments to a list holding one map, e.g.
        // type "voip" plus the four call fields.
        MessageVO vo = createBasicMessageVO();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        HashMap<String, Object> voipmap = new HashMap<String, Object>();

        // Calls the overridable method, so a subclass changes only this key.
        voipmap.put("type", getVoipModel());
        voipmap.put("status", messageVoipVO.getStatus());
        voipmap.put("calleeId", messageVoipVO.getCalleeId());
        voipmap.put("callerId", messageVoipVO.getCallerId());
        voipmap.put("duration", messageVoipVO.getDuration());

        list.add(voipmap);
        vo.setAttachments(list);
        return vo;
    }

    public String getVoipModel() {
        return "voip";
    }

    @Override
    protected List<Map<String, Object>> getMessageAttachments() {
        // Returns null because createMessageVOByJob already sets the attachments itself.
        return null;
    }

    @Override
    protected void executeSend(Context activity, SendJobListener observer) {
        Selrovel.getMessageService().sendMiniVoipMessage(getJobConversationId(), mReceiverIds, getUUID(), this.messageVoipVO, mFlag,
                getMiniSendCallback(activity, observer));
    }

    @Override
    protected void processMiniSendResult(Map<String, Object> miniResult, ChatModel chatModel) {

    }

    @Override
    protected String getSessionContent(Context activity) {
        // "[视频通话]" means "[Video call]".
        return "[视频通话]";
    }

}
