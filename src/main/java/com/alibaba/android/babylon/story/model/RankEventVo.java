package com.alibaba.android.babylon.story.model;

import java.io.Serializable;

/**
 * One row of the event heat ranking (rank type "event_hot"), as the ranking service lists it:
 * the event's id, title, heat value and cover picture.
 */
public class RankEventVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private Long value;
    private String cover;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
