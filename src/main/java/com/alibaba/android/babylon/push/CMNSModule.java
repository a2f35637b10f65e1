/*
 * Lifecycle hooks for the push service. onCreate calls registerObserver on ContactSyncManager,
 * builds the task engine and starts LogWriter for the current uid. onDestroy unregisters the
 * observer and stops LogWriter. onStartCommand and startEngine both hand work to
 * terminalTaskEngine, so onCreate must run before either of them. onRegResponse passes the server
 * clock from a registration reply on to UpdateManager.
 */
package com.alibaba.android.babylon.push;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import unnamed.ContactSyncManager;
import unnamed.ErrorKeyBuilder;
import unnamed.InstructionParser;
import unnamed.Logger2;
import unnamed.LogWriter;
import unnamed.TaskEngine;
import unnamed.UpdateManager;
import unnamed.UserSession;

public class CMNSModule {
    private Context mContext;
    /**
     * Assigned in onCreate and read by onStartCommand and startEngine.
     */
    public TaskEngine terminalTaskEngine;

    public CMNSModule(Context context) {
        mContext = context;
    }

    public void onCreate() {
        ContactSyncManager syncMgr = ContactSyncManager.getInstance(mContext);
        syncMgr.registerObserver();

        terminalTaskEngine = new TaskEngine(mContext);

        LogWriter.getInstance(mContext).init(UserSession.getInstance().getUid());
    }

    public void onRegResponse(JSONObject response) {
        if (response != null) {
            // A reply without a time field syncs 0.
            long serverTime = response.optLong("time", 0);
            UpdateManager.getInstance().syncServerTime(serverTime);
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger2.debug("lwp", "CMNSService onStartCommand " + intent.getAction());

        try {
            // Only intents carrying FromTaskEngine=true reach the engine. Any throwable in this
            // block is logged and reported through errorOrFile, and is not rethrown.
            Boolean isStartEngine = intent.getBooleanExtra("FromTaskEngine", false);
            if (isStartEngine) {
                terminalTaskEngine.handleIntent(intent, flags, startId);
            }
        } catch (Throwable e) {
            Logger2.error("lwp", "onStartCommand error--->>", e);
            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_LWP-003"), "CMNSService onStartCommand error", e,
                    true);
        }

        // Returns 0 on every path, whether the engine ran, was skipped or threw.
        return 0;
    }

    public void onDestroy() {
        ContactSyncManager syncMgr = ContactSyncManager.getInstance(mContext);
        if (syncMgr != null) {
            syncMgr.unregisterObserver();
        }

        LogWriter.getInstance(mContext).stop();
    }

    /**
     * Parses the server instruction text with InstructionParser and returns whatever the engine
     * reports after running those instructions.
     */
    public String startEngine(String intentInfo) {
        return terminalTaskEngine.runInstructions(InstructionParser.parseServer(intentInfo));
    }

}
