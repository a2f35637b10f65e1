/*
 * Converts loosely typed decoded values (numbers, byte arrays, Object arrays, maps) into the Java
 * types a caller declares. cast routes arrays to asArray, Marshal types to asMarshalObject and
 * scalars to primitive, and those helpers call cast again for each element, so conversion recurses
 * through nested arrays and objects. castByType and batchCast add List and Map types whose generic
 * arguments are plain classes.
 */
package com.selrovel.idl;

import com.selrovel.idl.msgpacklite.FieldConfig;
import com.selrovel.idl.msgpacklite.FieldInfo;
import com.selrovel.idl.msgpacklite.MessageException;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Converter {

    /**
     * The checks run in a fixed order: null, then arrays, then Marshal types, then scalars. A
     * String target accepts a byte[] and decodes it as UTF-8; any other value goes through
     * primitive, which leaves non-numbers untouched.
     */
    public static Object cast(Class<?> clazz, Object val) throws Exception {
        if (val == null) {
            //primitive class can not cast by null
            val = null;
        } else if (clazz.isArray()) {
            // When both sides have primitive components, the array is returned as it is, with no
            // per-element conversion.
            if (clazz.getComponentType().isPrimitive() && val.getClass().getComponentType().isPrimitive()) {
                //primitive array can cast
            } else {
                // Other array targets are rebuilt element by element; for example, an Object[]
                // holding Integer 1 aimed at long[] becomes a long[] holding 1L.
                val = asArray(clazz.getComponentType(), val);//array
            }
        } else if (Marshal.class.isAssignableFrom(clazz)) {
            val = asMarshalObject(clazz, val);//marshal
        } else {
            if (clazz == String.class) {
                if (val instanceof byte[]) {
                    val = new String((byte[]) val, "UTF-8");
                    return val;
                }
            } else if (clazz == List.class || clazz == Map.class) {
                // A bare List or Map carries no element types, so it is rejected here; generic
                // collections are handled only where type arguments are read.
                throw new MessageException("object can not be nest list & map:" + clazz);
            }
            val = primitive(clazz, val);
        }
        return val;
    }

    /**
     * A Number is converted to the requested numeric type, or to a Date using its long value as
     * epoch milliseconds. Narrowing follows Number's rules, so Double 3.9 aimed at int gives 3 and
     * Long 300 aimed at byte gives 44.
     */
    private static Object primitive(Class clazz, Object val) {
        Class valueClazz = val.getClass();
        if (valueClazz != clazz && val instanceof Number) { //can't cast
            Number obj = (Number) val;
            if (clazz == Integer.class || clazz == int.class) {
                val = obj.intValue();
            } else if (clazz == Long.class || clazz == long.class) {
                val = obj.longValue();
            } else if (clazz == Short.class || clazz == short.class) {
                val = obj.shortValue();
            } else if (clazz == Float.class || clazz == float.class) {
                val = obj.floatValue();
            } else if (clazz == Double.class || clazz == double.class) {
                val = obj.doubleValue();
            } else if (clazz == Byte.class || clazz == byte.class) {
                val = obj.byteValue();
            } else if (clazz == Date.class) {
                val = new Date(obj.longValue());
            }

        }
        return val;
    }

    /**
     * Null returns null, and a non-array throws; the array form matches what
     * MessageReader.readArray produces.
     */
    public static Object asList(Class<?> componentClazz, Object value) throws Exception {

        List list = null;
        if (value == null) {
            // null stays null
        } else if (!value.getClass().isArray()) {
            throw new MessageException("object not Array " + value.getClass() + ", need:" + componentClazz);
        } else {
            list = new ArrayList();
            for (int i = 0, count = Array.getLength(value); i < count; i++) {
                Object item = Array.get(value, i);
                item = cast(componentClazz, item);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Keys that become equal after cast collapse, and the later entry wins; Integer 1 and Long 1
     * both become Integer 1 for an Integer key class.
     */
    public static Object asMap(Class<?> keyClazz, Class<?> valueClazz, Object value) throws Exception {
        if (value == null) {
            return null;
        }
        Map newMapObject = new HashMap();
        Map origMapObject = (Map) value;
        for (Object object : origMapObject.entrySet()) {
            Map.Entry kv = (Map.Entry) object;
            Object newKey = cast(keyClazz, kv.getKey());
            Object newValue = cast(valueClazz, kv.getValue());
            newMapObject.put(newKey, newValue);
        }
        return newMapObject;
    }

    /**
     * With a primitive component, Array.set unboxes each value, so a null element throws
     * IllegalArgumentException.
     */
    private static Object asArray(Class clazz, Object value) throws Exception {
        Object vals;
        if (!value.getClass().isArray()) {
            throw new MessageException("object not Array " + value.getClass() + ", need:" + clazz);
        } else {
            int count = Array.getLength(value);
            vals = Array.newInstance(clazz, count);
            for (int i = 0; i < count; i++) {
                Object item = Array.get(value, i);
                item = cast(clazz, item);
                Array.set(vals, i, item);
            }
        }
        return vals;
    }

    /**
     * Needs a no-argument constructor. Each field from FieldConfig is looked up by its field id,
     * and fields missing or null in the map are skipped, keeping the constructor's value.
     */
    private static Object asMarshalObject(Class clazz, Object value) throws Exception {
        if (!(value instanceof Map)) {
            throw new MessageException("object not Map " + value.getClass() + ", need:" + clazz);
        }
        Object newObject = clazz.newInstance();
        FieldInfo[] fieldInfos = FieldConfig.getFields(clazz);
        Map values = (Map) value;
        for (final FieldInfo field : fieldInfos) {
            Object item = values.get(field.fieldId);
            if (item != null) {
                Class fieldClazz = field.fieldClazz;
                // A Map field whose value is not a Map falls through to cast, which throws for
                // Map.
                if (fieldClazz == Map.class && item instanceof Map) {
                    ParameterizedType pt = (ParameterizedType) field.genericType;
                    item = asMap((Class) pt.getActualTypeArguments()[0], (Class) pt.getActualTypeArguments()[1], item);
                } else if (fieldClazz == List.class) {
                    ParameterizedType pt = (ParameterizedType) field.genericType;
                    item = asList((Class) pt.getActualTypeArguments()[0], item);
                } else {
                    item = cast(fieldClazz, item);
                }

                // A failing decode is printed and swallowed, so the remaining fields are still
                // set.
                try {

                    ((Marshal) newObject).decode(field.fieldId, item);
                } catch (Exception e) {
                    System.out.println(("set feild fail:" + e.getMessage()));
                }
            }
        }
        return newObject;

    }

    public static Object[] batchCast(Type[] types, Object[] msgpackObjects) throws Exception {
        if (types.length != msgpackObjects.length) {
            throw new MessageException("types num is not match values");
        }
        List<Object> parameters = new ArrayList<Object>(types.length);
        for (int i = 0; i < types.length; i++) {
            Object ret = castByType(types[i], msgpackObjects[i]);
            parameters.add(ret);
        }
        return parameters.toArray();

    }

    /**
     * The type arguments of List and Map must be plain classes; a nested one such as
     * List<List<String>> fails the Class cast. Other raw types, wildcards and type variables raise
     * MessageException.
     */
    public static Object castByType(Type t, Object msgpackObject) throws Exception {
        if (t instanceof Class) {
            return cast((Class) t, msgpackObject);
        } else if (t instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) t;
            Type raw = pt.getRawType();
            if (raw instanceof Class) {
                Class rawClass = (Class) raw;
                if (rawClass == List.class) {
                    return asList((Class) pt.getActualTypeArguments()[0], msgpackObject);
                } else if (rawClass == Map.class) {
                    return asMap((Class) pt.getActualTypeArguments()[0], (Class) pt.getActualTypeArguments()[1], msgpackObject);
                }
            }
            throw new MessageException("type can not be nest generic type");
        } else {
            throw new MessageException("type forbbinden :" + t);
        }
    }
}
