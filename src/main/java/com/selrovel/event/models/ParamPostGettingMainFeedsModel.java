/*
 * Holds a list of type strings, a forward flag, a Long cursor, an Integer size and an onlyStar
 * flag. decode assigns them from indexes 1 to 5 and drops any other index.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;

public final class ParamPostGettingMainFeedsModel implements Marshal {

    @FieldId(1)
    public List<String> type;
    @FieldId(2)
    public Boolean forward;
    @FieldId(3)
    public Long cursor;
    @FieldId(4)
    public Integer size;
    @FieldId(5)
    public Boolean onlyStar;

    @Override
    public void decode(int idx, Object value) {
        switch (idx) {
            case 1:
                // Unlike the single String type fields in the other models, type here is a List;
                // the raw cast checks only that the value is a List.
                type = (List) value;
                break;
            case 2:
                forward = (Boolean) value;
                break;
            case 3:
                cursor = (Long) value;
                break;
            case 4:
                size = (Integer) value;
                break;
            case 5:
                onlyStar = (Boolean) value;
                break;
            default:
                break;
        }
    }
}
