/*
 * Implemented by decodable objects; Converter hands each converted field value with its id.
 */
package com.selrovel.idl;

public interface Marshal {
    public void decode(int fieldId, Object value);
}
