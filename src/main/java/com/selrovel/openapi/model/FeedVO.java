/*
 * Extends the inherited post model with data for feed lists: a display type string, viewer
 * permissions by operation name, pin, essence and vote state, vote tallies, a publisher level and
 * texts ready for display. Most members are plain accessors over their fields, and getLevel turns
 * a missing level into 0. toString lists inherited fields both directly and through their getters.
 * equals and hashCode add only postTypes to the inherited comparison.
 */
package com.selrovel.openapi.model;

import java.util.Map;

public class FeedVO extends PostVO {
    /**
     * Two groups of string values, directions and then kinds; code comparing against them needs
     * the exact strings, so changing a value changes what it matches.
     */
    public static final String PHEROMONE_DIRECTION_RECEIVE      = "receive";
    public static final String PHEROMONE_DIRECTION_SEND         = "send";
    public static final String PHEROMONE_TYPE_FRIEND            = "friend";
    public static final String PHEROMONE_TYPE_EVENT_CHECK_IN    = "event_checkin";
    public static final String PHEROMONE_TYPE_EVENT_CREATE      = "event_create";
    public static final String PHEROMONE_TYPE_USER_REGISTE      = "user_registe";
    public static final String PHEROMONE_TYPE_USER_MODIFY_NAME  = "user_modify_name";
    public static final String PHEROMONE_TYPE_USER_MODIFY_AVATAR = "user_modify_avatar";

    private static final long  serialVersionUID                 = -4181450199103557433L;

    private long               factor;

    private String             postTypes;                                               //用在动态列表中识别不同的动态

    /** Operations the viewer may perform on the post, by name ("comment", "delete", ...). */
    private Map<String, Boolean> operationMap;

    /** Pinned to the top of its event. */
    private boolean            top;

    /** Marked as an essence post of its event. */
    private boolean            essence;

    /** A post that is voted up or down instead of liked. */
    private boolean            votePost;

    /** The viewer's vote on a vote post: 0 for none. */
    private int                voteStatus;

    private int                topCount;

    private int                treadCount;

    private int                bizType;

    /** The publisher's level in the post's event. */
    private Integer            level;

    /** Texts prepared for display; not kept when the post is stored. */
    private transient CharSequence parsedContent;
    private transient CharSequence parsedComment1;
    private transient CharSequence parsedComment2;

    /**
     * Returns the stored map itself, so changes made through it show in this post; a null map or a
     * missing key is left for the caller to handle.
     */
    public Map<String, Boolean> getOperationMap() {
        return operationMap;
    }

    public void setOperationMap(Map<String, Boolean> operationMap) {
        this.operationMap = operationMap;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isEssence() {
        return essence;
    }

    public void setEssence(boolean essence) {
        this.essence = essence;
    }

    public boolean isVotePost() {
        return votePost;
    }

    public void setVotePost(boolean votePost) {
        this.votePost = votePost;
    }

    public int getVoteStatus() {
        return voteStatus;
    }

    public void setVoteStatus(int voteStatus) {
        this.voteStatus = voteStatus;
    }

    public int getTopCount() {
        return topCount;
    }

    public void setTopCount(int topCount) {
        this.topCount = topCount;
    }

    public int getTreadCount() {
        return treadCount;
    }

    public void setTreadCount(int treadCount) {
        this.treadCount = treadCount;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    /**
     * 0 when the level is unknown.
     */
    public Integer getLevel() {
        // A null level comes back as 0, so callers can unbox without a null check; after
        // setLevel(null), getLevel() returns 0 while the field itself stays null.
        return level == null ? Integer.valueOf(0) : level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public CharSequence getParsedContent() {
        return parsedContent;
    }

    public void setParsedContent(CharSequence parsedContent) {
        this.parsedContent = parsedContent;
    }

    public CharSequence getParsedComment1() {
        return parsedComment1;
    }

    public void setParsedComment1(CharSequence parsedComment1) {
        this.parsedComment1 = parsedComment1;
    }

    public CharSequence getParsedComment2() {
        return parsedComment2;
    }

    public void setParsedComment2(CharSequence parsedComment2) {
        this.parsedComment2 = parsedComment2;
    }

    public long getFactor() {
        return factor;
    }

    public void setFactor(long factor) {
        this.factor = factor;
    }

    public String getPostTypes() {
        return postTypes;
    }

    public void setPostTypes(String getPostTypes) {
        this.postTypes = getPostTypes;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Reads inherited fields such as source and content both directly and through getters, so
        // each appears twice; it also calls super.toString() and hashCode(), so the output depends
        // on those inherited methods too.
        return "FeedVO [source=" + source + ", extension=" + extension + ", id=" + id
               + ", publisher=" + publisher + ", attachments=" + attachments + ", comments="
               + comments + ", emotions=" + emotions + ", shareCount=" + shareCount + ", shareUser="
               + shareUser + ", isRef=" + isRef + ", createdAt=" + createdAt + ", client=" + client
               + ", commentCount=" + commentCount + ", emotionCount=" + emotionCount + ", original="
               + original + ", scope=" + scope + ", content=" + content + ", getComments()="
               + getComments() + ", getCreatedAt()=" + getCreatedAt() + ", getClient()="
               + getClient() + ", getScope()=" + getScope() + ", getAttachments()="
               + getAttachments() + ", getCommentCount()=" + getCommentCount()
               + ", getEmotionCount()=" + getEmotionCount() + ", getEmotions()=" + getEmotions()
               + ", getPublisher()=" + getPublisher() + ", getId()=" + getId() + ", getContent()="
               + getContent() + ", isOriginal()=" + isOriginal() + ", toString()="
               + super.toString() + ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
               + ", getPostTypes=" + getPostTypes() + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // instanceof rather than a class match, so a subclass of FeedVO can equal a FeedVO when
        // the inherited comparison and postTypes agree.
        if (!(o instanceof FeedVO))
            return false;
        if (!super.equals(o))
            return false;

        FeedVO feedVO = (FeedVO) o;

        // postTypes is the only field of this class compared; two feeds that differ only in
        // operationMap, top, essence, votes, counts, level, factor or parsed texts are equal.
        if (postTypes != null ? !postTypes.equals(feedVO.postTypes) : feedVO.postTypes != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes only postTypes into the inherited hash, matching equals so equal feeds hash alike;
        // a null postTypes adds 0, leaving 31 times the inherited hash.
        result = 31 * result + (postTypes != null ? postTypes.hashCode() : 0);
        return result;
    }
}
