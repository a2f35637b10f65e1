package com.selrovel.sdk.android.common;

/**
 * The shape a response is parsed into: a raw container type (a list class, a map, or null for a
 * plain object) and the component type of its values (or the object's own type).
 */
public class TypeInfo {

    private final Class<?> rawType;
    private final Class<?> componentType;

    public TypeInfo(Class<?> rawType, Class<?> componentType) {
        this.rawType = rawType;
        this.componentType = componentType;
    }

    /**
     * A plain type: no container. A Map (or other container class) given here is taken as the raw
     * type too, so the parser builds it from the JSON object.
     */
    public static TypeInfo createNormalType(Class<?> type) {
        if (java.util.Map.class.isAssignableFrom(type)) {
            return new TypeInfo(type, type);
        }
        return new TypeInfo(null, type);
    }

    public static TypeInfo createParameterizedType(Class<?> rawType, Class<?> componentType) {
        return new TypeInfo(rawType, componentType);
    }

    public Class<?> getRawType() {
        return rawType;
    }

    public Class<?> getComponentType() {
        return componentType;
    }

    @Override
    public String toString() {
        return "TypeInfo [rawType=" + rawType + ", componentType=" + componentType + "]";
    }
}
