/*
 * Mutable value object describing one local search result: an id, header, title, arbitrary
 * content, a modification time, a result category and an optional count. The category is set from
 * its string name, which toResultType turns into a ResultType.
 */
package com.alibaba.android.babylon.biz.localsearch.models;

/**
 * local search result
 */

public class ResultModel {

    /**
     * Each category carries the lowercase string name used when the type is set from text.
     */
    public enum ResultType {
        Friend("friend"),
        AddFriend("addfriend"),
        GroupChat("groupchat"),
        SingleChatRecord("singlechatrecord"),
        GroupChatRecord("groupchatrecord"),
        PublicPlatform("publicplatform"),
        EventNotice("eventnotice"),
        SearchZhadui("searchzhadui"),
        ;

        public String typeName() { return this.typeName; }

        private ResultType(String typeName) {
            this.typeName = typeName;
        };

        public String typeName;
    }

    /**
     * Marks an item that starts its group; false unless set.
     */
    private boolean firstInGroup = false;
    private String dataId;
    private String header;
    private String title;
    private Object content;
    private long lastModify;
    private ResultType type;
    /** A count shown beside the title (members, results); null when there is none. */
    private Integer count;

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    /**
     * Maps the name through toResultType; a null or unrecognised name leaves type null.
     */
    public void setType(String typeName) {
        this.type = toResultType(typeName);
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lstModify) {
        this.lastModify = lstModify;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public boolean isFirstInGroup() { return firstInGroup; }

    public void setFirstInGroup(boolean isFirstItemInGroup) { this.firstInGroup = isFirstItemInGroup; }


    /**
     * Each branch calls equals on the constant's name, so a null argument never throws and falls
     * through to null. Example: "groupchat" gives GroupChat, while "GroupChat" matches nothing
     * because the comparison is case-sensitive.
     */
    private ResultType toResultType(String typeName) {
        return ResultType.Friend.typeName.equals(typeName) ? ResultType.Friend :
                ResultType.AddFriend.typeName.equals(typeName) ? ResultType.AddFriend :
                ResultType.GroupChat.typeName.equals(typeName) ? ResultType.GroupChat :
                ResultType.PublicPlatform.typeName.equals(typeName) ? ResultType.PublicPlatform :
                ResultType.EventNotice.typeName.equals(typeName) ? ResultType.EventNotice :
                ResultType.SingleChatRecord.typeName.equals(typeName) ? ResultType.SingleChatRecord :
                ResultType.GroupChatRecord.typeName.equals(typeName) ? ResultType.GroupChatRecord :
                        ResultType.SearchZhadui.typeName.equals(typeName) ? ResultType.SearchZhadui : null;
    };
}
