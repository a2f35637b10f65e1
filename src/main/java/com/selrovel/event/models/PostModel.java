/*
 * Holds one post with its publisher, attachments, counters, sharing and vote data, comments,
 * emotions and comment cursors, and is filled field by field through decode. Each call passes a
 * @FieldId number as sq with an already decoded value. The switch stores that value in the field
 * annotated with the same number, so the two must stay in step when a field is added or
 * renumbered. Nested values such as UserModel, lists and the source post arrive as finished
 * objects, not raw data.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.Date;
import java.util.List;

// this plain object represents the data of selrovel service.
public final class PostModel implements Marshal {
    
    @FieldId(1)
    public String postId;
    @FieldId(2)
    public UserModel publisher;
    @FieldId(3)
    public List<AttachmentModel> attachments;
    @FieldId(4)
    public Integer postType;
    @FieldId(5)
    public Date createdAt;
    @FieldId(6)
    public LocationModel location;
    @FieldId(7)
    public String extra;
    @FieldId(8)
    public String content;
    @FieldId(9)
    public Boolean longContent;
    @FieldId(10)
    public String via;
    
    /**
     * Numbers 11 to 13 have no field here and decode ignores them, so data sent under those
     * numbers is dropped.
     */
    @FieldId(14)
    public String sharePostId; 
    @FieldId(15)
    public Boolean isRef;
    @FieldId(16)
    public UserModel shareUser;
    @FieldId(17)
    public Integer shareCount;
    
    @FieldId(18)
    public Boolean isVotePost;
    @FieldId(19)
    public Integer bizType;
    @FieldId(20)
    public Integer voteStatus;
    @FieldId(21)
    public Integer topCount;
    @FieldId(22)
    public Integer treadCount;
    
    @FieldId(23)
    public List<CommentModel> comments;;
    @FieldId(24)
    public List<EmotionModel> emotions;
    @FieldId(25)
    public Integer commentCount;
    @FieldId(26)
    public Integer emotionCount;
    @FieldId(27)
    public Boolean isSharedByMe;

    @FieldId(28)
    public EventExtensionModel eventExtension;
    @FieldId(29)
    public Boolean essence;
    @FieldId(30)
    public Boolean top;
    @FieldId(31)
    public String uuid;
    @FieldId(32)
    public String client;
    @FieldId(33)
    public Boolean isOriginal;
    @FieldId(34)
    public Integer level;
    /**
     * The same type nests inside itself, so a post can carry another post as its source, which may
     * carry one in turn; decode only stores the reference it is given.
     */
    @FieldId(35)
    public PostModel source;
    @FieldId(36)
    public String scope;
    @FieldId(37)
    public Double distance;
    @FieldId(38)
    public Boolean isFavor;
    
    /**
     * Both comment cursors are Long, so a missing value stays null rather than zero.
     */
    @FieldId(39)
    public Long previousCommentCursor;
    @FieldId(40)
    public Long nextCommentCursor;
    
    @Override
    public void decode(int sq, Object obj) {
        // There is no default branch, so an sq without a case leaves every field as it was, and a
        // null obj sets the chosen field to null because casting null never fails.
        switch (sq) {
            case 1:
                postId = (String) obj;
                break;
            case 2:
                publisher = (UserModel) obj;
                break;
            case 3:
                // The list cast is unchecked, so the elements are not checked here; a wrong
                // element type only throws ClassCastException later, when an element is read as
                // AttachmentModel.
                attachments = (List<AttachmentModel>) obj;
                break;
            case 4:
                postType = (Integer) obj;
                break;
            case 5:
                // The value must already be a Date; a timestamp passed as a Long would throw
                // ClassCastException here.
                createdAt = (Date)obj;
                break;
            case 6:
                location = (LocationModel)obj;
                break;
            case 7:
                extra = (String)obj;
                break;
            case 8:
                content = (String)obj;
                break;
            case 9:
                longContent = (Boolean) obj;
                break;
            case 10:
                via = (String)obj;
                break;
            case 14:
                sharePostId = (String) obj;
                break;
            case 15:
                isRef = (Boolean) obj;
                break;
            case 16:
                shareUser = (UserModel)obj;
                break;
            case 17:
                shareCount = (Integer)obj;
                break;
            case 18:
                isVotePost = (Boolean) obj;
                break;
            case 19:
                bizType = (Integer) obj;
                break;
            case 20:
                voteStatus = (Integer)obj;
                break;
            case 21:
                topCount = (Integer)obj;
                break;
            case 22:
                treadCount = (Integer)obj;
                break;
            case 23:
                comments = (List<CommentModel>)obj;
                break;
            case 24:
                emotions = (List<EmotionModel>)obj;
                break;
            case 25:
                commentCount = (Integer)obj;
                break;
            case 26:
                emotionCount = (Integer)obj;
                break;
            case 27:
                isSharedByMe = (Boolean) obj;
                break;
            case 28:
                eventExtension = (EventExtensionModel)obj;
                break;
            case 29:
                essence = (Boolean) obj;
                break;
            case 30:
                top = (Boolean) obj;
                break;
            case 31:
                uuid = (String)obj;
                break;
            case 32:
                client = (String)obj;
                break;
            case 33:
                isOriginal = (Boolean) obj;
                break;
            case 34:
                level = (Integer)obj;
                break;
            case 35:
                source = (PostModel)obj;
                break;
            case 36:
                scope = (String)obj;
                break;
            case 37:
                // A cast to Double needs a Double: an Integer such as 3 throws ClassCastException
                // instead of becoming 3.0, and the same holds for the Long cursors below.
                distance = (Double) obj;
                break;
            case 38:
                isFavor = (Boolean) obj;
                break;
            case 39:
                previousCommentCursor = (Long)obj;
                break;
            case 40:
                nextCommentCursor = (Long)obj;
                break;
        }
    }
}
