// Stand-in for fastjson's com.alibaba.fastjson.JSONException (the maker's JSON library, not fetched):
// the unchecked error the JSON stand-in throws when text cannot be read or a value cannot be bound.
package com.alibaba.fastjson;

public class JSONException extends RuntimeException {

    public JSONException() {
        super();
    }

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
