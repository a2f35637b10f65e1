package com.cyrarex.kakalib.util.dialoghelper;

import android.support.v4.app.FragmentManager;

import com.cyrarex.kakalib.views.KakaLibInitAnimDialogFragment;

/**
 * The dialog shown while the camera opens.
 */
public class KakaLibCameraDialogHelper {

    public static final String TAG_OPEN_CAMERA = "openCamera";

    public static void showOpenCameraDialog(FragmentManager manager) {
        KakaLibInitAnimDialogFragment.newInstance().show(manager, TAG_OPEN_CAMERA);
    }
}
