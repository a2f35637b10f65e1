/*
 * Reacts to a connectivity broadcast by recording the online or offline state in AppStateTracker.
 * When the network comes back for a logged-in session the user has not exited, it also restarts
 * the offline send service and a contact sync check.
 */
package com.alibaba.android.babylon.biz.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.common.offline.AppRuningState;

import unnamed.AppStateTracker;
import unnamed.ContactSyncManager;
import unnamed.NetworkUtils3;
import unnamed.UserSession;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils3.isNetworkAvailable(context)) {
            //update network connection state
            AppStateTracker.getInstance(context).setRunningState(AppRuningState.ON_LINE);

            // Both conditions must hold; otherwise only the state is updated, and queued tasks
            // wait for a later broadcast or an explicit start.
            if (UserSession.getInstance().isLoggedIn() && !BBLApplication.isExitByUser(context)) {
                
                SendJobService.startSendService(context);
                
                ContactSyncManager.getInstance(context).checkAndSync();
            }
        } else {
            AppStateTracker.getInstance(context).setRunningState(AppRuningState.OFF_LINE);
        }
    }

}
