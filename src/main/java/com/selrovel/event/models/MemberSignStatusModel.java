/*
 * Carries a member's level, sign-in counters, score, level score and signed-in flag. Each decode
 * call sets one field by matching its index to @FieldId; indexes other than 1 to 6 are ignored.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

/**
 * 会员签到状态
 */
public final class MemberSignStatusModel implements Marshal {

    @FieldId(1)
    public Integer level;
    @FieldId(2)
    public Integer signedInCounter;
    @FieldId(3)
    public Integer continuedSignInCounter;
    /**
     * isSignedIn has no default, so until index 4 is decoded it is null, not false.
     */
    @FieldId(4)
    public Boolean isSignedIn;
    @FieldId(5)
    public Integer score;
    @FieldId(6)
    public Integer levelScore;

    @Override
    public void decode(int idx, Object value) {
        switch (idx) {
            case 1:
                level = (Integer) value;
                break;
            case 2:
                signedInCounter = (Integer) value;
                break;
            case 3:
                continuedSignInCounter = (Integer) value;
                break;
            case 4:
                isSignedIn = (Boolean) value;
                break;
            case 5:
                score = (Integer) value;
                break;
            case 6:
                levelScore = (Integer) value;
                break;
            default:
                break;
        }
    }
}
