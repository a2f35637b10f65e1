// Stand-in for fastjson's com.alibaba.fastjson.JSONObject (the maker's JSON library, not fetched): a
// JSON object as an ordered Map, with the typed getters the program calls. Values convert the way the
// getters' names say (numbers from numbers or numeric text, nested objects from maps or JSON text).
package com.alibaba.fastjson;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class JSONObject extends JSON implements Map<String, Object>, Cloneable, Serializable {

    private final Map<String, Object> map;

    public JSONObject() {
        map = new LinkedHashMap<String, Object>();
    }

    public JSONObject(Map<String, Object> map) {
        this.map = map == null ? new LinkedHashMap<String, Object>() : map;
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public Object put(String key, Object value) {
        return map.put(key, value);
    }

    public JSONObject getJSONObject(String key) {
        return Beans.convert(map.get(key), JSONObject.class);
    }

    public JSONArray getJSONArray(String key) {
        return Beans.convert(map.get(key), JSONArray.class);
    }

    public <T> T getObject(String key, Class<T> clazz) {
        return Beans.convert(map.get(key), clazz);
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    public Integer getInteger(String key) {
        return Beans.convert(map.get(key), Integer.class);
    }

    public int getIntValue(String key) {
        Integer value = getInteger(key);
        return value == null ? 0 : value;
    }

    public Long getLong(String key) {
        return Beans.convert(map.get(key), Long.class);
    }

    public long getLongValue(String key) {
        Long value = getLong(key);
        return value == null ? 0L : value;
    }

    public Boolean getBoolean(String key) {
        return Beans.convert(map.get(key), Boolean.class);
    }

    public boolean getBooleanValue(String key) {
        Boolean value = getBoolean(key);
        return value != null && value;
    }

    public Float getFloat(String key) {
        return Beans.convert(map.get(key), Float.class);
    }

    public Double getDouble(String key) {
        return Beans.convert(map.get(key), Double.class);
    }

    public Date getDate(String key) {
        return Beans.convert(map.get(key), Date.class);
    }

    /** Bytes under the key: a byte[] as it is, text as Base64. */
    public byte[] getBytes(String key) {
        return Beans.convert(map.get(key), byte[].class);
    }

    public <T> T toJavaObject(Class<T> clazz) {
        return Beans.convert(this, clazz);
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    public Object remove(Object key) {
        return map.remove(key);
    }

    public void putAll(Map<? extends String, ? extends Object> m) {
        map.putAll(m);
    }

    public void clear() {
        map.clear();
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public Collection<Object> values() {
        return map.values();
    }

    public Set<Map.Entry<String, Object>> entrySet() {
        return map.entrySet();
    }

    @Override
    public Object clone() {
        return new JSONObject(new LinkedHashMap<String, Object>(map));
    }

    @Override
    public boolean equals(Object obj) {
        return map.equals(obj);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }
}
