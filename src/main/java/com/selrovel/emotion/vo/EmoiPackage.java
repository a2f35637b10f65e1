package com.selrovel.emotion.vo;

import java.io.Serializable;


public class EmoiPackage implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String cid;
    protected String name;
    protected String desc;
    protected String resUrl;
    protected String icon;
    protected boolean autoGet;
    protected Integer order;
    protected long ptime;
    protected EmoiAuthor author;
    protected String tag;
    protected int size;
    protected String preview;
    protected int type;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isAutoGet() {
        return autoGet;
    }

    public void setAutoGet(boolean autoGet) {
        this.autoGet = autoGet;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public long getPtime() {
        return ptime;
    }

    public void setPtime(long ptime) {
        this.ptime = ptime;
    }

    public EmoiAuthor getAuthor() {
        return author;
    }

    public void setAuthor(EmoiAuthor author) {
        this.author = author;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
