/*
 * Upgrade modes, each paired with a fixed int code that value() returns.
 */
package com.alibaba.android.babylon.model;

/**
 * 升级状态 枚举类型
 *
 */
public enum UpdateEnum {
    ORDINARY(0), FORCE(1), QUIESCE(2);

    private int value = 0;

    private UpdateEnum(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
