/*
 * Declares four transport protocol constants as a plain enum with no fields or methods.
 */
package com.alibaba.android.babylon.common.file;

public enum DownloadProtocol {
    HTTP,
    HTTPS,
    SPDY,
    LWP;
}
