/*
 * Runtime-visible field annotation holding the numeric id used as a field's encoded key.
 */
package com.selrovel.idl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)

public @interface FieldId {
    public int value();
}
