/*
 * Holds six distinct notification ids, 0 through 5, one for each named kind of notification.
 */
package com.alibaba.android.babylon.push.common;

/**
 * 通知id。
 *
 * 为了避免两条通知之间的id不能一样
 */
public class NotificationType {

    public static int NEW_FRIEND_NOTIFICATION_ID = 0;
    public static int SESSION_NOTIFICATION_ID = 1;
    public static int SYSTEM_NOTIFICATION_ID = 2;
    public static int CHECK_UPDATE_NOTIFICATION_ID = 3;
    public static int CHECK_IN_NOTIFICATION_ID = 4;

    /**
     * 扫一扫自动添加好友成功提示
     */
    public static int AUTO_ADDED_FRIEND_NOTIFICATION_ID = 5;

}
