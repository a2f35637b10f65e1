package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.babylon.dao.db.bean.SessionBean;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionModel.SessionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The session list table (SessionBean): one row per conversation of the signed-in user, keyed by
 * owner uid, session type and data id. An empty owner uid passed to a method matches the rows of
 * every owner (the public sessions are stored with owner ""). Writers that pass notify tell the
 * session list observers (registered through CacheRepositoryBase.registerObserver with this
 * class) that the list changed.
 */
public class SessionDbHelper extends CacheRepositoryBase {

    private static final String TAG = "SessionDbHelper";

    /**
     * Data status of a session whose conversation is gone (deleted friend, left group); such rows
     * stay out of the lists.
     */
    public static final String DATA_STATUS_DELETED = "deleted";

    private static final String ORDER_BY_LIST = SessionBean.SORT_INDEX + " DESC, " + SessionBean.LSTMODIFY + " DESC";

    private static DbRepository<SessionBean> repository() {
        return createRepository(SessionBean.class);
    }

    // ---------------------------------------------------------------- where clauses

    private static final class Where {
        final StringBuilder sql = new StringBuilder();
        final List<String> args = new ArrayList<String>();

        Where eq(String column, String value) {
            return add(column + "=?", value);
        }

        Where owner(String userId) {
            if (!TextUtils.isEmpty(userId)) {
                eq(SessionBean.USER_ID, userId);
            }
            return this;
        }

        Where type(SessionType type) {
            if (type != null) {
                eq(SessionBean.DATA_TYPE, type.typeName());
            }
            return this;
        }

        Where add(String clause, String... values) {
            if (sql.length() > 0) {
                sql.append(" AND ");
            }
            sql.append('(').append(clause).append(')');
            args.addAll(Arrays.asList(values));
            return this;
        }

        Where notDeleted() {
            return add("ifnull(" + SessionBean.DATA_STATUS + ",'')<>?", DATA_STATUS_DELETED);
        }

        String selection() {
            return sql.length() == 0 ? null : sql.toString();
        }

        String[] selectionArgs() {
            return args.isEmpty() ? null : args.toArray(new String[args.size()]);
        }
    }

    private static Where key(String userId, SessionType type, String dataId) {
        return new Where().owner(userId).type(type).eq(SessionBean.SESSION_ID, dataId);
    }

    private static String in(String column, String[] values, List<String> args) {
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
            args.add(values[i]);
        }
        return sb.append(')').toString();
    }

    // ---------------------------------------------------------------- conversion

    private static SessionModel toModel(SessionBean bean) {
        if (bean == null) {
            return null;
        }
        SessionModel model = SessionModel.createEmptyModel();
        model.setDataId(bean.sessionId);
        model.setDataType(bean.dataType);
        model.setSessionSubType(bean.sessionSubType);
        model.setHeaderUrl(bean.headerUrl);
        model.setSessionTitle(bean.sessionTitle);
        model.setContent(bean.sessionContent);
        model.setContentStatus(bean.contentStatus);
        model.setUnreadCount(bean.unreadCount);
        model.setActionType(bean.actionType);
        model.setActionContent(bean.actionContent);
        model.setLstModify(bean.lstmodify);
        model.setMessageNotifyValue(bean.noticeSwitch);
        model.setOrderPriority(bean.sortIndex);
        model.setOtouid(bean.otouid);
        model.setHasDraft(SessionModel.INPUTSTATUS_TEXT_INPUT.equals(bean.inputStatus));
        model.setDraftContent(bean.draftContent);
        model.sessionContentStatus = bean.sessionContentStatus;
        model.setSessionAtMe(bean.sessionAtMe);
        model.setIsSecretGroup(bean.secretGroup);
        model.setLastUnreadCursor(bean.lastUnreadCursor);
        model.setReceiverReadTime(bean.receiverReadTime);
        return model;
    }

    private static List<SessionModel> toModels(List<SessionBean> beans) {
        List<SessionModel> models = new ArrayList<SessionModel>();
        if (beans != null) {
            for (SessionBean bean : beans) {
                models.add(toModel(bean));
            }
        }
        return models;
    }

    /**
     * The columns a session model carries, without the owner and key.
     */
    private static ContentValues toContentValues(SessionModel model) {
        ContentValues values = new ContentValues();
        // a model built from the server's conversation has no sub type yet: it follows from its type and action
        values.put(SessionBean.SESSION_SUB_TYPE, model.getSessionSubType() != null ? model.getSessionSubType()
                : SessionModel.getSessionSubType(model.getDataType(), model.getActionContent()));
        values.put(SessionBean.HEADER_URL, model.getHeaderUrl());
        values.put(SessionBean.SESSION_TITLE, model.getSessionTitle());
        values.put(SessionBean.SESSION_CONTENT, model.getContent() == null ? null : String.valueOf(model.getContent()));
        values.put(SessionBean.CONTENT_STATUS, model.getContentStatus());
        values.put(SessionBean.ACTION_TYPE, model.getActionType());
        values.put(SessionBean.ACTION_CONTENT, model.getActionContent());
        values.put(SessionBean.LSTMODIFY, model.getLstModify());
        values.put(SessionBean.OTOUID, model.getOtouid());
        values.put(SessionBean.SESSION_CONTENT_STATUS, model.sessionContentStatus);
        values.put(SessionBean.SESSION_AT_ME, model.getSessionAtMe());
        values.put(SessionBean.SECRET_GROUP, model.isSecretGroup());
        values.put(SessionBean.RECEIVER_READ_TIME, model.getReceiverReadTime());
        values.put(SessionBean.LAST_UNREAD_CURSOR, model.getLastUnreadCursor());
        values.put(SessionBean.DATA_STATUS, "");
        return values;
    }

    // ---------------------------------------------------------------- change notice

    /**
     * Tells the session list observers that rows changed; refresh asks them to reload the list
     * at once.
     */
    public static void notifyChanged(Context context, boolean refresh) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("refresh", refresh);
        notifyChangeWithBundle(SessionDbHelper.class, bundle);
    }

    private static void notifyIf(boolean notify) {
        if (notify) {
            notifyChanged(null, true);
        }
    }

    // ---------------------------------------------------------------- merge and save

    /**
     * Stores the session: a new row, or the existing row updated with the model's content. With
     * addUnread the model's unread count is added to the stored one (a new incoming message),
     * else it replaces it. The notice switch and sort index of an existing row are kept.
     */
    public static boolean mergeSessionModel(Context context, String userId, SessionModel model, boolean addUnread,
                                            boolean notify) {
        if (model == null || TextUtils.isEmpty(model.getDataId()) || model.getDataType() == null) {
            return false;
        }
        boolean done = false;
        try {
            synchronized (LOCK) {
                String owner = userId == null ? "" : userId;
                DbRepository<SessionBean> repository = repository();
                Where where = key(owner, model.getDataType(), model.getDataId());
                SessionBean old = repository.queryFirst(where.selection(), where.selectionArgs());
                ContentValues values = toContentValues(model);
                if (old == null) {
                    values.put(SessionBean.USER_ID, owner);
                    values.put(SessionBean.DATA_TYPE, model.getDataType().typeName());
                    values.put(SessionBean.SESSION_ID, model.getDataId());
                    values.put(SessionBean.UNREAD_COUNT, Math.max(0, model.getUnreadCount()));
                    values.put(SessionBean.NOTICE_SWITCH, model.getMessageNotifyValue());
                    values.put(SessionBean.SORT_INDEX, model.getOrderPriority());
                    repository.insert2(values);
                } else {
                    int unread = addUnread ? old.unreadCount + model.getUnreadCount() : model.getUnreadCount();
                    values.put(SessionBean.UNREAD_COUNT, Math.max(0, unread));
                    if (TextUtils.isEmpty(model.getSessionTitle())) {
                        values.remove(SessionBean.SESSION_TITLE);
                    }
                    if (TextUtils.isEmpty(model.getHeaderUrl())) {
                        values.remove(SessionBean.HEADER_URL);
                    }
                    repository.update2(values, where.selection(), where.selectionArgs());
                }
                done = true;
            }
        } catch (Throwable t) {
            logError("merge session error", t);
        }
        notifyIf(notify && done);
        return done;
    }

    public static boolean saveSession(Context context, String userId, SessionModel model, boolean addUnread,
                                      boolean notify) {
        return mergeSessionModel(context, userId, model, addUnread, notify);
    }

    /**
     * Stores a batch of sessions in one transaction; observers are told once at the end. LOCK is
     * taken before the transaction, in the order of a single merge.
     */
    public static void bulkMergeSessions(Context context, String userId, List<SessionModel> models,
                                         boolean addUnread, boolean notify) {
        if (models == null || models.isEmpty()) {
            return;
        }
        synchronized (LOCK) {
            DbRepository<SessionBean> repository = repository();
            repository.beginTransaction2();
            try {
                for (SessionModel model : models) {
                    mergeSessionModel(context, userId, model, addUnread, false);
                }
                repository.setTransactionSuccessful2();
            } finally {
                repository.endTransaction2();
            }
        }
        notifyIf(notify);
    }

    /**
     * Stores the sessions pulled with their settings: each row gets the pulled notice switch and
     * sort index; a session not stored yet is added.
     */
    public static void pushSessions(Context context, List<SessionModel> models) {
        if (models == null) {
            return;
        }
        String userId = UserSession.getInstance().getUid();
        for (SessionModel model : models) {
            if (model == null || model.getDataType() == null) {
                continue;
            }
            Where where = key(userId, model.getDataType(), model.getDataId());
            if (repository().exists(where.selection(), where.selectionArgs())) {
                ContentValues values = new ContentValues();
                values.put(SessionBean.NOTICE_SWITCH, model.getMessageNotifyValue());
                values.put(SessionBean.SORT_INDEX, model.getOrderPriority());
                repository().update2(values, where.selection(), where.selectionArgs());
            } else {
                mergeSessionModel(context, userId, model, false, false);
            }
        }
    }

    // ---------------------------------------------------------------- updates

    private static int update(Where where, ContentValues values) {
        try {
            return repository().update2(values, where.selection(), where.selectionArgs());
        } catch (Throwable t) {
            logError("update session error", t);
            return 0;
        }
    }

    /**
     * Writes the list line of a session: its content (null keeps the stored one), input status
     * (null keeps it), status of the newest message, time (negative keeps it) and unread-voice
     * status.
     */
    public static void updateContent(String userId, String dataId, SessionType type, String content,
                                     String inputStatus, String contentStatus, long lstModify,
                                     int sessionContentStatus, boolean notify) {
        ContentValues values = new ContentValues();
        if (content != null) {
            values.put(SessionBean.SESSION_CONTENT, content);
        }
        if (inputStatus != null) {
            values.put(SessionBean.INPUT_STATUS, inputStatus);
        }
        if (contentStatus != null) {
            values.put(SessionBean.CONTENT_STATUS, contentStatus);
        }
        if (lstModify >= 0) {
            values.put(SessionBean.LSTMODIFY, lstModify);
        }
        values.put(SessionBean.SESSION_CONTENT_STATUS, sessionContentStatus);
        values.put(SessionBean.RESERVE1, String.valueOf(sessionContentStatus));
        update(key(userId, type, dataId), values);
        notifyIf(notify);
    }

    /**
     * Sets the status of the newest message shown for a session ("sending", "fail", "normal").
     */
    public static void updateDataStatus(Context context, String userId, SessionType type, String dataId,
                                        String contentStatus) {
        ContentValues values = new ContentValues();
        values.put(SessionBean.CONTENT_STATUS, contentStatus);
        update(key(userId, type, dataId), values);
    }

    /**
     * Marks the session of a conversation that is gone (chat type "0" is a chat, "1" a public
     * platform, "2" an event notice); it leaves the lists and its unread count is cleared.
     */
    public static void updateDataStatus(Context context, String userId, String chatType, SessionType type,
                                        String dataId) {
        ContentValues values = new ContentValues();
        values.put(SessionBean.DATA_STATUS, DATA_STATUS_DELETED);
        values.put(SessionBean.UNREAD_COUNT, 0);
        update(key(userId, type, dataId), values);
    }

    public static void updateUnreadCount(Context context, String userId, SessionType type, String dataId,
                                         int unreadCount, boolean notify) {
        ContentValues values = new ContentValues();
        values.put(SessionBean.UNREAD_COUNT, unreadCount);
        if (unreadCount == 0) {
            values.put(SessionBean.SESSION_CONTENT_STATUS, SessionModel.CONTENT_READ_STATUS_NORMAL);
        }
        update(key(userId, type, dataId), values);
        notifyIf(notify);
    }

    public static void updateSortIndex(Context context, String userId, SessionType type, String dataId,
                                       int sortIndex, boolean notify) {
        ContentValues values = new ContentValues();
        values.put(SessionBean.SORT_INDEX, sortIndex);
        update(key(userId, type, dataId), values);
        notifyIf(notify);
    }

    /**
     * 0 reminds on new messages, 1 keeps the session quiet.
     */
    public static void updateNoticeSwitch(String userId, SessionType type, String dataId, int noticeSwitch) {
        ContentValues values = new ContentValues();
        values.put(SessionBean.NOTICE_SWITCH, noticeSwitch);
        update(key(userId, type, dataId), values);
        notifyIf(true);
    }

    /**
     * A null title or icon keeps the stored one.
     */
    public static void updateTitleAndIcon(Context context, String userId, SessionType type, String dataId,
                                          String title, String icon) {
        ContentValues values = new ContentValues();
        if (title != null) {
            values.put(SessionBean.SESSION_TITLE, title);
        }
        if (icon != null) {
            values.put(SessionBean.HEADER_URL, icon);
        }
        if (values.size() > 0) {
            update(key(userId, type, dataId), values);
            notifyIf(true);
        }
    }

    public static void updateSessionAtMe(String userId, SessionType type, String dataId, boolean atMe) {
        ContentValues values = new ContentValues();
        values.put(SessionBean.SESSION_AT_ME, atMe ? "1" : "");
        update(key(userId, type, dataId), values);
        notifyIf(true);
    }

    public static void updateReceiverReadTime(String userId, SessionType type, String dataId, long readTime) {
        ContentValues values = new ContentValues();
        values.put(SessionBean.RECEIVER_READ_TIME, readTime);
        update(key(userId, type, dataId), values);
    }

    // ---------------------------------------------------------------- delete

    public static boolean deleteSession(Context context, String userId, SessionType type, String dataId) {
        try {
            Where where = key(userId, type, dataId);
            repository().delete2(where.selection(), where.selectionArgs());
            notifyIf(true);
            return true;
        } catch (Throwable t) {
            logError("delete session error", t);
            return false;
        }
    }

    /**
     * Deletes the session of a conversation (chat type as in updateDataStatus).
     */
    public static boolean deleteChatSession(Context context, String userId, String chatType, SessionType type,
                                            String dataId) {
        return deleteSession(context, userId, type, dataId);
    }

    /**
     * Deletes the sessions of any of the types with any of the ids, of every owner.
     */
    public static void deleteSessions(SessionType[] types, String[] dataIds) {
        if (types == null || types.length == 0 || dataIds == null || dataIds.length == 0) {
            return;
        }
        String[] typeNames = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            typeNames[i] = types[i].typeName();
        }
        List<String> args = new ArrayList<String>();
        String selection = in(SessionBean.DATA_TYPE, typeNames, args) + " AND " + in(SessionBean.SESSION_ID, dataIds, args);
        try {
            repository().delete2(selection, args.toArray(new String[args.size()]));
        } catch (Throwable t) {
            logError("delete sessions error", t);
        }
    }

    // ---------------------------------------------------------------- single rows

    private static SessionModel first(Where where) {
        try {
            return toModel(repository().queryFirst(where.selection(), where.selectionArgs()));
        } catch (Throwable t) {
            logError("query session error", t);
            return null;
        }
    }

    private static SessionBean firstBean(Where where) {
        try {
            return repository().queryFirst(where.selection(), where.selectionArgs());
        } catch (Throwable t) {
            logError("query session error", t);
            return null;
        }
    }

    public static SessionModel queryBySessionId(String userId, SessionType type, String dataId) {
        return first(key(userId, type, dataId));
    }

    /**
     * The signed-in user's session with this id, of any type.
     */
    public static SessionModel querySessionById(String dataId) {
        return first(new Where().owner(UserSession.getInstance().getUid()).eq(SessionBean.SESSION_ID, dataId));
    }

    /**
     * The signed-in user's one-to-one chat session with the user.
     */
    public static SessionModel findByUserId(String otherUserId) {
        return queryByOtouid(UserSession.getInstance().getUid(), SessionType.Chat, otherUserId);
    }

    /**
     * The one-to-one session with the user.
     */
    public static SessionModel queryByOtouid(String userId, SessionType type, String otoUid) {
        return first(new Where().owner(userId).type(type).eq(SessionBean.OTOUID, otoUid).notDeleted());
    }

    public static SessionModel queryBasicByOtouid(Context context, String userId, SessionType type, String otoUid) {
        return queryByOtouid(userId, type, otoUid);
    }

    /**
     * The stored list line of a session: "Lstmodify", "ContentStatus", "ActionContent",
     * "SessionContent", "inputStatus" and "Reserve1"; an empty map when there is no row.
     */
    public static HashMap<String, Object> queryByOtouid(String userId, String dataId, SessionType type) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        SessionBean bean = firstBean(key(userId, type, dataId));
        if (bean != null) {
            map.put(SessionBean.LSTMODIFY, bean.lstmodify);
            map.put(SessionBean.CONTENT_STATUS, bean.contentStatus);
            map.put(SessionBean.ACTION_CONTENT, bean.actionContent);
            map.put(SessionBean.SESSION_CONTENT, bean.sessionContent);
            map.put(SessionBean.INPUT_STATUS, bean.inputStatus);
            map.put(SessionBean.RESERVE1, bean.reserve1);
        }
        return map;
    }

    public static HashMap<String, Object> queryInputInfo(String userId, String dataId, SessionType type) {
        return queryByOtouid(userId, dataId, type);
    }

    /**
     * "actionContent", "otouid" and "subType" of a session; null when there is no row.
     */
    public static HashMap<String, String> queryActionContentMap(Context context, String userId, SessionType type,
                                                                String dataId) {
        SessionBean bean = firstBean(key(userId, type, dataId));
        if (bean == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("actionContent", bean.actionContent);
        map.put("otouid", bean.otouid);
        map.put("subType", bean.sessionSubType);
        return map;
    }

    /**
     * The notice switch of a session: 0 reminds (also when there is no row), 1 is quiet.
     */
    public static int queryNoticeSwitch(Context context, String userId, SessionType type, String dataId) {
        SessionBean bean = firstBean(key(userId, type, dataId));
        return bean == null ? 0 : bean.noticeSwitch;
    }

    /**
     * The newest public platform session of the user.
     */
    public static SessionModel queryLatestPlatformSession(Context context, String userId) {
        try {
            Where where = new Where().owner(userId).type(SessionType.PublicPlatform).notDeleted();
            List<SessionBean> beans = repository().query3(where.selection(), where.selectionArgs(),
                    SessionBean.LSTMODIFY + " DESC", "1");
            return beans == null || beans.isEmpty() ? null : toModel(beans.get(0));
        } catch (Throwable t) {
            logError("query session error", t);
            return null;
        }
    }

    // ---------------------------------------------------------------- lists

    private static List<SessionModel> list(Where where, int limit) {
        try {
            return toModels(repository().query3(where.selection(), where.selectionArgs(), ORDER_BY_LIST,
                    limit > 0 ? String.valueOf(limit) : null));
        } catch (Throwable t) {
            logError("query sessions error", t);
            return new ArrayList<SessionModel>();
        }
    }

    /**
     * The sessions of one type, pinned first, newest first; limit 0 lists all.
     */
    public static List<SessionModel> querySessionsByType(String userId, SessionType type, int limit) {
        return list(new Where().owner(userId).type(type).notDeleted(), limit);
    }

    /**
     * The group chats (sub type "MTM") of the user.
     */
    public static List<SessionModel> queryMtmChatSessions(String userId) {
        return list(new Where().owner(userId).type(SessionType.Chat).eq(SessionBean.SESSION_SUB_TYPE, "MTM")
                .notDeleted(), 0);
    }

    /**
     * The sessions with these ids; limit 0 lists all.
     */
    public static List<SessionModel> querySessionsWithIds(String userId, int limit, String... dataIds) {
        Where where = new Where().owner(userId).notDeleted();
        if (dataIds != null && dataIds.length > 0) {
            List<String> args = new ArrayList<String>();
            String clause = in(SessionBean.SESSION_ID, dataIds, args);
            where.add(clause, args.toArray(new String[args.size()]));
        }
        return list(where, limit);
    }

    /**
     * The sessions of the included types (null for all) without the excluded ids (null for
     * none); limit 0 lists all.
     */
    public static List<SessionModel> querySessionsIncludeExclude(String userId, SessionType[] includeTypes,
                                                                 String[] excludeIds, int limit) {
        return list(includeExclude(userId, includeTypes, excludeIds), limit);
    }

    /**
     * Like querySessionsIncludeExclude, only the sessions whose title holds the keyword.
     */
    public static List<SessionModel> querySessionsByKeyword(String userId, SessionType[] includeTypes,
                                                            String[] excludeIds, String keyword) {
        Where where = includeExclude(userId, includeTypes, excludeIds);
        if (!TextUtils.isEmpty(keyword)) {
            where.add(SessionBean.SESSION_TITLE + " LIKE ?", "%" + keyword + "%");
        }
        return list(where, 0);
    }

    private static Where includeExclude(String userId, SessionType[] includeTypes, String[] excludeIds) {
        Where where = new Where().owner(userId).notDeleted();
        List<String> args = new ArrayList<String>();
        if (includeTypes != null && includeTypes.length > 0) {
            String[] names = new String[includeTypes.length];
            for (int i = 0; i < includeTypes.length; i++) {
                names[i] = includeTypes[i].typeName();
            }
            where.add(in(SessionBean.DATA_TYPE, names, args), args.toArray(new String[args.size()]));
            args.clear();
        }
        if (excludeIds != null && excludeIds.length > 0) {
            where.add("NOT " + in(SessionBean.SESSION_ID, excludeIds, args), args.toArray(new String[args.size()]));
        }
        return where;
    }

    /**
     * The signed-in user's sessions whose settings differ from the defaults (quiet or pinned),
     * to be sent to the server on the first settings sync.
     */
    public static List<SessionModel> queryNotifySessions() {
        Where where = new Where().owner(UserSession.getInstance().getUid())
                .add(SessionBean.NOTICE_SWITCH + "<>0 OR " + SessionBean.SORT_INDEX + "<>0");
        return list(where, 0);
    }

    // ---------------------------------------------------------------- counts

    private static int sum(Where where) {
        try {
            return repository().sum2(SessionBean.UNREAD_COUNT, where.selection(), where.selectionArgs());
        } catch (Throwable t) {
            logError("count sessions error", t);
            return 0;
        }
    }

    /**
     * Unread messages of the sessions that remind.
     */
    public static int queryUnreadCount(Context context, String userId) {
        return sum(new Where().owner(userId).eq(SessionBean.NOTICE_SWITCH, "0").notDeleted());
    }

    /**
     * Quiet sessions that hold unread messages.
     */
    public static int queryUnreadCountNoNotice(Context context, String userId) {
        try {
            Where where = new Where().owner(userId).add(SessionBean.NOTICE_SWITCH + "<>0")
                    .add(SessionBean.UNREAD_COUNT + ">0").notDeleted();
            return repository().count2(SessionBean.SESSION_ID, where.selection(), where.selectionArgs());
        } catch (Throwable t) {
            logError("count sessions error", t);
            return 0;
        }
    }

    /**
     * Unread messages of the signed-in user's reminding sessions, event sessions left out (the
     * events tab counts those).
     */
    public static int queryUnreadCountExcludingEvents() {
        Where where = new Where().owner(UserSession.getInstance().getUid()).eq(SessionBean.NOTICE_SWITCH, "0")
                .notDeleted();
        List<String> args = new ArrayList<String>();
        String clause = "NOT " + in(SessionBean.DATA_TYPE, new String[]{SessionType.Event.typeName(),
                SessionType.EventNotice.typeName(), SessionType.EventList.typeName()}, args);
        where.add(clause, args.toArray(new String[args.size()]));
        return sum(where);
    }
}
