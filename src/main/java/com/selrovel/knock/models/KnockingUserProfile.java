/*
 * Wraps a DetailUserProfile and adds a success rate and a knocked flag. Each profile accessor
 * (name, age, city, voice and avatar urls, uid and so on) delegates straight to the wrapped
 * object, so this class stores none of those values itself. The wrapped object is created eagerly,
 * so the setters work on a fresh instance. setDetailUserProfile swaps it out; after a null there,
 * every delegating accessor and toString throw NullPointerException. equals and hashCode cover the
 * wrapped profile, the flag and the rate.
 */
package com.selrovel.knock.models;

import java.io.Serializable;

public class KnockingUserProfile implements Serializable
{
    private static final long serialVersionUID = 4850856024688842103L;
    private DetailUserProfile detailUserProfile = new DetailUserProfile();
    private Double successRate;
    /**
     * A boxed Boolean defaulting to false; successRate starts null.
     */
    private Boolean knocked = false;

    /**
     * Returns the boxed value, so after setKnocked(null) a caller unboxing into boolean gets
     * NullPointerException.
     */
    public Boolean isKnocked() {
        return knocked;
    }

    public void setKnocked(Boolean knocked) {
        this.knocked = knocked;
    }

    public Double getSuccessRate() {
        return successRate;
    }

    public void setSuccessRate(Double successRate) {
        this.successRate = successRate;
    }

    public Long getVoice_length() {
        return detailUserProfile.getVoice_length();
    }

    public void setVoice_length(Long voice_length) {
        detailUserProfile.setVoice_length(voice_length);
    }

    public String getAstro() {
        return detailUserProfile.getAstro();
    }

    public void setAstro(String astro) {
        detailUserProfile.setAstro(astro);
    }

    public String getProv() {
        return detailUserProfile.getProv();
    }

    public void setProv(String prov) {
        detailUserProfile.setProv(prov);
    }

    public String getCity() {
        return detailUserProfile.getCity();
    }

    public void setCity(String city) {
        detailUserProfile.setCity(city);
    }

    public String getSexual() {
        return detailUserProfile.getSexual();
    }

    public void setSexual(String sexual) {
        detailUserProfile.setSexual(sexual);
    }

    public int getAge() {
        return detailUserProfile.getAge();
    }

    public void setAge(int age) {
        detailUserProfile.setAge(age);
    }

    public String getVoice_url() {
        return detailUserProfile.getVoice_url();
    }

    public void setVoice_url(String voice_url) {
        detailUserProfile.setVoice_url(voice_url);
    }

    public String getName() {
        return detailUserProfile.getName();
    }

    public void setName(String name) {
        detailUserProfile.setName(name);
    }

    public String getAvatar_url() {
        return detailUserProfile.getAvatar_url();
    }

    public void setAvatar_url(String avatar_url) {
        detailUserProfile.setAvatar_url(avatar_url);
    }

    // 试探用户的uid
    public String getUid() {
        return detailUserProfile.getUid();
    }

    public void setUid(String uid) {
        detailUserProfile.setUid(uid);
    }

    /**
     * Values set earlier through the delegating setters lived in the old object and are dropped
     * with it.
     */
    public void setDetailUserProfile(DetailUserProfile detailUserProfile) {
        this.detailUserProfile = detailUserProfile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KnockingUserProfile)) return false;

        KnockingUserProfile that = (KnockingUserProfile) o;

        // Equality of the wrapped profile rests on DetailUserProfile's own equals.
        if (detailUserProfile != null ? !detailUserProfile.equals(that.detailUserProfile) : that.detailUserProfile != null)
            return false;
        if (knocked != null ? !knocked.equals(that.knocked) : that.knocked != null) return false;
        if (successRate != null ? !successRate.equals(that.successRate) : that.successRate != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = detailUserProfile != null ? detailUserProfile.hashCode() : 0;
        result = 31 * result + (knocked != null ? knocked.hashCode() : 0);
        result = 31 * result + (successRate != null ? successRate.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(detailUserProfile.toString()).append("\r\n");
        sb.append("knocked=").append(isKnocked()).append("\r\n");
        sb.append("successRate=").append(getSuccessRate()).append("\r\n");
        return sb.toString();
    }
}
