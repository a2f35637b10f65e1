/*
 * Marks a public controller method as callable from page script; isAsyn selects the callback-based
 * form, and runtime retention lets BaseController find it by reflection.
 */
package com.alibaba.android.babylon.biz.web.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)  
public @interface ActionAnnotation {
	public boolean isAsyn() default false;
}
