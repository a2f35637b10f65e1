package com.duanqu.qupai.quirks;

/**
 * Device quirks the camera and recorder code works around; DeviceQuirks holds each one's value
 * for the models that have it.
 */
public enum Quirk {
    BOGUS_CAMCORDER_PROFILE(false),
    STOP_PREVIEW_BEFORE_RECORDING(false),
    MEDIA_RECORDER_START_DELAY(0),
    FRONT_CAMERA_RECORDER_OUTPUT_ADDITIONAL_ROTATION(0),
    FRONT_CAMERA_PREVIEW_DATA_MIRRORED(false),
    BROKEN_CAMERA_CAF(false);

    private final Object defaultValue;

    Quirk(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** The value on models without an entry of their own: off, or no delay or rotation. */
    public Object getDefaultValue() {
        return defaultValue;
    }
}
