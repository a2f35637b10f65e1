package com.alibaba.android.babylon.common.qrcode;

/**
 * Thrown when contents cannot be encoded into a code image (too long, unsupported format or
 * hints).
 */
public final class WriterException extends Exception {

    public WriterException() {
    }

    public WriterException(String message) {
        super(message);
    }

    public WriterException(Throwable cause) {
        super(cause);
    }
}
