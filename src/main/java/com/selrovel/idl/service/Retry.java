/*
 * A marker annotation for methods with no values. It is kept at run time so reflection can find
 * it.
 */
package com.selrovel.idl.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface Retry {
}
