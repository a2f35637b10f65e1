/*
 * Command that derives a message channel name from the chat type and conversation id, sends it
 * through ChatMessageSender2, and exposes that name as its task result. Type 1 maps to a fixed
 * public channel, types 2 and 0 to hashed per-conversation channels, and anything else to a fixed
 * fallback. getResult reflects the last execute and holds an empty name before the first one.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.selrovel.sdk.android.common.MD5Util;

public class SmsChannel implements TaskResultSource, Command {

    private String channelName = "";

    private String chatType;
    private String conversationId;

    public SmsChannel(String chatType, String conversationId) {
        // An empty chat type defaults to 0; an empty conversation id falls back to the last
        // recorded conversation.
        this.chatType = TextUtils.isEmpty(chatType) ? "0" : chatType;
        this.conversationId = TextUtils.isEmpty(conversationId) ? ConversationState.getInstance()
                .getLastConversationId() : conversationId;
    }

    @Override
    public void execute(Context ctx) {
        boolean isPub = false;
        if ("1".equals(chatType)) {
            channelName = "cdtbpubsms";
            isPub = true;
        } else if ("2".equals(chatType)) {
            // 活动
            channelName = "cdtb" + MD5Util.md5("evtsms" + conversationId, false);
        } else if ("0".equals(chatType)) {
            // cdtb plus the MD5 of "sms" and the conversation id gives each conversation its own
            // channel; type 2 differs only by its "evtsms" prefix.
            channelName = "cdtb" + MD5Util.md5("sms" + conversationId, false);
        } else {
            // 其他
            channelName = "cdtbother";
        }
        // The second argument is 1 only for the public channel.
        ChatMessageSender2.sendMessage(channelName, isPub ? 1 : 0);
    }

    @Override
    public TaskResult getResult() {
        return new TaskResult(channelName);
    }
}
