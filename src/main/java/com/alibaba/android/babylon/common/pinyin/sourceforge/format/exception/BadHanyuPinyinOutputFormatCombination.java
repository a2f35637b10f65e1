/*
 * Checked exception that carries only a message, passed to Exception's message constructor, with
 * no extra state.
 */
package com.alibaba.android.babylon.common.pinyin.sourceforge.format.exception;

public class BadHanyuPinyinOutputFormatCombination extends Exception {
	private static final long serialVersionUID = -8500822088036526862L;

	/**
	 * Constructor with message.
	 */
	public BadHanyuPinyinOutputFormatCombination(String message) {
		super(message);
	}

}
