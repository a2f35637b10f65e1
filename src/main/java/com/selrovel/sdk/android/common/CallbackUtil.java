package com.selrovel.sdk.android.common;

import com.selrovel.sdk.android.spi.http.Callback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the result type a callback was declared with, e.g. {@code new GeneralCallback<ResultList<UserVO>>()}
 * gives raw type ResultList and component type UserVO, {@code GeneralCallback<UserVO>} gives UserVO alone.
 */
public class CallbackUtil {

    public static TypeInfo getCallbackGenericType(Callback<?> callback) {
        if (callback == null) {
            return TypeInfo.createNormalType(Object.class);
        }
        Type type = findCallbackArgument(callback.getClass());
        if (type != null) {
            TypeInfo info = toTypeInfo(type);
            if (info != null) {
                return info;
            }
        }
        // A wrapper declared without a type argument answers for the callback it wraps.
        Callback<?> wrapped = findWrapped(callback);
        if (wrapped != null) {
            return getCallbackGenericType(wrapped);
        }
        // A callback declared raw answers for the type that the SDK method it was handed to (a
        // service's, the sign-in's) declares for its callback parameter.
        type = findServiceArgument(callback.getClass().getClassLoader());
        TypeInfo info = type == null ? null : toTypeInfo(type);
        return info != null ? info : TypeInfo.createNormalType(Object.class);
    }

    private static Type findServiceArgument(ClassLoader loader) {
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (!frame.getClassName().startsWith("com.selrovel.sdk.android.")) {
                continue;
            }
            try {
                for (Method method : Class.forName(frame.getClassName(), false, loader).getDeclaredMethods()) {
                    if (!method.getName().equals(frame.getMethodName())) {
                        continue;
                    }
                    for (Type param : method.getGenericParameterTypes()) {
                        if (param instanceof ParameterizedType
                                && ((ParameterizedType) param).getRawType() == Callback.class
                                && toTypeInfo(((ParameterizedType) param).getActualTypeArguments()[0]) != null) {
                            return ((ParameterizedType) param).getActualTypeArguments()[0];
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        return null;
    }

    private static Type findCallbackArgument(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && Callback.class.isAssignableFrom((Class<?>) ((ParameterizedType) superType).getRawType())) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
            for (Type itf : c.getGenericInterfaces()) {
                if (itf instanceof ParameterizedType
                        && Callback.class.isAssignableFrom((Class<?>) ((ParameterizedType) itf).getRawType())) {
                    return ((ParameterizedType) itf).getActualTypeArguments()[0];
                }
            }
        }
        return null;
    }

    private static TypeInfo toTypeInfo(Type type) {
        if (type instanceof Class) {
            Class<?> clazz = (Class<?>) type;
            if (clazz.isArray()) {
                // the parser knows arrays by the raw type java.lang.reflect.Array
                return TypeInfo.createParameterizedType(java.lang.reflect.Array.class, clazz.getComponentType());
            }
            return TypeInfo.createNormalType(clazz);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            Type arg = p.getActualTypeArguments()[p.getActualTypeArguments().length - 1];
            Class<?> component = Object.class;
            if (arg instanceof Class) {
                component = (Class<?>) arg;
            } else if (arg instanceof ParameterizedType) {
                component = (Class<?>) ((ParameterizedType) arg).getRawType();
            }
            return TypeInfo.createParameterizedType(raw, component);
        }
        if (type instanceof java.lang.reflect.GenericArrayType) {
            Type component = ((java.lang.reflect.GenericArrayType) type).getGenericComponentType();
            if (component instanceof Class) {
                return TypeInfo.createParameterizedType(java.lang.reflect.Array.class, (Class<?>) component);
            }
        }
        return null;
    }

    private static Callback<?> findWrapped(Callback<?> callback) {
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Callback.class.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        Object value = field.get(callback);
                        if (value != null && value != callback) {
                            return (Callback<?>) value;
                        }
                    } catch (IllegalAccessException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
