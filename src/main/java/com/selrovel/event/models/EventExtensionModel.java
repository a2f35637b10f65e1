/*
 * Gathers thirteen event attributes numbered 1 to 13 by @FieldId, filled by decode, which maps
 * each index to one field with a cast. No field has a default, so the Boolean flags stay null, not
 * false, until decoded, and code that unboxes them must handle null. Unknown indexes are dropped.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.Date;
import java.util.Map;

public final class EventExtensionModel implements Marshal{

    @FieldId(1)
    public String eventId;
    @FieldId(2)
    public Integer openType;
    @FieldId(3)
    public Boolean isCheckIn;
    @FieldId(4)
    public String title;
    @FieldId(5)
    public String eventType;
    @FieldId(6)
    public Boolean isFromSubscribe;
    @FieldId(7)
    public String cover;
    @FieldId(8)
    public String tag;
    @FieldId(9)
    public Boolean isMaxPostTop;
    @FieldId(10)
    public Integer role;
    @FieldId(11)
    public Date createAt;
    @FieldId(12)
    public String eventPostType;
    @FieldId(13)
    public Map<String,Boolean> operationMap;

    @Override
    public void decode(int idx, Object value) {
        // Case numbers equal the @FieldId numbers; an index outside 1 to 13 leaves every field
        // unchanged.
        switch (idx) {
            case 1:
                eventId = (String) value;
                break;
            case 2:
                openType = (Integer) value;
                break;
            case 3:
                isCheckIn = (Boolean) value;
                break;
            case 4:
                title = (String) value;
                break;
            case 5:
                eventType = (String) value;
                break;
            case 6:
                isFromSubscribe = (Boolean) value;
                break;
            case 7:
                cover = (String) value;
                break;
            case 8:
                tag = (String) value;
                break;
            case 9:
                isMaxPostTop = (Boolean) value;
                break;
            case 10:
                role = (Integer) value;
                break;
            case 11:
                createAt = (Date) value;
                break;
            case 12:
                eventPostType = (String) value;
                break;
            case 13:
                // The raw Map cast accepts any Map and does not check its values; a non-Boolean
                // entry fails only when it is read as Boolean.
                operationMap = (Map) value;
                break;
            default:
                break;
        }
    }
}
