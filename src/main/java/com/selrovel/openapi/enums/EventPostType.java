/*
 * Enum whose toString returns its trimmed label, so TOP prints as top.
 */
package com.selrovel.openapi.enums;

public enum EventPostType {

    TOP("top");
    
    private final String value;

    private EventPostType(String value) {
        this.value = value.trim();
    }

    public String toString() {
        return this.value;
    }
}
