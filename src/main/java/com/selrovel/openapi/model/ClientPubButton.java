package com.selrovel.openapi.model;

import java.io.Serializable;
import java.util.List;


public class ClientPubButton implements Serializable {

    private static final long serialVersionUID = 1L;

    protected List<ClientPubButton> sub_button;
    protected String type;
    protected String key;
    protected String name;
    protected String url;
    protected String target;

    public List<ClientPubButton> getSub_button() {
        return sub_button;
    }

    public void setSub_button(List<ClientPubButton> sub_button) {
        this.sub_button = sub_button;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
