/*
 * Describes one attachment as twenty fields numbered 1 to 20 by @FieldId, and decode writes each
 * received value into the field whose number equals the given index. No field has an initializer,
 * so a field whose index never reaches decode stays null. Most fields are strings; duration is a
 * Long, index an Integer and extension a string-to-string map.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.Map;

public final class AttachmentModel implements Marshal {

    @FieldId(1)
    public String type;
    @FieldId(2)
    public Long duration;
    @FieldId(3)
    public String playLink;
    @FieldId(4)
    public String picture;
    @FieldId(5)
    public String thumbnail;
    @FieldId(6)
    public String source;
    @FieldId(7)
    public String appURL;
    @FieldId(8)
    public String icon;
    @FieldId(9)
    public String clientId;
    @FieldId(10)
    public String iosSchema;
    @FieldId(11)
    public String androidPackage;
    @FieldId(12)
    public String title;
    @FieldId(13)
    public String link;
    @FieldId(14)
    public String linkSource;
    @FieldId(15)
    public String siteIcon;
    @FieldId(16)
    public String description;
    @FieldId(17)
    public String abs;
    @FieldId(18)
    public String id;
    @FieldId(19)
    public Integer index;
    /**
     * 扩展字段，接收特殊类型的额外参数
     */
    @FieldId(20)
    public Map<String,String> extension;

    @Override
    public void decode(int idx, Object value) {
        // The case numbers repeat the @FieldId values, so a new field needs both the annotation
        // and a case with the same number. Indexes outside 1 to 20 fall through to default and are
        // dropped.
        switch (idx) {
            case 1:
                type = (String) value;
                break;
            case 2:
                // The cast needs a Long object exactly: a boxed Integer such as 30 throws
                // ClassCastException rather than widening.
                duration = (Long) value;
                break;
            case 3:
                playLink = (String) value;
                break;
            case 4:
                picture = (String) value;
                break;
            case 5:
                thumbnail = (String) value;
                break;
            case 6:
                source = (String) value;
                break;
            case 7:
                appURL = (String) value;
                break;
            case 8:
                icon = (String) value;
                break;
            case 9:
                clientId = (String) value;
                break;
            case 10:
                iosSchema = (String) value;
                break;
            case 11:
                androidPackage = (String) value;
                break;
            case 12:
                title = (String) value;
                break;
            case 13:
                link = (String) value;
                break;
            case 14:
                linkSource = (String) value;
                break;
            case 15:
                siteIcon = (String) value;
                break;
            case 16:
                description = (String) value;
                break;
            case 17:
                abs = (String) value;
                break;
            case 18:
                id = (String) value;
                break;
            case 19:
                index = (Integer) value;
                break;
            case 20:
                // The raw Map cast checks only that the value is a Map, so keys and values are not
                // checked as strings here; a wrong entry type fails later, when an entry is read
                // as String.
                extension = (Map) value;
                break;
            default:
                break;
        }
    }
}
