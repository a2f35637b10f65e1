/*
 * Collects an event id and title together with post content, scope, circle ids, a Long time, a
 * location, extra text, a vote flag, two Long codes, attachments and a uuid. decode stores each
 * value in the field whose @FieldId equals the index. Fields 3 to 13 have the same types and order
 * as fields 1 to 11 of ParamPostAddingPostModel, shifted by two for the event id and title.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;

public final class ParamEventAddingPostModel implements Marshal {

    @FieldId(1)
    public String eventId;
    @FieldId(2)
    public String eventTitle;
    @FieldId(3)
    public String content;
    @FieldId(4)
    public String scope;
    @FieldId(5)
    public List<String> circleIds;
    @FieldId(6)
    public Long time;
    @FieldId(7)
    public LocationModel locationModel;
    @FieldId(8)
    public String extra;
    @FieldId(9)
    public Boolean isVotePost;
    @FieldId(10)
    public Long bizType;
    @FieldId(11)
    public Long bizStatus;
    @FieldId(12)
    public List<AttachmentModel> attachments;
    @FieldId(13)
    public String uuid;

    @Override
    public void decode(int idx, Object value) {
        switch (idx) {
            case 1:
                eventId = (String) value;
                break;
            case 2:
                eventTitle = (String) value;
                break;
            case 3:
                content = (String) value;
                break;
            case 4:
                scope = (String) value;
                break;
            case 5:
                // circleIds and attachments are cast as raw Lists; neither the String nor the
                // AttachmentModel elements are checked at this point.
                circleIds = (List) value;
                break;
            case 6:
                // time, bizType and bizStatus require Long objects; an Integer such as 1 throws
                // ClassCastException.
                time = (Long) value;
                break;
            case 7:
                locationModel = (LocationModel) value;
                break;
            case 8:
                extra = (String) value;
                break;
            case 9:
                isVotePost = (Boolean) value;
                break;
            case 10:
                bizType = (Long) value;
                break;
            case 11:
                bizStatus = (Long) value;
                break;
            case 12:
                attachments = (List) value;
                break;
            case 13:
                uuid = (String) value;
                break;
            default:
                break;
        }
    }
}
