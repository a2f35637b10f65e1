/*
 * Loads config.properties from the app's assets once into a static Properties object and serves
 * typed lookups from it. Until loadFromAssets has run, every getter returns null or the caller's
 * default.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigProperties {

    private static Properties properties;

    public static void loadFromAssets(Context context) {
        // Only the first call loads. If the read fails, the empty Properties object stays in
        // place, so later calls do not retry.
        if (properties == null) {
            properties = new Properties();
            InputStream open = null;
            try {
                open = context.getAssets().open("config.properties");
                properties.load(open);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (open != null)
                    try {
                        open.close();
                    } catch (IOException e) {
                    }
            }
        }
    }

    public static String getProperty(String key) {
        return properties == null ? null : properties.getProperty(key);
    }

    public static String getPropertyOrDefault(String key, String defValue) {
        return properties != null ? properties.getProperty(key, defValue) : defValue;
    }

    public static int getIntProperty(String key, int defValue) {
        String property = getPropertyOrDefault(key, null);
        if (property != null) {
            try {
                // Unparsable values keep the default. For example, " 42 " trims to 42, while "4x"
                // returns defValue.
                defValue = Integer.parseInt(property.trim());
            } catch (Exception e) {
            }
        }
        return defValue;
    }

    public static boolean getBooleanProperty(String key, boolean defValue) {
        String property = getPropertyOrDefault(key, null);
        // Any text other than a case-insensitive "true", such as "yes", yields false rather than
        // the default.
        return property != null ? Boolean.parseBoolean(property.trim()) : defValue;
    }
}
