package com.alibaba.android.babylon.common.qrcode;

/**
 * These are a set of hints that you may pass to Writers to specify their behavior.
 *
 */
public enum EncodeHintType {

  /**
   * Specifies what degree of error correction to use, for example in QR Codes.
   */
  ERROR_CORRECTION,

  /**
   * Specifies what character encoding to use where applicable (type {@link String})
   */
  CHARACTER_SET,

  /** Specifies margin, in pixels, to use when generating the barcode. */
  MARGIN,

  /** Specifies whether to use compact mode for PDF417. */
  PDF417_COMPACT,

  /** Specifies what compaction mode to use for PDF417. */
  PDF417_COMPACTION,

  /** Specifies the minimum and maximum number of rows and columns for PDF417. */
  PDF417_DIMENSIONS
}
