package com.selrovel.event.model;

import java.io.Serializable;
import java.util.List;


public class EventCategoryVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String name;
    protected long id;
    protected String img;
    protected List<EventCategoryVO> subEcv;
    protected String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public List<EventCategoryVO> getSubEcv() {
        return subEcv;
    }

    public void setSubEcv(List<EventCategoryVO> subEcv) {
        this.subEcv = subEcv;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
