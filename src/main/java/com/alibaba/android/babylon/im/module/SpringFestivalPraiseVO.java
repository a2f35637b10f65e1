package com.alibaba.android.babylon.im.module;

import java.io.Serializable;

/**
 * One line of the festival praise ranking: a name and how many praises it got.
 */
public class SpringFestivalPraiseVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private long praiseCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(long praiseCount) {
        this.praiseCount = praiseCount;
    }
}
