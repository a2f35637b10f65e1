// Stand-in for the method-hooking library's class com.taobao.android.dexposed.XposedHelpers (the
// maker's library, not fetched): reflection helpers: read a field of an object, find the method
// that best takes the given parameter types.
package com.taobao.android.dexposed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class XposedHelpers {

    private XposedHelpers() {
    }

    /** The value of the named field, declared by the object's class or a superclass. */
    public static Object getObjectField(Object obj, String fieldName) {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalAccessError(e.getMessage());
            }
        }
        throw new NoSuchFieldError(obj.getClass().getName() + "#" + fieldName);
    }

    /**
     * The method of the class (or a superclass) with the name whose parameters take the given types:
     * an exact match first, else the one whose parameter types are nearest in the class hierarchy.
     */
    public static Method findMethodBestMatch(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        Method best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.getName().equals(methodName)) {
                    continue;
                }
                int distance = distance(method.getParameterTypes(), parameterTypes);
                if (distance >= 0 && distance < bestDistance) {
                    best = method;
                    bestDistance = distance;
                }
            }
        }
        if (best == null) {
            throw new NoSuchMethodError(clazz.getName() + "#" + methodName);
        }
        best.setAccessible(true);
        return best;
    }

    /** How far the given types are from the parameters (0 exact), or -1 when they do not fit. */
    private static int distance(Class<?>[] parameters, Class<?>[] given) {
        if (parameters.length != given.length) {
            return -1;
        }
        int total = 0;
        for (int i = 0; i < parameters.length; i++) {
            if (given[i] == null) {
                if (parameters[i].isPrimitive()) {
                    return -1;
                }
                continue;
            }
            if (!parameters[i].isAssignableFrom(given[i])) {
                return -1;
            }
            for (Class<?> c = given[i]; c != null && c != parameters[i]; c = c.getSuperclass()) {
                total++;
            }
        }
        return total;
    }
}
