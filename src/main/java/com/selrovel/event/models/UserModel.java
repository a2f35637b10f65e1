/*
 * Holds a user's seven text fields, each filled by decode when sq equals its @FieldId number.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

// this plain object represents the data of a selrovel user.
public final class UserModel implements Marshal {
    /**
     * Fields that are never decoded stay null, so readers must handle null for each one.
     */
    @FieldId(1)
    public String uid;
    @FieldId(2)
    public String name;
    @FieldId(3)
    public String pinyin;
    @FieldId(4)
    public String avatar;
    @FieldId(5)
    public String avatarBig;
    @FieldId(6)
    public String scode;
    @FieldId(7)
    public String nick;
    @Override
    public void decode(int sq, Object obj) {
        // All seven fields are String, so every value must be a String or null, or a
        // ClassCastException is thrown; numbers below 1 or above 7 are ignored.
        switch (sq) {
            case 1:
                uid = (String) obj;
                break;
            case 2:
                name = (String) obj;
                break;
            case 3:
                pinyin = (String) obj;
                break;
            case 4:
                avatar = (String) obj;
                break;
            case 5:
                avatarBig = (String) obj;
                break;
            case 6:
                scode = (String) obj;
                break;
            case 7:
                nick = (String) obj;
                break;
        }
    }
}
