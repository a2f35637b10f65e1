package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Closes a shown dialog or popup when the activity it belongs to is destroyed, so no window of a
 * gone activity stays on screen (and leaks). The dialog attaches when it is shown and detaches
 * when it is dismissed.
 */
public class DialogLifecycleHelper {

    /**
     * What the helper calls to close the window without detaching again.
     */
    public interface Action {
        void dismissInternal();
    }

    private Activity activity;
    private Action action;

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityDestroyed(Activity destroyed) {
            if (destroyed == activity) {
                Action pending = action;
                detach();
                if (pending != null) {
                    pending.dismissInternal();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    };

    /**
     * Watches the activity for the window; a second attach moves the watch to the new one.
     */
    public void attach(Activity activity, Action action) {
        detach();
        if (activity == null || action == null) {
            return;
        }
        this.activity = activity;
        this.action = action;
        activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    public void detach() {
        if (activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
        }
        activity = null;
        action = null;
    }
}
