/*
 * Holds the settings for one upload as a plain mutable bean: text and numeric fields plus four
 * flags, each with a getter and setter, and a free-form string map for anything else. Nothing is
 * validated or derived, so every value is stored and returned exactly as given, and toString
 * prints every field together with the map.
 */
package com.selrovel.protocol.upload;

import java.util.HashMap;
import java.util.Map;

public class UploaderExtra {
    private String userAgent;
    private String token;
    private String filePath;
    private String upId;
    private int upIdx;
    private int upFrag;
    private long uip;
    private String mimeType;
    /**
     * The four flags start false, while the string fields start null and the numeric fields start
     * at zero until a setter runs.
     */
    private boolean isPrivate = false;
    private boolean isAvatar = false;
    private boolean isHd = false;
    private boolean isMediaId = false;

    /**
     * Extra key/value pairs, created once per instance and never replaced, so every caller of
     * getParameters sees this same map.
     */
    private Map<String, String> paras = new HashMap<String, String>();

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent){
        this.userAgent = userAgent;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUpId() {
        return upId;
    }

    public void setUpId(String upId) {
        this.upId = upId;
    }

    public int getUpIdx() {
        return upIdx;
    }

    public void setUpIdx(int upIdx) {
        this.upIdx = upIdx;
    }

    public int getUpFrag() {
        return upFrag;
    }

    public void setUpFrag(int upFrag) {
        this.upFrag = upFrag;
    }

    public long getUip() {
        return uip;
    }

    public void setUip(long uip) {
        this.uip = uip;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean isAvatar() {
        return isAvatar;
    }

    public void setAvatar(boolean isAvatar) {
        this.isAvatar = isAvatar;
    }

    public boolean isHd() {
        return isHd;
    }

    public void setHd(boolean isHd) {
        this.isHd = isHd;
    }

    public boolean isMediaId() {
        return isMediaId;
    }

    public void setMediaId(boolean isMediaId) {
        this.isMediaId = isMediaId;
    }

    /**
     * Returns the value previously stored under key, or null if there was none, as HashMap.put
     * does; a repeated key overwrites the earlier value.
     */
    public String putParameter(String key, String value) {
        return paras.put(key, value);
    }

    /**
     * Hands out the live map rather than a copy, so changes the caller makes show up in this
     * object and in toString.
     */
    public Map<String, String> getParameters() {
        return paras;
    }

    /**
     * String fields are wrapped in single quotes and numbers and flags are not, so a null string
     * prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "UploaderExtra{" +
                "userAgent=\'" + userAgent + '\'' +
                ", token=\'" + token + '\'' +
                ", filePath=\'" + filePath + '\'' +
                ", upId=\'" + upId + '\'' +
                ", upIdx=" + upIdx +
                ", upFrag=" + upFrag +
                ", uip=" + uip +
                ", mimeType=\'" + mimeType + '\'' +
                ", isPrivate=" + isPrivate +
                ", isAvatar=" + isAvatar +
                ", isHd=" + isHd +
                ", isMediaId=" + isMediaId +
                ", paras=" + paras +
                '}';
    }
}
