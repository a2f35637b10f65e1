/*
 * Holds nine query options, each tagged with a @FieldId number, and fills them one at a time
 * through decode, which matches the index it receives against those same numbers. Every field
 * starts with a default: commentSize 3, scoreSize 6, needSource true, renderType "phone", sortType
 * 0 and the remaining four flags false. A field keeps its default unless decode is called with its
 * index.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class AssembleQueryModel implements Marshal {

    @FieldId(1)
    public Integer commentSize = 3;
    @FieldId(2)
    public Integer scoreSize = 6;
    @FieldId(3)
    public Boolean needSource = true;
    @FieldId(4)
    public String renderType = "phone";
    @FieldId(5)
    public Boolean fullContent = false;
    @FieldId(6)
    public Boolean isEventWall = false;
    @FieldId(7)
    public Integer sortType = 0;
    @FieldId(8)
    public Boolean isEventPostDetail = false;
    @FieldId(9)
    public Boolean isStranger = false;

    @Override
    public void decode(int idx, Object value) {
        // An index with no case, such as 0 or 10, is ignored. A null value replaces the default
        // with null, and a value of the wrong boxed type throws ClassCastException.
        switch (idx) {
            case 1:
                commentSize = (Integer) value;
                break;
            case 2:
                scoreSize = (Integer) value;
                break;
            case 3:
                needSource = (Boolean) value;
                break;
            case 4:
                renderType = (String) value;
                break;
            case 5:
                fullContent = (Boolean) value;
                break;
            case 6:
                isEventWall = (Boolean) value;
                break;
            case 7:
                sortType = (Integer) value;
                break;
            case 8:
                isEventPostDetail = (Boolean) value;
                break;
            case 9:
                isStranger = (Boolean) value;
                break;
            default:
                break;
        }
    }
}
