/*
 * Registry of switches keyed by name, created together with the three built-in switches. Each
 * Switch constructor adds itself here, getSwitch falls back to the default switch for unknown
 * names, and getSwitchValues builds the report that ConfigPushing returns.
 */
package com.selrovel.protocol.config;

import java.util.HashMap;
import java.util.Map;

public class SwitchFactory {

    public final static String DEFAULT_NAME = "app.switch.key";
    public final static String LWP_SWITCH_KEY = "app.switch.lwp";
    public final static String USER_SWITCH_KEY = "user.switch.key";

    /**
     * Must be declared before the three switch fields: static initializers run in order, and each
     * Switch constructor calls addSwitch, which would fail on a null map.
     */
    private static Map<String, Switch> switchMap = new HashMap<String, Switch>();
    private static Switch DEFAULT = new Switch(DEFAULT_NAME);
    private static Switch LWP_SWITCH = new Switch(LWP_SWITCH_KEY);
    private static Switch DEFAULT_USER_SWITCH = new Switch(USER_SWITCH_KEY);

    public static void addSwitch(Switch s) {
        switchMap.put(s.getName(), s);
    }

    public static Switch getSwitch() {
        return getSwitch(DEFAULT_NAME);
    }

    public static Switch getLwpSwitch() {
        return LWP_SWITCH;
    }

    public static Switch getUserSwitch() {
        return DEFAULT_USER_SWITCH;
    }

    /**
     * An unknown name returns the default switch rather than null, so callers can always test
     * bits.
     */
    public static Switch getSwitch(String name) {
        Switch s = switchMap.get(name);
        if (s == null)
            s = DEFAULT;
        return s;
    }

    /**
     * Returns the live map, so changes made by a caller alter the registry itself.
     */
    public static Map<String, Switch> getSwitchs() {
        return switchMap;
    }

    /**
     * The LWP switch is left out and the default switch is reported as "switch"; with
     * app.switch.key at 3 and user.switch.key at 1 the result is {switch=3, user.switch.key=1}.
     */
    public static Map<String, Object> getSwitchValues() {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Switch s : switchMap.values()) {
            String name = s.getName();
            if (LWP_SWITCH_KEY.equals(name))
                continue;
            if (DEFAULT_NAME.equals(name))
                name = "switch";
            map.put(name, s.getValue());
        }
        return map;
    }
}
