package com.selrovel.account.bridge.net;

/**
 * An HTTP answer: its status code as text ("200", ...) and its body.
 */
public class ResponseResult {

    private String code;
    private String value;

    public ResponseResult(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
