package com.selrovel.openapi.model;

import java.io.Serializable;
import java.util.Date;


public class CommentVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String id;
    protected UserVO commentor;
    protected boolean isTop;
    protected String content;
    protected Date createdAt;
    protected Integer role;
    protected int level;
    protected Long factor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UserVO getCommentor() {
        return commentor;
    }

    public void setCommentor(UserVO commentor) {
        this.commentor = commentor;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    /**
     * The top flag as the event service sends it: 1 for a comment pinned to the top, else 0.
     */
    public Integer getIsTop() {
        return isTop ? 1 : 0;
    }

    public void setIsTop(Integer isTop) {
        this.isTop = isTop != null && isTop.intValue() == 1;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Long getFactor() {
        return factor;
    }

    public void setFactor(Long factor) {
        this.factor = factor;
    }
}
