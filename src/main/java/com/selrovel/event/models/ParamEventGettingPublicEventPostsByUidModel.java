/*
 * Holds a uid, a Long cursor, an Integer size and a timestamp kept as a String. decode sets each
 * one when its index from 1 to 4 is given; other indexes are ignored, and unset fields stay null.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class ParamEventGettingPublicEventPostsByUidModel implements Marshal {

    @FieldId(1)
    public String uid;
    @FieldId(2)
    public Long cursor;
    @FieldId(3)
    public Integer size;
    @FieldId(4)
    public String timestamp;

    @Override
    public void decode(int idx, Object value) {
        switch (idx) {
            case 1:
                uid = (String) value;
                break;
            case 2:
                cursor = (Long) value;
                break;
            case 3:
                size = (Integer) value;
                break;
            case 4:
                timestamp = (String) value;
                break;
            default:
                break;
        }
    }
}
