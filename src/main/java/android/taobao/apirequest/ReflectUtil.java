package android.taobao.apirequest;

import android.taobao.apirequest.top.TopApiRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads the fields of request and answer objects.
 */
public class ReflectUtil {

    private ReflectUtil() {
    }

    /**
     * The value of a field of any access, declared in the object's class or a superclass; null
     * when there is none.
     */
    public static Object getFieldValueByName(String name, Object obj) {
        if (obj == null) {
            return null;
        }
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(obj);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The value of a public field, static or not; null when there is none.
     */
    public static Object getPublicFieldValueByName(String name, Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return obj.getClass().getField(name).get(obj);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A TOP request with the object's non-static public fields that have a value as parameters.
     */
    public static TopApiRequest convertToApiRequest(Object obj) {
        TopApiRequest request = new TopApiRequest();
        if (obj != null) {
            for (Field f : obj.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    Object value = f.get(obj);
                    if (value != null) {
                        request.addParams(f.getName(), value.toString());
                    }
                } catch (IllegalAccessException e) {
                    // public fields are readable
                }
            }
        }
        return request;
    }
}
