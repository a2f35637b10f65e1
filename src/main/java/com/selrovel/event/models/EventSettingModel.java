/*
 * Holds ten Boolean event settings, each with a default: five start true (indexes 1, 2, 7, 8 and
 * 9) and five start false (3, 4, 5, 6 and 10). decode replaces one setting per call, picked by its
 * @FieldId index, and leaves the other nine untouched.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class EventSettingModel implements Marshal {

    @FieldId(1)
    public Boolean isAllowCode = true;
    @FieldId(2)
    public Boolean isAllowInvited = true;
    @FieldId(3)
    public Boolean isAllowApply = false;
    @FieldId(4)
    public Boolean isInviteLimited = false;
    @FieldId(5)
    public Boolean isPostLimited = false;
    @FieldId(6)
    public Boolean isExtShared = false;
    @FieldId(7)
    public Boolean isAllowAccess = true;
    @FieldId(8)
    public Boolean isAutoAcceptApply = true;
    @FieldId(9)
    public Boolean isViewCode = true;
    @FieldId(10)
    public Boolean isForbidPost = false;

    @Override
    public void decode(int idx, Object value) {
        // A decoded null replaces the default with null rather than restoring it: after decode(1,
        // null), isAllowCode reads null, not true. An index outside 1 to 10 changes nothing.
        switch (idx) {
            case 1:
                isAllowCode = (Boolean) value;
                break;
            case 2:
                isAllowInvited = (Boolean) value;
                break;
            case 3:
                isAllowApply = (Boolean) value;
                break;
            case 4:
                isInviteLimited = (Boolean) value;
                break;
            case 5:
                isPostLimited = (Boolean) value;
                break;
            case 6:
                isExtShared = (Boolean) value;
                break;
            case 7:
                isAllowAccess = (Boolean) value;
                break;
            case 8:
                isAutoAcceptApply = (Boolean) value;
                break;
            case 9:
                isViewCode = (Boolean) value;
                break;
            case 10:
                isForbidPost = (Boolean) value;
                break;
            default:
                break;
        }
    }
}
