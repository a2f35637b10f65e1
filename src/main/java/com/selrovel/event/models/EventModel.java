/*
 * Describes an event through fifty-eight numbered fields: identity and timestamps, member and
 * follower lists with totals, post counters, location, cover and text fields, settings, a
 * permission map, a nested PostModel, menu entries and sign-in status. decode receives an index
 * and a value and assigns the field whose @FieldId equals that index, casting to the field's
 * declared type. Only maxTopPostNumber has an initializer, 4; every other field is null until its
 * index is decoded. Nested values such as UserModel, LocationModel, EventSettingModel, PostModel
 * and MemberSignStatusModel must already be built objects when handed in.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.Date;
import java.util.List;
import java.util.Map;

public final class EventModel implements Marshal {
    @FieldId(1)
    public String eventId;
    @FieldId(2)
    public String title;
    @FieldId(3)
    public UserModel creator;
    @FieldId(4)
    public Date createdAt;
    @FieldId(5)
    public Date lastModifiedAt;

    /**
     * members and totalMemberCount are decoded as separate fields, 6 and 7, and nothing here ties
     * them together, so the list size need not equal the total; followers and totalFollowCount, 8
     * and 9, work the same way.
     */
    @FieldId(6)
    public List<UserModel> members;
    @FieldId(7)
    public Integer totalMemberCount;

    @FieldId(8)
    public List<UserModel> followers;
    @FieldId(9)
    public Integer totalFollowCount;
    @FieldId(10)
    public Long unreadPostCount;

    @FieldId(11)
    public Long postCount;
    @FieldId(12)
    public Boolean isCheckIn;
    @FieldId(13)
    public Boolean isFavorite;
    @FieldId(14)
    public Boolean isInvited;

    @FieldId(15)
    public String type;
    @FieldId(16)
    public String extra;
    @FieldId(17)
    public Integer score;
    @FieldId(18)
    public LocationModel location;
    @FieldId(19)
    public Double distance;
    @FieldId(20)
    public String latestPostSummary;

    @FieldId(21)
    public String coverPic;
    @FieldId(22)
    public String coverPostPic;
    @FieldId(23)
    public String code;
    @FieldId(24)
    public String description;
    @FieldId(25)
    public String bulletin;
    @FieldId(26)
    public String style;

    @FieldId(27)
    public Boolean canPost;
    @FieldId(28)
    public Integer voiceMemberCount;
    @FieldId(29)
    public EventSettingModel eventSetting;
    @FieldId(30)
    public List<String> canPostMembers;
    @FieldId(31)
    public String lastPostTitle;
    @FieldId(32)
    public String lastPostContent;
    @FieldId(33)
    public String lastPostEventMemberNick;
    /**
     * The default of 4 holds only while index 34 is never decoded. decode(34, null) leaves null,
     * not 4, so code that unboxes this field can throw NullPointerException.
     */
    @FieldId(34)
    public Integer maxTopPostNumber = 4;//默认4

    @FieldId(35)
    public Map<String, Boolean> operationMap;

    @FieldId(36)
    public String status;
    @FieldId(37)
    public Integer eventType;
    @FieldId(38)
    public String tag;
    @FieldId(39)
    public String logo;
    @FieldId(40)
    public Integer role;
    @FieldId(41)
    public String nick;
    @FieldId(42)
    public Boolean top;
    @FieldId(43)
    public Boolean subscribed;
    @FieldId(44)
    public Integer openType;
    @FieldId(45)
    public String eventCategory;
    @FieldId(46)
    public Integer certification;
    @FieldId(47)
    public Integer visible;
    @FieldId(48)
    public String certificationMsg;

    //当日活动剩余次数
    @FieldId(49)
    public Integer restNum;

    @FieldId(50)
    public PostModel post;
    /**
     * 入会申请状态
     */
    @FieldId(51)
    public Integer memberApplyStatus;

    /**
     * 活动POST被分享数
     */
    @FieldId(52)
    public Integer shareCount;
    /**
     * hot is a Float and distance a Double. decode casts rather than converts, so a Double 1.5
     * given for index 53 throws ClassCastException.
     */
    @FieldId(53)
    public Float hot;

    @FieldId(54)
    public Integer sortType;

    @FieldId(55)
    public Integer nickSwitch;

    @FieldId(56)
    public String lastNick;

    @FieldId(57)
    public List<PubEventMenuModel> menu;

    /**
     * 签到状态
     */
    @FieldId(58)
    public MemberSignStatusModel memberSignStatusModel;

    @Override
    public void decode(int idx, Object value) {
        // Cases run from 1 to 58 in the same order as the field declarations. A new field's case
        // number must equal its @FieldId; otherwise its value is written to another field or fails
        // the cast.
        switch (idx) {
            case 1:
                eventId = (String) value;
                break;
            case 2:
                title = (String) value;
                break;
            case 3:
                creator = (UserModel) value;
                break;
            case 4:
                createdAt = (Date) value;
                break;
            case 5:
                lastModifiedAt = (Date) value;
                break;
            case 6:
                // Lists 6, 8, 30 and 57 are cast raw, so their elements are not checked as
                // UserModel, String or PubEventMenuModel here; a wrong element surfaces only when
                // it is read.
                members = (List) value;
                break;
            case 7:
                totalMemberCount = (Integer) value;
                break;
            case 8:
                followers = (List) value;
                break;
            case 9:
                totalFollowCount = (Integer) value;
                break;
            case 10:
                // unreadPostCount and postCount are Longs while the member counts are Integers.
                // The value must arrive as that exact boxed type, so an Integer 5 for index 10
                // throws ClassCastException.
                unreadPostCount = (Long) value;
                break;
            case 11:
                postCount = (Long) value;
                break;
            case 12:
                isCheckIn = (Boolean) value;
                break;
            case 13:
                isFavorite = (Boolean) value;
                break;
            case 14:
                isInvited = (Boolean) value;
                break;
            case 15:
                type = (String) value;
                break;
            case 16:
                extra = (String) value;
                break;
            case 17:
                score = (Integer) value;
                break;
            case 18:
                location = (LocationModel) value;
                break;
            case 19:
                distance = (Double) value;
                break;
            case 20:
                latestPostSummary = (String) value;
                break;
            case 21:
                coverPic = (String) value;
                break;
            case 22:
                coverPostPic = (String) value;
                break;
            case 23:
                code = (String) value;
                break;
            case 24:
                description = (String) value;
                break;
            case 25:
                bulletin = (String) value;
                break;
            case 26:
                style = (String) value;
                break;
            case 27:
                canPost = (Boolean) value;
                break;
            case 28:
                voiceMemberCount = (Integer) value;
                break;
            case 29:
                eventSetting = (EventSettingModel) value;
                break;
            case 30:
                canPostMembers = (List) value;
                break;
            case 31:
                lastPostTitle = (String) value;
                break;
            case 32:
                lastPostContent = (String) value;
                break;
            case 33:
                lastPostEventMemberNick = (String) value;
                break;
            case 34:
                // Replaces the default of 4 with whatever arrives, including null.
                maxTopPostNumber = (Integer) value;
                break;
            case 35:
                // Only the Map type is checked; Boolean values in the permission map are not
                // verified at this point.
                operationMap = (Map) value;
                break;
            case 36:
                status = (String) value;
                break;
            case 37:
                eventType = (Integer) value;
                break;
            case 38:
                tag = (String) value;
                break;
            case 39:
                logo = (String) value;
                break;
            case 40:
                role = (Integer) value;
                break;
            case 41:
                nick = (String) value;
                break;
            case 42:
                top = (Boolean) value;
                break;
            case 43:
                subscribed = (Boolean) value;
                break;
            case 44:
                openType = (Integer) value;
                break;
            case 45:
                eventCategory = (String) value;
                break;
            case 46:
                certification = (Integer) value;
                break;
            case 47:
                visible = (Integer) value;
                break;
            case 48:
                certificationMsg = (String) value;
                break;
            case 49:
                restNum = (Integer) value;
                break;
            case 50:
                // The nested PostModel is stored as given; this method does not decode it or look
                // inside it.
                post = (PostModel) value;
                break;
            case 51:
                memberApplyStatus = (Integer) value;
                break;
            case 52:
                shareCount = (Integer) value;
                break;
            case 53:
                hot = (Float) value;
                break;
            case 54:
                sortType = (Integer) value;
                break;
            case 55:
                nickSwitch = (Integer) value;
                break;
            case 56:
                lastNick = (String) value;
                break;
            case 57:
                menu = (List) value;
                break;
            case 58:
                // Index 58 is the highest case, so anything above it reaches default and is
                // ignored.
                memberSignStatusModel = (MemberSignStatusModel) value;
                break;
            default:
                break;
        }
    }
}
