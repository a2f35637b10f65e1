package com.cyrarex.kakalib.express;

import java.io.Serializable;

/**
 * One step of a parcel's trace, as the express lookup returns it.
 */
public class ExpressResult implements Serializable {
	private static final long serialVersionUID = 1L;
}
