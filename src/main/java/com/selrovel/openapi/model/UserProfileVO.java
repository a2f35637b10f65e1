package com.selrovel.openapi.model;

import java.io.Serializable;
import java.util.Date;


public class UserProfileVO extends UserVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String aliasName;
    protected String city;
    protected String brief;
    protected String gender;
    protected String birthday;
    protected String taobaoNick;
    protected Boolean hasSelrovelPassword;
    protected String countryCode;
    protected String mobileNoCode;
    protected Date createdAt;

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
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

    public String getTaobaoNick() {
        return taobaoNick;
    }

    public void setTaobaoNick(String taobaoNick) {
        this.taobaoNick = taobaoNick;
    }

    public Boolean getHasSelrovelPassword() {
        return hasSelrovelPassword;
    }

    public void setHasSelrovelPassword(Boolean hasSelrovelPassword) {
        this.hasSelrovelPassword = hasSelrovelPassword;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMobileNoCode() {
        return mobileNoCode;
    }

    public void setMobileNoCode(String mobileNoCode) {
        this.mobileNoCode = mobileNoCode;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
