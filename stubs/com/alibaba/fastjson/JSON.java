// Stand-in for fastjson's com.alibaba.fastjson.JSON (the maker's JSON library, not fetched): the
// static entry points the program calls. Text is read and written by gson's streaming JsonReader /
// JsonWriter (gson is a served dependency); objects become JSONObject (a Map), arrays JSONArray (a
// List), whole numbers Integer/Long/BigInteger and decimals BigDecimal. Beans are bound through their
// setters or fields and written through their getters (see Beans).
package com.alibaba.fastjson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.List;

public abstract class JSON {

    public static Object parse(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        if (trimmed.length() == 0) {
            return null;
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(trimmed));
            reader.setLenient(true);
            Object value = read(reader);
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new JSONException("unexpected text after the JSON value: " + trimmed);
            }
            return value;
        } catch (IOException e) {
            throw new JSONException("cannot parse JSON: " + e.getMessage(), e);
        } catch (IllegalStateException e) {
            throw new JSONException("cannot parse JSON: " + e.getMessage(), e);
        } catch (NumberFormatException e) {
            throw new JSONException("cannot parse JSON: " + e.getMessage(), e);
        }
    }

    public static JSONObject parseObject(String text) {
        Object value = parse(text);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("not a JSON object: " + text);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return Beans.convert(parse(text), clazz);
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseObject(String text, Type type) {
        return (T) Beans.convert(parse(text), type);
    }

    /** Reads UTF-8 JSON bytes into the given type. */
    @SuppressWarnings("unchecked")
    public static <T> T parseObject(byte[] input, Type type) {
        return input == null ? null : (T) parseObject(new String(input, StandardCharsets.UTF_8), type);
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseObject(String text, TypeReference<T> reference) {
        return (T) Beans.convert(parse(text), reference.getType());
    }

    public static JSONArray parseArray(String text) {
        Object value = parse(text);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("not a JSON array: " + text);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        JSONArray array = parseArray(text);
        return array == null ? null : array.toJavaList(clazz);
    }

    /** Turns a bean, map, collection or array into JSONObject / JSONArray trees; plain values stay. */
    public static Object toJSON(Object javaObject) {
        return Beans.toJSON(javaObject);
    }

    public static <T> T toJavaObject(JSON json, Class<T> clazz) {
        return Beans.convert(json, clazz);
    }

    public static String toJSONString(Object object) {
        StringWriter out = new StringWriter();
        try {
            JsonWriter writer = new JsonWriter(out);
            writer.setLenient(true);
            writer.setHtmlSafe(false);
            writer.setSerializeNulls(true);
            Beans.write(writer, object);
            writer.flush();
        } catch (IOException e) {
            throw new JSONException("cannot write JSON: " + e.getMessage(), e);
        }
        return out.toString();
    }

    public String toJSONString() {
        return toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    private static Object read(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BEGIN_OBJECT: {
                JSONObject object = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    object.put(name, read(reader));
                }
                reader.endObject();
                return object;
            }
            case BEGIN_ARRAY: {
                JSONArray array = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) {
                    array.add(read(reader));
                }
                reader.endArray();
                return array;
            }
            case STRING:
                return reader.nextString();
            case NUMBER:
                return number(reader.nextString());
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return null;
            default:
                throw new JSONException("unexpected " + reader.peek() + " at " + reader.getPath());
        }
    }

    static Number number(String text) {
        if (text.indexOf('.') >= 0 || text.indexOf('e') >= 0 || text.indexOf('E') >= 0) {
            return new BigDecimal(text);
        }
        BigInteger value = new BigInteger(text);
        if (value.bitLength() < 32) {
            return value.intValue();
        }
        if (value.bitLength() < 64) {
            return value.longValue();
        }
        return value;
    }
}
