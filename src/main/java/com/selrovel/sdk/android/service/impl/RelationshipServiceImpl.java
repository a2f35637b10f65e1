/*
 * Wraps the friend-relationship endpoints: reading connections and friend lists, recommendations,
 * circles, the blacklist, friend requests and messages to strangers. Each method resolves a URL
 * key with APIUrls, builds a named parameter map through the inherited buildParam, and passes it
 * with the callback to a new ServiceClientProxy, returning the ServiceTicket. Methods that send
 * several ids put the List itself into the map. Some methods turn numbers into strings with
 * String.valueOf first, while others pass ints as they are.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.openapi.model.AddFriendsVO;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.FriendStrangerMessageVO;
import com.selrovel.openapi.model.PersonVO;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.openapi.model.SystemRecommendFriendVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.RelationshipService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.List;
import java.util.Map;

public class RelationshipServiceImpl extends BaseService implements RelationshipService {

    /**
     * Only passes the OAuthProvider to BaseService; nothing is cached, so each call stands alone.
     */
    public RelationshipServiceImpl(OAuthProvider oAuthProvider) {
        super(oAuthProvider);
    }

    @Override
    public ServiceTicket getConnection(String userId,
                                       Callback<ConnectionVO> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.1"));
        // String.valueOf on a String returns it unchanged, except that a null userId becomes the
        // four-letter text "null" rather than null.
        Map<String, Object> params = buildParam("userId", String.valueOf(userId));
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket getFriends(String userId,
                                    String type, int offset, int size,
                                    Callback<ResultList<ConnectionVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.2"));
        // offset and size become strings before packing; getFriends(u, "t", 20, 10, cb) sends
        // offset "20" and size "10", with userId and type as given.
        Map<String, Object> params = buildParam(new Object[][]{
                {"userId", userId},
                {"type", type},
                {"offset",  String.valueOf(offset)},
                {"size",  String.valueOf(size)}});
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket getFollowings(Callback<ResultList<UserVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.15"));
        // The no-argument buildParam is used because this endpoint takes nothing but the callback.
        Map<String, Object> params = buildParam();
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket getCommonFriends(String userId, int offset,
                                          int size,
                                          Callback<ResultList<ConnectionVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.3"));
        // All three values pass through String.valueOf, so a null userId is sent as "null".
        Map<String, Object> params = buildParam(new Object[][]{{"userId", String.valueOf(userId)}, {"offset",  String.valueOf(offset)}, {"size",  String.valueOf(size)}});
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket getSystemRecommendFriends(String userId,  int offset, int size, Callback<ResultList<SystemRecommendFriendVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.26"));
        // The offset argument is sent under the key cursor; getSystemRecommendFriends(u, 30, 10,
        // cb) sends cursor "30" and size "10".
        Map<String, Object> params = buildParam(new Object[][]{{"userId", String.valueOf(userId)}, {"cursor",  String.valueOf(offset)}, {"size",  String.valueOf(size)}});
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket ignoreSystemRecommendFriend(String userId, Callback<Callback.Void> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.27"));
        // userId goes out under the key uid and through doGet, although the method ignores a
        // recommendation.
        Map<String, Object> params = buildParam(new Object[][]{{"uid", String.valueOf(userId)}});
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket getRecommandPersons(int size,
                                             Callback<List<PersonVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.4"));
        // Only the count is sent, as a string; nothing names whose recommendations are meant.
        Map<String, Object> params = buildParam("size", String.valueOf(size));
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket getFriendsInCircle(String circle, int offset,
                                            int size, Callback<ResultList<ConnectionVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.5"));
        // The circle argument is sent under the key circleId.
        Map<String, Object> params = buildParam(new Object[][]{{"circleId", String.valueOf(circle)}, {"offset",  String.valueOf(offset)}, {"size",  String.valueOf(size)}});
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket addFriendWithRemark(String targetFriendId, String remarkName, Callback<Callback.Void> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.19"));
        // The target goes under id and the remark name under remark, posted together in one
        // request.
        Map<String, Object> params = buildParam(new Object[][]{{"id", targetFriendId}, {"remark", remarkName}});
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket removeFriends(List<String> friendIds,
                                       Callback<Callback.Void> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.7"));
        // The whole list is put under the single key friendId.
        Map<String, Object> params = buildParam(new Object[][]{{"friendId", friendIds}});
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket addFriendToCircles(String friendId,
                                            List<String> circleIds, Callback<ConnectionVO> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.8"));
        // One friend and a List of circles; addFriendsToCircle below is the reverse, with a List
        // of friends and one circle under the same two keys.
        Map<String, Object> params = buildParam(new Object[][]{{"friendId", friendId}, {"circleId", circleIds}});
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket addFriendsToCircle(List<String> friendIds, String circleId, Callback<AddFriendsVO> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.9"));
        Map<String, Object> params = buildParam(new Object[][]{{"friendId", friendIds}, {"circleId", circleId}});
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket removeFriendsFromCircle(List<String> friendIds,
                                                 String circleId, Callback<Callback.Void> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.11"));
        Map<String, Object> params = buildParam(new Object[][]{{"friendId", friendIds}, {"circleId", circleId}});
        // Same key shape as addFriendsToCircle but with a different URL key, so the two differ
        // only in which endpoint receives the pair.
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket getFriendBlacklist(int offset, int size,
                                            Callback<ResultList<ConnectionVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.12"));
        // Unlike getFriends, offset and size go into the map as ints, without String.valueOf.
        Map<String, Object> params = buildParam(new Object[][]{{"offset", offset}, {"size", size}});
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket moveFriendsToBlacklist(List<String> friendIds, Callback<Callback.Void> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.13"));
        // The two-argument buildParam takes the List directly as the value of friendId.
        Map<String, Object> params = buildParam("friendId", friendIds);
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket removeUsersFromBlacklist(List<String> userId, Callback<Callback.Void> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.14"));
        // The List of ids is sent under userId, the reverse of moveFriendsToBlacklist.
        Map<String, Object> params = buildParam("userId", userId);
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket addEventMemberToCircle(String eventId, String circleId, String circleName, Callback<AddFriendsVO> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.16"));
        // circleId and circleName are both sent, and the callback gets an AddFriendsVO, as in
        // addFriendsToCircle.
        Map<String, Object> params = buildParam(new Object[][]{{"eventId", eventId}, {"circleId", circleId}, {"circleName", circleName}});
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket removeRecommandPerson(List<String> userIds, Callback<Callback.Void> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.17"));
        // The List of ids is sent under userId through doPost.
        Map<String, Object> params = buildParam(new Object[][]{{"userId", userIds}});
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket getConnections(List<String> userIds, Callback<List<ConnectionVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.18"));
        // A List is sent through doGet here; how it is encoded is left to buildParam and the
        // proxy.
        Map<String, Object> params = buildParam("userId", userIds);
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket markFriendStar(String fuid, Boolean isStar, Callback<Callback.Void> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.21"));
        // fuid is sent under friendId, and isStar is a boxed Boolean that may be null.
        Map<String, Object> params = buildParam(new Object[][]{{"friendId", fuid}, {"isStar", isStar}});
        return proxy.doPost(params,callback);
    }

    @Override
    public ServiceTicket requestFriend(String id, String scode, String remark, Callback<Callback.Void> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.22"));
        // requestFriend and establishFriend both send id and scode; only the request also carries
        // remark.
        Map<String, Object> params = buildParam(new Object[][]{{"id", id}, {"scode", scode}, {"remark", remark}});
        return proxy.doPost(params,callback);
    }

    @Override
    public ServiceTicket establishFriend(String id, String scode, Callback<Callback.Void> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.23"));
        Map<String, Object> params = buildParam(new Object[][]{{"id", id}, {"scode", scode}});
        return proxy.doPost(params,callback);
    }

    @Override
    public ServiceTicket postMessageToStranger(String receiverUid, String message, Callback<Callback.Void> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.24"));
        // receiverUid and the message text are posted together, and the callback gets no result
        // object.
        Map<String, Object> params = buildParam(new Object[][]{{"receiverUid", receiverUid}, {"message", message}});
        return proxy.doPost(params,callback);
    }

    @Override
    public ServiceTicket pullMessageForStranger(String receiverUid, Callback<ResultList<FriendStrangerMessageVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.25"));
        // This read also goes through doPost and returns a ResultList of FriendStrangerMessageVO.
        Map<String, Object> params = buildParam(new Object[][]{{"receiverUid", receiverUid}});
        return proxy.doPost(params,callback);
    }

    @Override
    public ServiceTicket triggerMayKnow(Callback<Callback.Void> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("relationship.28"));
        // Posts with no parameters beyond what buildParam adds itself.
        Map<String, Object> params = buildParam();
        return proxy.doPost(params,callback);
    }
}
