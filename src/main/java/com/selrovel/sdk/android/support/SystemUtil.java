package com.selrovel.sdk.android.support;

/**
 * Facts about the system the client runs on.
 */
public class SystemUtil {

    /**
     * True on YunOS, known by the "ro.yunos.version" system property.
     */
    public static boolean isYunOSSystem() {
        String version = systemProperty("ro.yunos.version");
        return version != null && version.trim().length() > 0;
    }

    private static String systemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
