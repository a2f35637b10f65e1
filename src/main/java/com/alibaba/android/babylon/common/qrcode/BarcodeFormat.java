package com.alibaba.android.babylon.common.qrcode;

/**
 * This enum represents the various barcode formats that can be represented as raster data.
 *
 */
public enum BarcodeFormat {

  /** QR Code 2D barcode format. */
  QR_CODE
}
