/*
 * Joins a group conversation by ID and passcode, stores the returned conversation locally, then
 * opens its chat list. run sends the join request and returns false. On success the callback
 * merges the conversation into the local session store, records its ID and title in fields and
 * calls onSuccess. open reads those fields, so it depends on onSuccess having run; before that
 * both are null.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

/**
 * Join a group conversation with a code.
 */
public class JoinGroupAction extends BaseAction {

    /**
     * Passcode sent with the join request; the item ID carries the group's conversation ID.
     */
    private String joinCode;
    private String conversationId;
    private String conversationTitle;

    /**
     * Joining a group chat with {@code groupId} and {@code authCode}.
     *
     * @param groupId  Conversation ID of the group chat.
     * @param authCode Join passcode.
     */
    public JoinGroupAction(String groupId, final String authCode, final CommandListener listener) {
        super(groupId, listener);
        this.joinCode = authCode;
    }

    @Override
    public boolean run(final Activity activity) {
        Selrovel.getMessageService().joinConversation(itemId, joinCode, new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleJoined((ConversationVO) response);
            }

            public void handleJoined(final ConversationVO vo) {
                // The join-success stat is recorded as soon as a response arrives, even when it
                // carries no conversation.
                StatsTracker.clickButton("chat_group_join_success");
                if (vo != null) {
                    final String loginId = UserSession.getInstance().getUid();
                    // Builds a session entry for the logged-in user from the returned conversation
                    // and merges it into the local session store.
                    final SessionModel sModel = SessionModel.createModelByConversationVO(loginId, vo);
                    SessionDbHelper.mergeSessionModel(
                            activity, loginId, sModel, false, true
                    );
                    conversationId = vo.getId();
                    conversationTitle = vo.getTitle();
                    listener.onSuccess();
                } else {
                    // Found no conversation.
                    listener.onFailure(0, "没有找到该聊天信息");
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
                listener.onFailure(0, "网络连接异常");
            }

            @Override
            public void onServiceException(ServiceException exception) {
                super.onServiceException(exception);
                // Service errors pass the server's error description to the listener, while
                // network errors use a fixed message.
                listener.onFailure(0, exception.getError_description());
            }
        });
        return false;
    }

    @Override
    public void open(Activity context) {
        ChatListLauncher.openChatList(
                context,
                conversationId, conversationTitle,
                0,
                1
        );
    }
}
