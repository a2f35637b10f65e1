/*
 * Reads configuration values from LWPStorage as strings and parses them to int or long, falling
 * back to the given default when a key is absent or does not parse. A ConfigListener registers
 * itself when constructed and runs onChange at once, and notifyAllListner runs every registered
 * listener again after new values are stored. The static block creates one listener that copies
 * single bits of the default and LWP switches into LWPConfig flags, so those flags are set when
 * the class loads and refreshed on each notification.
 */
package com.selrovel.protocol.config;

import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.LWPStorage;

import java.util.HashSet;
import java.util.Set;

public class ConfigFactory {

    /**
     * Filled only by the ConfigListener constructor; entries are kept for the life of the class.
     */
    private static Set<ConfigListener> listeners = new HashSet<ConfigListener>();
    static {
        new ConfigListener() {
            @Override
            public void onChange() {
                // Bits 5, 6 and 7 of the default switch value; for example a stored value of 32 (1
                // << 5) turns on only LOG_LWP_CONNECT.
                LWPConfig.LOG_LWP_CONNECT = SwitchFactory.getSwitch().getDefaultFalse(5);
                LWPConfig.LOG_REQUEST_TIME = SwitchFactory.getSwitch().getDefaultFalse(6);
                LWPConfig.IDL_SWITCH = SwitchFactory.getSwitch().getDefaultFalse(7);
                // Bit positions come from enum ordinals, so OPEN_ALIVE_TIME is bit 0 and
                // OPEN_LOGCAT_FILE bit 1 of the app.switch.lwp value; reordering the enum moves
                // which bit each flag reads.
                LWPConfig.LOG_ALIVE_TIME =  SwitchFactory.getLwpSwitch().getDefaultFalse(LwpSwitchEnum.OPEN_ALIVE_TIME.ordinal());
                LWPConfig.OPEN_LWP_LOGCAT_FILE = SwitchFactory.getLwpSwitch().getDefaultFalse(LwpSwitchEnum.OPEN_LOGCAT_FILE.ordinal());

            }
        };
    }

    public abstract static class ConfigListener {
        /**
         * Calling onChange from this constructor runs the subclass override before the subclass's
         * own field initializers and constructor body, so an onChange that relies on subclass
         * fields sees their default values on this first call.
         */
        public ConfigListener() {
            listeners.add(this);
            onChange();
        }

        abstract public void onChange();
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return LWPStorage.getString(key, defValue);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * A missing key yields null, which makes Integer.valueOf throw; the exception is swallowed, so
     * both null and text such as "12a" return defValue.
     */
    public static int getInt(String key, int defValue) {
        String v = getString(key);
        try {
            defValue = Integer.valueOf(v);
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Same fallback as getInt: a missing or unparsable value returns defValue unchanged.
     */
    public static long getLong(String key, long defValue) {
        String v = getString(key);
        try {
            defValue = Long.valueOf(v);
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Listeners run on the caller's thread, in HashSet iteration order, which is unspecified.
     */
    public static void notifyAllListner() {
        for (ConfigListener listener : listeners)
            listener.onChange();
    }
}
