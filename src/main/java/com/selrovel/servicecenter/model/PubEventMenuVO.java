package com.selrovel.servicecenter.model;

import java.io.Serializable;
import java.util.List;


public class PubEventMenuVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected List<PubEventMenuVO> sub_button;
    protected String type;
    protected String name;
    protected String key;
    protected String url;
    protected String target;
    protected String pubUid;
    protected String dataSource;
    protected String keywords;
    protected String poiRadius;

    public List<PubEventMenuVO> getSub_button() {
        return sub_button;
    }

    public void setSub_button(List<PubEventMenuVO> sub_button) {
        this.sub_button = sub_button;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getPubUid() {
        return pubUid;
    }

    public void setPubUid(String pubUid) {
        this.pubUid = pubUid;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getPoiRadius() {
        return poiRadius;
    }

    public void setPoiRadius(String poiRadius) {
        this.poiRadius = poiRadius;
    }
}
