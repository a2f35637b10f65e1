/*
 * Represents one comment, with its author as a nested UserModel. decode sets the field whose
 * @FieldId matches the given index, casting the value to that field's type. Unmatched indexes are
 * ignored, and fields that are never decoded stay null.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.Date;

public final class CommentModel implements Marshal {

    @FieldId(1)
    public String commentId;
    @FieldId(2)
    public UserModel commentor;
    @FieldId(3)
    public String content;
    @FieldId(4)
    public Date createdAt;
    @FieldId(5)
    public Integer role;
    @FieldId(6)
    public Integer isTop;
    @FieldId(7)
    public String uuid;
    /**
     * 评论楼层
     */
    @FieldId(8)
    public Integer level;

    @FieldId(9)
    public Long factor;

    @Override
    public void decode(int idx, Object value) {
        switch (idx) {
            case 1:
                commentId = (String) value;
                break;
            case 2:
                // Case 2 expects an already built UserModel; this method does not build one from
                // raw data.
                commentor = (UserModel) value;
                break;
            case 3:
                content = (String) value;
                break;
            case 4:
                // createdAt must arrive as a java.util.Date; a number or a string throws
                // ClassCastException.
                createdAt = (Date) value;
                break;
            case 5:
                role = (Integer) value;
                break;
            case 6:
                isTop = (Integer) value;
                break;
            case 7:
                uuid = (String) value;
                break;
            case 8:
                level = (Integer) value;
                break;
            case 9:
                factor = (Long) value;
                break;
            default:
                break;
        }
    }
}
