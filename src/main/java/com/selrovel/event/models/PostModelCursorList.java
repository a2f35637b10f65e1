/*
 * Holds one page of posts with a total count and the previous and next cursors, filled by decode
 * according to the @FieldId number in sq.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;

// this plain object represents a page of posts together with its cursors.
public final class PostModelCursorList implements Marshal { 
    @FieldId(1)
    public List<PostModel> values;
    @FieldId(2)
    public Long totalCount;
    
    @FieldId(3)
    public Long previousCursor;
    @FieldId(4)
    public Long nextCursor;
    
    @Override
    public void decode(int sq, Object obj) {
        switch (sq) {
            case 1:
                // The cast is unchecked, so the elements are only checked when they are read as
                // PostModel.
                values = (List<PostModel>) obj;
                break;
            case 2:
                totalCount = (Long) obj;
                break;
            case 3:
                previousCursor = (Long) obj;
                break;
            case 4:
                nextCursor = (Long) obj;
                break;
        }
    }
}
