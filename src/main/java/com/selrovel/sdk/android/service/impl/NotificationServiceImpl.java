/*
 * Wraps the notification endpoints of a remote API behind the NotificationService interface. Every
 * method follows the same three steps: look up an endpoint URL by a "notification.N" key, build a
 * parameter map with the inherited buildParam helper, then pass that map and the caller's callback
 * to a new ServiceClientProxy through doGet or doPost. Each method returns the proxy's
 * ServiceTicket. The only state is the OAuthProvider handed to the base class, so this class
 * imposes no order on its calls.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.openapi.model.FriendNotificationVO;
import com.selrovel.openapi.model.NotificationCleanVO;
import com.selrovel.openapi.model.NotificationForFriendVO;
import com.selrovel.openapi.model.NotificationResultList;
import com.selrovel.openapi.model.NotificationVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.NotificationService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.Map;

public class NotificationServiceImpl extends BaseService implements NotificationService {

    /**
     * The provider is only passed up to BaseService; this class never reads it directly.
     */
    public NotificationServiceImpl(OAuthProvider oAuthProvider) {
        super(oAuthProvider);
    }

    @Override
    public ServiceTicket getFriendNotifications(int offset, int size,
                                                Callback<ResultList<FriendNotificationVO>> callback) {
        // A new proxy is made on every call, so each request gets its own ServiceTicket and
        // nothing is shared between requests here.
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls
                .getURL("notification.1"));
        // Numbers are turned into decimal strings before they go into the map, so offset 20 and
        // size 10 become "20" and "10". The "version" entry is a fixed value sent on every call to
        // this endpoint.
        Map<String, Object> param = buildParam(new Object[][] { { "offset",
                String.valueOf(offset) }, { "size", String.valueOf(size) },
                { "version", "4.2" } });
        return proxy.doGet(param, callback);

    }

    @Override
    public ServiceTicket disableFriendNotification(String id,
                                                   Callback<Callback.Void> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls
                .getURL("notification.2"));
        // Only the sender id is sent. enableFriendNotification sends the same single parameter to
        // a different endpoint key, so the two calls differ only in their URL.
        Map<String, Object> param = buildParam("senderId", id);
        return proxy.doPost(param, callback);
    }

    @Override
    public ServiceTicket enableFriendNotification(String id,
                                                  Callback<Callback.Void> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls
                .getURL("notification.3"));
        Map<String, Object> param = buildParam("senderId", id);
        return proxy.doPost(param, callback);
    }

    @Override
    public ServiceTicket getNotifications(int offset, int size,
                                          boolean recent, String requestType,
                                          Callback<NotificationResultList<NotificationVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls
                .getURL("notification.4"));
        // recent is sent as the text "true" or "false", and requestType goes in unchanged.
        Map<String, Object> param = buildParam(new Object[][] { { "offset",
                String.valueOf(offset) }, { "size", String.valueOf(size) },
                { "recent", String.valueOf(recent) },
                { "type", requestType } });
        return proxy.doGet(param, callback);

    }

    @Override
    public ServiceTicket getNotificationForFriends(Long lastId, Integer size,
                                                   Callback<ResultCursorList<NotificationForFriendVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls
                .getURL("notification.5"));
        // lastId and size are boxed, so String.valueOf uses its Object overload. A null lastId or
        // size is therefore sent as the literal text "null" rather than being left out.
        Map<String, Object> param = buildParam(new Object[][] { { "cursor",
                String.valueOf(lastId) }, { "size", String.valueOf(size) } });
        return proxy.doGet(param, callback);
    }

    @Override
    public ServiceTicket cleanAllFriendNotification(
            Callback<NotificationCleanVO> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls
                .getURL("notification.6"));
        // Called with no pairs, so the request carries no caller-supplied parameters.
        Map<String, Object> param = buildParam();
        return proxy.doPost(param, callback);
    }

    @Override
    public ServiceTicket getFriendNotificationsByCursor(long cursor,
                                                        int size, Callback<ResultCursorList<FriendNotificationVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls
                .getURL("notification.7"));
        // Unlike the cursor call keyed "notification.5", this cursor is a primitive long and
        // cannot be null.
        Map<String, Object> param = buildParam(new Object[][] { { "cursor",
                String.valueOf(cursor) }, { "size", String.valueOf(size) } });
        return proxy.doGet(param, callback);
    }

	@Override
	public ServiceTicket deleteOneNotification(String notificationID,
			Callback<Boolean> callback) {
		ServiceClientProxy proxy = new ServiceClientProxy(APIUrls
				.getURL("notification.8"));
		// The id is the only parameter and is sent with GET, the same way deleteAllNotification
		// sends its type.
		Map<String, Object> param = buildParam("notificationID", notificationID);
		return proxy.doGet(param, callback);
	}

	@Override
	public ServiceTicket deleteAllNotification(String type,
			Callback<Boolean> callback) {
		ServiceClientProxy proxy = new ServiceClientProxy(APIUrls
				.getURL("notification.9"));
		Map<String, Object> param = buildParam("type", type);
		return proxy.doGet(param, callback);
	}

}
