/*
 * Kinds of input items, each with a fixed int code from 1 to 7 returned by getValue.
 */
package com.alibaba.android.babylon.im.module.input;

public enum InputType {
	TXT(1), EMOTION(2), VOICE(3), PIC(4), LOCATION(5), MORE(6), SEND(7);

	private int value;

	private InputType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
