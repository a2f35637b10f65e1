/*
 * Loads, saves and deletes two cached page records per conversation, a chat page and a
 * chat-settings page, both stored through UserPageCache under a user id and a data id built by
 * prefixing the conversation id with "#chat#" or "#chatsettings#". The load methods never return
 * null: on a cache miss they build an empty page and give it status -1, and the save methods turn
 * -1 into 1 before merging. Deleting a chat page first deletes its settings page. Every method
 * takes its Context from AppContextHolder, so that holder must be set before any call.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.model.UserPageInfo;

public class ChatPageHelper {

	private static final String TAG = ChatPageHelper.class.getSimpleName();
	/**
	 * A page found in the cache is returned as stored; only a newly built page gets status -1, so
	 * callers can tell a placeholder from a stored page.
	 */
	public static UserPageInfo loadChatPage(String userId, String coversationId) {
		Context context = AppContextHolder.getInstance().getContext();
		UserPageInfo userPage = UserPageCache.find(context, userId, "#chat#" + coversationId);
		if (userPage == null) {
			userPage = UserPageInfo.createEmptyUserPageModel();
			userPage.setUserId(userId);
			userPage.setDataId("#chat#" + coversationId);
			userPage.setPageStatus(-1); //首先将加载的画布信息的状态设置为刚加载本地的状态，等画布的最新信息更新后再更新这个状态
		}
		return userPage;
	}

	/**
	 * Changes the page passed in: the status and the data id are overwritten, so the page is
	 * stored under this conversation whatever data id it had when loaded. Errors from the merge
	 * are not caught here.
	 */
	public static boolean saveChatPage(String coversationId, UserPageInfo page) {
		Context context = AppContextHolder.getInstance().getContext();
		if (page.getPageStatus() == -1) page.setPageStatus(1); //画布状态由刚加载时设置的-1，在保存时重新设置成成功获取后的新状态
		page.setDataId("#chat#" + coversationId);
		return UserPageCache.merge(context, page);
	}

	public static boolean deleteChatPage(String userId, String coversationId) {
		Context context = AppContextHolder.getInstance().getContext();
		//同时删除聊天设置画布
		deleteChatSettingsPage(userId,coversationId);
		// The result of the settings delete is dropped; only the chat page delete decides the
		// return value.
		return UserPageCache.delete(context, userId, "#chat#" + coversationId);
	}

	/**
	 * Unlike saveChatPage, any Throwable from getting the Context or merging is logged and turned
	 * into a false result.
	 */
	public static boolean saveChatSettingsPage(String coversationId, UserPageInfo page) {
		page.setDataId("#chatsettings#" + coversationId);
		if (page.getPageStatus() == -1) page.setPageStatus(1); //画布状态由刚加载时设置的-1，在保存时重新设置成成功获取后的新状态
		boolean success = false;
		try {
			Context context = AppContextHolder.getInstance().getContext();
			success = UserPageCache.merge(context, page);
		} catch (Throwable t) {
			Logger2.debug(TAG, "merge chatsetting page info error--->>>", t);
		}
		return success;
	}
	/**
	 * Same miss handling as loadChatPage but under the settings prefix, so the two pages of one
	 * conversation never share a data id.
	 */
	public static UserPageInfo loadChatSettingsPage(String userId, String coversationId) {
		Context context = AppContextHolder.getInstance().getContext();
		UserPageInfo userPage = UserPageCache.find(context, userId, "#chatsettings#" + coversationId);
		if (userPage == null) {
			userPage = UserPageInfo.createEmptyUserPageModel();
			userPage.setUserId(userId);
			userPage.setDataId("#chatsettings#" + coversationId);
			userPage.setPageStatus(-1); //首先将加载的画布信息的状态设置为刚加载本地的状态，等画布的最新信息更新后再更新这个状态
		}
		return userPage;
	}


	/**
	 * Failures are logged and give false, so deleteChatPage still goes on to delete the chat page.
	 */
	public static boolean deleteChatSettingsPage(String userId, String coversationId) {
		boolean success = false;
		try {
			Context context = AppContextHolder.getInstance().getContext();
			success = UserPageCache.delete(context, userId, "#chatsettings#" + coversationId);
		} catch (Throwable t) {
			Logger2.debug(TAG, "delete chatsetting page info error--->>>", t);
		}
		return success;
	}
}
