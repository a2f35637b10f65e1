package com.alibaba.android.babylon.im.module;

import java.io.Serializable;
import java.util.List;

/**
 * The spring festival page's data from the story service: the ids of the user's festival
 * stories and the praise ranking shown on the page.
 */
public class SpringFestivalVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> stories;
    private List<SpringFestivalPraiseVO> ranks;

    public List<Long> getStories() {
        return stories;
    }

    public void setStories(List<Long> stories) {
        this.stories = stories;
    }

    public List<SpringFestivalPraiseVO> getRanks() {
        return ranks;
    }

    public void setRanks(List<SpringFestivalPraiseVO> ranks) {
        this.ranks = ranks;
    }
}
