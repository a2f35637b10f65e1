/*
 * Pairs an EventModel with a PostModelCursorList. decode sets index 1 to the event and index 2 to
 * the list, and ignores any other index.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class EventPostResultModel implements Marshal {

    @FieldId(1)
    public EventModel eventModel;
    @FieldId(2)
    public PostModelCursorList resultCursorList;

    @Override
    public void decode(int idx, Object value) {
        switch (idx) {
            case 1:
                eventModel = (EventModel) value;
                break;
            case 2:
                resultCursorList = (PostModelCursorList) value;
                break;
            default:
                break;
        }
    }
}
