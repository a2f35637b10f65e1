package com.selrovel.openapi.model;

import java.util.List;

/**
 * A page of story snips, with the story's conversation and reward urls and whether it is read-only.
 */
public class StorySnipResultCursorList<T> extends ResultCursorList<T> {

    private static final long serialVersionUID = 8409431271393813125L;

    private String conversationUrl;

    private Boolean readOnly;

    private String rewardUrl;

    public String getConversationUrl() {
        return conversationUrl;
    }

    public void setConversationUrl(String conversationUrl) {
        this.conversationUrl = conversationUrl;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getRewardUrl() {
        return rewardUrl;
    }

    public void setRewardUrl(String rewardUrl) {
        this.rewardUrl = rewardUrl;
    }

    @Override
    public StorySnipResultCursorList<T> setValues(List<T> values) {
        super.setValues(values);
        return this;
    }
}
