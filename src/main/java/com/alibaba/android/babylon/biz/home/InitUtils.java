package com.alibaba.android.babylon.biz.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.selrovel.sdk.android.Selrovel;

import unnamed.ContactSyncManager;
import unnamed.EmotionPackages;
import unnamed.FriendsCache;
import unnamed.SessionDbHelper;
import unnamed.StatsTracker;
import unnamed.ThreadPools;
import unnamed.UserSession;

/**
 * The start-up work that needs a signed-in user. Built by the application (only the tracking
 * account and the pending sends) and by the main screen (also the friend list, the phone
 * contacts and new emotion packages).
 */
public class InitUtils {

    private final Context context;
    private final Context appContext;

    public InitUtils(Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static boolean isLoggedIn() {
        return UserSession.getInstance().isLoggedIn();
    }

    public void init() {
        if (!isLoggedIn()) {
            return;
        }
        StatsTracker.updateUserAccountIfPresent(UserSession.getInstance().getUid());
        SendJobService.startSendService(appContext);
        if (context instanceof Activity) {
            // the push link, registered before the sign-in, is bound to the user (a link already
            // registered with this token cancels it)
            Selrovel.getUserService().subscribe();
            syncUserData();
            EmotionPackages.getInstance().checkNewPackagesDaily();
        }
    }

    /**
     * The chats tab is shown the first time: the tab's unread count is set from the stored
     * sessions.
     */
    public void initHomeTab() {
        if (!isLoggedIn()) {
            return;
        }
        final String uid = UserSession.getInstance().getUid();
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                int unread = SessionDbHelper.queryUnreadCount(appContext, uid);
                Intent intent = new Intent("com.selrovel.android.session.count");
                intent.putExtra("reset_session_tab_count", unread);
                appContext.sendBroadcast(intent);
            }
        });
    }

    /**
     * The app comes back from the background: friends and contacts are synced again and the
     * pending sends resume.
     */
    public void onAppRestart() {
        if (!isLoggedIn()) {
            return;
        }
        SendJobService.startSendService(appContext);
        syncUserData();
    }

    private void syncUserData() {
        FriendsCache.syncFriends(appContext, null);
        ContactSyncManager.getInstance(appContext).checkAndSync();
    }
}
