package com.selrovel.knock.models;

import java.io.Serializable;

/**
 * A serializable settings bean with boxed fields, so each may be null. equals and hashCode use the
 * same eight fields, and createTime takes no part in either or in toString. Several setters are
 * overloaded with a primitive and a boxed parameter.
 */
public class BaseKnockingSettings implements Serializable {

    private static final long serialVersionUID = 157304405378645765L;

    /**
     * -1 is the value until setCreateTime is called.
     */
    private long createTime = -1L;

    /**
     * These fields have package access, so classes in the same package can set them without the
     * setters.
     */
    Long voice_length;

    String uid;

    Integer question_count;

    Integer correct_count;

    Boolean can_knocked;

    Integer sexual_prefer;

    String voice_url;

    Boolean default_avatar;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Long getVoice_length() {
        return voice_length;
    }

    public void setVoice_length(Long voice_length) {
        this.voice_length = voice_length;
    }

    /**
     * Returns the same field as isCan_knocked, and may return null.
     */
    public Boolean getCan_knocked() {
        return can_knocked;
    }

    public Boolean getDefault_avatar() {
        return default_avatar;
    }

    public void setDefault_avatar(Boolean default_avatar) {
        this.default_avatar = default_avatar;
    }

    public void setCorrect_count(Integer correct_count) {
        this.correct_count = correct_count;
    }

    /**
     * A plain true or false argument selects this primitive overload, and a null Boolean can only
     * go to setCan_knocked(Boolean).
     */
    public void setCan_knocked(boolean can_knocked) {
        this.can_knocked = can_knocked;
    }

    public void setSexual_prefer(Integer sexual_prefer) {
        this.sexual_prefer = sexual_prefer;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getQuestion_count() {
        return question_count;
    }

    public void setQuestion_count(Integer default_count) {
        this.question_count = default_count;
    }

    public Integer getCorrect_count() {
        return correct_count;
    }

    /**
     * An int literal selects this overload and is boxed on storage, so the field holds the same
     * value as it would through setCorrect_count(Integer).
     */
    public void setCorrect_count(int correct_count) {
        this.correct_count = correct_count;
    }

    public Boolean isCan_knocked() {
        return can_knocked;
    }

    public void setCan_knocked(Boolean can_knocked) {
        this.can_knocked = can_knocked;
    }

    public Integer getSexual_prefer() {
        return sexual_prefer;
    }

    /**
     * Mirrors setSexual_prefer(Integer). Only the boxed form accepts null.
     */
    public void setSexual_prefer(int sexual_prefer) {
        this.sexual_prefer = sexual_prefer;
    }

    /**
     * createTime is left out of this output.
     */
    @Override
    public String toString() {
        return "BaseKnockingSettings{" +
                "uid='" + uid + '\'' +
                ", question_count=" + question_count +
                ", correct_count=" + correct_count +
                ", can_knocked=" + can_knocked +
                ", sexual_prefer=" + sexual_prefer +
                ", voice_url='" + voice_url + '\'' +
                ", default_avatar=" + default_avatar +
                ", voice_length=" + voice_length +
                '}';
    }

    @Override
    public int hashCode() {
        // Each null field adds 0 before the next multiply by 31. For question_count, adding the
        // unboxed value equals adding its hashCode.
        int result = 31 + (uid == null ? 0 : uid.hashCode());
        result = 31 * result + (question_count == null ? 0 : question_count);
        result = 31 * result + (sexual_prefer == null ? 0 : sexual_prefer.hashCode());
        result = 31 * result + (correct_count == null ? 0 : correct_count.hashCode());
        result = 31 * result + (can_knocked == null ? 0 : can_knocked.hashCode());
        result = 31 * result + (sexual_prefer == null ? 0 : sexual_prefer.hashCode());
        result = 31 * result + (voice_url == null ? 0 : voice_url.hashCode());
        result = 31 * result + (default_avatar == null ? 0 : default_avatar.hashCode());
        result = 31 * result + (voice_length != null ? voice_length.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance equal a base instance when the eight compared fields
        // match.
        if (!(o instanceof BaseKnockingSettings)) return false;

        BaseKnockingSettings that = (BaseKnockingSettings) o;

        if (can_knocked != null ? !can_knocked.equals(that.can_knocked) : that.can_knocked != null) return false;
        if (correct_count != null ? !correct_count.equals(that.correct_count) : that.correct_count != null)
            return false;
        if (default_avatar != null ? !default_avatar.equals(that.default_avatar) : that.default_avatar != null)
            return false;
        if (question_count != null ? !question_count.equals(that.question_count) : that.question_count != null)
            return false;
        if (sexual_prefer != null ? !sexual_prefer.equals(that.sexual_prefer) : that.sexual_prefer != null)
            return false;
        if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;
        if (voice_length != null ? !voice_length.equals(that.voice_length) : that.voice_length != null) return false;
        if (voice_url != null ? !voice_url.equals(that.voice_url) : that.voice_url != null) return false;

        return true;
    }
}
