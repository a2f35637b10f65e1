package unnamed;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.common.MapTool;

import java.util.Date;

public class ChatMessageSender2 {

    public static void sendMessage(String content, int catg) {

        String conversationId = ConversationState.getInstance().getLastConversationId();
        String loginUid = UserSession.getInstance().getUid();

        MessageVO messageVO = buildMessage(content);

        ChatModel model = ChatModel.createModelByMessageVO(loginUid, conversationId, messageVO, "0");
        TaskCategory taskCategory = TaskCategory.PSMS;
        if (catg == 1)
            taskCategory = TaskCategory.PUBSMS;
        CommandRequest request = new CommandRequest("sendTask:onTaskSendPrepare",
            MapTool.create()
                .put("category", taskCategory)
                .put("model", model).value());
        MessageSender.send(MainHandler.getInstance(), request);
    }

    private static MessageVO buildMessage(String content) {
        MessageVO messageVO = new MessageVO();
        messageVO.setId(String.format("printf_tmp_%s", System.currentTimeMillis()));
        messageVO.setCreatedAt(new Date());
        messageVO.setSender(buildSender());
        messageVO.setFlag("general");
        messageVO.setCreatorType("SELF");
        messageVO.setContent(content);
        return messageVO;
    }

    private static final UserVO buildSender() {
        UserVO publisherVO = new UserVO();
        UserInfo userInfo = UserSession.getInstance().getUserInfo();
        publisherVO.setId(userInfo.getId());
        publisherVO.setName(userInfo.getName());
        publisherVO.setAvatar(userInfo.getAvatar());
        return publisherVO;
    }

}
