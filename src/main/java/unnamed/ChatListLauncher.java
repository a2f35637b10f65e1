/*
 * Starts ChatListActivity with intent extras that describe the chat to show. The openChatList
 * overloads differ only in which extras they set (conversation id and title, unread count,
 * conversation type, a ChatModel, a close-activity flag) and in whether they start for a result.
 * openUserChat first looks up the current user's one-to-one session with the given user and opens
 * it, or opens a new chat when no session with a data id exists. joinGroupConversation joins
 * through the message service and, on success, saves the session locally before opening it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.presenter.ChatListActivity;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;

import java.util.ArrayList;

public class ChatListLauncher {

	public static void openChatList(Activity activity, String conversationId,
			String sessionTitle, int unreadCount, int requestCode) {
		Intent intent = new Intent(activity, ChatListActivity.class);
		intent.putExtra("conversationId", conversationId);
		intent.putExtra("conversationTitle", sessionTitle);
		intent.putExtra("unreadCount", unreadCount);
		// The result is delivered to the caller's onActivityResult with this request code.
		activity.startActivityForResult(intent, requestCode);
	}

	public static void openChatList(Activity activity, String conversationId,
			String conversationType, String sessionTitle, int unreadCount,
			int requestCode) {
		Intent intent = new Intent(activity, ChatListActivity.class);
		intent.putExtra("conversationId", conversationId);
		intent.putExtra("conversationTitle", sessionTitle);
		intent.putExtra("unreadCount", unreadCount);
		intent.putExtra("conversationType", conversationType);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void openChatList(final Activity activity,
			final String conversationId, final String sessionTitle,
			final int unreadCount, final int requestCode,
			final boolean isCloseActivity) {
		Intent intent = new Intent(activity, ChatListActivity.class);
		intent.putExtra("conversationId", conversationId);
		intent.putExtra("conversationTitle", sessionTitle);
		intent.putExtra("unreadCount", unreadCount);
		intent.putExtra("closeActivity", isCloseActivity);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 打开会话窗口
	 * 
	 * @param activity
	 * @param conversationId
	 * @param sessionTitle
	 */
	public static void openChatList(Activity activity, String conversationId,
			String sessionTitle) {
		Intent intent = new Intent(activity, ChatListActivity.class);
		intent.putExtra("conversationId", conversationId);
		intent.putExtra("conversationTitle", sessionTitle);
		// Started without a request code, so no result is delivered back.
		activity.startActivity(intent);
	}

	public static void openChatList(Activity activity, String conversationId,
			String sessionTitle, ChatModel model, int unreadCount) {
		Intent intent = new Intent(activity, ChatListActivity.class);
		intent.putExtra("conversationId", conversationId);
		intent.putExtra("conversationTitle", sessionTitle);
		intent.putExtra("model", model);
		intent.putExtra("unreadCount", unreadCount);
		activity.startActivity(intent);
	}

	/**
	 * 打开会话窗口
	 * 
	 * @param activity
	 * @param conversationId
	 * @param sessionTitle
	 * @param isCloseActivity
	 *            是否关闭当前Activity
	 */
	public static void openChatList(final Activity activity,
			final String conversationId, final String sessionTitle,
			ChatModel model, boolean isCloseActivity, int unreadCount) {
		Intent intent = new Intent(activity, ChatListActivity.class);
		intent.putExtra("conversationId", conversationId);
		intent.putExtra("conversationTitle", sessionTitle);
		intent.putExtra("model", model);
		intent.putExtra("closeActivity", isCloseActivity);
		intent.putExtra("unreadCount", unreadCount);
		activity.startActivity(intent);
	}

	/**
	 * 打开新会话
	 * 
	 * @param activity
	 * @param users
	 * @param requestCode
	 */
	public static void openNewChat(Activity activity, ArrayList<UserVO> users,
			int requestCode) {
		Intent intent = new Intent(activity, ChatListActivity.class);
		intent.putExtra("users", users);
		// No conversation id is passed here; the activity gets the users list and isNew set to
		// true.
		intent.putExtra("isNew", true);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void openUserChat(final Activity activity,
			UserVO user, ChatModel model, int unreadCount) {
		// Looks up a Chat-type session owned by the logged-in user whose other party is
		// user.getId(). A session without a data id is treated as not found.
		SessionModel sessionModel = SessionDbHelper.queryBasicByOtouid(
				activity, UserSession.getInstance().getUid(),
				SessionModel.SessionType.Chat, user.getId());
		if (sessionModel != null && !StringUtils.isBlank(sessionModel.getDataId())) {
			// The sub type is set on the loaded model so that the branch below can pass it as the
			// conversationType extra.
			sessionModel.setSessionSubType("OTO");

			// Without a model, the larger of the passed and stored unread counts is used; for
			// example, passed 2 and stored 5 opens with 5. With a model, the passed count is used
			// as is.
			if (model == null) {
				int uCount;
				if (unreadCount > sessionModel.getUnreadCount()) {
					uCount = unreadCount;
				} else {
					uCount = sessionModel.getUnreadCount();
				}
				openChatList(activity, sessionModel.getDataId(),
						sessionModel.getSessionSubType(),
						sessionModel.getSessionTitle(), uCount, 0);
			} else {
				openChatList(activity, sessionModel.getDataId(),
						sessionModel.getSessionTitle(), model, unreadCount);
			}
		} else {
			ArrayList<UserVO> users = new ArrayList<UserVO>(1);
			users.add(user);
			// Opens a new chat with only this user, using request code 0.
			openNewChat(activity, users, 0);
		}
	}

	/**
	 * @param activity
	 * @param user
	 * @param model
	 */
	public static void openUserChat(final Activity activity, UserVO user, ChatModel model,
                                    boolean isCloseActivity, int unreadCount) {
        // Same lookup as the four-argument overload, but no sub type is set and the close flag is
        // passed on.
        SessionModel sessionModel = SessionDbHelper.queryBasicByOtouid(activity,
                                                                       UserSession.getInstance().getUid(),
                                                                       SessionModel.SessionType.Chat, user.getId());

        if (sessionModel != null && !StringUtils.isBlank(sessionModel.getDataId())) {
            if (model == null) {
                int uCount;
                if (unreadCount > sessionModel.getUnreadCount()) {
                    uCount = unreadCount;
                } else {
                    uCount = sessionModel.getUnreadCount();
                }
                openChatList(activity, sessionModel.getDataId(), sessionModel.getSessionTitle(), uCount, 0, isCloseActivity);
            } else {
                openChatList(activity, sessionModel.getDataId(), sessionModel.getSessionTitle(), model, isCloseActivity, unreadCount);
            }
        } else {
            // Unlike the other overload, a missing session starts the activity directly, without
            // the isNew extra or a request code, and passes the model and close flag.
            Intent intent = new Intent(activity, ChatListActivity.class);
            ArrayList<UserVO> users = new ArrayList<UserVO>();
            users.add(user);
            intent.putExtra("users", users);
            intent.putExtra("model", model);
            intent.putExtra("closeActivity", isCloseActivity);
            activity.startActivity(intent);
        }
    }

	public static void openUserChat(final Activity activity, UserVO user) {
		// Both short forms pass a null model, so an existing session opens with the larger of the
		// two unread counts.
		openUserChat(activity, user, null, 0);
	}
	
	public static void openUserChat(final Activity activity, UserVO user, int unreadCount) {
		openUserChat(activity, user, null, unreadCount);
	}

	public static void joinGroupConversation(final Activity activity,
			String chatId, String chatingCode) {
            // Joins using the chat id and code. The callback receives the activity and two string
            // resources, and only the success path is handled in this class.
            Selrovel.getMessageService().joinConversation(chatId, chatingCode,
                    new SelrovelApiCallback<ConversationVO>(activity, true, activity.getString(R.string.a5p),
                            activity.getString(R.string.a5t)) {
                        @Override
                        public void onSuccess(ConversationVO result) {
                            handleConversation(result);
                        }

                        public void handleConversation(ConversationVO summary) {
                            StatsTracker.clickButton("chat_group_join_success");

                            if (summary != null) {
                                String currentUserId = UserSession.getInstance().getUid();
                                SessionModel session = SessionModel.createModelByConversationVO(currentUserId, summary);
                                // The session built from the returned conversation is merged into
                                // local storage first; the chat then opens with unread count 0 and
                                // request code 1.
                                SessionDbHelper.mergeSessionModel(activity, currentUserId, session, false, true);
                                ChatListLauncher.openChatList(activity, summary.getId(),
                                        summary.getTitle(), 0, 1);
                            } else {
                                Toast.makeText(activity, "没有找到该聊天信息", Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    });
    }

}
