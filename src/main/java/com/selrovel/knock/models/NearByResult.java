/*
 * A wire model filled one field at a time: decode gets a numeric key matching a @FieldId and casts
 * the value into that field.
 */
package com.selrovel.knock.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;

public final class NearByResult implements Marshal {

    @FieldId(1)
    public List<KnockWallModel> knockWallModelLit;

    @FieldId(2)
    public Integer cosur;

    @FieldId(3)
    public Boolean isComplete; //是否完整返回了周边列表

    @Override
    public void decode(int key, Object value) {
        // Keys other than 1 to 3 are ignored; a value of the wrong type throws ClassCastException,
        // and the List cast does not check element types.
        switch (key){
            case 1:
                this.knockWallModelLit = (List<KnockWallModel>) value;
                break;
            case 2:
                this.cosur = (Integer) value;
                break;
            case 3:
                this.isComplete = (Boolean) value;
                break;
            default:
                break;
        }
    }
}
