/*
 * Carries a list of comments with a total count and two Long cursors, each filled by decode from
 * its @FieldId index.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;

public final class CommentModelCursorList implements Marshal {

    @FieldId(1)
    public List<CommentModel> values;
    @FieldId(2)
    public Long totalCount;
    @FieldId(3)
    public Long previousCursor;
    @FieldId(4)
    public Long nextCursor;

    @Override
    public void decode(int idx, Object value) {
        switch (idx) {
            case 1:
                // Only the List type is checked here; elements are taken as CommentModel without a
                // per-element check, so a wrong element fails only when it is read.
                values = (List) value;
                break;
            case 2:
                totalCount = (Long) value;
                break;
            case 3:
                previousCursor = (Long) value;
                break;
            case 4:
                nextCursor = (Long) value;
                break;
            default:
                break;
        }
    }
}
