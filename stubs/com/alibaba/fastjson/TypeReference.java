// Stand-in for fastjson's com.alibaba.fastjson.TypeReference (the maker's JSON library, not fetched):
// an anonymous subclass captures a generic type, e.g. new TypeReference<List<FeedVO>>() {}, which
// JSON.parseObject(text, reference) then binds to.
package com.alibaba.fastjson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeReference<T> {

    private final Type type;

    protected TypeReference() {
        Type superClass = getClass().getGenericSuperclass();
        if (!(superClass instanceof ParameterizedType)) {
            throw new JSONException("TypeReference must be created with a type argument");
        }
        type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
