package com.selrovel.openapi.model;

import java.io.Serializable;
import java.util.List;


public class EightPicUserPageVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected boolean isStar;
    protected String connectionType;
    protected String uid;
    protected String aliasName;
    protected String name;
    protected String avatar;
    protected String gender;
    protected String birthday;
    protected String city;
    protected String brief;
    protected List<String> extraPics;
    protected String distance;
    protected String lastOnlineTime;
    protected List<String> postPics;
    protected String nick;

    public boolean isStar() {
        return isStar;
    }

    public void setStar(boolean isStar) {
        this.isStar = isStar;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public List<String> getExtraPics() {
        return extraPics;
    }

    public void setExtraPics(List<String> extraPics) {
        this.extraPics = extraPics;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLastOnlineTime() {
        return lastOnlineTime;
    }

    public void setLastOnlineTime(String lastOnlineTime) {
        this.lastOnlineTime = lastOnlineTime;
    }

    public List<String> getPostPics() {
        return postPics;
    }

    public void setPostPics(List<String> postPics) {
        this.postPics = postPics;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
