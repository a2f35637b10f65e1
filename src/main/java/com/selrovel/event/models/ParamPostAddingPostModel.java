/*
 * Holds post content with scope, circle ids, a Long time, a location, extra text, a vote flag, two
 * Long codes, attachments and a uuid, set by decode through eleven cases that match the @FieldId
 * numbers. Fields follow the same order as fields 3 to 13 of ParamEventAddingPostModel, so index 1
 * here matches index 3 there.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;

public final class ParamPostAddingPostModel implements Marshal {

    @FieldId(1)
    public String content;
    @FieldId(2)
    public String scope;
    @FieldId(3)
    public List<String> circleIds;
    @FieldId(4)
    public Long time;
    @FieldId(5)
    public LocationModel locationModel;
    @FieldId(6)
    public String extra;
    @FieldId(7)
    public Boolean isVotePost;
    @FieldId(8)
    public Long bizType;
    @FieldId(9)
    public Long bizStatus;
    @FieldId(10)
    public List<AttachmentModel> attachments;
    @FieldId(11)
    public String uuid;

    @Override
    public void decode(int idx, Object value) {
        // Indexes above 11 or below 1 are ignored, and a null value clears the matching field.
        switch (idx) {
            case 1:
                content = (String) value;
                break;
            case 2:
                scope = (String) value;
                break;
            case 3:
                circleIds = (List) value;
                break;
            case 4:
                time = (Long) value;
                break;
            case 5:
                locationModel = (LocationModel) value;
                break;
            case 6:
                extra = (String) value;
                break;
            case 7:
                isVotePost = (Boolean) value;
                break;
            case 8:
                bizType = (Long) value;
                break;
            case 9:
                bizStatus = (Long) value;
                break;
            case 10:
                // The raw List cast does not check that the elements are AttachmentModel
                // instances.
                attachments = (List) value;
                break;
            case 11:
                uuid = (String) value;
                break;
            default:
                break;
        }
    }
}
