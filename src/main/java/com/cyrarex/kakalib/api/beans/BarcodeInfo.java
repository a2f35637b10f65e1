package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

/**
 * An entry of a scan server answer, kept whole as received.
 */
public class BarcodeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
