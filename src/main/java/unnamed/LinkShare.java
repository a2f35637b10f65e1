/*
 * Shares a link message through the Selrovel SDK, either to a post feed or into a conversation,
 * and forwards it to a post or a friend. Every method reads the inherited sourceMessage as an
 * LWMessage and takes ids, flag and share-type values from fields the task already holds. The two
 * share methods choose between two routes. One builds a ShareMessage, serializes it to JSON and
 * sends it with the share keys. The other calls a field-by-field service method. handleShareResult
 * then posts command requests to the main handler or records stats, depending on shareType and the
 * message's app key.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.openapi.model.ShareMessage;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.message.LWMessage;
import com.selrovel.sdk.service.LWAPIService;

import java.util.Map;

public class LinkShare extends ShareTask {

    @Override
    protected void putTypeExtra() {
        // Marks the request params as a link share; MediaShare writes music or video here instead.
        params.put("type","link");
    }

    @Override
    protected void sharePost(String shareTo,String shareFrom,String shareKey,final Callback<Map<String,Object>> callback) {
        // The cast throws ClassCastException unless sourceMessage is an LWMessage, so this task
        // must only be built around link messages.
        final LWMessage messageLink = (LWMessage)sourceMessage;

        // The JSON route needs all three share keys to be non-null and the link URL to begin with
        // the event feed prefix; for example, a null shareKey or any other URL falls to
        // shareLinkPost. Because the checks short-circuit, the URL is read only once the keys are
        // present, and then it must not be null or startsWith throws.
        if (null != shareTo && null != shareFrom && null != shareKey && messageLink.getMessageLinkUrl().startsWith("http://www.selrovel.com/event/feed.htm")) {
            ShareMessage shareMessage = new ShareMessage();
            shareMessage.setClientId(messageLink.getAppkey());
            shareMessage.setClientSecret(messageLink.getSecret());
            shareMessage.setContent(messageLink.getMessageChat());
            shareMessage.setTitle(messageLink.getMessageTitle());
            shareMessage.setLink(messageLink.getMessageLinkUrl());
            shareMessage.setSource(messageLink.getMessageSource());
            shareMessage.setAppURL(messageLink.getAppUrl());
            shareMessage.setPicture(messageLink.getMessageThumbUrl());
            shareMessage.setDescription(messageLink.getMessageText());
            shareMessage.setTime(System.currentTimeMillis());
            shareMessage.setType("link");

            // fastjson writes the bean's properties into one string, passed to shareLink as
            // shareContent.
            String shareContent = JSONObject.toJSONString(shareMessage);
            Selrovel.getExternalSharingService().shareLink(shareTo, shareFrom, shareKey, shareContent, callback);
        } else {
            // Fallback sends the same message fields positionally, with a send-time timestamp and
            // two trailing nulls; the callback receives the service result on either route.
            Selrovel.getExternalSharingService().shareLinkPost(messageLink.getAppkey(), messageLink.getSecret(), messageLink.getMessageChat(), messageLink.getMessageTitle(), messageLink.getMessageLinkUrl()
                    , messageLink.getMessageSource(), messageLink.getAppUrl(), messageLink.getMessageThumbUrl(), messageLink.getMessageText(), System.currentTimeMillis(), null, null, callback);
        }

    }

    @Override
    protected void shareConversation(String shareTo,String shareFrom, String shareKey, final Callback<Map<String,Object>> callback) {
        final LWMessage messageLink = (LWMessage)sourceMessage;
        // Same gate as sharePost: three non-null keys and the event feed URL prefix.
        if (null != shareTo && null != shareFrom && null != shareKey && messageLink.getMessageLinkUrl().startsWith("http://www.selrovel.com/event/feed.htm")) {
            ShareMessage shareMessage = new ShareMessage();
            shareMessage.setClientId(messageLink.getAppkey());
            shareMessage.setClientSecret(messageLink.getSecret());
            // Unlike the post payload, this one carries the conversation id, receiver id and flag,
            // and sets neither content nor time.
            shareMessage.setConversationId(conversationId);
            shareMessage.setReceiverId(receiverId);
            shareMessage.setTitle(messageLink.getMessageTitle());
            shareMessage.setLink(messageLink.getMessageLinkUrl());
            shareMessage.setSource(messageLink.getMessageSource());
            shareMessage.setAppURL(messageLink.getAppUrl());
            shareMessage.setDescription(messageLink.getMessageText());
            shareMessage.setPicture(messageLink.getMessageThumbUrl());
            shareMessage.setFlag(flag);
            shareMessage.setType("link");
            String shareContent = JSONObject.toJSONString(shareMessage);
            Selrovel.getExternalSharingService().shareLink(shareTo, shareFrom, shareKey, shareContent, callback);
        } else {
            // Fallback passes receiverId before conversationId and a null after them, then the
            // link fields and the flag.
            Selrovel.getExternalSharingService().shareLinkMessage(messageLink.getAppkey(), messageLink.getSecret(),
                    receiverId, conversationId, null,
                    messageLink.getMessageTitle(), messageLink.getMessageLinkUrl(),
                    messageLink.getMessageSource(), messageLink.getAppUrl(),
                    messageLink.getMessageThumbUrl(), messageLink.getMessageText(), flag, callback);
        }

    }

    @Override
    protected void handleShareResult(Map<String,Object> result) {
        final LWMessage messageLink = (LWMessage)sourceMessage;
        // After a post share, a Selrovel-token app key triggers a redirect to the news share
        // screen. Any other key broadcasts share_to_post_success. Both carry feedId.
        if (postType == shareType) {
            // equals is called on the static token, so a null app key on the message simply takes
            // the else branch.
            if (LWAPIService.sSelrovelToken.equals(sourceMessage.getAppkey())) {
                MessageSender.send(MainHandler.getInstance(), new CommandRequest("activity_redirect", MapTool.create().put("type", "news_share_to_post").put("feed", feedId).value()));
            } else {
                MessageSender.send(MainHandler.getInstance(), new CommandRequest("share_to_post_success", MapTool.create().put("feed", feedId).value()));
            }

        }
        // Conversation shares only record stats, and the event name depends on the app key; keys
        // matching neither token record nothing.
        if (shareType == conversationType) {
            if (LWAPIService.sXiamiAppToken.equals(messageLink.getAppkey())) {
                StatsTracker.clickButtonWithArgs("music_transmit_chat_to_story", new String[] { "obj_id=" + messageLink.getMessageLinkUrl()});
            } else if (LWAPIService.sQupai.equals(messageLink.getAppkey())) {
                StatsTracker.clickButtonWithArgs("video_transmit_chat_to_story", new String[] { "obj_id=" + messageLink.getMessageLinkUrl()});
            }
        }
    }

    @Override
    protected void forwardToPost(String shareTo, String shareFrom, String shareKey, Callback<Map<String, Object>> callback) {
        final LWMessage messageLink = (LWMessage)sourceMessage;
        // Forwarding ignores shareTo, shareFrom and shareKey, and uses ids the task already holds;
        // the chat text is the only field read from the message.
        Selrovel.getForwardService().shareMessage2Post(conversationId,null,postUuid,messageId,msgownUid,messageLink.getMessageChat(),callback);
    }

    @Override
    protected void forwardToFriend(String shareTo, String shareFrom, String shareKey, Callback<Map<String, Object>> callback) {
        final LWMessage messageLink = (LWMessage)sourceMessage;
        // Same as forwardToPost, but it targets receiverId and friendUuid instead of postUuid.
        Selrovel.getForwardService().shareMessage2Friend(conversationId,receiverId,friendUuid,messageId,msgownUid,messageLink.getMessageChat(),callback);
    }
}
