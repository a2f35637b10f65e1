/*
 * Maps one stored chat message per row: its conversation, id, type fields, content, attachments,
 * sender, flags, read and trust state, times, and local delete and store status. Each column name
 * sits in a public constant next to its field, so queries can use the same strings as the
 * annotations.
 */
package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

@DBTable
public class ChatDetailBean extends TableEntryBinder {

    public static final String CONVERS_ID = "conversId";

    /**
     * conversId and msgId share the unique index idx_convmsg_cdt as parts 1 and 2, so a message id
     * can appear only once within a conversation. Both columns are required.
     */
    @DBColumn(nullable=false, sort = 1, uniqueIndexName = "idx_convmsg_cdt:1", name = CONVERS_ID)
    public String conversId;

    public static final String MSG_ID = "msgId";

    @DBColumn(nullable=false, sort = 2, uniqueIndexName = "idx_convmsg_cdt:2", name = MSG_ID)
    public String msgId;

    public static final String META_TYPE = "metaType";

    /**
     * Required, like conversId, msgId, isTo and needDelete; every other column may be left empty.
     */
    @DBColumn(nullable=false, sort = 3, name = META_TYPE)
    public String metaType;
    /**
     * 是否是发给我的消息
     */
    public static final String IS_TO = "isTo";

    @DBColumn(nullable=false, sort = 4, name = IS_TO)
    public boolean isTo;

    /**
     * The stored column name is lstmodify, all lower case, so build queries from this constant and
     * not from a camel-case spelling. The column is indexed by idx_lstmodify_cdt.
     */
    public static final String LST_MODIFY = "lstmodify";

    /**
     * 该消息所在会话的最后修改时间
     */
    @DBColumn(indexName = "idx_lstmodify_cdt", sort = 21, name = LST_MODIFY)
    public long lstmodify;

    public static final String CHAT_STATUS = "chatStatus";

    @DBColumn(sort = 5, name = CHAT_STATUS)
    public String chatStatus;

    public static final String BAK_TYPE = "bakType";

    @DBColumn(sort = 6, name = BAK_TYPE)
    public String bakType;

    public static final String MSG_TYPE = "msgType";

    @DBColumn(sort = 7, name = MSG_TYPE)
    public String msgType;

    public static final String MSG_CONTENT = "msgContent";

    @DBColumn(sort = 8, name = MSG_CONTENT)
    public String msgContent;

    public static final String MSG_ATTACHMENTS = "msgAttachments";

    @DBColumn(sort = 9, name = MSG_ATTACHMENTS)
    public String msgAttachments;

    public static final String MSG_SENDER_UID = "msgSenderUid";

    @DBColumn(sort = 10, name = MSG_SENDER_UID)
    public String msgSenderUid;

    public static final String MSG_FLAG = "msgFlag";

    @DBColumn(sort = 11, name = MSG_FLAG)
    public String msgFlag;

    public static final String MSG_FLAG_STATUS = "msgFlagStatus";

    @DBColumn(sort = 12, name = MSG_FLAG_STATUS)
    public String msgFlagStatus;

    public static final String MSG_IS_READ = "msgIsRead";

    @DBColumn(sort = 13, name = MSG_IS_READ)
    public boolean msgIsRead;

    public static final String MSG_CREATOR_TYPE = "msgCreatorType";

    @DBColumn(sort = 14, name = MSG_CREATOR_TYPE)
    public String msgCreatorType;

    public static final String MSG_VALID_TIME = "msgValidTime";

    @DBColumn(sort = 15, name = MSG_VALID_TIME)
    public int msgValidTime;

    public static final String MSG_CREATED_AT = "msgCreatedAt";

    @DBColumn(sort = 16, name = MSG_CREATED_AT)
    public long msgCreatedAt;

    public static final String MSG_IS_TRUST = "msgIsTrust";

    @DBColumn(sort = 17, name = MSG_IS_TRUST)
    public boolean msgIsTrust;

    public static final String MSG_NEED_CALLBACK = "msgNeedCallback";

    @DBColumn(sort = 18, name = MSG_NEED_CALLBACK)
    public boolean msgNeedCallback;

    /**
     * From here on the column names use underscores (post_id, live_avatar_url, need_delete,
     * store_status) while the field names stay camel case, so only the constants give the right
     * SQL names.
     */
    public static final String POST_ID = "post_id";

    @DBColumn(sort = 19, name = POST_ID)
    public String postId;

    public static final String LIVE_AVATAR_URL = "live_avatar_url";

    @DBColumn(sort = 20, name = LIVE_AVATAR_URL)
    public String liveAvatarUrl;

    /**
     * need_delete is not-null but has a column default of 0, so an insert that leaves it out still
     * meets the not-null rule.
     */
    public static final String NEED_DELETE = "need_delete";

    /**
     * 系统原始的 needDelete的
     */
    @DBColumn(sort = 22, nullable=false, defaultValue = "0", name=NEED_DELETE)
    public boolean needDelete;

    public static final String STORE_STATUS = "store_status";

    @DBColumn(sort=23, name = STORE_STATUS, defaultValue = "")
    public String storeStatus;

}
