/*
 * Synchronises per-conversation settings with the server when a chat setting push arrives. On a
 * user's first run, marked by a per-user preference flag, it uploads the settings of the sessions
 * from SessionDbHelper.queryNotifySessions. It then clears the flag and resets the paging cursor.
 * After that, or at once when there is nothing to upload, it pulls session updates from the cursor
 * kept in UserPageInfo's pageExtra1. Pulled sessions become SessionModels plus display settings;
 * the database writes and the success broadcast run on the DB write pool, and errors report false
 * through SettingPushHandleDataCallback.
 */
package com.alibaba.android.babylon.push.settingpush;

import android.text.TextUtils;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionSettings;
import com.alibaba.android.babylon.model.UserPageInfo;
import com.selrovel.lwsession.models.SessionInfo;
import com.selrovel.lwsession.models.SessionUpdatesVO;
import com.selrovel.sdk.android.Selrovel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CommandRequest;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.PreferenceUtils;
import unnamed.SessionDbHelper;
import unnamed.SessionSettingsCache;
import unnamed.ThreadPools;
import unnamed.TopicVersion;
import unnamed.UserPageCache;
import unnamed.UserSession;

public class ChatSettingPushHandler extends BaseSettingPushHandler {

    /**
     * Upload format: fields within an entry are joined by SUB_SPLIT, and every entry ends with
     * SPLIT, as in type:id:setting,
     */
    private static final String SPLIT = ",";
    private static final String SUB_SPLIT = ":";

    private static final String TAG = "ChatSettingPushHandler";

    /**
     * Keys of the per-session map built during a pull and read back on the write pool.
     */
    private static final String CONVERSION_TYPE = "conversion_type";
    private static final String CONVERSION_ID = "conversion_id";
    private static final String CONVERSION_SET = "conversion_set";

    /**
     * Holds the pull cursor in pageExtra1. It is loaded for the current user at construction and
     * saved back through UserPageCache.
     */
    UserPageInfo mUserPageInfo = null;

    /**
     * Set in handleData when the stored cursor is 0; this class never resets it to false.
     */
    private boolean sessionIsEmpty = false;

    public ChatSettingPushHandler(TopicVersion model) {
        super(model);
        mUserPageInfo = UserPageCache.getOrCreate(BBLApplication.getInstance(), getCurrentUserId());
    }


    @Override
    public void handleData() {

        Logger2.debug(TAG, "handle data");

        // A zero cursor marks this as the first pull, which later makes the pull send
        // first_session_pull_success.
        if (mUserPageInfo.getPageExtra1() == 0) {
            sessionIsEmpty = true;
        }

        String needUpStr = null;
        if (isFirstUp()) {
            final List<SessionModel> needs = SessionDbHelper.queryNotifySessions();

            if (needs != null && needs.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (SessionModel model : needs) {
                    // Example: a session with type name T, id 42, priority 1 and notify value 1
                    // gives T:42:x10, and a comma follows every entry, the last included.
                    sb.append(model.getDataType().typeName())
                            .append(SUB_SPLIT)
                            .append(model.getDataId())
                            .append(SUB_SPLIT)
                            .append(getSessionSetting(model))
                            .append(SPLIT);
                }

                needUpStr = sb.toString();
            }

        }

        if (!TextUtils.isEmpty(needUpStr)) {
            // Only a successful upload clears the first-run flag and starts the pull. A failed one
            // reports false; the flag stays set, and the next handleData uploads again.
            Selrovel.getMessageService().syncSessionSettings(needUpStr, new SettingPushHandleDataCallback<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> mapResult) {
                    setFirstUp();
                    pullData();
                }
            });
        } else {
            // With nothing to upload, the first-run flag is still cleared, so the upload is not
            // tried again. setFirstUp also resets the cursor to 0 before this pull.
            if (isFirstUp()) {
                setFirstUp();
            }

            pullData();
        }
    }

    private void pullData() {
        // The cursor is sent as the string form of pageExtra1, together with the pushed new
        // version.
        Selrovel.getMessageService().getAgg(getCursor(), getNewVersion(), new SettingPushHandleDataCallback<SessionUpdatesVO>() {
            @Override
            public void onSuccess(SessionUpdatesVO result) {
                handleSessionUpdates(result);
            }

            public void handleSessionUpdates(final SessionUpdatesVO result) {
                Logger2.error(TAG, "size:" + (result.getValues() != null ? result.getValues().size() : 0));

                final List<SessionModel> models = new ArrayList<SessionModel>();
                final List<Map<String, Object>> settings = new ArrayList<Map<String, Object>>();

                // The cursor is advanced before the values are read, and it is saved again on the
                // write pool.
                mUserPageInfo.setPageExtra1(result.getNext());
                UserPageCache.saveWithSid(BBLApplication.getInstance(), mUserPageInfo);

                if (result != null && result.getValues() != null && result.getValues().size() > 0) {
                    for (SessionInfo sessionInfo : result.getValues()) {
                        SessionModel sessionModel = SessionModel.createEmptyModel();
                        sessionModel.setDataId(sessionInfo.getId());

                        // Sessions of type momo are skipped entirely; neither a model nor settings
                        // are kept for them.
                        if ("momo".equals(sessionInfo.getType())) {
                            continue;
                        }

                        sessionModel.setDataType(sessionInfo.getType());

                        String subType = sessionInfo.getSubtype();
                        // A secret sub-type is stored as MTM with the secret flag set, instead of
                        // keeping its own sub-type.
                        if ("secret".equals(subType)) {
                            sessionModel.setIsSecretGroup(true);
                            sessionModel.setSessionSubType("MTM");
                        } else {
                            sessionModel.setSessionSubType(subType);
                        }

                        // Only one-to-one sessions get the other party's id, read from ext under
                        // puid.
                        if ("OTO".equals(sessionInfo.getSubtype())) {
                            getPuid(sessionInfo, sessionModel);
                        }

                        sessionModel.setHeaderUrl(sessionInfo.getIcon());
                        sessionModel.setSessionTitle(sessionInfo.getTitle());
                        // Without a server timestamp, the local clock is used as the last-modified
                        // time.
                        sessionModel.setLstModify(sessionInfo.getSi() != null ? sessionInfo.getSi() : System.currentTimeMillis());

                        // 用户配置
                        if (!TextUtils.isEmpty(sessionInfo.getSettings())) {
                            // Setting digits are read from the right, and the server's notify
                            // digit is inverted locally. Example for settings "x10": index 0 is
                            // '0', stored as notify value 1. Index 1 is '1', the priority. Index 2
                            // is 'x', which does not parse and so gives 0, so the nickname stays
                            // hidden.
                            int messageNotifyValue = getIntAtString(sessionInfo.getSettings(), 0);
                            messageNotifyValue = (messageNotifyValue == 0 ? 1 : 0);

                            int orderPriority = getIntAtString(sessionInfo.getSettings(), 1);

                            sessionModel.setMessageNotifyValue(messageNotifyValue);
                            sessionModel.setOrderPriority(orderPriority);

                            int isShowNickName = getIntAtString(sessionInfo.getSettings(), 2);
                            Map<String, Object> map = new HashMap<String, Object>(3);
                            SessionSettings sessionSettings = new SessionSettings();

                            sessionSettings.setIsShowNickname(isShowNickName != 0);

                            map.put(CONVERSION_SET, sessionSettings);
                            map.put(CONVERSION_ID, sessionInfo.getId());
                            map.put(CONVERSION_TYPE, SessionModel.getSessionTypeByName(sessionInfo.getType()));

                            settings.add(map);
                        }

                        models.add(sessionModel);
                    }
                }

                // The model list goes to the main handler only on the first pull. It is sent
                // before the write task is queued.
                Map<String, Object> mMap = new HashMap<String, Object>(1);
                mMap.put("list", models);
                if (sessionIsEmpty()) {
                    CommandRequest message = new CommandRequest("first_session_pull_success", mMap);
                    MessageSender.send(MainHandler.getInstance(), message);
                }

                // The cursor, the settings and the sessions are saved on the shared DB write pool.
                // Success is broadcast only after these writes, even for an empty page.
                ThreadPools.getDbWritePool().execute(new Runnable() {
                    @Override
                    public void run() {
                        mUserPageInfo.setPageExtra1(result.getNext());
                        UserPageCache.saveWithSid(BBLApplication.getInstance(), mUserPageInfo);

                        for (Map<String, Object> set : settings) {
                            SessionSettingsCache.saveSettings(getCurrentUserId(),
                                    (SessionModel.SessionType) set.get(CONVERSION_TYPE),
                                    (String) set.get(CONVERSION_ID),
                                    (SessionSettings) set.get(CONVERSION_SET));
                        }

                        // Sessions are pushed and change listeners notified only when at least one
                        // model was built.
                        if (models != null && models.size() > 0) {
                            SessionDbHelper.pushSessions(BBLApplication.getInstance(), models);
                            SessionDbHelper.notifyChanged(BBLApplication.getInstance(), true);
                        }

                        sendResult(true);
                    }
                });
            }
        });
    }

    final boolean sessionIsEmpty() {
        return sessionIsEmpty;
    }

    /**
     * Leaves the model's other-party id unset when the session has no ext map.
     */
    final void getPuid(SessionInfo sessionInfo, SessionModel sessionModel) {
        Map<String, String> ext = sessionInfo.getExt();
        if (ext != null) {
            sessionModel.setOtouid(ext.get("puid"));
        }
    }

    @Override
    public void retryFail() {
        this.handleData();
    }

    /**
     * Returns the digit at position index counted from the end of str. It returns 0 when str is
     * shorter than index+1, or when that character is not a digit, which is also logged. Example:
     * ("123", 0) gives 3; ("123", 3) gives 0.
     */
    final int getIntAtString(String str, int index) {
        int i = 0;
        int length = str.length() - index - 1;
        if (length >= 0) {
            char c = str.charAt(str.length() - index - 1);
            try {
                i = Integer.parseInt(String.valueOf(c));
            } catch (Exception e) {
                Logger2.error(TAG, e.getMessage(), e);
            }
        }

        return i;
    }

    private String getCursor() {
        return String.valueOf(mUserPageInfo.getPageExtra1());
    }

    final String getCurrentUserId() {
        return UserSession.getInstance().getUid();
    }

    /**
     * Defaults to true, so a user with no stored flag counts as being on the first run; the key
     * includes the user id.
     */
    private boolean isFirstUp() {
        return PreferenceUtils.getInstance().getBoolean(getCurrentUserId() + "_first_5.5", true);
    }

    /**
     * Resets the cursor to 0 in memory at once and persists it later on the write pool. The
     * first-run preference is written synchronously with commit.
     */
    private void setFirstUp() {
        mUserPageInfo.setPageExtra1(0);
        ThreadPools.getDbWritePool().execute(new Runnable() {
            @Override
            public void run() {
                UserPageCache.saveWithSid(BBLApplication.getInstance(), mUserPageInfo);
            }
        });

        PreferenceUtils.getInstance().getPreferences().edit().putBoolean(getCurrentUserId() + "_first_5.5", false).commit();
    }

    /**
     * Encodes a local session as x, then the order priority, then the notify digit inverted to the
     * server's sense. Example: priority 2 and notify value 0 give x21, which a later pull decodes
     * back to notify 0 and priority 2.
     */
    private String getSessionSetting(SessionModel model) {
        StringBuilder sb = new StringBuilder();
        sb.append("x")
                .append(model.getOrderPriority())
                .append((model.getMessageNotifyValue() == 0 ? 1 : 0));

        return sb.toString();
    }

}
