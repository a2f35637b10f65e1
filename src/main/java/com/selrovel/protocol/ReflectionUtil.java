package com.selrovel.protocol;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

final class ReflectionUtil {

    /**
     * Applies the function to every method declared by the target's class and its superclasses,
     * subclass first, keeping the non-null results.
     */
    static <T> Iterable<T> map(Object target, Function<Method, T> function) {
        List<T> results = new ArrayList<T>();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                T result = function.apply(method);
                if (result != null) {
                    results.add(result);
                }
            }
        }
        return results;
    }

    private ReflectionUtil() {}
}
