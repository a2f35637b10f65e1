/*
 * Declares asynchronous calls for general and friend notifications: listing, deleting and clearing
 * them, and switching friend notification popups on or off. Each returns a ServiceTicket and
 * delivers its result through the trailing Callback.
 */
package com.selrovel.sdk.android.service;

import com.selrovel.openapi.model.FriendNotificationVO;
import com.selrovel.openapi.model.NotificationCleanVO;
import com.selrovel.openapi.model.NotificationForFriendVO;
import com.selrovel.openapi.model.NotificationResultList;
import com.selrovel.openapi.model.NotificationVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

public interface NotificationService {

    ServiceTicket getNotifications(int start, int count, boolean classifyByDay, String type, Callback<NotificationResultList<NotificationVO>> notificationResultCallBack);

    ServiceTicket disableFriendNotification(String disableNotificationPopup, Callback<Callback.Void> callback);

    ServiceTicket enableFriendNotification(String enableNotificationPopup, Callback<Callback.Void> callback);

    /**
     * The arguments are count then offset, the reverse of getFriendNotificationsByCursor. A swap
     * still compiles, because both parameters here are ints.
     */
    ServiceTicket getFriendNotifications(int count, int offset, Callback<ResultList<FriendNotificationVO>> callback);

    /**
     * Both delete calls report a Boolean rather than Callback.Void.
     */
    ServiceTicket deleteOneNotification(String id, Callback<Boolean> resultCallback);

    ServiceTicket deleteAllNotification(String type, Callback<Boolean> resultCallback);

    ServiceTicket cleanAllFriendNotification(Callback<NotificationCleanVO> callback);

    ServiceTicket getFriendNotificationsByCursor(long offset, int count, Callback<ResultCursorList<FriendNotificationVO>> callback);

    ServiceTicket getNotificationForFriends(Long offset, Integer count, Callback<ResultCursorList<NotificationForFriendVO>> callback);
}
