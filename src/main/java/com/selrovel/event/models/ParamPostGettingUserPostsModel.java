/*
 * Holds the user id, type list, cursor and page size of a posts request; decode fills one field
 * per call, choosing it by the @FieldId number passed as sq.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;

// this plain object represents the data of selrovel api interface`s parameters.
public final class ParamPostGettingUserPostsModel implements Marshal { 
    @FieldId(1)
    public String userId;
    @FieldId(2)
    public List<String> type;
    @FieldId(3)
    public Long cursor;
    @FieldId(4)
    public Integer size;
    @Override
    public void decode(int sq, Object obj) {
        switch (sq) {
            case 1:
                userId = (String) obj;
                break;
            case 2:
                type = (List<String>) obj;
                break;
            case 3:
                cursor = (Long) obj;
                break;
            case 4:
                size = (Integer) obj;
                break;
        }
    }
}
