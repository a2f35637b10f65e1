/*
 * Reports an update as a success flag and an error number. build fills both in one chained call,
 * because each setter returns this.
 */
package com.selrovel.distance.model;

import java.io.Serializable;

public class DistanceUpdateResult implements Serializable {
	private static final long	serialVersionUID	= 8437324903210547328L;
	private Boolean				success;
	private Integer				errorno;

	/**
	 * The int errorno is autoboxed into the Integer field, so build never leaves it null.
	 */
	public static DistanceUpdateResult build(Boolean success, int errorno) {
		return new DistanceUpdateResult().setSuccess(success).setErrorno(errorno);
	}

	public Integer getErrorno() {
		return errorno;
	}

	public DistanceUpdateResult setErrorno(Integer errorno) {
		this.errorno = errorno;
		return this;
	}

	public Boolean getSuccess() {
		return success;
	}

	public DistanceUpdateResult setSuccess(Boolean success) {
		this.success = success;
		return this;
	}

}
