package com.alibaba.android.babylon.push;

/**
 * Intent description
 *
 */
@Deprecated
public class IntentConsts {

    /**
     * Action of MQTT Connected.
     */
    public static final String MQTT_CONNECT = "com.selrovel.android.mqtt.connect";
    /**
     * Action of MQTT DisConnected.
     */
    public static final String MQTT_DISCONNECT = "com.selrovel.android.mqtt.disconnect";

    /**
     * Action of MQTT Connecting.
     */
    public static final String MQTT_CONNECTING = "com.selrovel.android.mqtt.connecting";

    /**
     * Action of Check Push Connect.
     */
    public static final String CHECK_PUSH_CONNECT = "com.selrovel.android.mqtt.check_push_connect";

}
