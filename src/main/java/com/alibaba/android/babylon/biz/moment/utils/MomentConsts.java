/*
 * Holds two nested enums: the eight pheromone activity kinds and the two feed extension types,
 * event and pheromone.
 */
package com.alibaba.android.babylon.biz.moment.utils;

public class MomentConsts {

    /**
     * 加好友，更改头像，更改昵称，创建事件，签到，注册，加入电话通讯录用户,加入淘宝好友
     */
    public enum PheromoneTypeEnum {
        friend, user_modify_avatar, user_modify_name, event_create, event_checkin, user_registe, friend_addressbook, friend_taobao
    }

    public enum ExtensionTypeEnum {
        event, pheromone
    }
}
