package com.alibaba.android.babylon.biz.im.chat.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.alibaba.android.babylon.im.chat.view.ChatContentListView;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.LWDSPaging;
import com.alibaba.android.babylon.model.UserPageInfo;
import com.selrovel.openapi.model.MessageResultCursorList;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.BurnMessageHelper;
import unnamed.ChatDataCache;
import unnamed.ChatMessageDao;
import unnamed.ChatPageHelper;
import unnamed.CountdownManager;
import unnamed.Logger2;
import unnamed.MessageAdapter;
import unnamed.SelrovelApiCallback;
import unnamed.ThreadPools;

/**
 * Loads the messages of a chat screen: a page from the local store first, older pages from the
 * store or, once it runs out, from the server (the server cursor is kept in the chat's page info
 * as pageExtra, -1 when the server has nothing older), and the unread messages of a burn chat.
 * Every batch goes to the appender on the screen's handler, tagged with how it was loaded.
 */
public class LoadChatData {

    private static final String TAG = "LoadChatData";
    /** Chats are stored with data type "0" (public platform "1", event notice "2"). */
    private static final String CHAT_DATA_TYPE = "0";

    public enum Operation {
        /** the first page of the screen */
        Init,
        /** messages newer than the last shown one */
        NewChat,
        /** newer messages fetched from the server after the first page (one-to-one chats) */
        Increment,
        /** a message the user just sent */
        AddNewChat,
        /** an older page from the local store */
        LocalBackPage,
        /** an older page from the server */
        BackPage
    }

    /**
     * Takes a loaded batch (on the screen's handler).
     */
    public interface ChatAppender {
        void appendChats(Operation operation, List<ChatModel> chats);
    }

    public interface ChatLoadCallback {
        /** Whether the chat is a burn-after-reading chat (only its unread messages are loaded). */
        boolean isBurnMode();

        void onLoadFinished();

        void onLoadFailed();

        /**
         * A batch that ends at the newest message was shown: lastChat, its last chat, is on
         * screen.
         */
        void onLastChatVisible(ChatModel lastChat);

        /** The screen's main-thread handler. */
        Handler getHandler();
    }

    private final Context context;
    private final String userId;
    private final ChatAppender appender;
    private final ChatLoadCallback callback;
    private final MessageAdapter adapter;
    private final ChatContentListView listView;
    private final View bottomBar;

    private final LWDSPaging paging = new LWDSPaging();
    private UserPageInfo pageInfo = UserPageInfo.createEmptyUserPageModel();
    private String conversationId;
    private int unreadCount;
    private boolean loadingBackPage;

    public LoadChatData(Context context, String userId, ChatAppender appender, ChatLoadCallback callback,
                        MessageAdapter adapter, ChatContentListView listView, View bottomBar) {
        this.context = context;
        this.userId = userId;
        this.appender = appender;
        this.callback = callback;
        this.adapter = adapter;
        this.listView = listView;
        this.bottomBar = bottomBar;
    }

    /**
     * A burn message that was read and whose countdown has ended (or never started): it is no
     * longer shown.
     */
    public static boolean isExpired(ChatModel chat) {
        if (chat == null || !BurnMessageHelper.isBurned(chat)) {
            return false;
        }
        return !(CountdownManager.hasTimer(chat.getDataId())
                && CountdownManager.obtainDefaultTimer(chat.getDataId()).getRemaining() > 0);
    }

    /**
     * Restores the unread count the screen had before it was recreated.
     */
    public void setSavedState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            unreadCount = savedInstanceState.getInt("loader_unread_count", unreadCount);
        }
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * How many unread messages the session had when the chat was opened; the first page is at
     * least that long so they all show.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setPagingMode(LWDSPaging.PagingMode mode) {
        paging.setBackPageMode(mode);
    }

    public UserPageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * Reads the stored page info of the conversation (input draft, server cursor).
     */
    public void refreshPageInfo(String conversationId) {
        this.conversationId = conversationId;
        UserPageInfo stored = ChatPageHelper.loadChatPage(userId, conversationId);
        pageInfo = stored != null ? stored : UserPageInfo.createEmptyUserPageModel();
    }

    /**
     * The unread messages are all on screen; the tip telling of them goes away.
     */
    public void hideUnreadTip() {
        unreadCount = 0;
        listView.setHasUnloadData(false);
    }

    private int firstPageSize() {
        return Math.max(paging.getPageSize(), unreadCount);
    }

    /**
     * The first page of the conversation from the local store.
     */
    public List<ChatModel> loadLocalChats() {
        return queryChats(Operation.Init, -1, false);
    }

    /**
     * A page from the local store: forward from startTime, or backward from it (-1: from the
     * newest). For the first page and local back pages the back paging is worked out again:
     * local while the store holds more, else the server while it may have older messages.
     */
    @SuppressWarnings("unchecked")
    public List<ChatModel> queryChats(Operation operation, long startTime, boolean isForward) {
        int size = operation == Operation.Init ? firstPageSize() : paging.getPageSize();
        Map<String, Object> page = isForward
                ? ChatDataCache.getInstance().queryMessageMapPaged(conversationId, CHAT_DATA_TYPE, startTime, size)
                : ChatDataCache.getInstance().queryMessageMap(conversationId, CHAT_DATA_TYPE, startTime, size);
        List<ChatModel> models = (List<ChatModel>) page.get("list");
        if (models == null) {
            models = new ArrayList<ChatModel>();
        }
        Object total = page.get("totalSize");
        int totalSize = total instanceof Integer ? (Integer) total : models.size();
        paging.setForwardPageMode(LWDSPaging.PagingMode.NonePaging);
        if (operation == Operation.Init || operation == Operation.LocalBackPage) {
            LWDSPaging.PagingMode mode = LWDSPaging.PagingMode.NonePaging;
            if (totalSize > models.size()) {
                mode = LWDSPaging.PagingMode.LocalBackPaging;
            } else if (pageInfo.getPageExtra() != -1) {
                mode = LWDSPaging.PagingMode.ServerBackPaging;
            }
            paging.setBackPageMode(mode);
        }
        if (callback.isBurnMode()) {
            removeExpired(models);
        }
        return models;
    }

    private static void removeExpired(List<ChatModel> models) {
        Iterator<ChatModel> it = models.iterator();
        while (it.hasNext()) {
            if (isExpired(it.next())) {
                it.remove();
            }
        }
    }

    private void deliver(final Operation operation, final List<ChatModel> chats, final boolean finished) {
        callback.getHandler().post(new Runnable() {
            @Override
            public void run() {
                appender.appendChats(operation, chats);
                // Older pages go above what is shown; the other batches end at the newest message.
                if (chats != null && !chats.isEmpty() && operation != Operation.LocalBackPage
                        && operation != Operation.BackPage) {
                    callback.onLastChatVisible(chats.get(chats.size() - 1));
                }
                if (finished) {
                    callback.onLoadFinished();
                }
            }
        });
    }

    private void failed() {
        callback.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onLoadFailed();
            }
        });
    }

    /**
     * Opens a group chat: the local first page, or the newest page from the server when nothing
     * is stored. Runs off the main thread.
     */
    public void loadConversation(String conversationId) {
        this.conversationId = conversationId;
        List<ChatModel> local = loadLocalChats();
        if (!local.isEmpty()) {
            deliver(Operation.Init, local, true);
        } else {
            fetchFromServer(Operation.Init, System.currentTimeMillis(), firstPageSize());
        }
    }

    /**
     * Opens a one-to-one chat: the local first page is shown at once and the server is asked for
     * the newest page, so messages received on another device show too.
     */
    public void enterConversation(String conversationId) {
        this.conversationId = conversationId;
        List<ChatModel> local = loadLocalChats();
        deliver(Operation.Init, local, false);
        long newest = local.isEmpty() ? 0 : local.get(local.size() - 1).getLstModify();
        fetchNewerFromServer(newest);
    }

    /**
     * Opens a burn chat: its unread messages come from the server (read ones are not kept).
     */
    public void loadUnreadChats(final String conversationId) {
        this.conversationId = conversationId;
        Selrovel.getMessageService().listUnreadMessages(conversationId, null, true, System.currentTimeMillis(),
                firstPageSize(), new MessagesCallback() {
                    @Override
                    void onMessages(List<MessageVO> messages) {
                        storeAndDeliver(Operation.Init, messages, true);
                    }
                });
    }

    /**
     * The older page the list asks for when scrolled to its top: from the store while it holds
     * more, else from the server while it may have more.
     */
    public void loadOlderMessages() {
        if (loadingBackPage) {
            return;
        }
        final long oldest = oldestShownTime();
        if (paging.getBackPageMode() == LWDSPaging.PagingMode.LocalBackPaging && oldest > 0) {
            loadingBackPage = true;
            ThreadPools.getAsyncPool().execute(new Runnable() {
                @Override
                public void run() {
                    List<ChatModel> chats = queryChats(Operation.LocalBackPage, oldest - 1, false);
                    loadingBackPage = false;
                    deliver(Operation.LocalBackPage, chats, false);
                }
            });
        } else if (paging.getBackPageMode() == LWDSPaging.PagingMode.ServerBackPaging) {
            loadingBackPage = true;
            long cursor = pageInfo.getPageExtra() > 0 ? pageInfo.getPageExtra() : oldest;
            fetchFromServer(Operation.BackPage, cursor > 0 ? cursor : System.currentTimeMillis(), paging.getPageSize());
        } else {
            listView.hidePageHeaderDelayed();
        }
    }

    private long oldestShownTime() {
        List<ChatModel> shown = adapter.getItems();
        return shown == null || shown.isEmpty() ? -1 : shown.get(0).getLstModify();
    }

    private void fetchFromServer(final Operation operation, long before, final int count) {
        Selrovel.getMessageService().listMessages(conversationId, null, true, before, count, new MessagesCallback() {
            @Override
            void onMessages(List<MessageVO> messages) {
                // Fewer than asked for: the server has nothing older.
                long cursor = -1;
                if (messages.size() >= count && !messages.isEmpty()) {
                    MessageVO oldestMessage = messages.get(messages.size() - 1);
                    cursor = oldestMessage.getCreatedAt() == null ? -1 : oldestMessage.getCreatedAt().getTime() - 1;
                }
                pageInfo.setPageExtra(cursor);
                ChatPageHelper.saveChatPage(conversationId, pageInfo);
                paging.setBackPageMode(cursor == -1 ? LWDSPaging.PagingMode.NonePaging
                        : LWDSPaging.PagingMode.ServerBackPaging);
                loadingBackPage = false;
                storeAndDeliver(operation, messages, operation == Operation.Init);
            }

            @Override
            void onFailed() {
                loadingBackPage = false;
                super.onFailed();
            }
        });
    }

    private void fetchNewerFromServer(final long after) {
        Selrovel.getMessageService().listMessages(conversationId, null, false, after, paging.getPageSize(),
                new MessagesCallback() {
                    @Override
                    void onMessages(List<MessageVO> messages) {
                        storeAndDeliver(Operation.Increment, messages, true);
                    }
                });
    }

    /**
     * Stores the server's messages and hands the stored ones (oldest first) to the screen.
     */
    private void storeAndDeliver(final Operation operation, final List<MessageVO> messages, final boolean finished) {
        ThreadPools.getDbWritePool().execute(new Runnable() {
            @Override
            public void run() {
                List<ChatModel> models = new ArrayList<ChatModel>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    models.add(ChatModel.createModelByMessageVO(userId, conversationId, messages.get(i), CHAT_DATA_TYPE));
                }
                if (!models.isEmpty()) {
                    ChatMessageDao.bulkMergeChats(userId, models, false, false);
                }
                if (callback.isBurnMode()) {
                    removeExpired(models);
                }
                deliver(operation, models, finished);
            }
        });
    }

    /**
     * A page of messages from the server (newest first), or the failure of its request.
     */
    private abstract class MessagesCallback extends SelrovelApiCallback<MessageResultCursorList<MessageVO>> {

        MessagesCallback() {
            super(LoadChatData.this.context);
        }

        abstract void onMessages(List<MessageVO> messages);

        void onFailed() {
            failed();
        }

        @Override
        public void onSuccess(MessageResultCursorList<MessageVO> result) {
            List<MessageVO> values = result == null ? null : result.getValues();
            onMessages(values == null ? new ArrayList<MessageVO>() : values);
        }

        @Override
        public void onServiceException(ServiceException exception) {
            super.onServiceException(exception);
            Logger2.warn(TAG, "messages of " + conversationId, exception);
            onFailed();
        }

        @Override
        public void onNetworkException(NetworkException exception) {
            super.onNetworkException(exception);
            onFailed();
        }
    }
}
