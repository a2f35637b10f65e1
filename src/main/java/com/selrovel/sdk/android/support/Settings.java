/*
 * Supplies server base URLs, feature flags and a charset, read from two classpath properties
 * resources that are merged when the class initializes, with the second resource overriding keys
 * of the first. Most host getters first return the public debug_url override when it is non-null
 * and non-empty. Otherwise they return the merged property value, or a built-in fallback when the
 * key is missing or blank. Any first call loads the properties, while debug_url can be changed at
 * any time and applies to the calls that follow.
 */
package com.selrovel.sdk.android.support;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Settings {

    /**
     * Fixed in code and returned as is by get_SDK_VERSION; no properties key can change it.
     */
    private static final String SDK_VERSION = "1.0";

    /**
     * Merged result of both resources; it is written only by the static initializer and is read by
     * every getter afterwards.
     */
    private static Properties properties = new Properties();

    /**
     * When set to a non-empty string, this replaces the whole result of most host getters, so
     * every one of them then points at the same URL; the address, video-call, flag, charset and
     * generic getters ignore it.
     */
    public static String debug_url;

    /**
     * Every member is static, so instances are never needed.
     */
    private Settings() {

    }

    static {
        // The defaults are loaded first so that the putAll of the custom resource overwrites the
        // same keys; for example, if both resources define API_HOST_NAME, the custom value wins,
        // and a resource that cannot be found or read returns null and is skipped.
        Properties defailuProp = loadProperties("lw_settings_default.properties");

        if (defailuProp != null) {
            properties.putAll(defailuProp);
        }

        Properties customProp = loadProperties("lw_settings.properties");

        if (customProp != null) {
            properties.putAll(customProp);
        }
    }

    /**
     * Looks the resource up through this class's class loader and returns null, rather than an
     * empty Properties, when the resource is absent or load throws IOException; callers rely on
     * that null to skip the merge.
     */
    private static Properties loadProperties(String fileName) {
        Properties props;
        try {
            props = new Properties();
            InputStream is = Settings.class.getClassLoader().getResourceAsStream(fileName);
            if (is == null) {
                props = null;
            } else {
                props.load(is);
                // The stream is closed only after a successful load.
                IOUtils.close(is);
            }
        } catch (IOException e) {
            props = null;
        }
        return props;
    }

    public static String get_SEARCH_HOST_NAME() {
        // An empty debug_url counts as unset; the same test is repeated in each overridable
        // getter.
        if (debug_url != null && !"".equals(debug_url)) {
            return debug_url;
        }
        // If SEARCH_SELROVEL_HOST_NAME is missing or holds only spaces, getString returns the
        // second argument.
        return getString(properties.getProperty("SEARCH_SELROVEL_HOST_NAME"), "http://search.selrovel.com");
    }

    public static String get_SEARCH_HOT_WORDS_HOST() {
        if (debug_url != null && !"".equals(debug_url)) {
            return debug_url;
        }
        return getString(properties.getProperty("SEARCH_HOT_WORDS_HOSTS"), "http://m.selrovel.com");
    }

    public static String get_STORY_HOST_NAME() {
        if (debug_url != null && !"".equals(debug_url)) {
            return debug_url;
        }
        return getString(properties.getProperty("STORY_HOST_NAME"), "http://story.selrovel.com");
    }

    public static String get_OAUTH_HOST_NAME() {
        if (debug_url != null && !"".equals(debug_url)) {
            return debug_url;
        }
        return getString(properties.getProperty("OAUTH_HOST_NAME"), "http://api.selrovel.com/oauth");
    }


    public static String get_HTTPS_HOST_NAME() {
        if (debug_url != null && !"".equals(debug_url)) {
            return debug_url;
        }
        return getString(properties.getProperty("HTTPS_HOST_NAME"), "https://api.selrovel.com");
    }

    public static String get_ADDRESS_HTTPS_HOST_NAME() {
        //no debug_url option for addressbook
        return getString(properties.getProperty("ADDRESS_HTTPS_HOST_NAME"), "https://address.selrovel.com");
    }

    public static String get_IM_HOST_NAME() {
        if (debug_url != null && !"".equals(debug_url)) {
            return debug_url;
        }
        return getString(properties.getProperty("IM_HOST_NAME"), "http://im.selrovel.com");
    }

    public static String get_IM_HTTPS_HOST_NAME() {
        if (debug_url != null && !"".equals(debug_url)) {
            return debug_url;
        }
        return getString(properties.getProperty("IM_HTTPS_HOST_NAME"), "https://im.selrovel.com");
    }

    public static String get_FODDER_HOST_NAME() {
        if (debug_url != null && !"".equals(debug_url)) {
            return debug_url;
        }
        return getString(properties.getProperty("FODDER_HOST_NAME"), "http://api.selrovel.com/v2");
    }

    public static String get_API_HOST_NAME() {
        if (debug_url != null && !"".equals(debug_url)) {
            return debug_url;
        }
        return getString(properties.getProperty("API_HOST_NAME"), "http://api.selrovel.com");
    }

    public static String get_REDEV_HOST_NAME() {
        if (debug_url != null && !"".equals(debug_url)) {
            return debug_url;
        }
        return getString(properties.getProperty("REDEV_HOST_NAME"), "https://redenvelop.selrovel.com/v2");
    }

    public static String get_ACT_HOST_NAME() {
        if (debug_url != null && !"".equals(debug_url)) {
            return debug_url;
        }
        // The lookup key is ACT_SELROVEL, which does not follow the KEY_HOST_NAME pattern of the
        // other getters.
        return getString(properties.getProperty("ACT_SELROVEL"), "http://act.selrovel.com/v2");
    }

    public static String get_MTOP_API_HOST_NAME() {
        if (debug_url != null && !"".equals(debug_url)) {
            return debug_url;
        }
        // Read from the MTOP_HOST_NAME key; unlike the other fallbacks, the default points at a
        // different domain.
        return getString(properties.getProperty("MTOP_HOST_NAME"), "http://api.m.taobao.com");
    }

    /**
     * 上传网址
     */
    public static String get_UPLOAD_HOST_NAME() {
        if (debug_url != null && !"".equals(debug_url)) {
            return debug_url;
        }
        return getString(properties.getProperty("UPLOAD_HOST_NAME"), "http://upload.selrovel.com/upload");
    }

    public static String get_CONFIGURATION_HOST_URL() {
        if (debug_url != null && !"".equals(debug_url)) {
            return debug_url;
        }
        return getString(properties.getProperty("CONFIGURATION_HOST_URL"), "http://vip.selrovel.com");
    }

    /**
     * The two video-call getters have no debug_url check, so a debug override does not redirect
     * them.
     */
    public static String get_VIDEO_CALL_HOST_NAME() {
        return getString(properties.getProperty("VIDEO_CALL_HOST_NAME"), "http://vsi.video.selrovel.com");
    }

    public static String get_VIDEO_CALL_LOG_HOST_NAME() {
        return getString(properties.getProperty("VIDEO_CALL_LOG_HOST_NAME"), "http://vlog.video.selrovel.com");
    }

    public static String get_SDK_VERSION() {
        return SDK_VERSION;
    }

    public static boolean IS_USE_DEFAULT_OAUTH_EXCEPTION_HANDLER() {
        // Unset or blank gives the default true; any other value counts only if it equals "true"
        // ignoring case, so "TRUE" gives true and "yes" gives false.
        return "true".equalsIgnoreCase(getString(properties.getProperty("USE_DEFAULT_OAUTH_EXCEPTION_HANDLER"), "true"));
    }

    /**
     * true 表示关闭long link
     *
     */
    public static boolean isLwpShutdown(){
        // Uses the same rule as above, so the long link is reported as shut down unless the key
        // holds a non-blank value other than "true".
        return "true".equalsIgnoreCase(getString(properties.getProperty("SHUT_DOWN_LWP"), "true"));
    }

    public static String getDefaultCharset() {
        return getString(properties.getProperty("default_charset"), "UTF-8");
    }

    public static String getLwpDomains() {
        // Returns the raw value with no default, so callers get null when the key is absent and a
        // blank string when it is blank.
        return properties.getProperty("LWP_DOMAINS");
    }

    /**
     * Generic lookup for keys without a dedicated getter, with the same blank-to-default rule.
     */
    public static String get(String key, String def) {
        return getString(properties.getProperty(key), def);
    }

    /**
     * Trimming is used only to test for blankness, so a value such as " x " is returned untrimmed.
     */
    private static String getString(String value, String def) {
        String result;

        if (value == null || value.trim().equals("")) {
            result = def;
        } else {
            result = value;
        }

        return result;
    }
}
