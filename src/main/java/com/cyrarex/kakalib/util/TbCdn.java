package com.cyrarex.kakalib.util;

import android.text.TextUtils;

/**
 * Picture URLs of the goods CDN: a size suffix asks the CDN for a thumbnail of that size.
 */
public class TbCdn {

    private static final int[] SIZES = {16, 20, 24, 30, 32, 36, 40, 48, 50, 60, 64, 70, 80, 90, 100, 110, 120, 125, 128, 130, 145, 160, 170, 180, 190, 200, 210, 220, 230, 240, 250, 270, 290, 300, 310, 315, 320, 336, 360, 468, 490, 540, 560, 570, 580, 600, 640, 670, 720, 728, 760, 960, 970};

    /**
     * Appends "_NxN.jpg" for the size at the given index, unless the URL already carries a size
     * or the index is out of range.
     */
    public static String appendingCdnType(String url, int type) {
        if (TextUtils.isEmpty(url) || type < 0 || type >= SIZES.length || url.matches(".*_\\d+x\\d+\\.jpg$")) {
            return url;
        }
        int size = SIZES[type];
        return url + "_" + size + "x" + size + ".jpg";
    }
}
