/*
 * Integer pixel-format codes for RGBA and NV21.
 */
package com.duanqu.qupai.media;

public class ImageFormat {
    public static final int
            RGBA = 1,
            NV21 = 17;

}
