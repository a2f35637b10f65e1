package unnamed;

import android.os.Build;

import com.duanqu.qupai.quirks.Quirk;

import java.util.EnumMap;
import java.util.regex.Pattern;

/**
 * utility class provides information about the android model
 */
public class DeviceQuirks {

    private static final EnumMap<Quirk, Object> quirkValues = new EnumMap<>(Quirk.class);

    static {


        putForModels(Quirk.BOGUS_CAMCORDER_PROFILE, true, "Galaxy Nexus", "HTC Sensation XE with Beats Audio Z715e", "MI-ONE Plus", "LT22i", "SM-N9009");
        // Pattern.matches requires the whole model string to match, not a substring.
        putForModelPatterns(Quirk.BOGUS_CAMCORDER_PROFILE, true, "SM\\-N90[0-9][0-9]");


        putForModels(Quirk.STOP_PREVIEW_BEFORE_RECORDING, true, "LG-P880");


        putForModels(Quirk.MEDIA_RECORDER_START_DELAY, -400, "Desire HD", "M351");


        putForModels(Quirk.FRONT_CAMERA_RECORDER_OUTPUT_ADDITIONAL_ROTATION, 180, "ZTE U930");
        putForModelPatterns(Quirk.FRONT_CAMERA_RECORDER_OUTPUT_ADDITIONAL_ROTATION, 180, "M04[0-9]");


        putForModels(Quirk.FRONT_CAMERA_PREVIEW_DATA_MIRRORED, true, "ZTE U930");


        putForModelPatterns(Quirk.BROKEN_CAMERA_CAF, true, "GT\\-I93[0-9][0-9]", "SM\\-N90[0-9][0-9]", "GT\\-I95[0-9][0-9]", "M04[0-9]");
    }

    /**
     * return the quirk bit
     * @param quirk the quirk to look up
     * @return whether the quirk is enabled
     */
    public static boolean isQuirkEnabled(Quirk quirk) {
        // Casts to Boolean, so integer-valued quirks such as the start delay or rotation throw
        // ClassCastException here.
        return (Boolean) getQuirkValue(quirk);
    }

    /**
     * return quirk value
     * @param quirk the quirk to look up
     * @return the quirk value, or its default
     */
    public static Object getQuirkValue(Quirk quirk) {

        Object val = quirkValues.get(quirk);

        // Quirks with no entry for this model fall back to their default.
        if (val == null) {
            val = quirk.getDefaultValue();
        }
        return val;
    }


    static void putForModels(Quirk quirk, Object val, String... models){

        for(String model : models){
            if(Build.MODEL.equals(model)){
                quirkValues.put(quirk, val);
            }
        }
    }

    static void putForModelPatterns(Quirk quirk, Object val, String ... series){

        for(String series_pattern : series){
            if(Pattern.matches(series_pattern, Build.MODEL)){
                quirkValues.put(quirk, val);
            }
        }
    }

}
