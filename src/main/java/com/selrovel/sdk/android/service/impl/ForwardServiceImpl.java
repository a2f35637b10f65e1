/*
 * Forwards an existing chat message to other recipients through two POST endpoints, one resolved
 * with APIUrls.getURL and one with APIUrls.getIMURL. Each method builds its body from key/value
 * pairs given to the inherited buildParam and hands it to a new ServiceClientProxy along with the
 * caller's callback.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.ForwardService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.List;
import java.util.Map;

public class ForwardServiceImpl extends BaseService implements ForwardService {
    public ForwardServiceImpl(OAuthProvider oAuthProvider) {
        super(oAuthProvider);
    }

    @Override
    public ServiceTicket shareMessage2Post(String convertionId, List<String> receiverIds, String eventId, String messageId, String msgownUid, String content, Callback<Map<String, Object>> callback) {
        // The convertionId argument is sent under the key conversationId, and receiverIds goes in
        // as the List object itself, so encoding the list is left to the proxy.
        return new ServiceClientProxy(APIUrls.getURL("forward.1")).doPost(buildParam(
                new Object[]{"conversationId", convertionId},
                new Object[]{"receiverIds", receiverIds},
                new Object[]{"eventId", eventId},
                new Object[]{"messageId", messageId},
                new Object[]{"msgownUid", msgownUid},
                new Object[]{"content", content}),callback)  ;
    }

    @Override
    public ServiceTicket shareMessage2Friend(String convertionId, List<String> receiverIds, String uuid, String messageId, String msgownUid, String content, Callback<Map<String, Object>> callback) {
        // Here the list is sent under the singular key receiverId and the message id under msgId,
        // a different key set from shareMessage2Post.
        return new ServiceClientProxy(APIUrls.getIMURL("message.57")).doPost(buildParam(
                new Object[]{"uuid", uuid},
                new Object[]{"receiverId", receiverIds},
                new Object[]{"conversationId", convertionId},
                new Object[]{"msgId", messageId}), callback);
    }
}
