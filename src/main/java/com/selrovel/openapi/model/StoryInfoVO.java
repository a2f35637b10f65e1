package com.selrovel.openapi.model;

import java.io.Serializable;


public class StoryInfoVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long followCount;
    protected Long fansCount;
    protected Long praiseCount;

    public Long getFollowCount() {
        return followCount;
    }

    public void setFollowCount(Long followCount) {
        this.followCount = followCount;
    }

    public Long getFansCount() {
        return fansCount;
    }

    public void setFansCount(Long fansCount) {
        this.fansCount = fansCount;
    }

    public Long getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(Long praiseCount) {
        this.praiseCount = praiseCount;
    }
}
