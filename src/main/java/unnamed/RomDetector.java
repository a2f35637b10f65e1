/*
 * Guesses the device's Android vendor build: EMUI and MIUI from the presence of system properties
 * read through BuildProperties, Meizu from the build fingerprint.
 */
package unnamed;

import android.os.Build;

import java.io.IOException;

public class RomDetector {
    /**
     * Only presence is tested, not the value; an IOException while reading the properties counts
     * as absent, so each check returns false then.
     */
    private static boolean hasSystemProperty(String key) {
        try {
            return BuildProperties.getInstance().getProperty(key) != null;
        } catch (final IOException e) {
            return false;
        }
    }

    public static boolean isEmui() {
        return hasSystemProperty("ro.build.version.emui");
    }

    public static boolean isMiui() {
        // Any one of the three MIUI properties is enough.
        return hasSystemProperty("ro.miui.ui.version.code")
            || hasSystemProperty("ro.miui.ui.version.name")
            || hasSystemProperty("ro.miui.internal.storage");
    }

    public static boolean isMeizu() {
        // The match is case-sensitive, so a fingerprint containing only "meizu" returns false.
        final String DISPLAY= Build.FINGERPRINT;
        return null != DISPLAY && DISPLAY.contains("Meizu");
    }
}
