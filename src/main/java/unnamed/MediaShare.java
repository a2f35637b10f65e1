/*
 * Shares a music or video message through the Selrovel SDK, to a post feed or a conversation, and
 * forwards it to a post or a friend. The media kind comes from the message type: 3 is music and 4
 * is video. Every method reads the inherited sourceMessage as an LWMessageMedia. There is no JSON
 * route, so the share keys passed in go unused. handleShareResult notifies the main handler and
 * records stats, depending on shareType.
 */
package unnamed;

import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.message.LWMessageMedia;

import java.util.Map;

public class MediaShare extends ShareTask {

    @Override
    public void putTypeExtra() {
        // Any type other than 3 or 4 leaves params without a type entry.
        if (sourceMessage.getMessageType() == 3) {
            params.put("type","music");
        } else if (sourceMessage.getMessageType() == 4) {
            params.put("type","video");
        }
    }

    @Override
    public void sharePost(String shareTo, String shareFrom, String shareKey, Callback<Map<String, Object>> callback) {
        // Starts as music, so a message type other than 3 or 4 is shared as music.
        String type = "music";
        // The cast throws ClassCastException unless sourceMessage is an LWMessageMedia.
        final LWMessageMedia messageMedia = (LWMessageMedia)sourceMessage;
        if (sourceMessage.getMessageType() == 3) {
            type = "music";
        } else if (sourceMessage.getMessageType() == 4) {
            type = "video";
        }
        // All message fields go positionally to shareMediaPost, with the resolved type last before
        // the callback.
        Selrovel.getExternalSharingService().shareMediaPost(messageMedia.getAppkey(), messageMedia.getSecret(), messageMedia.getMessageChat(), messageMedia.getMessageTitle()
                , messageMedia.getMessagePicUrl(), messageMedia.getMessageThumbUrl(), messageMedia.getMessageText(), messageMedia.getExtra()
                , messageMedia.getMediaPlayUrl(), messageMedia.getMessageLinkUrl(), messageMedia.getMessageSource(), messageMedia.getAppUrl()
                , messageMedia.getDuration(), type, callback);

    }

    @Override
    protected void shareConversation(String shareTo, String shareFrom, String shareKey, Callback<Map<String, Object>> callback) {
        String type = "music";
        if (sourceMessage.getMessageType() == 3) {
            type = "music";
        } else if (sourceMessage.getMessageType() == 4) {
            type = "video";
        }

        final LWMessageMedia messageMedia = (LWMessageMedia)sourceMessage;

        // The thumbnail URL fills two slots and an empty string fills the slot after them;
        // conversationId and receiverId come from the task's own fields.
        Selrovel.getExternalSharingService().shareMediaMessage(messageMedia.getAppkey(), messageMedia.getSecret(), conversationId, receiverId
                , messageMedia.getMessageChat(), messageMedia.getMessageTitle(), messageMedia.getMessageThumbUrl(), messageMedia.getMessageText()
                , messageMedia.getMessageThumbUrl(), "", messageMedia.getMediaPlayUrl()
                , messageMedia.getMessageLinkUrl(), messageMedia.getMessageSource(), messageMedia.getAppUrl(), messageMedia.getDuration(), type, flag, callback);
    }

    @Override
    protected void handleShareResult(Map<String, Object> stringObjectMap) {
        // The cast happens before any branch, so a non-media message throws even when shareType
        // matches neither case.
        final LWMessageMedia messageMedia = (LWMessageMedia)sourceMessage;
        // Post shares broadcast share_to_post_success, typed share_to_post. Conversation shares
        // send an activity_redirect typed forward_to_post. Both carry feedId.
        if (postType == shareType) {
            MessageSender.send(MainHandler.getInstance(),new CommandRequest("share_to_post_success", MapTool.create().put("type", "share_to_post").put("feed", feedId).value()));
        } else if (conversationType == shareType) {
            MessageSender.send(MainHandler.getInstance(),new CommandRequest("activity_redirect", MapTool.create().put("type", "forward_to_post").put("feed", feedId).value()));
        }

        if (shareType == conversationType) {
            // Runs for every conversation share whatever the message type, with the media play URL
            // as the object id.
            StatsTracker.clickButtonWithArgs("video_transmit_chat_to_story", new String[] { "obj_id=" + messageMedia.getMediaPlayUrl()});
        }
    }

    @Override
    protected void forwardToPost(String shareTo, String shareFrom, String shareKey, Callback<Map<String, Object>> callback) {
        final LWMessageMedia messageMedia = (LWMessageMedia)sourceMessage;
        // Forwarding ignores the share keys and sends only the chat text together with ids the
        // task already holds.
        Selrovel.getForwardService().shareMessage2Post(conversationId,null,postUuid,messageId,msgownUid,messageMedia.getMessageChat(),callback);
    }

    @Override
    protected void forwardToFriend(String shareTo, String shareFrom, String shareKey, Callback<Map<String, Object>> callback) {
        final LWMessageMedia messageMedia = (LWMessageMedia)sourceMessage;
        Selrovel.getForwardService().shareMessage2Friend(conversationId,receiverId,friendUuid,messageId,msgownUid,messageMedia.getMessageChat(),callback);
    }
}
