/*
 * Holds byte-size constants: KB is 1024 bytes and MB is 1024 × 1024 = 1048576 bytes.
 */
package com.alibaba.doraemon.image.utils;

@SuppressWarnings("UnusedDeclaration")
public class ByteConstants
{
    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private ByteConstants() {
    }

    public final static int KB = 1024;
    public final static int MB = 1048576;
}
