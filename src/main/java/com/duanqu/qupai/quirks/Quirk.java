package com.duanqu.qupai.quirks;

/**
 * Device quirks the camera and recorder code works around; DeviceQuirks holds each one's value
 * for the models that have it.
 */
public enum Quirk {
    BOGUS_CAMCORDER_PROFILE,
    STOP_PREVIEW_BEFORE_RECORDING,
    MEDIA_RECORDER_START_DELAY,
    FRONT_CAMERA_RECORDER_OUTPUT_ADDITIONAL_ROTATION,
    FRONT_CAMERA_PREVIEW_DATA_MIRRORED,
    BROKEN_CAMERA_CAF
}
