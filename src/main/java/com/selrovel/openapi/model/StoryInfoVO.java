package com.selrovel.openapi.model;

import java.io.Serializable;


public class StoryInfoVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String followCount;
    protected String fansCount;
    protected String praiseCount;

    public String getFollowCount() {
        return followCount;
    }

    public void setFollowCount(String followCount) {
        this.followCount = followCount;
    }

    public String getFansCount() {
        return fansCount;
    }

    public void setFansCount(String fansCount) {
        this.fansCount = fansCount;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }
}
