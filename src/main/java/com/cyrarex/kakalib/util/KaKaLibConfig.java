package com.cyrarex.kakalib.util;

import android.content.Intent;

import java.util.ArrayList;

/**
 * Static settings of the scan library, set by the host before a scan screen is built.
 */
public class KaKaLibConfig {

    /** Page and button events are sent to UserTrackHelper only while this is true. */
    public static boolean needUserTrack = true;

    /** Shows the start-up animation dialog before the camera opens. */
    public static boolean needInitAnim = true;

    /** A host layout for the start-up dialog; 0 keeps the library's own. */
    public static int initLayoutId = 0;

    /** A plain ProgressBar instead of the library's animated loading image. */
    public static boolean useSystemProgressDialog = false;

    /** Intents tried first, in order, to open a scanned link; the system browser otherwise. */
    public static ArrayList<Intent> customOpenBrowserIntents;
}
