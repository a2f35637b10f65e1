/*
 * Builds ShareTask subclasses by reflection. Each factory method returns null for a null message.
 * Otherwise it creates the given class through its no-argument constructor and calls the init
 * overload that fits the share kind, passing the Post or Conversation type value. It then casts
 * the task back to the requested type. Any exception from creation or init is logged and turns
 * into a null return, so callers must handle null.
 */
package unnamed;

import com.alibaba.android.babylon.biz.share.ShareType;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.message.IILWMessage;

import java.util.List;
import java.util.Map;

public class ShareFactory {

    /**
     * For example, createPostShare(LinkShare.class, from, key, msg) returns a LinkShare
     * initialized as a post share, without conversation ids or a callback.
     */
    public static <T extends ShareTask> T createPostShare(Class<T> shareType, String shareFrom, String shareKey, IILWMessage message){
        ShareTask share;
        if(message == null){
            return null;
        }
        try{
            // newInstance needs an accessible no-argument constructor; otherwise it throws, and
            // the catch below returns null.
            share = shareType.newInstance();
            share.init(ShareType.Post.getValue(), shareFrom,shareKey,message);
        }catch(Exception e){
            Logger2.error(ShareFactory.class.getName(),"Faile to create share instance.",e);
            return null;
        }

        // The cast cannot fail, because share was created from shareType itself.
        return shareType.cast(share);
    }

    public static <T extends ShareTask> T createConversationShare(Class<T> shareType,String shareFrom,String shareKey, IILWMessage message,String conversationId, List<String> receiverIds, String flag,
                                                                  final Callback<Map<String, Object>> callback){
        ShareTask share;
        if(message == null){
            return null;
        }
        try{
            share = shareType.newInstance();
            // The whole receiverIds list, the flag and the callback are handed to init.
            share.init(ShareType.Conversation.getValue(),shareFrom,shareKey, message, conversationId, receiverIds, flag, callback);
        }catch(Exception e){
            Logger2.error(ShareFactory.class.getName(),"Faile to create share instance.",e);
            return null;
        }

        return shareType.cast(share);
    }

    public static <T extends ShareTask> T createConversationShareWithUuid(Class<T> shareType,String shareFrom, String shareKey, IILWMessage message,
                                                                          String conversationId, List<String> receiverId, String postUuid,
                                                                          String messageId, String msgownUid,final Callback<Map<String, Object>> callback) {
        ShareTask share;
        if(message == null){
            return null;
        }
        try{
            share = shareType.newInstance();
            // Differs from createConversationShare by passing postUuid, messageId and msgownUid in
            // place of the flag.
            share.init(ShareType.Conversation.getValue(),shareFrom, shareKey,message, conversationId, receiverId, postUuid, messageId, msgownUid, callback);
        }catch(Exception e){
            Logger2.error(ShareFactory.class.getName(),"Faile to create share instance.",e);
            return null;
        }
        return shareType.cast(share);
    }

    public static <T extends ShareTask> T createPostShareWithMessage(Class<T> shareType, String shareFrom, String shareKey, IILWMessage message,
                                                                     String conversationId, String messageId, String msgownUid){
        ShareTask share;
        if(message == null){
            return null;
        }
        try{
            share = shareType.newInstance();
            // A post share that still carries conversationId, messageId and msgownUid, with nulls
            // in the two slots between them and no callback.
            share.init(ShareType.Post.getValue(),shareFrom, shareKey, message, conversationId, null, null, messageId, msgownUid);
        }catch(Exception e){
            Logger2.error(ShareFactory.class.getName(),"Faile to create share instance.",e);
            return null;
        }

        return shareType.cast(share);
    }
}
