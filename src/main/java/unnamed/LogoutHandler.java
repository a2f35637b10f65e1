/*
 * Reacts to an authentication failure by clearing the local session and sending the user to the
 * login screen. clearSession signs out of the SDK, blanks the stats account, removes the stored
 * tokens and notifies the push service. redirectToLogin then finishes the tracked activities and
 * starts login, either from the application context in a new task or from the current activity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.babylon.biz.login.LoginActivity;
import com.alibaba.android.babylon.push.CMNSService;
import com.selrovel.sdk.android.Selrovel;

/**
 * Keeps the application context of the context it is given.
 */
public class LogoutHandler implements AuthFailureListener {
    private Context context;

    /**
     * @param context any context; only its application context is kept
     */
    public LogoutHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onAuthFailed(Activity from) {
        redirectToLogin(from);
    }

    private void redirectToLogin(Activity activity) {
        clearSession();
        Context context = this.context;
        // With no activity to start from, launching from the application context requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (activity == null) {
            ActivityTracker.finishRegisteredActivities();
            Intent loginIntent = new Intent(context, LoginActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(loginIntent);
        } else {
            // On the login screen itself, the session is still cleared, but no activity is
            // finished or started.
            if (activity instanceof LoginActivity) {
                // Already on login page.
            } else {
                ActivityTracker.finishRegisteredActivities();
                Intent loginIntent = new Intent(activity, LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(loginIntent);
                activity.finish();
            }
        }
    }

    @SuppressLint("NewApi")
    public void clearSession() {
        UserSession.getInstance().getUid();
        Selrovel.logout();
        StatsTracker.updateUserAccount("");
        // The three token keys are removed in one editor, and apply() commits them asynchronously.
        PreferenceUtils.getInstance().getEditor()
                .remove("scode")
                .remove("refresh_token")
                .remove("access_token")
                .apply();
        CMNSService.onLogout(context);
    }
}
