package com.selrovel.idl.msgpacklite;

/**
 * The kinds of value a head byte announces.
 */
public enum ValueType {
    NIL,
    BOOLEAN,
    INTEGER,
    FLOAT,
    RAW,
    ARRAY,
    MAP,
    DATE
}
