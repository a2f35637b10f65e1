package com.cyrarex.kaka.decode;

/**
 * A code read from an image: its text and what kind of code it was.
 */
public class DecodeResult {

    public static final int TYPE_QR = 1;
    public static final int TYPE_BARCODE = 2;
    public static final int TYPE_EXPRESS = 3;

    public int type;
    public String strCode;

    public DecodeResult(int type, String strCode) {
        this.type = type;
        this.strCode = strCode;
    }
}
