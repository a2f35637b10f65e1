package com.alibaba.android.babylon.biz.event.model;

import com.selrovel.openapi.model.EventVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One category of the event square as the server sends it: its title, cover image, an optional
 * link for the cover and the events listed under it.
 */
public class EventCategoryDetailVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String img;
    private String url;
    private List<EventVO> eventList = new ArrayList<EventVO>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Never null: a category without events gives an empty list.
     */
    public List<EventVO> getEventList() {
        return eventList;
    }

    public void setEventList(List<EventVO> eventList) {
        this.eventList = eventList == null ? new ArrayList<EventVO>() : eventList;
    }
}
