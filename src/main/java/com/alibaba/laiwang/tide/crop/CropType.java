package com.alibaba.laiwang.tide.crop;

/**
 * How {@link CropImage} cuts the picture: CROP_SQUARE keeps the largest centred area of the
 * asked aspect ratio.
 */
public enum CropType {
    CROP_SQUARE
}
