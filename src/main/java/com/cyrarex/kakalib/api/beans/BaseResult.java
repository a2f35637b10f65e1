package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

/**
 * Base of the results the scan server returns.
 */
public class BaseResult implements Serializable {
	private static final long serialVersionUID = 1L;
}
