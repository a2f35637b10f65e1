/*
 * Sends a text mini message and can redirect the UI afterwards. Content, validity time and length
 * are set at construction, and setLength can change length later. They flow into the MessageVO
 * that the base class builds and into the SDK call. executeSend chooses a service by task
 * category: PSMS and MOMOSMS go through the message service with receivers, validity time and
 * length, and every other category goes through the public platform service with the content
 * alone. sendMessage posts the same screen-based redirect as the image job, but only when
 * isSendMessage was true.
 */
package com.alibaba.android.babylon.im.chat.job;

import android.content.Context;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.TaskFromCategory;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;

import java.util.List;
import java.util.Map;

import unnamed.CommandRequest;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.SendJobListener;

public class MiniTextMsgSendJob extends AbsMiniMsgSendJob {

    private static final long serialVersionUID = 1L;
    private String mContent = null;
    private boolean isSendMessage;
    private TaskFromCategory from;
    /**
     * Stays 0 when the shorter constructor is used; it is written into the MessageVO and passed as
     * validity time on PSMS/MOMOSMS sends.
     */
    private int vaildTime;
    private int length;

    /**
     * Only affects a PSMS or MOMOSMS send, and only if called before executeSend; the public
     * platform branch ignores length.
     */
    public void setLength(int length) {
        this.length = length;
    }

    public MiniTextMsgSendJob(String conversationId, List<String> receivers, String content,
                              String burnFlag,boolean isSend,TaskFromCategory from,TaskCategory categoryType) {
        super(conversationId, receivers, burnFlag, categoryType);
        mContent = content;
        isSendMessage = isSend;
        this.from = from;
    }

    public MiniTextMsgSendJob(String conversationId, List<String> receivers, String content,
                              String burnFlag,boolean isSend,TaskFromCategory from,TaskCategory categoryType,int vaildTime,int length) {
        // The shared fields are set by the short constructor first, then validity time and length
        // are added.
        this(conversationId,receivers,content,burnFlag,isSend,from,categoryType);
        this.vaildTime = vaildTime;
        this.length = length;
    }

    @Override
    protected MessageVO createBasicMessageVO() {
        // Keeps the base message as it is and adds only the validity time, which is 0 if the short
        // constructor was used.
        MessageVO vo = super.createBasicMessageVO();
        vo.setValidTime(vaildTime);
        return vo;
    }

    @Override
    protected final void handleMessageVOContent(MessageVO messageVO) {
        messageVO.setContent(mContent);
    }

    @Override
    protected List<Map<String, Object>> getMessageAttachments() {
        // Text carries no attachments, and this returns null rather than an empty list.
        return null;
    }

    @Override
    protected final void executeSend(Context activity, SendJobListener observer) {
        // mDefaultMessageVO must be non-null on this branch, because getLiveAvatar is called on
        // it.
        if(getCategory() == TaskCategory.PSMS||getCategory() == TaskCategory.MOMOSMS){
            Selrovel.getMessageService().sendMiniTestMessage(getJobConversationId(),mReceiverIds, getUUID(), mContent,
                    mFlag,vaildTime,length,mDefaultMessageVO.getLiveAvatar(), getMiniSendCallback(activity, observer));
        }else{
            // This path sends no receivers, UUID, burn flag, validity time or length, and passes
            // null as the third argument.
            Selrovel.getPublicPlatformService().sendMessage(getJobConversationId(),mContent,null, getMiniSendCallback(activity, observer));
        }

    }

    @Override
    protected final void processMiniSendResult(Map<String, Object> miniResult, ChatModel chatModel) {

    }

    @Override
    protected final String getSessionContent(Context activity) {
        // The raw text doubles as the session preview.
        return mContent;
    }

    @Override
    protected final String getErrorTagInfo() {
        return "sendMiniTextMessage---->>>:";
    }

    @Override
    protected void sendMessage(ChatModel chatModel) {
        // When false, the job finishes without posting any redirect command.
        if(isSendMessage){
            if(TaskFromCategory.RECENT_IM == this.from) {
                MessageSender.send(
                        MainHandler.getInstance(),
                        new CommandRequest(
                                "activity_redirect",
                                MapTool.create().put("type", "recent").put("model", chatModel).value()
                        )
                );
            } else if(TaskFromCategory.SINGLE == this.from) {
                MessageSender.send(
                        MainHandler.getInstance(),
                        new CommandRequest(
                                "activity_redirect",
                                MapTool.create().put("type", "single").put("model", chatModel).value()
                        )
                );
            } else if(TaskFromCategory.GROUP == this.from) {
                MessageSender.send(
                        MainHandler.getInstance(),
                        new CommandRequest(
                                "activity_redirect",
                                MapTool.create().put("type", "group").put("model", chatModel).value()
                        )
                );
            }
        }
    }

}
