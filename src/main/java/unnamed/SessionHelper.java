/*
 * Static helpers for session housekeeping built on SessionDbHelper, ChatMessageDao and
 * ChatPageHelper, plus the remote calls behind session deletion. A delete is split in two: a
 * DeleteSessionJob holding a DeleteActor is queued through OfflineTaskHelper to make the server
 * call later, while local rows are removed at once. The callback from newSendCallback reports the
 * server outcome to the job's SendJobListener. The unread and at-me updates run on the async pool;
 * the other methods run on the caller's thread.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.im.session.service.DeleteSessionJob;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionModel.SessionType;
import com.alibaba.android.babylon.model.UserPageInfo;
import com.alibaba.fastjson.JSON;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

public class SessionHelper {
    /**
     * Used by both DeleteActor implementations below; it builds a fresh callback on each call
     * through newSendCallback.
     */
    public static SelrovelApiCallback<Callback.Void> buildSendCallback(final Context context, final AbsSendJob job, final SendJobListener observer) {
        return  newSendCallback(context, job, observer);
    }

    public static void registerPublicSessions() {
        // Passes both session types and four fixed ids to SessionDbHelper.deleteSessions;
        // SessionLoader queries sessions with the same four ids.
        SessionDbHelper.deleteSessions(new SessionType[]{SessionType.EventNotice, SessionType.PublicPlatform}, new String[]{"1783101", "1176505", "53903565", "54548173"});

    }

    public static void updateSessionData(final Context context, final String userId, final BaseSessionItem session, final boolean isUpdate) {
        // The task is queued even when isUpdate is false, in which case it does nothing when it
        // runs.
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                if (isUpdate) {
                    // Resets the unread count to 0 for this session's type and id.
                    SessionDbHelper.updateUnreadCount(context, userId, session.getSessionType(), session.getSessionId(), 0, false);
                }
            }
        });
    }

    public static void markSessionRead(final String userId, final SessionType sessionType, final String sessionId) {
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                // Clears the at-me flag for the session, off the caller's thread.
                SessionDbHelper.updateSessionAtMe(userId, sessionType, sessionId, false);
            }
        });
    }

    public static void setSessionOrder(final Context context, final String dataId, final int order) {
        int orderInfo = order;
        // Inverts the flag: order 1 is stored as sort index 0, and any other value, e.g. 0 or 2,
        // is stored as 1.
        if (order == 1) {
            orderInfo = 0;
        } else  {
            orderInfo = 1;
        }
        // Always writes under SessionType.Chat with an empty user id, whatever the session's real
        // type is.
        SessionDbHelper.updateSortIndex(context, "", SessionType.Chat, dataId, orderInfo, true);
    }

    public static void syncPublicSessionList(Context context, String userId) {
        // With a null context the method does nothing.
        if (context != null) {
            SessionModel sessionModel = SessionDbHelper.queryLatestPlatformSession(context, userId);
            String content = null;
            String contentStatus = "normal";
            long lstModify = -1L;
            if (sessionModel != null) {
                // content stays null when the latest platform session has no text, so the fallback
                // below builds it instead.
                if (!TextUtils.isEmpty((String) sessionModel.getContent())) {
                    content = sessionModel.getSessionTitle() + ":" + sessionModel.getContent();
                }
                contentStatus = sessionModel.getContentStatus();
                lstModify = sessionModel.getLstModify();

                // Finds the newest chat for this session id. If one exists, its sender name (when
                // present) prefixes the fallback; if none exists, the session title does.
                ChatModel chatModel = ChatMessageDao.queryLatestModifiedChat("", "2", sessionModel.getDataId());
                String sessionTitle = "";
                if (chatModel != null) {
                    // Example: a chat with sender name S gives "S:" plus the label; a chat with no
                    // sender gives the label alone, since sessionTitle stays empty.
                    MessageVO messageVO = (MessageVO) chatModel.getContent();
                    if (messageVO != null && messageVO.getSender() != null) {
                        sessionTitle = messageVO.getSender().getName() + ":";
                    }
                } else {
                    sessionTitle = sessionModel.getSessionTitle() + ":";
                }

                if (TextUtils.isEmpty(content)) {
                    // Appends a fixed label, so the summary is never empty here.
                    content = sessionTitle + "［分享］";
                }
                // Writes the summary to the fixed PubSessionList EventList row, copying the
                // platform session's status and lstModify.
                SessionDbHelper.updateContent(userId, "PubSessionList", SessionType.EventList, content, null, contentStatus, lstModify, 0, true);
            } else {
                // When no platform session exists, the row's content is cleared, its status is
                // "normal" and lstModify is -1.
                SessionDbHelper.updateContent(userId, "PubSessionList", SessionType.EventList, "", null, contentStatus, lstModify, 0, true);
            }
        }
    }

    private static SelrovelApiCallback<Callback.Void> newSendCallback(final Context context, final AbsSendJob job, final SendJobListener observer) {
        // Each outcome goes to observer: success to onJobSucceeded, and a network or service
        // exception to onJobFailed along with the exception.
        return new SelrovelApiCallback<Callback.Void>(context, false, context.getString(R.string.a5p), context.getString(R.string.a5t)) {
            @Override
            public void onSuccess(Callback.Void result) {
                observer.onJobSucceeded(context, job);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                observer.onJobFailed(context, job, e);
            }

            @Override
            public void onServiceException(ServiceException e) {
                observer.onJobFailed(context, job, e);
            }
        };
    }

    public static void deleteSession(final Context context, final String dataId, final String userId, final SessionModel.SessionType sessionType) {
        submitDeleteJob(context, new DeleteSessionJob.DeleteActor() {
            @Override
            public void postDeleteToServer(Context context, AbsSendJob job, SendJobListener observer) {
                // Runs later, when the queued job executes; it clears the remote conversation for
                // dataId.
                Selrovel.getMessageService().clearConversation(dataId, true, buildSendCallback(context, job, observer));
            }
        });
        // Local cleanup runs right after queueing, without waiting for the server: messages first,
        // then the session row, then the saved chat page, which holds the draft that
        // getDraftContent reads.
        ChatMessageDao.deleteByConversationId("", dataId, "0", false);
        SessionDbHelper.deleteSession(context, "", sessionType, dataId);
        ChatPageHelper.deleteChatPage(userId, dataId);
    }

    public static void deleteInternalSession(final Context context, final String sessionId, final String dataType) {
        submitDeleteJob(context, new DeleteSessionJob.DeleteActor() {
            @Override
            public void postDeleteToServer(Context context, AbsSendJob job, SendJobListener observer) {
                Selrovel.getInternalService().lwSessionDelete(sessionId, dataType, buildSendCallback(context ,job, observer));
            }
        });
        // This path removes only the local messages; no session row or chat page is deleted here.
        ChatMessageDao.deleteByConversationId("", sessionId, "1", false);
    }

    private static void submitDeleteJob(Context context, DeleteSessionJob.DeleteActor deleteActor) {
        // The actor supplies the job's server call; OfflineTaskHelper decides when the job runs.
        DeleteSessionJob deleteSessionJob = new DeleteSessionJob(deleteActor);
        OfflineTaskHelper.addSendJob(context, deleteSessionJob);
    }

    /**
     * Never returns null. It gives "" unless the model has an id, a type and the draft flag, and
     * its chat page holds page data.
     */
    public static String getDraftContent(String userId, SessionModel sessionModel) {
        String draftContent = "";

        if (sessionModel != null) {
            String dataId = sessionModel.getDataId();
            SessionType dataType = sessionModel.getDataType();

            if (dataId != null && dataType != null) {
                if (sessionModel.getHasDraft()) {
                    UserPageInfo userPageInfo = ChatPageHelper.loadChatPage(userId, sessionModel.getDataId());
                    if (userPageInfo != null) {
                        String data = userPageInfo.getPageData();
                        if (!TextUtils.isEmpty(data)) {
                            // Parses the page JSON and takes its inputContent field; a missing
                            // field yields null, which is turned into "".
                            draftContent = JSON.parseObject(data).getString("inputContent");
                            if (TextUtils.isEmpty(draftContent)) {
                                draftContent = "";
                            }
                        }
                    }
                }
            }
        }
        return draftContent;
    }
}
