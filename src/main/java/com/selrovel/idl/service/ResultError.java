package com.selrovel.idl.service;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

/**
 * An error an RPC call ends with: a code and the reason text. A server error reply carries it
 * packed as a map of field id to value.
 */
public class ResultError implements Marshal {

    @FieldId(1)
    public String code;

    @FieldId(2)
    public String reason;

    public ResultError() {
    }

    public ResultError(String code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    @Override
    public void decode(int fieldId, Object value) {
        switch (fieldId) {
            case 1:
                code = (String) value;
                break;
            case 2:
                reason = (String) value;
                break;
        }
    }

    @Override
    public String toString() {
        return "ResultError{code=" + code + ", reason=" + reason + '}';
    }
}
