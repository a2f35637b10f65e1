/*
 * Holds lowercase string keys for notice-related items. Each value is its constant's name in
 * lowercase, which keeps names and values easy to check against each other when adding a key.
 */
package com.alibaba.android.babylon.push.common;

public class NoticeConsts {

    /**
     * 好友验证提示
     */
    public static final String FRIENDS_CONFIM = "friends_confim";
    /**
     * 新朋友数量
     */
    public static final String FRIENDS_COUNT = "friends_count";
    /**
     * 隐藏tab朋友那个点
     */
    public static final String HIDE_TAB_FRIEND = "hide_tab_friend";
    /**
     * 隐藏tab通知那个点
     */
    public static final String HIDE_TAB_NOTICE = "hide_tab_notice";

    /**
     * 申请加入了公共群、自己被加入了群组、公共群遭到删除
     */
    public static final String PUSH_FRIENDS = "push_friends";
    /**
     * 新功能提示
     */
    public static final String NEW_FUNCS = "new_funcs";
    /**
     * 标示session count
     */
    public static final String NEW_SESSION_COUNT = "new_session_count";
    /**
     * 本地自己处理的key
     */
    public static final String WAVE_FRIENDS = "wave_friends";

    /**
     * Follows the same name-to-value rule, but no notice meaning is documented for it.
     */
    public static final String RESET_SESSION_TAB_COUNT = "reset_session_tab_count";

}
