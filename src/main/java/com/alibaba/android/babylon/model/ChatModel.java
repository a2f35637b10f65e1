/*
 * Wraps one chat message so it can be stored in the local cache. createModelByMessageVO copies a
 * MessageVO into a new instance and keeps the VO itself as content. It then derives the meta type
 * from the attachments, the direction from the sender and a status from the flag fields. The
 * content can be turned into bytes and back through the inherited serialize helpers. Equality and
 * hashing use only dataId and dataType, so status, content and direction never affect whether two
 * models match.
 */
package com.alibaba.android.babylon.model;

import android.text.TextUtils;

import com.alibaba.android.babylon.infrastructure.db.CacheModel;
import com.alibaba.fastjson.JSON;
import com.selrovel.openapi.model.MessageVO;

import java.util.Date;
import java.util.Map;

import unnamed.MessageHelper;

public class ChatModel extends CacheModel {

    /**
     * Values held in chatStatus; setModelStatue only ever assigns StatusNormal, StatusUnRead and
     * StatusAlreadyRead, while the sending states come from setChatStatus callers.
     */
    public static final int StatusNormal = 0;
    /**
     * 未读状态
     */
    public static final int StatusUnRead = 1;
    /**
     * 发送中
     */
    public static final int StatusSending = 2;
    /**
     * 发送失败
     */
    public static final int StatusSendedError = 3;
    /**
     * 已读状态
     */
    public static final int StatusAlreadyRead = 4;
    private static final long serialVersionUID = -2282245422852199859L;
    private String conversationId;

    /**
     * True when the current user sent the message; createModelByMessageVO decides it by comparing
     * the sender id with the current user id.
     */
    private boolean to;
    /**
     * Holds the MessageVO when built by the factory, but setContent(Object) accepts anything, so
     * readers check the type before casting.
     */
    private Object content;
    private int chatStatus;
    private int dataType;
    private int metaType;
    private String postId;
    private String bakType;

    private boolean hasPlayEmotionVoice = false;
    private String liveAvatar;

    private String storeStatus = "";
    private boolean forceShowCreateTime = false;

    /**
     * Plain flag with no logic here; nothing in this class reads it besides its accessor.
     */
    private boolean needDelete;

    public String getStoreStatus() {

        return storeStatus;
    }

    public void setStoreStatus(String storeStatus) {
        this.storeStatus = storeStatus;
    }


    /**
     * Private so that instances come only from createModelByMessageVO or createEmptyModel.
     */
    private ChatModel() {
        super();
    }

    public String getLiveAvatar() {
        return liveAvatar;
    }

    public void setLiveAvatar(String liveAvatar) {
        this.liveAvatar = liveAvatar;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public boolean isto() {
        return to;
    }

    public void setIsto(boolean isto) {
        this.to = isto;
    }

    public Object getContent() {
        return content;
    }

    /**
     * Serializes content with the inherited helper so the object can be kept as bytes;
     * setContent(byte[]) reverses this.
     */
    public byte[] getContentBytes() {
        return parseObjectToSerializeBytes(content);
    }

    public void setContent(byte[] bytes) {
        content = parseSerializeBytesToObject(bytes);
    }

    public void setContent(Object content) {
        this.content = content;
    }



    public void setForceShowCreatTime(boolean value) {
        forceShowCreateTime = value;
    }

    public boolean isForceShowCreateTime() {
        return forceShowCreateTime;
    }

    public int getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(int chatStatus) {
        this.chatStatus = chatStatus;
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Null or non-numeric input leaves the previous value unchanged, e.g. "12" sets 12 but "abc"
     * keeps whatever was there.
     */
    public void setDataType(String dataType) {
        if (dataType != null) {
            try {
                this.dataType = Integer.parseInt(dataType);
            } catch (NumberFormatException e) {
                // ignore
            }
        }
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getMetaType() {
        return metaType;
    }

    public void setMetaType(int metaType) {
        this.metaType = metaType;
    }

    public String getBakType() {
        return bakType;
    }

    public void setBakType(String bakType) {
        this.bakType = bakType;
    }

    /**
     * False for null content and for any content that is not a MessageVO, even if it came from an
     * audio message.
     */
    public boolean isAudioMessage() {
        if (content != null) {
            if (content instanceof MessageVO) {
                return MessageHelper.hasAudioLink((MessageVO) content);
            }
        }

        return false;
    }

    public void setHasPlayEmotionVoice(boolean hasPlayEmotionVoice) {
        this.hasPlayEmotionVoice = hasPlayEmotionVoice;
    }

    public boolean hasPlayEmotionVoice() {
        return hasPlayEmotionVoice;
    }

    /**
     * dataId comes from the VO id, so models built from the same message with the same dataType
     * compare equal.
     */
    public static ChatModel createModelByMessageVO(String currentUserId, String lwConversationId, MessageVO vo,
            String dataType) {

        ChatModel chatModel = new ChatModel();
        chatModel.setUserId(currentUserId);
        chatModel.setDataId(vo.getId());
        chatModel.setConversationId(lwConversationId);
        chatModel.setContent(vo);
        Date lastDate = vo.getCreatedAt();
        // Falls back to the current time when the VO has no creation date, so lstModify is always
        // set.
        if (lastDate != null) {
            chatModel.setLstModify(lastDate.getTime());
        } else {
            chatModel.setLstModify(System.currentTimeMillis());
        }
        // Unlike setDataType(String), this throws NumberFormatException when dataType is null or
        // not numeric, e.g. "x".
        chatModel.setDataType(Integer.valueOf(dataType).intValue());
        chatModel.setMetaType(parseChatTypeForContent(vo));
        // Meta type 7 comes from a magic_face attachment; only then is bakType filled from
        // MessageHelper.getMessageSide.
        if (7 == chatModel.getMetaType()) {
            chatModel.setBakType(MessageHelper.getMessageSide(currentUserId, vo));
        }
        // Any missing sender or empty sender id counts as a received message (isto false).
        if (vo.getSender() != null && !TextUtils.isEmpty(vo.getSender().getId())
                && vo.getSender().getId().equals(currentUserId)) {
            chatModel.setIsto(true);
        } else {
            chatModel.setIsto(false);
        }
        chatModel.postId = vo.getPostId();
        setModelStatue(chatModel, vo);
        // An empty liveAvatar on the VO leaves the field null instead of storing an empty string.
        if (!TextUtils.isEmpty(vo.getLiveAvatar())) {
            chatModel.setLiveAvatar(vo.getLiveAvatar());
        }

        chatModel.setStoreStatus(vo.getStoreStatus());

        return chatModel;
    }

    /**
     * The read_burned and vip flags map the same way: flagStatus "read" gives StatusAlreadyRead
     * and anything else StatusUnRead. Unflagged messages use isRead(), giving StatusNormal or
     * StatusUnRead.
     */
    private static void setModelStatue(ChatModel chatModel, MessageVO vo) {

        if (vo.getFlag() != null && vo.getFlag().equals("read_burned")) {
            if ("read".equals(vo.getFlagStatus())) {
                chatModel.setChatStatus(ChatModel.StatusAlreadyRead);
            } else {
                chatModel.setChatStatus(ChatModel.StatusUnRead);
            }
        } else if(vo.getFlag() != null && "vip".equals(vo.getFlag())) {
            if ("read".equals(vo.getFlagStatus())) {
                chatModel.setChatStatus(ChatModel.StatusAlreadyRead);
            } else {
                chatModel.setChatStatus(ChatModel.StatusUnRead);
            }
        } else {
            if (vo.isRead()) {
                chatModel.setChatStatus(ChatModel.StatusNormal);
            } else {
                chatModel.setChatStatus(ChatModel.StatusUnRead);
            }
        }
    }

    public static MessageVO createMessageVOByJson(String contentJson) {
        return JSON.parseObject(contentJson, MessageVO.class);
    }

    public static ChatModel createEmptyModel() {
        return new ChatModel();
    }

    /**
     * The first attachment whose type is recognized decides the result, and unrecognized types are
     * skipped. For example [{type:file},{type:photo},{type:audio}] returns 2. No attachments or no
     * recognized type gives 1. A non-String "type" value throws ClassCastException.
     */
    public static int parseChatTypeForContent(MessageVO vo) {
        if (vo.getAttachments() == null || vo.getAttachments().isEmpty()) {
            return 1;
        }

        for (Map<String, Object> attach : vo.getAttachments()) {
            String type = (String) attach.get("type");
            if ("audio".equals(type)) {
                return 8;
            } else if ("thumbnail".equals(type) || "photo".equals(type) || "image".equals(type)) {
                return 2;
            } else if ("location".equals(type)) {
                return 9;
            } else if ("magic_face".equals(type)) {
                return 7;
            }
        }

        return 1;
    }

    @Override
    public String toString() {
        return "ChatModel [conversationId=" + conversationId
                + ", content=" + content + ", to=" + to + ", chatStatus="
                + chatStatus + "]";
    }

    /**
     * Uses the same two fields as equals so the two stay consistent, e.g. in hash sets keyed by
     * message.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dataId == null) ? 0 : dataId.hashCode());
        result = prime * result + dataType;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // ChatModel.
        if (getClass() != obj.getClass())
            return false;
        ChatModel other = (ChatModel) obj;
        if (dataId == null) {
            if (other.dataId != null)
                return false;
        } else if (!dataId.equals(other.dataId))
            return false;
        if (dataType != other.dataType)
            return false;
        return true;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public boolean isNeedDelete() {
        return needDelete;
    }

    public void setNeedDelete(boolean needDelete) {
        this.needDelete = needDelete;
    }
}
