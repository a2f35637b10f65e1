package com.alibaba.android.babylon.biz.web;

import android.text.TextUtils;

/**
 * The share card a white-listed page asks for ("create_attachment" of the url check): its title,
 * description, link and picture, shown when the page is shared.
 */
public class WebAttachment {

    private String title;

    private String description;

    private String link;

    private String picture;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * A card can be shared only with a title and a link to open.
     */
    public boolean checkArgs() {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(link);
    }
}
