package com.selrovel.openapi.model;

import java.io.Serializable;

/**
 * A single value the server answers as {"value": ...}.
 */
public class ResultValue<T> implements Serializable {

    private static final long serialVersionUID = 6083520232431960931L;

    private T value;

    public T getValue() {
        return value;
    }

    public ResultValue<T> setValue(T value) {
        this.value = value;
        return this;
    }

    @Override
    public String toString() {
        return "ResultValue [value=" + value + "]";
    }
}
