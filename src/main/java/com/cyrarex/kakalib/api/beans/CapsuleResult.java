/*
 * Serializable wrapper whose only content is one CodeInfoResult, exposed through a plain getter
 * and setter.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

public class CapsuleResult implements Serializable {

	private static final long serialVersionUID = 1773922214412097382L;
	private CodeInfoResult result;

	public CodeInfoResult getResult() {
		return result;
	}
	public void setResult(CodeInfoResult result) {
		this.result = result;
	}
}
