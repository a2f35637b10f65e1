/*
 * Holds one nearby user from a field-id based decoder. Each call to decode delivers one value with
 * its id, and the switch stores it in the public field with the same @FieldId number. Ids outside
 * 1 to 19 are ignored, so an unknown field leaves the model unchanged. Fields that are never
 * delivered stay null, including the boxed numbers and flags, so readers must check for null
 * before unboxing.
 */
package com.selrovel.knock.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

/**
 * 首页附近用户数据model
 */
public final class KnockUserModel implements Marshal{
    /**
     * 用户的编号
     */
    @FieldId(1)
    public String uid;
    /**
     * 用户的encode编号
     */
    @FieldId(2)
    public String encodeUid;
    /**
     * 用户的性别
     */
    @FieldId(3)
    public String sexual;
    /**
     * 用户的年龄
     */
    @FieldId(4)
    public Integer age;
    /**
     * 用户的姓名
     */
    @FieldId(5)
    public String name;
    /**
     * 用户头像地址
     */
    @FieldId(6)
    public String avatarUrl;
    /**
     * 用户的省份
     */
    @FieldId(7)
    public String prov;
    /**
     * 用户的城市
     */
    @FieldId(8)
    public String city;
    /**
     * 用户背景图片的地址
     */
    @FieldId(9)
    public String backgroundUrl;
    /**
     * 用户语音地址
     */
    @FieldId(10)
    public String voiceUrl;
    /**
     * 用户语音长度
     */
    @FieldId(11)
    public Long voiceLength;
    /**
     * 用户星座
     */
    @FieldId(12)
    public String astro;
    /**
     * 用户距离现在用户的距离
     */
    @FieldId(13)
    public Long distance;
    /**
     * 距离被换算成的描述
     */
    @FieldId(14)
    public String distanceDescription;
    /**
     * 用户最后登录时间
     */
    @FieldId(15)
    public Long lastLogin;
    /**
     * 用户最后登录时间的描述
     */
    @FieldId(16)
    public String lastLoginDescription;
    /**
     * 当前登录用户是否已经敲门
     */
    @FieldId(17)
    public Boolean isKnocked;
    /**
     * 当前登录用户对此用户的敲门是否可用
     */
    @FieldId(18)
    public Boolean isCanKnock;
    /**
     * 用户介绍
     */
    @FieldId(19)
    public String userIntroduction;

    @Override
    public void decode(int fieldId, Object obj) {
        // Each cast must match the declared type exactly. Ids 11, 13 and 15 need a Long, id 4 an
        // Integer, and ids 17 and 18 a Boolean. A mismatched value, such as an Integer for
        // distance, throws ClassCastException, and fields set by earlier calls stay as they were.
        switch (fieldId) {
            case 1:
                // A null obj passes any of these casts and clears the field.
                this.uid = (String) obj;
                break;
            case 2:
                this.encodeUid = (String) obj;
                break;
            case 3:
                this.sexual = (String) obj;
                break;
            case 4:
                this.age = (Integer) obj;
                break;
            case 5:
                this.name = (String) obj;
                break;
            case 6:
                this.avatarUrl = (String) obj;
                break;
            case 7:
                this.prov = (String) obj;
                break;
            case 8:
                this.city = (String) obj;
                break;
            case 9:
                this.backgroundUrl = (String) obj;
                break;
            case 10:
                this.voiceUrl = (String) obj;
                break;
            case 11:
                this.voiceLength = (Long) obj;
                break;
            case 12:
                this.astro = (String) obj;
                break;
            case 13:
                this.distance = (Long) obj;
                break;
            case 14:
                this.distanceDescription = (String) obj;
                break;
            case 15:
                this.lastLogin = (Long) obj;
                break;
            case 16:
                this.lastLoginDescription = (String) obj;
                break;
            case 17:
                this.isKnocked = (Boolean) obj;
                break;
            case 18:
                this.isCanKnock = (Boolean) obj;
                break;
            case 19:
                this.userIntroduction = (String) obj;
                break;
            // Adding a field needs both a new @FieldId and a new case here; without the case its
            // value is dropped without notice.
            default:
                break;
        }
    }
}
