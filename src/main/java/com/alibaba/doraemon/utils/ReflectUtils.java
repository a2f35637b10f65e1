package com.alibaba.doraemon.utils;

import java.lang.reflect.Field;

/**
 * Reflection helpers.
 */
public class ReflectUtils {

    /** The value of a static field of the named class. */
    public static Object getStaticProperty(String className, String fieldName) throws Exception {
        Class<?> clazz = Class.forName(className);
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }
}
