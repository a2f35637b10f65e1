package unnamed;

import com.alibaba.android.babylon.biz.share.ShareType;
import com.alibaba.fastjson.JSON;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.message.IILWMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A message from an outside app shared into this one, to the user's posts or to a conversation.
 * init stores what the share needs and sends it at once: a post share goes out through sharePost,
 * or through forwardToPost when it passes on a chat message; a conversation share goes out
 * through shareConversation, or through forwardToFriend when it passes on a post (uuid given).
 * When the server answers, handleShareResult runs and the share's listeners are told: here when
 * no callback is given, else by the callback (the send job's tells them with the server's key).
 */
public abstract class ShareTask {
    protected final String postType = ShareType.Post.getValue();
    protected final String conversationType = ShareType.Conversation.getValue();

    protected final Map<String, Object> params = new HashMap<String, Object>();
    protected IILWMessage sourceMessage;
    protected String shareType;
    protected String shareFrom;
    protected String shareKey;
    protected String conversationId;
    protected List<String> receiverId;
    protected String flag;
    protected String postUuid;
    protected String friendUuid;
    protected String messageId;
    protected String msgownUid;
    /**
     * The post the server made of a share to the posts, once it answered.
     */
    protected FeedVO feedId;

    public ShareTask() {
    }

    /**
     * A share of the message to the user's posts.
     */
    public void init(String shareType, String shareFrom, String shareKey, IILWMessage message) {
        store(shareType, shareFrom, shareKey, message);
        sharePost(shareType, shareFrom, shareKey, wrap(null));
    }

    /**
     * A share of the message into a conversation, to its receivers.
     */
    public void init(String shareType, String shareFrom, String shareKey, IILWMessage message, String conversationId,
                     List<String> receiverIds, String flag, Callback<Map<String, Object>> callback) {
        store(shareType, shareFrom, shareKey, message);
        this.conversationId = conversationId;
        this.receiverId = receiverIds;
        this.flag = flag;
        shareConversation(shareType, shareFrom, shareKey, wrap(callback));
    }

    /**
     * A message of a conversation passed on: to the posts when the type is Post, else to the
     * receivers, the uuid naming the post the message came from.
     */
    public void init(String shareType, String shareFrom, String shareKey, IILWMessage message, String conversationId,
                     List<String> receiverIds, String uuid, String messageId, String msgownUid,
                     Callback<Map<String, Object>> callback) {
        store(shareType, shareFrom, shareKey, message);
        this.conversationId = conversationId;
        this.receiverId = receiverIds;
        this.messageId = messageId;
        this.msgownUid = msgownUid;
        if (postType.equals(shareType)) {
            this.postUuid = uuid;
            forwardToPost(shareType, shareFrom, shareKey, wrap(callback));
        } else {
            this.friendUuid = uuid;
            forwardToFriend(shareType, shareFrom, shareKey, wrap(callback));
        }
    }

    /**
     * A message of a conversation passed on to the posts, without a callback.
     */
    public void init(String shareType, String shareFrom, String shareKey, IILWMessage message, String conversationId,
                     List<String> receiverIds, String uuid, String messageId, String msgownUid) {
        init(shareType, shareFrom, shareKey, message, conversationId, receiverIds, uuid, messageId, msgownUid, null);
    }

    private void store(String shareType, String shareFrom, String shareKey, IILWMessage message) {
        this.shareType = shareType;
        this.shareFrom = shareFrom;
        this.shareKey = shareKey;
        this.sourceMessage = message;
        params.clear();
        params.put("shareType", shareType);
        params.put("shareFrom", shareFrom);
        params.put("shareKey", shareKey);
        putTypeExtra();
    }

    /**
     * Runs handleShareResult, then the caller's callback, which tells the share's listeners itself;
     * without a callback the listeners are told here.
     */
    private Callback<Map<String, Object>> wrap(final Callback<Map<String, Object>> callback) {
        return new Callback<Map<String, Object>>() {
            @Override
            public boolean onPreExecute(ServiceTicket ticket, Map<String, Object> requestParams, Map<String, String> requestHeader) {
                return callback == null || callback.onPreExecute(ticket, requestParams, requestHeader);
            }

            @Override
            public void onProgressUpdate(Integer... progress) {
                if (callback != null) {
                    callback.onProgressUpdate(progress);
                }
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                if (result != null && postType.equals(shareType)) {
                    try {
                        feedId = JSON.parseObject(JSON.toJSONString(result), FeedVO.class);
                    } catch (Exception e) {
                        Logger2.error("ShareTask", "the answer holds no post", e);
                    }
                }
                handleShareResult(result);
                if (callback != null) {
                    callback.onSuccess(result);
                } else {
                    ShareListenerRegistry.dispatchResult(shareFrom, shareType, shareKey, true, null);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                } else {
                    ShareListenerRegistry.dispatchResult(shareFrom, shareType, shareKey, false, null);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                } else {
                    ShareListenerRegistry.dispatchResult(shareFrom, shareType, shareKey, false, null);
                }
            }

            @Override
            public void onPostExecute() {
                if (callback != null) {
                    callback.onPostExecute();
                }
            }
        };
    }

    /**
     * Puts the kind of the shared message ("type") into params.
     */
    protected abstract void putTypeExtra();

    protected abstract void sharePost(String shareTo, String shareFrom, String shareKey, Callback<Map<String, Object>> callback);

    protected abstract void shareConversation(String shareTo, String shareFrom, String shareKey, Callback<Map<String, Object>> callback);

    protected abstract void handleShareResult(Map<String, Object> result);

    protected abstract void forwardToPost(String shareTo, String shareFrom, String shareKey, Callback<Map<String, Object>> callback);

    protected abstract void forwardToFriend(String shareTo, String shareFrom, String shareKey, Callback<Map<String, Object>> callback);
}
