/*
 * Keeps one process-wide tracker of the app's running state and derives from it whether network
 * use is allowed. updateNetworkAllowed yields true only when the state set through setRunningState
 * is ON_LINE and NetworkUtils3 reports Wi-Fi for the stored context. Until setRunningState is
 * called, the state is null and the result is false.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.common.offline.AppRuningState;

/**
 * App running state maintainer
 */
public class AppStateTracker {
    private static Context appContext;
    private AppRuningState runningState;

    private static AppStateTracker instance;
    
    private boolean networkAllowed;

    /**
     * The context is stored only on the first call, when the instance is created; contexts passed
     * later are ignored.
     */
    public static AppStateTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AppStateTracker();
            appContext = context;
        }
        return instance;
    }

    public synchronized void setRunningState(AppRuningState runingState) {
        this.runningState = runingState;
    }
    
    public boolean updateNetworkAllowed() {
        if(isOnline()) {
            networkAllowed = NetworkUtils3.isWifiConnected(appContext);
        } else {
            networkAllowed = false;
        }
        return networkAllowed;
    }

    public boolean isOnline() {
        return runningState == AppRuningState.ON_LINE;
    }
}
