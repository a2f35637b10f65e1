// Part of the stand-in for fastjson (the maker's JSON library, not fetched): binds parsed JSON
// (JSONObject / JSONArray / plain values) to Java types and turns Java objects back into JSON.
// Beans are filled through public setters, else through fields of the property's name (matched
// exactly, then ignoring case, '_' and '-'); they are written through their public getters
// (getX / isX) and public fields, null values left out, properties in name order.
package com.alibaba.fastjson;

import android.util.Base64;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

final class Beans {

    private Beans() {
    }

    // ------------------------------------------------------------------ binding

    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> clazz) {
        return (T) convert(value, (Type) clazz);
    }

    static Object convert(Object value, Type type) {
        return convert(value, type, new HashMap<TypeVariable<?>, Type>());
    }

    private static Object convert(Object value, Type type, Map<TypeVariable<?>, Type> vars) {
        if (type instanceof TypeVariable) {
            Type bound = vars.get(type);
            return convert(value, bound != null ? bound : Object.class, vars);
        }
        if (type instanceof WildcardType) {
            return convert(value, ((WildcardType) type).getUpperBounds()[0], vars);
        }
        if (type instanceof GenericArrayType) {
            Type component = ((GenericArrayType) type).getGenericComponentType();
            return toArray(value, rawClass(component, vars), component, vars);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] args = parameterized.getActualTypeArguments();
            if (Collection.class.isAssignableFrom(raw)) {
                return toCollection(value, raw, args[0], vars);
            }
            if (Map.class.isAssignableFrom(raw)) {
                return toMap(value, raw, args[0], args[1], vars);
            }
            Map<TypeVariable<?>, Type> inner = new HashMap<TypeVariable<?>, Type>(vars);
            TypeVariable<?>[] params = raw.getTypeParameters();
            for (int i = 0; i < params.length && i < args.length; i++) {
                inner.put(params[i], resolve(args[i], vars));
            }
            return toBean(value, raw, inner);
        }
        return convertClass(value, (Class<?>) type, vars);
    }

    private static Object convertClass(Object value, Class<?> clazz, Map<TypeVariable<?>, Type> vars) {
        if (clazz.isPrimitive()) {
            return value == null ? primitiveDefault(clazz) : convertClass(value, wrapper(clazz), vars);
        }
        if (value == null) {
            return null;
        }
        if (clazz == Object.class) {
            return value;
        }
        if (clazz == String.class) {
            return value instanceof String ? value : value.toString();
        }
        if (clazz == JSONObject.class || clazz == JSON.class && value instanceof Map) {
            return toJSONObject(value);
        }
        if (clazz == JSONArray.class || clazz == JSON.class && value instanceof Collection) {
            return toJSONArray(value);
        }
        if (Number.class.isAssignableFrom(clazz)) {
            return toNumber(value, clazz);
        }
        if (clazz == Boolean.class) {
            return toBoolean(value);
        }
        if (clazz == Character.class) {
            String text = value.toString();
            return text.length() == 0 ? null : text.charAt(0);
        }
        if (Date.class.isAssignableFrom(clazz)) {
            return toDate(value);
        }
        if (clazz == Calendar.class) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(toDate(value));
            return calendar;
        }
        if (clazz.isEnum()) {
            return toEnum(value, clazz);
        }
        if (clazz.isArray()) {
            if (clazz == byte[].class && value instanceof String) {
                return Base64.decode((String) value, Base64.DEFAULT);
            }
            return toArray(value, clazz.getComponentType(), clazz.getComponentType(), vars);
        }
        if (Collection.class.isAssignableFrom(clazz)) {
            return toCollection(value, clazz, Object.class, vars);
        }
        if (Map.class.isAssignableFrom(clazz)) {
            return toMap(value, clazz, String.class, Object.class, vars);
        }
        if (clazz.isInstance(value) && !(value instanceof Map)) {
            return value;
        }
        return toBean(value, clazz, vars);
    }

    private static JSONObject toJSONObject(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            return JSON.parseObject((String) value);
        }
        Object json = toJSON(value);
        if (json instanceof JSONObject) {
            return (JSONObject) json;
        }
        throw new JSONException("cannot make a JSONObject of " + value.getClass().getName());
    }

    private static JSONArray toJSONArray(Object value) {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String) {
            return JSON.parseArray((String) value);
        }
        Object json = toJSON(value);
        if (json instanceof JSONArray) {
            return (JSONArray) json;
        }
        throw new JSONException("cannot make a JSONArray of " + value.getClass().getName());
    }

    private static Object toNumber(Object value, Class<?> clazz) {
        if (value instanceof Boolean) {
            value = ((Boolean) value) ? 1 : 0;
        }
        BigDecimal number;
        if (value instanceof Number) {
            if (clazz.isInstance(value)) {
                return value;
            }
            number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
        } else {
            String text = value.toString().trim();
            if (text.length() == 0 || "null".equalsIgnoreCase(text)) {
                return null;
            }
            try {
                number = new BigDecimal(text);
            } catch (NumberFormatException e) {
                throw new JSONException("not a number: " + text, e);
            }
        }
        if (clazz == Integer.class) {
            return number.intValue();
        }
        if (clazz == Long.class) {
            return number.longValue();
        }
        if (clazz == Double.class) {
            return number.doubleValue();
        }
        if (clazz == Float.class) {
            return number.floatValue();
        }
        if (clazz == Short.class) {
            return number.shortValue();
        }
        if (clazz == Byte.class) {
            return number.byteValue();
        }
        if (clazz == BigInteger.class) {
            return number.toBigInteger();
        }
        return number;
    }

    private static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = value.toString().trim();
        if (text.length() == 0 || "null".equalsIgnoreCase(text)) {
            return null;
        }
        if ("true".equalsIgnoreCase(text) || "1".equals(text) || "Y".equalsIgnoreCase(text)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(text) || "0".equals(text) || "N".equalsIgnoreCase(text)) {
            return Boolean.FALSE;
        }
        throw new JSONException("not a boolean: " + text);
    }

    private static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Calendar) {
            return ((Calendar) value).getTime();
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        if (text.length() == 0) {
            return null;
        }
        if (text.matches("-?\\d+")) {
            return new Date(Long.parseLong(text));
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        throw new JSONException("not a date: " + text);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toEnum(Object value, Class<?> clazz) {
        if (value instanceof Number) {
            Object[] constants = clazz.getEnumConstants();
            int ordinal = ((Number) value).intValue();
            if (ordinal < 0 || ordinal >= constants.length) {
                throw new JSONException("no " + clazz.getName() + " with ordinal " + ordinal);
            }
            return constants[ordinal];
        }
        String name = value.toString();
        if (name.length() == 0) {
            return null;
        }
        return Enum.valueOf((Class) clazz, name);
    }

    private static Object toArray(Object value, Class<?> componentClass, Type component,
            Map<TypeVariable<?>, Type> vars) {
        Collection<?> items = items(value);
        Object array = Array.newInstance(componentClass, items.size());
        int i = 0;
        for (Object item : items) {
            Array.set(array, i++, convert(item, component, vars));
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    private static Object toCollection(Object value, Class<?> raw, Type element,
            Map<TypeVariable<?>, Type> vars) {
        Collection<Object> result;
        if (raw == JSONArray.class) {
            result = new JSONArray();
        } else if (!raw.isInterface() && !Modifier.isAbstract(raw.getModifiers())) {
            result = (Collection<Object>) instantiate(raw);
        } else if (SortedSet.class.isAssignableFrom(raw)) {
            result = new TreeSet<Object>();
        } else if (Set.class.isAssignableFrom(raw)) {
            result = new LinkedHashSet<Object>();
        } else {
            result = new ArrayList<Object>();
        }
        for (Object item : items(value)) {
            result.add(convert(item, element, vars));
        }
        return result;
    }

    private static Collection<?> items(Object value) {
        if (value instanceof String) {
            value = JSON.parseArray((String) value);
        }
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        throw new JSONException("not a JSON array: " + value);
    }

    @SuppressWarnings("unchecked")
    private static Object toMap(Object value, Class<?> raw, Type keyType, Type valueType,
            Map<TypeVariable<?>, Type> vars) {
        if (value instanceof String) {
            value = JSON.parseObject((String) value);
        }
        if (!(value instanceof Map)) {
            throw new JSONException("not a JSON object: " + value);
        }
        Map<Object, Object> result;
        if (raw == JSONObject.class || raw == Map.class && valueType == Object.class
                && keyType == String.class) {
            result = (Map<Object, Object>) (Map<?, ?>) new JSONObject();
        } else if (!raw.isInterface() && !Modifier.isAbstract(raw.getModifiers())) {
            result = (Map<Object, Object>) instantiate(raw);
        } else if (java.util.SortedMap.class.isAssignableFrom(raw)) {
            result = new TreeMap<Object, Object>();
        } else {
            result = new LinkedHashMap<Object, Object>();
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            result.put(convert(entry.getKey(), keyType, vars), convert(entry.getValue(), valueType, vars));
        }
        return result;
    }

    private static Object toBean(Object value, Class<?> clazz, Map<TypeVariable<?>, Type> vars) {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.length() == 0) {
                return null;
            }
            value = JSON.parse(text);
        }
        if (clazz.isInstance(value)) {
            return value;
        }
        if (!(value instanceof Map)) {
            throw new JSONException("cannot bind " + value.getClass().getName() + " to " + clazz.getName());
        }
        Object bean = instantiate(clazz);
        Map<String, Property> properties = writableProperties(clazz, vars);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Property property = find(properties, String.valueOf(entry.getKey()));
            if (property != null) {
                property.set(bean, convert(entry.getValue(), property.type, property.vars));
            }
        }
        return bean;
    }

    private static Object instantiate(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new JSONException("cannot create " + clazz.getName() + ": " + e, e);
        }
    }

    private static Property find(Map<String, Property> properties, String key) {
        Property property = properties.get(key);
        if (property != null) {
            return property;
        }
        String loose = loose(key);
        for (Map.Entry<String, Property> entry : properties.entrySet()) {
            if (loose(entry.getKey()).equals(loose)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static String loose(String name) {
        return name.replace("_", "").replace("-", "").toLowerCase(Locale.US);
    }

    /** A bean property that can be set: its setter if public, else its field. */
    private static final class Property {
        final Method setter;
        final Field field;
        final Type type;
        final Map<TypeVariable<?>, Type> vars;

        Property(Method setter, Field field, Type type, Map<TypeVariable<?>, Type> vars) {
            this.setter = setter;
            this.field = field;
            this.type = type;
            this.vars = vars;
        }

        void set(Object bean, Object value) {
            try {
                if (setter != null) {
                    setter.invoke(bean, value);
                } else {
                    field.set(bean, value);
                }
            } catch (Exception e) {
                throw new JSONException("cannot set " + (setter != null ? setter.getName() : field.getName())
                        + " of " + bean.getClass().getName() + ": " + e, e);
            }
        }
    }

    private static Map<String, Property> writableProperties(Class<?> clazz, Map<TypeVariable<?>, Type> vars) {
        Map<String, Property> properties = new LinkedHashMap<String, Property>();
        // Walks from the class up; a subclass's member wins over its superclass's.
        Map<Class<?>, Map<TypeVariable<?>, Type>> varsByClass = new HashMap<Class<?>, Map<TypeVariable<?>, Type>>();
        Map<TypeVariable<?>, Type> classVars = vars;
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            varsByClass.put(c, classVars);
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || properties.containsKey(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                properties.put(field.getName(), new Property(null, field, field.getGenericType(), classVars));
            }
            Type superType = c.getGenericSuperclass();
            Map<TypeVariable<?>, Type> superVars = new HashMap<TypeVariable<?>, Type>(classVars);
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] params = c.getSuperclass().getTypeParameters();
                for (int i = 0; i < params.length && i < args.length; i++) {
                    superVars.put(params[i], resolve(args[i], classVars));
                }
            }
            classVars = superVars;
        }
        for (Method method : clazz.getMethods()) {
            String name = method.getName();
            if (name.length() > 3 && name.startsWith("set") && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                Map<TypeVariable<?>, Type> setterVars = varsByClass.get(method.getDeclaringClass());
                properties.put(decapitalize(name.substring(3)), new Property(method, null,
                        method.getGenericParameterTypes()[0], setterVars != null ? setterVars : vars));
            }
        }
        return properties;
    }

    private static Type resolve(Type type, Map<TypeVariable<?>, Type> vars) {
        if (type instanceof TypeVariable && vars.containsKey(type)) {
            return vars.get(type);
        }
        return type;
    }

    private static Class<?> rawClass(Type type, Map<TypeVariable<?>, Type> vars) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType(), vars), 0)
                    .getClass();
        }
        if (type instanceof TypeVariable && vars.containsKey(type)) {
            return rawClass(vars.get(type), vars);
        }
        return Object.class;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static Object primitiveDefault(Class<?> clazz) {
        if (clazz == boolean.class) {
            return Boolean.FALSE;
        }
        if (clazz == char.class) {
            return '\0';
        }
        return toNumber(0, wrapper(clazz));
    }

    private static Class<?> wrapper(Class<?> clazz) {
        if (clazz == int.class) {
            return Integer.class;
        }
        if (clazz == long.class) {
            return Long.class;
        }
        if (clazz == boolean.class) {
            return Boolean.class;
        }
        if (clazz == double.class) {
            return Double.class;
        }
        if (clazz == float.class) {
            return Float.class;
        }
        if (clazz == short.class) {
            return Short.class;
        }
        if (clazz == byte.class) {
            return Byte.class;
        }
        if (clazz == char.class) {
            return Character.class;
        }
        return clazz;
    }

    // ------------------------------------------------------------------ to JSON

    static Object toJSON(Object value) {
        if (value == null || value instanceof JSON || isPlain(value)) {
            return value;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection || value.getClass().isArray() && !(value instanceof byte[])) {
            JSONArray array = new JSONArray();
            for (Object item : items(value)) {
                array.add(toJSON(item));
            }
            return array;
        }
        if (value instanceof byte[]) {
            return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
        }
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : readProperties(value).entrySet()) {
            object.put(entry.getKey(), toJSON(entry.getValue()));
        }
        return object;
    }

    private static boolean isPlain(Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Date || value instanceof Calendar;
    }

    static void write(JsonWriter writer, Object value) throws IOException {
        if (value == null) {
            writer.nullValue();
        } else if (value instanceof String || value instanceof Character) {
            writer.value(value.toString());
        } else if (value instanceof Number) {
            writer.value((Number) value);
        } else if (value instanceof Boolean) {
            writer.value((Boolean) value);
        } else if (value instanceof Date) {
            writer.value(((Date) value).getTime());
        } else if (value instanceof Calendar) {
            writer.value(((Calendar) value).getTimeInMillis());
        } else if (value instanceof Enum) {
            writer.value(((Enum<?>) value).name());
        } else if (value instanceof byte[]) {
            writer.value(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
        } else if (value instanceof Map) {
            writer.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() != null) {
                    writer.name(String.valueOf(entry.getKey()));
                    write(writer, entry.getValue());
                }
            }
            writer.endObject();
        } else if (value instanceof Collection || value.getClass().isArray()) {
            writer.beginArray();
            for (Object item : items(value)) {
                write(writer, item);
            }
            writer.endArray();
        } else {
            writer.beginObject();
            for (Map.Entry<String, Object> entry : readProperties(value).entrySet()) {
                writer.name(entry.getKey());
                write(writer, entry.getValue());
            }
            writer.endObject();
        }
    }

    /** The non-null properties of a bean, by name: public getters, then public fields. */
    private static Map<String, Object> readProperties(Object bean) {
        Map<String, Object> properties = new TreeMap<String, Object>();
        for (Method method : bean.getClass().getMethods()) {
            String name = method.getName();
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                    || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
                continue;
            }
            String property;
            if (name.startsWith("get") && name.length() > 3) {
                property = decapitalize(name.substring(3));
            } else if (name.startsWith("is") && name.length() > 2
                    && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                property = decapitalize(name.substring(2));
            } else {
                continue;
            }
            try {
                Object value = method.invoke(bean);
                if (value != null) {
                    properties.put(property, value);
                }
            } catch (Exception e) {
                throw new JSONException("cannot read " + name + " of " + bean.getClass().getName() + ": " + e, e);
            }
        }
        for (Field field : bean.getClass().getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                    || properties.containsKey(field.getName())) {
                continue;
            }
            try {
                Object value = field.get(bean);
                if (value != null) {
                    properties.put(field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                throw new JSONException("cannot read " + field.getName() + ": " + e, e);
            }
        }
        return properties;
    }
}
