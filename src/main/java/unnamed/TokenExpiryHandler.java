package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the screen that resumed last, so that a login prompt after an expired token can be
 * shown over it. The screen is held weakly and is forgotten once it is finishing.
 */
public class TokenExpiryHandler {

    private static final TokenExpiryHandler INSTANCE = new TokenExpiryHandler();

    private WeakReference<Activity> activityRef;

    private TokenExpiryHandler() {
    }

    public static TokenExpiryHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void setActivity(Activity activity) {
        activityRef = activity == null ? null : new WeakReference<Activity>(activity);
    }

    /**
     * The last resumed screen, or null when none is known or it is finishing.
     */
    public synchronized Activity getActivity() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity != null && activity.isFinishing()) {
            return null;
        }
        return activity;
    }
}
