/*
 * Stores chat messages and their senders and reads them back as ChatModel objects. Message rows
 * live in a repository built from a conversation id and a data type, and sender rows live in a
 * separate actor repository keyed by uid. A write turns a ChatModel into a ChatDetailBean, looks
 * up any existing row by conversation id and message id, and then inserts or updates it. After
 * that it merges the sender into the actor table unless the stored sender data is newer. A read
 * builds a where clause from the precomputed column strings, maps each row back through
 * toChatModel and attaches the sender from the actor table, caching lookups per sender uid. Many
 * public methods catch and log Throwable and fall back to a default result; several call
 * notifyChange when asked to and rows changed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.dao.db.bean.ChatActorBean;
import com.alibaba.android.babylon.dao.db.bean.ChatDetailBean;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.bee.SQLiteStatement;
import com.alibaba.fastjson.JSON;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.openapi.model.UserVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"NewApi"})
public class ChatMessageDao extends CacheRepositoryBase {
    // Where clauses are built once at class load from column lists. Every caller passes one
    // selection argument per listed column, in the listed order, followed by the arguments of any
    // condition appended after it.
    private static final String actorUidQuery;
    private static final String actorUidWhere;
    private static final String byConversAndMsgId;
    // Projection used by findChatId so that only the row id is read.
    private static final String[] idColumns = new String[]{"_id"};
    private static final String flagNotFinishedWhere;
    private static final String bakTypeWhere;



    static {
        actorUidWhere = buildColumns(new String[]{"uid"});
        actorUidQuery = buildColumns(new String[]{"uid"});
        bakTypeWhere = buildColumns(new String[]{"bakType"});
        byConversAndMsgId = buildColumns(new String[]{"conversId", "msgId"});
        // This clause takes six arguments once deleteChatsBeforeTime appends its time condition:
        // conversation id, flag, isTo as 1 or 0, the two excluded chatStatus values, and the
        // cut-off time.
        flagNotFinishedWhere = buildColumns(new String[]{"conversId", "msgFlag", "isTo"}) + " AND  chatStatus !=? AND chatStatus !=? ";
    }



    // Takes four arguments in order: conversation id, flag, chatStatus and need_delete.
    // markChatsNeedDelete appends a store_status test that needs no argument.
    private static final String pendingDeleteWhere = buildColumns(new String[]{"conversId",
            "msgFlag", "chatStatus", "need_delete"});
    private static final String conversationWhere = buildColumns("conversId");
    private static final String flagOrStatusWhere;

    static {
        flagOrStatusWhere = new StringBuilder(" ( ").append(buildColumns(new String[]{"msgFlag"})).append(" AND chatStatus!=? ) OR ( ").append(buildColumns("msgFlag")).append(" ) ").toString();
    }

    private static final String metaTypeWhere;
    private static final String conversationSinceWhere;

    static {
        metaTypeWhere = buildColumns(new String[]{"conversId", "metaType"});
        // Takes two arguments: the conversation id, then the lower lstmodify bound as a decimal
        // string.
        conversationSinceWhere = conversationWhere + " AND lstmodify >= ? ";
    }

    // Builds a message repository whose table is resolved from the conversation id and data type
    // by TableNameResolver. Callers pass the same pair that they also use in their where clause.
    private static DbRepository<ChatDetailBean> createRepository(String conversationId, String dataType) {
        return new DefaultDbRepository<>(ChatDetailBean.class, new TableNameResolver(conversationId, dataType));
    }

    // Returns the _id of the first row matching the conversation id and message id, reading only
    // the id column with limit 0,1. A result of -1 means no row, and callers use it to choose
    // between insert and update.
    private static final long findChatId(DbRepository<ChatDetailBean> repository, String chatConversationId, String dataId) {
        long chatId = -1;
        FluentList<ChatDetailBean> beans = repository.query2(idColumns, byConversAndMsgId, new String[]{chatConversationId, dataId}, null, "0,1");
        if (beans != null && beans.size() > 0) {
            chatId = beans.get(0)._id;
        }
        return chatId;
    }

    // Nothing is written when the uid is empty or when both name and avatar are null, and 0 is
    // returned. When a name is given, a null alias is stored as an empty string, so an older alias
    // is cleared and toUserVO falls back to the name. With only an avatar given, the stored name
    // and alias stay as they were. The result is the number of actor rows updated, or 0 after a
    // logged failure.
    public static int updateChatActorInfo(final String currentUserId, String actorUserId, String actorUserName, String actorAliasName, String actorUserAvatar) {
        int affectedCount = 0;
        String uid = actorUserId;
        String name = actorUserName;
        String nameAlias = actorAliasName;
        String avatar = actorUserAvatar;
        boolean nameNull = name == null;
        boolean avatarNull = avatar == null;
        if (!TextUtils.isEmpty(uid) && (!nameNull || !avatarNull)) {
            ContentValues values = new ContentValues();
            if (!nameNull) {
                values.put("name", name);
                if (nameAlias == null) {
                    nameAlias = "";
                }
                values.put("aliasName", nameAlias);
            }
            if (!avatarNull) {
                values.put("avatar", avatar);
            }
            try {
                DbRepository<ChatActorBean> userRepository = createRepository(ChatActorBean.class);
                affectedCount = userRepository.update2(values, actorUidWhere, new String[]{uid});
            } catch (Throwable t) {
                Logger2.errorOrFile("IM", "updateChatSenderInfo msg---->>", t, true);
            }
        }
        return affectedCount;
    }

    // Upserts one sender into the actor table. If the existing row has a positive lstModify
    // greater than timeStamp, the stored data is newer and false is returned without a write. For
    // example, stored 2000 and timeStamp 1500 skip, while stored 1500 and timeStamp 2000 update.
    // When a statement map is passed, the compiled insert or update statement is taken from it or
    // added to it under a fixed key, so a bulk caller reuses one statement per kind. Without a
    // map, the statement is compiled and closed here.
    public static boolean mergeChatActor(DbRepository<ChatActorBean> userRepository, UserVO user, long timeStamp, HashMap<String, SQLiteStatement> ustmtmap) {
        DbRepository<ChatActorBean> dbRepository = userRepository;
        UserVO userVO = user;
        long j = timeStamp;
        HashMap<String, SQLiteStatement> hashMap = ustmtmap;
        // A null user throws here; both callers in this class wrap the call in their own catch.
        long[] idAndTime = queryActorIdAndLstModify(dbRepository, userVO.getId());
        boolean isUpdate = idAndTime[0] != -1;
        String key;
        if (isUpdate) {
            if (idAndTime[1] > 0 && idAndTime[1] > j) {
                return false;
            }
            key = "updateUserStmt";
        } else {
            key = "insertUserStmt";
        }
        SQLiteStatement dbs = null;
        if (hashMap != null) {
            dbs = hashMap.get(key);
        }
        if (dbs == null) {
            if (isUpdate) {
                dbs = dbRepository.compileUpdateStatement();
            } else {
                dbs = dbRepository.compileInsertStatement();
            }
            if (hashMap != null) {
                hashMap.put(key, dbs);
            }
        }
        ChatActorBean actor = toChatActorBean(userVO);
        // The update binds the found _id last, as bindArgsEndWithId expects, and lstModify becomes
        // the larger of the stored value and timeStamp.
        if (isUpdate) {
            actor._id = idAndTime[0];
            if (idAndTime[1] > j) {
                actor.lstModify = idAndTime[1];
            } else {
                actor.lstModify = j;
            }
            actor.bindArgsEndWithId(dbs);
            // When this check passes, executeUpdateDelete is used, otherwise execute; the row
            // count is not read in either case.
            if (DisplayUtils.isAtLeast(11)) {
                dbs.executeUpdateDelete();
            } else {
                dbs.execute();
            }
        } else {
            actor.lstModify = j;
            actor.bindArgs(dbs);
            dbs.executeInsert();
        }
        // Bindings are cleared so that a statement reused from the map starts empty for the next
        // actor.
        dbs.clearBindings();
        // statements from a shared map are closed by the caller
        if (hashMap == null) {
            dbs.close();
        }
        return true;
    }

    // Returns {_id, lstModify} of the first actor row with this uid, or {-1, -1} when there is
    // none.
    private static long[] queryActorIdAndLstModify(DbRepository<ChatActorBean> userRepository, String uid) {
        ChatActorBean actor = userRepository.queryFirst(actorUidQuery, new String[]{uid});
        return new long[]{actor == null ? -1 : actor._id, actor == null ? -1 : actor.lstModify};
    }

    // Returns null when the uid has no actor row, because toUserVO maps null to null; callers then
    // build a ChatModel with no sender.
    private static UserVO queryActorUser(DbRepository<ChatActorBean> userRepository, String uid) {
        return toUserVO(userRepository.queryFirst(actorUidQuery, new String[]{uid}));
    }

    // Saves with isLstModify false and returns true for both a new row and an updated one.
    public static boolean saveChatMessage(String currentUserId, ChatModel chatModel, @Deprecated boolean isNotifyDataChanged) {
        return saveChatMessageResult(currentUserId, chatModel, false, isNotifyDataChanged);
    }

    // The message row is looked up by conversation id and message id in the repository for its
    // data type, then inserted, or overwritten in full from toChatDetailBean. A null bean, which
    // happens when the content is not a MessageVO, writes nothing and leaves the result at 0. The
    // compiled statement is closed in finally on every path.
    public static final int mergeChatMessage(String currentUserId, ChatModel chatModel, boolean isLstModify, @Deprecated boolean isNotifyDataChanged) {
        // 1 when inserted, -1 when updated, 0 when nothing was written
        int isUpdate = 0;
        if (chatModel == null) {
            return isUpdate;
        }
        String dataTypeStr = String.valueOf(chatModel.getDataType());
        SQLiteStatement statement = null;
        try {
            long chatId;
            DbRepository<ChatDetailBean> imRepository = createRepository(chatModel.getConversationId(), dataTypeStr);
            chatId = findChatId(imRepository, chatModel.getConversationId(), chatModel.getDataId());
            ChatDetailBean dbbean = toChatDetailBean(chatModel);
            if (dbbean != null) {
                if (chatId == -1) {
                    statement = imRepository.compileInsertStatement();
                    dbbean.bindArgs(statement);
                    statement.executeInsert();
                    statement.clearBindings();
                    isUpdate = 1;
                } else {
                    dbbean._id = chatId;
                    statement = imRepository.compileUpdateStatement();
                    dbbean.bindArgsEndWithId(statement);
                    if (DisplayUtils.isAtLeast(11)) {
                        statement.executeUpdateDelete();
                    } else {
                        statement.execute();
                    }
                    isUpdate = -1;
                    statement.clearBindings();
                }
                try {
                    // The cast holds because toChatDetailBean returned a bean only for MessageVO
                    // content. The message creation time becomes the actor timestamp, so an older
                    // message cannot overwrite newer sender data. The inner catch keeps a failed
                    // actor merge from undoing the message result.
                    UserVO user = ((MessageVO) chatModel.getContent()).getSender();
                    DbRepository<ChatActorBean> chatActorRepository = createRepository(ChatActorBean.class);
                    mergeChatActor(chatActorRepository, user, dbbean.msgCreatedAt, null);
                } catch (Throwable t2) {
                    Logger2.errorOrFile("IM_DB", "merge msg: mergeChatActor-->>dataId:" + chatModel.getDataId(), t2, true);
                }
            }
        } catch (Throwable t) {
            Logger2.errorOrFile("IM_DB", "merge msg-->>dataId:" + chatModel.getDataId(), t, true);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        // The notification is sent whenever the flag is set, even when nothing was written.
        if (isNotifyDataChanged) {
            notifyChange(ChatMessageDao.class);
        }
        return isUpdate;
    }

    // Insert (1) and update (-1) both give true; no write, or a failure, (0) gives false.
    public static boolean saveChatMessageResult(String currentUserId, ChatModel chatModel, boolean isLstModify, boolean isNotifyDataChanged) {
        return mergeChatMessage(currentUserId, chatModel, isLstModify, isNotifyDataChanged) != 0;
    }

    // Overwrites an existing message row inside a transaction and inserts nothing when no row
    // matches conversationId and dataId. conversId is forced to the given conversationId so that
    // the rewritten row still matches the key it was found by. setTransactionSuccessful2 is
    // reached only when no exception was thrown, and the transaction ends in finally before the
    // statement is closed. The return value is always true; only the notification depends on a
    // changed row.
    public static boolean updateChatByDataId(String currentUserId, String conversationId, String dataId, String dataType, ChatModel chatModel, boolean isNotifyDataChanged) {
        DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
        SQLiteStatement statement = null;
        long affectedCount = -1;
        try {
            imRepository.beginTransaction2();
            long chatId = findChatId(imRepository, conversationId, dataId);
            if (chatId != -1) {
                ChatDetailBean dbbean = toChatDetailBean(chatModel);
                if (dbbean != null) {
                    dbbean.conversId = conversationId;
                    dbbean.msgId = chatModel.getDataId();
                    dbbean._id = chatId;
                    statement = imRepository.compileUpdateStatement();
                    dbbean.bindArgsEndWithId(statement);
                    if (DisplayUtils.isAtLeast(11)) {
                        affectedCount = statement.executeUpdateDelete();
                    } else {
                        // execute gives no row count, so one updated row is assumed to let the
                        // notification fire.
                        statement.execute();
                        affectedCount = 1;
                    }
                    statement.clearBindings();
                }
            }
            imRepository.setTransactionSuccessful2();
        } catch (Throwable t) {
            Logger2.errorOrFile("IM_DB", "updateByDataId msg-->>dataId:" + chatModel.getDataId(), t, true);
        } finally {
            imRepository.endTransaction2();
            if (statement != null) {
                statement.close();
            }
        }
        if (affectedCount > 0) {
            if (isNotifyDataChanged) {
                notifyChange(ChatMessageDao.class);
            }
        }
        return true;
    }

    // Changes only chatStatus on the row keyed by conversation id and message id. It always
    // returns true, even after a logged failure; the notification needs at least one updated row.
    public static boolean updateChatStatusByDataId(String currentUserId, String conversationId, String dataId, String dataType, int chatStatus, @Deprecated boolean isNotifyDataChanged) {
        int affectedCount = -1;
        try {
            DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
            ContentValues values = new ContentValues();
            values.put("chatStatus", Integer.valueOf(chatStatus));
            affectedCount = imRepository.update2(values, byConversAndMsgId, new String[]{conversationId, dataId});
        } catch (Throwable t) {
            Logger2.errorOrFile("IM_DB", "updateChatStatusByDataId msg--->>dataId:" + dataId, t, true);
        }
        if (affectedCount > 0) {
            if (isNotifyDataChanged) {
                notifyChange(ChatMessageDao.class);
            }
        }
        return true;
    }

    // Writes store_status and chatStatus together in a single update. A failure is logged and not
    // reported to the caller.
    public static void updateStoreStatusByDataId(String currentUserId, String conversationId, String dataId, String dataType, String storeStatus, int chatStatus) {
        try {
            DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
            ContentValues values = new ContentValues();
            values.put("store_status", storeStatus);
            values.put("chatStatus", Integer.valueOf(chatStatus));
            imRepository.update2(values, byConversAndMsgId, new String[]{conversationId, dataId});
        } catch (Throwable t) {
            Logger2.errorOrFile("IM_DB", "updateStoreStatusByDataId msg--->>dataId:" + dataId, t, true);
        }
    }

    // Sets bakType on the matching row and always returns true; when no row matches, nothing
    // changes and nothing reports it.
    public static boolean updateChatBakTypeByDataId(String currentUserId, String conversationId, String dataId, String dataType, String bakType) {
        DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
        try {
            ContentValues values = new ContentValues();
            values.put("bakType", bakType);
            imRepository.update2(values, byConversAndMsgId, new String[]{conversationId, dataId});
        } catch (Throwable t) {
            Logger2.errorOrFile("IM_DB", "updateChatBakTypeByDataId msg--->>dataId:" + dataId, t, true);
        }
        return true;
    }

    // Returns how many messages from other senders were newly inserted; a null or empty list
    // returns 0 at once. A single message goes through saveChatMessageResult and counts 1 when its
    // sender uid is known and is not currentUserId, whether its row was new or updated. Two or
    // more messages are written in one transaction into the repository of the first model's
    // conversation id and data type, so every model is stored there.
    public static int bulkMergeChats(String currentUserId, List<ChatModel> chatModels, boolean onlyInsert, boolean isNotifyDataChanged) {
        int size = chatModels == null ? 0 : chatModels.size();
        int unreadCount = 0;
        if (size <= 0) {
            return unreadCount;
        }
        if (chatModels.size() == 1) {
            saveChatMessageResult(currentUserId, chatModels.get(0), false, isNotifyDataChanged);
            ChatDetailBean dbchat = toChatDetailBean(chatModels.get(0));
            return (dbchat == null || dbchat.msgSenderUid == null || dbchat.msgSenderUid.equals(currentUserId)) ? 0 : 1;
        } else {
            String dataType = chatModels.get(0).getDataType() + "";
            String conversationId = chatModels.get(0).getConversationId();
            HashMap<String, SQLiteStatement> ustmtmap = new HashMap<>();
            HashMap<String, Boolean> userCache = new HashMap<>();
            SQLiteStatement statement = null;
            SQLiteStatement dbs = null;
            DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
            try {
                imRepository.beginTransaction2();
                // One insert statement and one update statement are compiled up front and rebound
                // for each message, rather than compiled per row.
                statement = imRepository.compileInsertStatement();
                dbs = imRepository.compileUpdateStatement();
                for (ChatModel chatModel : chatModels) {
                    ChatDetailBean dbbean = toChatDetailBean(chatModel);
                    if (dbbean != null) {
                        SQLiteStatement real;
                        // Example: with three models, where the second already exists and
                        // onlyInsert is true, the first and third are inserted and counted if
                        // someone else sent them; the second is left untouched and not counted.
                        long chatId = findChatId(imRepository, chatModel.getConversationId(), chatModel.getDataId());
                        if (chatId == -1) {
                            real = statement;
                            dbbean.bindArgs(real);
                            real.executeInsert();
                            if (!(dbbean.msgSenderUid == null || dbbean.msgSenderUid.equals(currentUserId))) {
                                unreadCount++;
                            }
                        } else {
                            real = null;
                            dbbean._id = chatId;
                            // With onlyInsert set, an existing row keeps its stored values and
                            // real stays null, so there are no bindings to clear.
                            if (!onlyInsert) {
                                real = dbs;
                                dbbean.bindArgsEndWithId(real);
                                if (DisplayUtils.isAtLeast(11)) {
                                    real.executeUpdateDelete();
                                } else {
                                    real.execute();
                                }
                            }
                        }
                        if (real != null) {
                            real.clearBindings();
                        }
                        // The key is the table name plus the sender uid, so each sender is merged
                        // at most once per call. A failed merge is not cached, so the next message
                        // from that sender tries again.
                        String userIdKey = imRepository.getTableName() + dbbean.msgSenderUid;
                        if (userCache.containsKey(userIdKey)) {
                            continue;
                        }
                        try {
                            UserVO user = ((MessageVO) chatModel.getContent()).getSender();
                            DbRepository<ChatActorBean> chatActorRepository = createRepository(ChatActorBean.class);
                            // Passing the shared ustmtmap lets mergeChatActor reuse its compiled
                            // actor statements across messages instead of closing them each time.
                            mergeChatActor(chatActorRepository, user, dbbean.msgCreatedAt, ustmtmap);
                            userCache.put(userIdKey, Boolean.valueOf(true));
                        } catch (Throwable t2) {
                            Logger2.errorOrFile("IM_DB", "bulkMerge mergeChatActor---->>userKey:" + userIdKey, t2, true);
                        }
                    }
                }
                imRepository.setTransactionSuccessful2();
            } catch (Throwable t) {
                Logger2.errorOrFile("IM_DB", "bulkMerge error:", t, true);
            } finally {
                // The transaction ends first; then both message statements and the cached actor
                // statements are closed. This happens both on success and after a logged failure.
                imRepository.endTransaction2();
                if (statement != null) {
                    statement.close();
                }
                if (dbs != null) {
                    dbs.close();
                }
                closeStatements(ustmtmap);
            }
            // The batch notification depends only on the flag, not on how many rows were written.
            if (isNotifyDataChanged) {
                notifyChange(ChatMessageDao.class);
            }
            return unreadCount;
        }
    }

    // Closes each statement in the map and ignores errors from each close so that one failure does
    // not stop the rest. It then clears the map so the same statements are not closed again
    // through it. A null or empty map is left alone.
    public static void closeStatements(HashMap<String, SQLiteStatement> ustmtmap) {
        if (ustmtmap != null) {
            if (ustmtmap.size() > 0) {
                Collection<SQLiteStatement> statements = ustmtmap.values();
                if (statements == null || statements.size() <= 0) {
                    return;
                }
                for (SQLiteStatement statement : statements) {
                    try {
                        statement.close();
                    } catch (Throwable th) {
                    }
                }
                ustmtmap.clear();
            }
        }
    }

    // Marks rows rather than deleting them, setting chatStatus to 4 and msgFlagStatus to read.
    // Only rows of the conversation with the given flag and direction whose chatStatus is neither
    // 4 nor 3 are touched. The time column is lstmodify when isTo is set and msgCreatedAt
    // otherwise, compared inclusively with endTime; with isTo false and endTime 5000, a row
    // created at 5000 is marked and one at 5001 is not. Returns true when a row changed.
    public static boolean deleteChatsBeforeTime(String conversationId, long endTime, String chatFlag, boolean isTo, String dataType) {
        try {
            DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
            ContentValues values = new ContentValues();
            values.put("chatStatus", Integer.valueOf(4));
            values.put("msgFlagStatus", "read");
            StringBuilder where = new StringBuilder(flagNotFinishedWhere);
            where.append(" AND ").append(isTo ? "lstmodify" : "msgCreatedAt").append(" <=? ");
            int affected = imRepository.update2(values, where.toString(), new String[]{conversationId, chatFlag, isTo ? "1" : "0", "4", "3", "" + endTime});
            return affected > 0;
        } catch (Throwable t) {
            Logger2.errorOrFile("IM_DB", "delete-->>by time:" + endTime, t, true);
            return false;
        }
    }

    // Sets need_delete to 1 on rows of the conversation and flag that have chatStatus 4 and
    // need_delete 0, only where store_status is null or blank after trim, so rows with a store
    // status are kept. Exceptions are not caught here and reach the caller. Returns true when at
    // least one row was flagged.
    public static boolean markChatsNeedDelete(String conversationId, String chatFlag, String dataType) {
        DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
        ContentValues values = new ContentValues();
        values.put("need_delete", Integer.valueOf(1));
        StringBuilder where = new StringBuilder(pendingDeleteWhere).append(" AND ").append("( ").append("store_status").append(" IS NULL OR trim(").append("store_status").append(")='')");
        int affectedCount = imRepository.update2(values, where.toString(), new String[]{conversationId, chatFlag, "4", "0"});
        return affectedCount > 0;
    }

    // Deletes the conversation's rows whose msgCreatorType is SYSTEMNG or SYSTEM, with both
    // literals bound as arguments after the conversation id. Exceptions reach the caller.
    public static void deleteSystemChats(String conversationId, String dataType) {
        DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
        StringBuilder where = new StringBuilder(conversationWhere).append(" AND (").append("msgCreatorType").
                append("=? OR ").append("msgCreatorType").append("=? )");
        imRepository.delete2(where.toString(), new String[]{conversationId, "SYSTEMNG", "SYSTEM"});
    }

    // Here chatId is matched against the message id column, not the row _id. The offline task for
    // this type and id is deleted even when no row was removed or the delete failed. Always
    // returns true.
    public static boolean deleteChatByChatId(String currentUserId, String conversationId, String chatId, String dataType, String type, @Deprecated boolean isNotifyDataChanged) {
        int affectedCount = -1;
        try {
            DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
            affectedCount = imRepository.delete2(byConversAndMsgId, new String[]{conversationId, chatId});
        } catch (Throwable t) {
            Logger2.errorOrFile("IM_DB", "delete-->>chatId:" + chatId, t, true);
        }
        OfflineTaskManager.deleteTask(AppContextHolder.getInstance().getContext(), AppContextHolder.getInstance().getUserId(), type, chatId);
        if (affectedCount > 0) {
            if (isNotifyDataChanged) {
                notifyChange(ChatMessageDao.class);
            }
        }
        return true;
    }

    // Removes every row of the conversation. Offline tasks that refer to the conversation are
    // cleared only when rows were removed: under PSMS for data type 0 and PUBSMS for 1, and no
    // other data type clears tasks. Always returns true.
    public static boolean deleteByConversationId(String currentUserId, String conversationId, String dataType, @Deprecated boolean isNotifyDataChanged) {
        int affectedCount = -1;
        try {
            DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
            affectedCount = imRepository.delete2(conversationWhere, new String[]{conversationId});
        } catch (Throwable t) {
            Logger2.errorOrFile("IM_DB", "deleteByConversationId-->>conversationId:" + conversationId, t, true);
        }
        if (affectedCount > 0) {
            Context context = AppContextHolder.getInstance().getContext();
            String userId = AppContextHolder.getInstance().getUserId();
            if ("0".equals(dataType)) {
                OfflineTaskManager.deleteTaskByRefId(context, userId, "PSMS", conversationId);
            } else if ("1".equals(dataType)) {
                OfflineTaskManager.deleteTaskByRefId(context, userId, "PUBSMS", conversationId);
            }
            if (isNotifyDataChanged) {
                notifyChange(ChatMessageDao.class);
            }
        }
        return true;
    }

    // Returns up to limit messages of the conversation whose chatStatus is not 3, oldest
    // msgCreatedAt first, with no sender attached. Exceptions, including a failed number parse in
    // toChatModel, reach the caller.
    public static List<ChatModel> queryPendingChats(String conversationId, String dataType, int limit) {
        DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
        StringBuilder where = new StringBuilder(conversationWhere).append(" AND ").append("chatStatus").append(" !=? ");
        String limitStr = "0," + limit;
        FluentList<ChatDetailBean> chatDetailList = imRepository.query3(where.toString(), new String[]{conversationId, "3"}, "msgCreatedAt", limitStr);
        return chatDetailList.map(bean -> toChatModel(bean, null));
    }

    // Returns the message with its sender taken from the actor table, or null when the row is
    // missing or the lookup fails. The given dataType is copied onto the model because toChatModel
    // does not set it.
    public static ChatModel queryChatByDataId(String currentUserId, String conversationId, String dataId, String dataType) {
        ChatModel chatModel = null;
        try {
            DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
            ChatDetailBean dbchat = imRepository.queryFirst(byConversAndMsgId, new String[]{conversationId, dataId});
            if (dbchat != null) {
                DbRepository<ChatActorBean> userRepository = createRepository(ChatActorBean.class);
                UserVO user = queryActorUser(userRepository, dbchat.msgSenderUid);
                chatModel = toChatModel(dbchat, user);
                if (chatModel != null) {
                    chatModel.setDataType(dataType);
                }
            }
        } catch (Throwable t) {
            Logger2.errorOrFile("IM_DB", "queryChatByDataId-->>dataId:" + dataId, t, true);
        }
        return chatModel;
    }

    // Pages toward older messages and skips rows flagged need_delete. With oldestModify above 0,
    // only rows with lstmodify at or below it qualify; 0 or less means no bound. Page index -1
    // picks the newest pageSize matches, returned oldest first. The map holds totalSize and list,
    // and after a failure it holds 0 and an empty list.
    public static Map<String, Object> queryChatPageBackward(String currentUserId, String conversationId, String dataType, long oldestModify, int pageSize, Map<String, UserVO> userCache) {
        Map<String, Object> chatMap = null;
        try {
            DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
            String[] selectionArgs = null;
            StringBuilder append = new StringBuilder(conversationWhere).append(" AND ").append("need_delete").append(" =0 ");
            boolean needLstModifyWhere = oldestModify > 0;
            if (needLstModifyWhere) {
                append.append(" AND ").append("lstmodify").append("<= ? ");
                selectionArgs = new String[]{conversationId, String.valueOf(oldestModify)};
            } else {
                selectionArgs = new String[]{conversationId};
            }
            chatMap = queryMapPage(imRepository, dataType, append.toString(), selectionArgs, -1, pageSize, userCache);
        } catch (Throwable t) {
            Logger2.errorOrFile("IM_DB", "queryMapForward_-->>conversationId:" + conversationId, t, true);
        }
        if (chatMap == null) {
            chatMap = new HashMap<>();
        }
        if (chatMap.size() <= 0) {
            chatMap.put("totalSize", Integer.valueOf(0));
            chatMap.put("list", new ArrayList<>());
        }
        return chatMap;
    }

    // Returns up to limit rows of the conversation that have need_delete 1, oldest msgCreatedAt
    // first, with no sender. Exceptions reach the caller.
    public static List<ChatModel> queryNeedDeleteChats(String conversationId, String dataType, int limit) {
        DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
        StringBuilder where = new StringBuilder(conversationWhere);
        where.append(" AND ");
        where.append(buildColumns("need_delete"));
        String limitStr2 = "0," + limit;
        FluentList<ChatDetailBean> chatDetailList = imRepository.query3(where.toString(), new String[]{conversationId, "1"}, "msgCreatedAt", limitStr2);
        return chatDetailList.map(bean -> toChatModel(bean, null));
    }

    // Works like queryChatPageBackward but with a lower bound of lstmodify at or above
    // lstModifyFrom, and it includes rows flagged need_delete. The same last-page rule applies, so
    // only the newest pageSize matches come back.
    public static Map<String, Object> queryChatPageForward(String currentUserId, String conversationId, String dataType, long lstModifyFrom, int pageSize, Map<String, UserVO> userCache) {
        Map<String, Object> chatMap = null;
        try {
            DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
            String[] selectionArgs = null;
            StringBuilder append = new StringBuilder(conversationWhere);
            boolean needLstModifyWhere = lstModifyFrom > 0;
            if (needLstModifyWhere) {
                append.append(" AND ").append("lstmodify").append(">= ? ");
                selectionArgs = new String[]{conversationId, String.valueOf(lstModifyFrom)};
            } else {
                selectionArgs = new String[]{conversationId};
            }
            String where = append.toString();
            chatMap = queryMapPage(imRepository, dataType, where, selectionArgs, -1, pageSize, userCache);
        } catch (Throwable t) {
            Logger2.errorOrFile("IM_DB", "queryMapForward-->>conversationId:" + conversationId, t, true);
        }
        if (chatMap == null) {
            chatMap = new HashMap<>();
        }
        if (chatMap.size() <= 0) {
            chatMap.put("totalSize", Integer.valueOf(0));
            chatMap.put("list", new ArrayList<>());
        }
        return chatMap;
    }

    // Returns every message of the conversation whose isTo is not 1 and whose id is not in
    // exceptDataIds, optionally limited to lstmodify at or above lstModifyFrom, oldest lstmodify
    // first. Page index and page size are both -1, so queryChatPage applies no limit. An error
    // yields an empty list, never null.
    public static List<ChatModel> queryNewChatList(String currentUserId, String conversationId, String dataType, long lstModifyFrom, ArrayList<String> exceptDataIds, Map<String, UserVO> userCache) {
        List<ChatModel> chatList = null;
        try {
            DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
            String[] selectionArgs = null;
            StringBuilder append = new StringBuilder(conversationWhere);
            append.append(" AND ").append("isTo").append("!=1 ");
            boolean needLstModifyWhere = lstModifyFrom > 0;
            if (needLstModifyWhere) {
                append.append(" AND ").append("lstmodify").append(">= ? ");
                selectionArgs = new String[]{conversationId, String.valueOf(lstModifyFrom)};
            } else {
                selectionArgs = new String[]{conversationId};
            }
            int exceptSize = exceptDataIds == null ? 0 : exceptDataIds.size();
            // Excluded ids are inlined as quoted literals rather than bound, so selectionArgs
            // keeps only the conversation id and the optional time bound. For example, ids a and
            // b'c give NOT IN('a','b''c').
            if (exceptSize > 0) {
                append.append(" AND ").append("msgId").append(" NOT IN(");
                for (int i = 0; i < exceptSize; i++) {
                    if (i != 0) {
                        append.append(",");
                    }
                    // quotes inside ids are doubled to keep the literal intact
                    append.append("'").append(String.valueOf(exceptDataIds.get(i)).replace("'", "''")).append("'");
                }
                append.append(")");
            }
            String where = append.toString();
            int totalSize = countChats(imRepository, where, selectionArgs);
            chatList = queryChatPage(imRepository, dataType, where, selectionArgs, totalSize, -1, -1, userCache);
        } catch (Throwable t) {
            Logger2.errorOrFile("IM_DB", "queryNewChatList-->>conversationId:" + conversationId, t, true);
        }
        if (chatList == null) {
            chatList = new ArrayList<>();
        }
        return chatList;
    }

    // Works like queryNewChatList without the isTo filter, so messages of both directions are
    // returned.
    public static List<ChatModel> queryNewChatListAll(String currentUserId, String conversationId, String dataType, long lstModifyFrom, ArrayList<String> exceptDataIds, Map<String, UserVO> userCache) {
        List<ChatModel> chatList = null;
        try {
            DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
            String[] selectionArgs = null;
            StringBuilder append = new StringBuilder(conversationWhere);
            boolean needLstModifyWhere = lstModifyFrom > 0;
            if (needLstModifyWhere) {
                append.append(" AND ").append("lstmodify").append(">= ? ");
                selectionArgs = new String[]{conversationId, String.valueOf(lstModifyFrom)};
            } else {
                selectionArgs = new String[]{conversationId};
            }
            int exceptSize = exceptDataIds == null ? 0 : exceptDataIds.size();
            if (exceptSize > 0) {
                append.append(" AND ").append("msgId").append(" NOT IN(");
                for (int i = 0; i < exceptSize; i++) {
                    if (i != 0) {
                        append.append(",");
                    }
                    // quotes inside ids are doubled to keep the literal intact
                    append.append("'").append(String.valueOf(exceptDataIds.get(i)).replace("'", "''")).append("'");
                }
                append.append(")");
            }
            String where = append.toString();
            int totalSize = countChats(imRepository, where, selectionArgs);
            chatList = queryChatPage(imRepository, dataType, where, selectionArgs, totalSize, -1, -1, userCache);
        } catch (Throwable t) {
            Logger2.errorOrFile("IM_DB", "queryNewChatList-->>conversationId:" + conversationId, t, true);
        }
        if (chatList == null) {
            chatList = new ArrayList<>();
        }
        return chatList;
    }

    // Counts the _id values of rows that match the where clause and its arguments.
    public static int countChats(DbRepository<ChatDetailBean> imRepository, String where, String[] selectionArgs) {
        return imRepository.count2("_id", where, selectionArgs);
    }

    // Counts the matches first and then reads the page in a separate query, so totalSize is the
    // full match count while list holds at most pageSize rows.
    private static Map<String, Object> queryMapPage(DbRepository<ChatDetailBean> imRepository, String dataType, String where, String[] selectionArgs, int pageIndex, int pageSize, Map<String, UserVO> userCache) {
        Map<String, Object> pageMap = new HashMap<>();
        int totalSize = countChats(imRepository, where, selectionArgs);
        pageMap.put("totalSize", Integer.valueOf(totalSize));
        List<ChatModel> list = queryChatPage(imRepository, dataType, where, selectionArgs, totalSize, pageIndex, pageSize, userCache);
        pageMap.put("list", list);
        return pageMap;
    }

    // currentPage is used as a row offset, not a page number. With 45 matches, pageSize 20 and -1,
    // the offset becomes 25 and the limit 25 , 20 returns the last 20 rows. With 10 matches, the
    // offset -10 is raised to 0. When pageSize is not positive, no limit string is built and every
    // match is returned, ordered by lstmodify ascending.
    private static List<ChatModel> queryChatPage(DbRepository<ChatDetailBean> imRepository, final String dataType, String where, String[] selectionArgs, int totalSize, int currentPage, int pageSize, Map<String, UserVO> cachedUserMap) {
        // -1 selects the last page
        if (currentPage == -1) {
            currentPage = totalSize - pageSize;
        }
        if (currentPage < 0) {
            currentPage = 0;
        }
        String limitStr = currentPage >= 0 && pageSize > 0 ? currentPage + " , " + pageSize : null;
        // Sender lookups go into the caller's map when one is given, so it fills up across calls.
        // A null result is stored too, and containsKey then stops repeat queries for unknown
        // senders.
        final Map<String, UserVO> users = cachedUserMap == null ? new HashMap<>() : cachedUserMap;
        return imRepository.query3(where, selectionArgs, orderByLstModifyAsc(), limitStr).map(new Converter2<ChatDetailBean, ChatModel>() {
            @Override
            public ChatModel convert(ChatDetailBean bean) {
                UserVO information = null;
                if (users.containsKey(bean.msgSenderUid)) {
                    information = users.get(bean.msgSenderUid);
                } else {
                    information = ChatMessageDao.queryActorUser(ChatMessageDao.createRepository(ChatActorBean.class), bean.msgSenderUid);
                    users.put(bean.msgSenderUid, information);
                }
                ChatModel chat = ChatMessageDao.toChatModel(bean, information);
                if (chat != null) {
                    chat.setDataType(dataType);
                }
                return chat;
            }
        });
    }

    // Returns the 60 most recently modified messages of this metaType, newest first, each with its
    // sender. Senders are cached only for this call. An error before the result is assigned leaves
    // the initial empty list.
    public static List<ChatModel> queryChatsByMetaType(String currentUserId, String conversationId, final String dataType, int metaType) {
        List<ChatModel> chatList = new ArrayList<>();
        try {
            DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
            final HashMap<String, UserVO> userCache = new HashMap<>();
            chatList = imRepository.query3(metaTypeWhere, new String[]{conversationId, String.valueOf(metaType)}, "lstmodify DESC ", "0, 60").map(new Converter2<ChatDetailBean, ChatModel>() {
                @Override
                public ChatModel convert(ChatDetailBean bean) {
                    UserVO information = null;
                    if (userCache.containsKey(bean.msgSenderUid)) {
                        information = userCache.get(bean.msgSenderUid);
                    } else {
                        DbRepository<ChatActorBean> userRepository = ChatMessageDao.createRepository(ChatActorBean.class);
                        information = ChatMessageDao.queryActorUser(userRepository, bean.msgSenderUid);
                        userCache.put(bean.msgSenderUid, information);
                    }
                    ChatModel chat = ChatMessageDao.toChatModel(bean, information);
                    if (chat != null) {
                        chat.setDataType(dataType);
                    }
                    return chat;
                }
            });
        } catch (Throwable t) {
            Logger2.errorOrFile("IM_DB", "queryListByMetaType-->>conversationId:" + conversationId, t, true);
        }
        return chatList;
    }

    // The shared ascending order that queryChatPage uses.
    public static final String orderByLstModifyAsc() {
        return "lstmodify ASC ";
    }

    // Works in two steps: it reads the highest lstmodify of the conversation, then fetches one row
    // with lstmodify at or above it, and only rows equal to that maximum can match. An empty
    // conversation, or a highest value of 0 or less, gives null. The sender comes from the actor
    // table, and the given dataType is set on the model.
    public static ChatModel queryLatestModifiedChat(String currentUserId, String dataType, String conversationId) {
        ChatModel chatModel = null;
        try {
            DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
            List<ChatDetailBean> chatModels = imRepository.query2(new String[]{"lstmodify"},
                    conversationWhere, new String[]{conversationId}, "lstmodify DESC ", "0,1");
            long latestLstModify = -1;
            if (chatModels != null && chatModels.size() > 0) {
                latestLstModify = chatModels.get(0).lstmodify;
            }
            if (latestLstModify > 0) {
                ChatDetailBean chat = imRepository.queryFirst(conversationSinceWhere,
                        new String[]{conversationId, String.valueOf(latestLstModify)});
                if (chat != null) {
                    DbRepository<ChatActorBean> userRepository = createRepository(ChatActorBean.class);
                    chatModel = toChatModel(chat, queryActorUser(userRepository, chat.msgSenderUid));
                    if (chatModel != null) {
                        chatModel.setDataType(dataType);
                    }
                }
            }
        } catch (Throwable t) {
            Logger2.errorOrFile("IM_DB", "queryMaxMdfyTimeChatModel-->>conversationId:" + conversationId, t, true);
        }
        return chatModel;
    }

    // Builds a ChatModel and its MessageVO from a stored row, setting postId, live avatar and
    // store status on both. Integer.parseInt is applied to chatStatus and metaType, so a null or
    // non-numeric stored value throws NumberFormatException. toChatDetailBean stores both values
    // as String.valueOf of an int. The user may be null and is then set as the sender as is.
    public static ChatModel toChatModel(ChatDetailBean dbchat, UserVO user) {
        ChatModel chatModel = ChatModel.createEmptyModel();
        chatModel.setId(dbchat._id);
        chatModel.setConversationId(dbchat.conversId);
        chatModel.setDataId(dbchat.msgId);
        chatModel.setBakType(dbchat.bakType);
        chatModel.setChatStatus(Integer.parseInt(dbchat.chatStatus));
        chatModel.setIsto(dbchat.isTo);
        chatModel.setMetaType(Integer.parseInt(dbchat.metaType));
        chatModel.setPostId(dbchat.postId);
        chatModel.setLiveAvatar(dbchat.liveAvatarUrl);
        chatModel.setNeedDelete(dbchat.needDelete);
        chatModel.setLstModify(dbchat.lstmodify);
        chatModel.setStoreStatus(dbchat.storeStatus);
        MessageVO message = new MessageVO();
        message.setId(dbchat.msgId);
        message.setContent(dbchat.msgContent);
        message.setCreatedAt(new Date(dbchat.msgCreatedAt));
        message.setCreatorType(dbchat.msgCreatorType);
        message.setFlag(dbchat.msgFlag);
        message.setFlagStatus(dbchat.msgFlagStatus);
        message.setNeedCallback(dbchat.msgNeedCallback);
        message.setRead(dbchat.msgIsRead);
        message.setTrust(dbchat.msgIsTrust);
        message.setAttachmentType(dbchat.msgType);
        message.setValidTime(dbchat.msgValidTime);
        message.setSender(user);
        message.setPostId(dbchat.postId);
        message.setLiveAvatar(dbchat.liveAvatarUrl);
        message.setStoreStatus(dbchat.storeStatus);
        List<Map<String, Object>> attachmentList = null;
        // Attachments are stored as a JSON array string. An empty string, a parse error, a null
        // result or a non-list result, whose ClassCastException is caught as well, all leave an
        // empty list rather than null.
        if (!TextUtils.isEmpty(dbchat.msgAttachments)) {
            try {
                attachmentList = (List) JSON.parse(dbchat.msgAttachments);
            } catch (Throwable th) {
            }
        }
        if (attachmentList == null) {
            attachmentList = new ArrayList<>();
        }
        message.setAttachments(attachmentList);
        chatModel.setContent(message);
        return chatModel;
    }

    // Returns null when the content is not a MessageVO, which callers treat as nothing to write.
    // _id is left unset, and callers set it before an update. msg.getCreatedAt() must not be null,
    // because its time is read directly.
    public static ChatDetailBean toChatDetailBean(ChatModel chatModel) {
        ChatDetailBean toChatDetailBean = null;
        Object content = chatModel.getContent();
        if (content instanceof MessageVO) {
            MessageVO msg = (MessageVO) content;
            toChatDetailBean = new ChatDetailBean();
            toChatDetailBean.conversId = chatModel.getConversationId();
            toChatDetailBean.msgId = chatModel.getDataId();
            toChatDetailBean.metaType = String.valueOf(chatModel.getMetaType());
            toChatDetailBean.isTo = chatModel.isto();
            toChatDetailBean.chatStatus = String.valueOf(chatModel.getChatStatus());
            toChatDetailBean.bakType = chatModel.getBakType();
            toChatDetailBean.needDelete = chatModel.isNeedDelete();
            toChatDetailBean.msgType = msg.getAttachmentType();
            toChatDetailBean.msgContent = msg.getContent();
            List<Map<String, Object>> attachments = msg.getAttachments();
            // Null attachments are stored as an empty string, which toChatModel reads back as an
            // empty list.
            if (attachments == null) {
                toChatDetailBean.msgAttachments = "";
            } else {
                toChatDetailBean.msgAttachments = JSON.toJSONString(attachments);
            }
            if (msg.getSender() != null) {
                toChatDetailBean.msgSenderUid = msg.getSender().getId();
            }
            toChatDetailBean.msgFlag = msg.getFlag();
            toChatDetailBean.msgFlagStatus = msg.getFlagStatus();
            toChatDetailBean.msgIsRead = msg.isRead();
            toChatDetailBean.msgCreatorType = msg.getCreatorType();
            toChatDetailBean.msgValidTime = msg.getValidTime();
            toChatDetailBean.msgCreatedAt = msg.getCreatedAt().getTime();
            // lstmodify falls back to the creation time when the model has none: lstModify 0 with
            // createdAt 1000 stores 1000, while lstModify 1500 stores 1500.
            toChatDetailBean.lstmodify = chatModel.getLstModify() > 0 ? chatModel.getLstModify() : toChatDetailBean.msgCreatedAt;
            toChatDetailBean.msgIsTrust = msg.isTrust();
            // A null needCallback is stored as false.
            if (msg.getNeedCallback() != null) {
                toChatDetailBean.msgNeedCallback = msg.getNeedCallback();
            } else {
                toChatDetailBean.msgNeedCallback = false;
            }
            toChatDetailBean.postId = chatModel.getPostId();
            toChatDetailBean.liveAvatarUrl = chatModel.getLiveAvatar();
            toChatDetailBean.storeStatus = chatModel.getStoreStatus();
        }
        return toChatDetailBean;
    }

    // lstModify is set to the current time here, but mergeChatActor replaces it with the
    // message-based timestamp before binding. aliasName is not taken from the UserVO.
    private static ChatActorBean toChatActorBean(UserVO user) {
        ChatActorBean actor = new ChatActorBean();
        actor.uid = user.getId();
        actor.avatar = user.getAvatar();
        actor.name = user.getName();
        actor.lstModify = System.currentTimeMillis();
        return actor;
    }

    // Prefers a non-empty alias over the name, and the single stored avatar fills both avatar and
    // avatarBig. A null actor gives null.
    private static UserVO toUserVO(ChatActorBean actor) {
        UserVO userVO = null;
        if (actor != null) {
            userVO = new UserVO();
            userVO.setAvatar(actor.avatar);
            userVO.setAvatarBig(actor.avatar);
            if (TextUtils.isEmpty(actor.aliasName)) {
                userVO.setName(actor.name);
            } else {
                userVO.setName(actor.aliasName);
            }
            userVO.setId(actor.uid);
        }
        return userVO;
    }

    // For each conversation key, deletes the listed message ids from the data type 0 repository,
    // binding one placeholder per id. The try wraps the whole loop, so an exception stops the
    // remaining conversations; it is logged and not rethrown.
    public static void deleteComposeMsgs(Map<String, List<String>> toClearSessionMsgsMap) {
        try {
            if (toClearSessionMsgsMap != null) {
                if (!toClearSessionMsgsMap.isEmpty()) {
                    for (Map.Entry<String, List<String>> entry : toClearSessionMsgsMap.entrySet()) {
                        DbRepository<ChatDetailBean> imRepository = createRepository(entry.getKey(), "0");
                        List<String> msgIds = entry.getValue();
                        String[] args = new String[msgIds.size()];
                        StringBuilder sb = new StringBuilder();
                        sb.append("msgId").append(" IN (");
                        for (int i = 0; i < args.length; i++) {
                            if (i != 0) {
                                sb.append(",");
                            }
                            sb.append("?");
                            args[i] = String.valueOf(msgIds.get(i));
                        }
                        sb.append(" ) ");
                        imRepository.delete2(sb.toString(), args);
                    }
                }
            }
        } catch (Throwable th) {
            Logger2.errorOrFile("DELETE_PUSH", "delete error", th, true);
        }
    }

    // Marks every message of the conversation as read (msgIsRead). Errors are logged; the
    // notification fires only when a row changed.
    public static boolean clearUnread(String currentUserId, String conversationId, String dataType, @Deprecated boolean isNotifyDataChanged) {
        int affectedCount = -1;
        try {
            DbRepository<ChatDetailBean> imRepository = createRepository(conversationId, dataType);
            ContentValues values = new ContentValues();
            values.put("msgIsRead", Boolean.TRUE);
            // Only rows still stored with msgIsRead 0 are selected, so rows that were already read
            // do not count toward the result. The method returns true only when at least one row
            // changed.
            affectedCount = imRepository.update2(values, conversationWhere + " AND msgIsRead =? ", new String[]{conversationId, "0"});
        } catch (Throwable t) {
            Logger2.errorOrFile("IM_DB", "clearUnread-->>conversationId:" + conversationId, t, true);
        }
        if (affectedCount > 0 && isNotifyDataChanged) {
            notifyChange(ChatMessageDao.class);
        }
        return affectedCount > 0;
    }
}
