package com.selrovel.sdk.android.common;

public class ClassUtil {

    /**
     * True for the primitive types and their wrappers (int, Integer, boolean, Boolean, ...).
     */
    public static boolean isPrimitiveOrWrapper(Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        return clazz.isPrimitive() || clazz == Integer.class || clazz == Long.class
                || clazz == Short.class || clazz == Byte.class || clazz == Character.class
                || clazz == Boolean.class || clazz == Float.class || clazz == Double.class;
    }
}
