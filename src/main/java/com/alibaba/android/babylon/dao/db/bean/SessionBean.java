package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

/**
 * One row per conversation shown in the session list: owner, type and id name the row (a
 * public session of every account is stored with owner ""); the rest is what the list shows
 * and the per-session settings (notice switch, sort index).
 */
@DBTable(name = "tb_session")
public class SessionBean extends TableEntryBinder {

    public static final String USER_ID = "userId";
    public static final String DATA_TYPE = "dataType";
    public static final String SESSION_ID = "sessionId";
    public static final String SESSION_SUB_TYPE = "sessionSubType";
    public static final String HEADER_URL = "headerUrl";
    public static final String SESSION_TITLE = "sessionTitle";
    public static final String SESSION_CONTENT = "SessionContent";
    public static final String CONTENT_STATUS = "ContentStatus";
    public static final String UNREAD_COUNT = "unreadCount";
    public static final String ACTION_TYPE = "actionType";
    public static final String ACTION_CONTENT = "ActionContent";
    public static final String LSTMODIFY = "Lstmodify";
    public static final String NOTICE_SWITCH = "noticeSwitch";
    public static final String SORT_INDEX = "sortIndex";
    public static final String OTOUID = "otouid";
    public static final String INPUT_STATUS = "inputStatus";
    public static final String DRAFT_CONTENT = "draftContent";
    public static final String SESSION_CONTENT_STATUS = "sessionContentStatus";
    public static final String SESSION_AT_ME = "sessionAtMe";
    public static final String SECRET_GROUP = "secretGroup";
    public static final String LAST_UNREAD_CURSOR = "lastUnreadCursor";
    public static final String RECEIVER_READ_TIME = "receiverReadTime";
    /**
     * Status of the newest message when the session content was written (0 read, 1 unread
     * voice); the draft logic compares against it.
     */
    public static final String RESERVE1 = "Reserve1";
    /**
     * "deleted" once the conversation is gone (friend deleted); a new message stores the session
     * again with this cleared.
     */
    public static final String DATA_STATUS = "dataStatus";

    @DBColumn(sort = 1, name = USER_ID, nullable = false, uniqueIndexName = "idx_session_key")
    public String userId;

    @DBColumn(sort = 2, name = DATA_TYPE, nullable = false, uniqueIndexName = "idx_session_key")
    public String dataType;

    @DBColumn(sort = 3, name = SESSION_ID, nullable = false, uniqueIndexName = "idx_session_key")
    public String sessionId;

    @DBColumn(sort = 4, name = SESSION_SUB_TYPE)
    public String sessionSubType;

    @DBColumn(sort = 5, name = HEADER_URL)
    public String headerUrl;

    @DBColumn(sort = 6, name = SESSION_TITLE)
    public String sessionTitle;

    @DBColumn(sort = 7, name = SESSION_CONTENT)
    public String sessionContent;

    @DBColumn(sort = 8, name = CONTENT_STATUS)
    public String contentStatus;

    @DBColumn(sort = 9, name = UNREAD_COUNT)
    public int unreadCount;

    @DBColumn(sort = 10, name = ACTION_TYPE)
    public String actionType;

    @DBColumn(sort = 11, name = ACTION_CONTENT)
    public String actionContent;

    @DBColumn(sort = 12, name = LSTMODIFY, indexName = "idx_session_lstmodify")
    public long lstmodify;

    @DBColumn(sort = 13, name = NOTICE_SWITCH)
    public int noticeSwitch;

    @DBColumn(sort = 14, name = SORT_INDEX)
    public int sortIndex;

    @DBColumn(sort = 15, name = OTOUID, indexName = "idx_session_otouid")
    public String otouid;

    @DBColumn(sort = 16, name = INPUT_STATUS)
    public String inputStatus;

    @DBColumn(sort = 17, name = DRAFT_CONTENT)
    public String draftContent;

    @DBColumn(sort = 18, name = SESSION_CONTENT_STATUS)
    public int sessionContentStatus;

    @DBColumn(sort = 19, name = SESSION_AT_ME)
    public String sessionAtMe;

    @DBColumn(sort = 20, name = SECRET_GROUP)
    public boolean secretGroup;

    @DBColumn(sort = 21, name = LAST_UNREAD_CURSOR)
    public long lastUnreadCursor;

    @DBColumn(sort = 22, name = RECEIVER_READ_TIME)
    public long receiverReadTime;

    @DBColumn(sort = 23, name = RESERVE1)
    public String reserve1;

    @DBColumn(sort = 24, name = DATA_STATUS)
    public String dataStatus;
}
