package unnamed;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

/**
 * 管理Activity
 * <p>
 * 1. TrackedActivities --- finishTrackedActivities()
 * 2. RegisteredActivities --- finishRegisteredActivities()
 */
public class ActivityTracker {

    // activity obj list
    private static Set<Activity> registeredActivities = new HashSet<Activity>();

    // activity obj list
    private static Set<Activity> trackedActivities = new HashSet<Activity>();

    public static Stack<TaskInfo> history = new Stack<TaskInfo>();

    /**
     * Add activity to cancel. the activity will be finished when
     * {@link #finishTrackedActivities()} calls.
     */
    public static void addTrackedActivity(Activity activity) {
        trackedActivities.add(activity);
    }

    /**
     * Remove activity to cancel when it finished normally.
     */
    public static void removeTrackedActivity(Activity activity) {
        trackedActivities.remove(activity);
    }

    /**
     * Call this method to finish all activities which can cancel.
     */
    public static void finishTrackedActivities() {
        for (Activity activity : trackedActivities) {
            activity.finish();
        }
        trackedActivities.clear();
    }

    /**
     * Add activity to cancel. the activity will be finished when
     * {@link #finishRegisteredActivities()} calls.
     */
    public static void addRegisteredActivity(Activity activity) {
        registeredActivities.add(activity);
    }

    /**
     * Remove activity to cancel when it finished normally.
     */
    public static void removeRegisteredActivity(Activity activity) {
        registeredActivities.remove(activity);
    }

    /**
     * Call this method to finish all activities which can cancel.
     */
    public static void finishRegisteredActivities() {
        for (Activity activity : registeredActivities) {
            activity.finish();
        }
        registeredActivities.clear();
    }
}
