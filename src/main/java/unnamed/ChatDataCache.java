/*
 * Process-wide holder for chat data that forwards paged and incremental message queries to
 * ChatMessageDao. Each of the four query methods passes the current user id from AppContextHolder
 * and the same user map. updateCachedUser edits a cached user in place, so later query results
 * that hold that object see the new values, and clearUsers empties the map. A plain unread counter
 * is kept alongside and has no link to the queries.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.UserVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息聊天单例
 */
public class ChatDataCache {

    /**
     * One instance per process. The synchronized user map is handed to every ChatMessageDao
     * query, so all of them share the same user objects.
     */
    private static ChatDataCache INSTANCE = new ChatDataCache();
    private int unreadCount;
    private final Map<String, UserVO> userMap;


    private ChatDataCache() {
        unreadCount = 0;
        // Collections.synchronizedMap locks each single get, put or clear on the map; a get
        // followed by setters, as in updateCachedUser, is a separate series of steps.
        userMap = Collections.synchronizedMap(new HashMap<String, UserVO>());
    }

    public static ChatDataCache getInstance() {
        return ChatDataCache.INSTANCE;
    }

    /**
     * 分页查询聊天消息
     *
     * @param conversationId    conversationId
     * @param dataType          dataType
     * @param baseMessageTime   baseMessageTime
     * @param loadedMessageSize loadedMessageSize
     */
    public Map<String, Object> queryMessageMap(String conversationId, String dataType, long baseMessageTime, int loadedMessageSize) {
        String userId = AppContextHolder.getInstance().getUserId();
        // Takes the same kinds of arguments as queryMessageMapPaged but calls ChatMessageDao's
        // backward page query; the keys of the returned map are set by ChatMessageDao.
        Map<String, Object> messageMap = ChatMessageDao.queryChatPageBackward(userId, conversationId, dataType, baseMessageTime, loadedMessageSize, userMap);
        return messageMap;
    }

    public Map<String, Object> queryMessageMapPaged(String currentContactId, String currentContactDataType, long baseTime, int loadedCount) {
        String userId = AppContextHolder.getInstance().getUserId();
        // Forward counterpart of queryMessageMap, with the same user id and user map passed
        // through.
        Map<String, Object> messageMap = ChatMessageDao.queryChatPageForward(userId, currentContactId, currentContactDataType, baseTime, loadedCount, userMap);
        return messageMap;
    }


    public List<ChatModel> queryMessageList(String currentContactId, String currentContactDataType, long lastMessageTime, ArrayList<String> loadedMessageIds) {
        String userId = AppContextHolder.getInstance().getUserId();
        // Calls queryNewChatListAll, while queryFilteredMessages calls queryNewChatList with the
        // same kind of arguments.
        List<ChatModel> messageMap = ChatMessageDao.queryNewChatListAll(userId, currentContactId, currentContactDataType, lastMessageTime, loadedMessageIds, userMap);
        return messageMap;
    }

    /**
     * Returns null for a null or empty userId, or for an id not in the map. Otherwise it sets name
     * and nick on the cached instance itself and returns it, so nothing has to be put back into
     * the map.
     */
    public UserVO updateCachedUser(String userId, String name, String alias) {
        UserVO tempsUser;
        if (TextUtils.isEmpty(userId)) {
            tempsUser = null;
        } else {
            tempsUser = userMap.get(userId);
            if (tempsUser != null) {
                tempsUser.setName(name);
                tempsUser.setNick(alias);
            }
        }

        return tempsUser;

    }

    public void clearUsers() {
        userMap.clear();
    }


    /**
     * Plain int field with no locking, 0 until setUnreadCount is called.
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int count) {
        unreadCount = count;
    }

    /**
     * Same flow as queryMessageList, but it goes through ChatMessageDao.queryNewChatList instead
     * of queryNewChatListAll.
     */
    public List<ChatModel> queryFilteredMessages(String conversationId, String dataType, long beginPos, ArrayList<String> uuids) {
        String userId = AppContextHolder.getInstance().getUserId();
        return ChatMessageDao.queryNewChatList(userId, conversationId, dataType, beginPos, uuids, userMap);
    }
}
