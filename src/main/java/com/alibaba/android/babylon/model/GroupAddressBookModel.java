/*
 * Cached entry for a group chat in the address book, holding its id, title, type, header image
 * URLs and action content. Instances come only from the static factories, because the constructor
 * is private. The ConversationVO factory fills only id and title, while the LWSessionVO factory
 * also fills type, icon and action content.
 */
package com.alibaba.android.babylon.model;

import com.alibaba.android.babylon.infrastructure.db.CacheModel;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.internal.LWSessionVO;

public class GroupAddressBookModel extends CacheModel {

    private String chatId;
    private String chatName;
    private String chatType;
    private String headerUrls;
    private String actionContent;

    private GroupAddressBookModel() {
    }

    /**
     * chatType, headerUrls and actionContent stay null on this path.
     */
    public static GroupAddressBookModel createModelByConversationVO(String currentUserId, ConversationVO vo) {
        GroupAddressBookModel mModel = new GroupAddressBookModel();
        mModel.setUserId(currentUserId);
        mModel.setChatId(vo.getId());
        mModel.setChatName(vo.getTitle());
        return mModel;
    }

    /**
     * The session's source value becomes chatId, and its icon is stored as headerUrls.
     */
    public static GroupAddressBookModel createModelByLwSessionVo(String currentUserId, LWSessionVO vo) {
        GroupAddressBookModel mModel = new GroupAddressBookModel();
        mModel.setUserId(currentUserId);
        mModel.setChatId(vo.getSourceValue());
        mModel.setChatName(vo.getTitle());
        mModel.setChatType(vo.getSourceType());
        mModel.setHeaderUrls(vo.getIcon());
        mModel.setActionContent(vo.getActionContent());
        return mModel;
    }

    /**
     * Returns an instance with no fields set, for callers that fill it through the setters.
     */
    public static GroupAddressBookModel createEmptyBookModel() {
        return new GroupAddressBookModel();
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    @Override
    public String toString() {
        return "GroupAddressBookModel [chatId=" + chatId + ", chatName=" + chatName + ", chatType=" + chatType + "]";
    }

    public String getHeaderUrls() {
        return headerUrls;
    }

    public void setHeaderUrls(String headerUrls) {
        this.headerUrls = headerUrls;
    }

    public String getActionContent() {
        return actionContent;
    }

    public void setActionContent(String actionContent) {
        this.actionContent = actionContent;
    }

}
