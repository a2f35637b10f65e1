/*
 * Reads the voice switch flag from the app preferences under the key clvoiceswicher; it reads as
 * on when the preference store is null or the key has never been set.
 */
package unnamed;

public class VoiceSwitchSettings {

    private static VoiceSwitchSettings INSTANCE = new VoiceSwitchSettings();


    private VoiceSwitchSettings() {

    }

    public static VoiceSwitchSettings getInstance() {
        return INSTANCE;
    }

    public boolean isVoiceSwitchOn() {
        if (PreferenceUtils.getInstance().getPreferences()!=null) {
            return PreferenceUtils.getInstance().getPreferences().getBoolean("clvoiceswicher", true);
        } else {
            return true;
        }
    }
}
