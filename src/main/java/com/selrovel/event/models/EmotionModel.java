/*
 * Records one emotion entry with its UserModel, a type string and a creation Date. decode assigns
 * fields 1 to 4 by index and skips any other index, leaving unset fields null.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.Date;

public final class EmotionModel implements Marshal {

    @FieldId(1)
    public String emotionId;
    @FieldId(2)
    public UserModel user;
    @FieldId(3)
    public String type;
    @FieldId(4)
    public Date createdAt;

    @Override
    public void decode(int idx, Object value) {
        switch (idx) {
            case 1:
                emotionId = (String) value;
                break;
            case 2:
                user = (UserModel) value;
                break;
            case 3:
                type = (String) value;
                break;
            case 4:
                createdAt = (Date) value;
                break;
            default:
                break;
        }
    }
}
