/*
 * Defines string constants and has no behavior of its own. The first group are short lowercase
 * keys. The second group are dotted, action-style names. Values are matched as exact strings, so
 * changing a value here also changes which comparisons or registrations it matches.
 */
package com.alibaba.android.babylon.push.common;

/**
 * BroadCast or module flag
 */
public class IntentConsts {
    public static final String EVENT_NEW_REMIND = "event_new_remind";
    public static final String MOMENT_NEW_REMIND = "moment_new_remind";
    /**
     * The value carries a longer suffix than the constant name, so the name alone does not give
     * the string.
     */
    public static final String CONTACT_NEW_REMIND = "contact_new_remind_in_drawer_menu";
    public static final String USER_NAME_CHANGE_DRAWER = "user_name_change_drawer";
    public static final String AVATAR_CHANGE_DRAWER = "avatar_change_drawer";
    public static final String HAS_ANY_REMIND = "has_any_remind_in_drawer_menu";

    /**
     * Broadcast actions share the "com.selrovel.android." prefix.
     */
    public static final String NEW_FRIENDS = "com.selrovel.android.new.friends";

    public static final String SYNC_DATA = "com.selrovel.android.sync.data";

    public static final String VOICE_MODE_CHANGE_ACTION = "com.selrovel.android.VOICE_MODE_CHANGE_ACTION";

    public static final String FRIENDS_CONFIM = "com.selrovel.android.friends.confim";
    public static final String PUSH_FRIENDS = "com.selrovel.android.push.friends";

    public static final String NEW_FUNC_NOTICE = "com.selrovel.android.new.func";
    public static final String HIDE_TAB_FRIENDS = "com.selrovel.android.hide.tab.friends";
    public static final String HIDE_TAB_NOTICE = "com.selrovel.android.hide.tab.notice";

    /**
     * Connect, connecting and disconnect each have their own value, so a check against one
     * constant matches only that one state.
     */
    public static final String MQTT_CONNECT = "com.selrovel.android.mqtt.connect";
    public static final String MQTT_CONNECTING = "com.selrovel.android.mqtt.connecting";
    public static final String MQTT_DISCONNECT = "com.selrovel.android.mqtt.disconnect";

    public static final String SESSION_COUNT = "com.selrovel.android.session.count";

    public static final String CHECK_PUSH_CONNECT = "com.selrovel.android.mqtt.check_push_connect";
}
