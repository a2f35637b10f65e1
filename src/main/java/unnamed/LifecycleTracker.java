package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

/**
 * Feeds activity visits into StatsTracker, counting resume as entering a page and pause as leaving
 * it. Only activities from one package are counted, minus a fixed list of excluded class names. It
 * acts only once registered as Application activity lifecycle callbacks, and the other callbacks
 * do nothing.
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
	private final String tag="LWUTActivityLifecycle";
	private final String targetPackage = "com.alibaba.android.babylon";
	private final String excludedActivityList = "ProfileActivity,EventDetailActivity,EventPostListActivity,WhiteLinkLoadActivity";

	private List<String> excludedActivities = Arrays.asList(excludedActivityList.split(","));
	
	/**
	 * Uses the package from the component name and the exact simple class name, so a subclass of
	 * an excluded activity is still tracked under its own name.
	 */
	private boolean isTrackedActivity(String packageName,String activityName) {
		if(targetPackage.equals(packageName)) {
			if(excludedActivities.contains(activityName)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		
		String packageName = activity.getComponentName().getPackageName();
		String activityName = activity.getClass().getSimpleName();
		// Resume and pause apply the same filter, so each tracked enter has a matching leave.
		if(isTrackedActivity(packageName,activityName)) {
			
			StatsTracker.enterActivity(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {

		String packageName = activity.getComponentName().getPackageName();
		String activityName = activity.getClass().getSimpleName();
		if(isTrackedActivity(packageName,activityName)) {
			
			StatsTracker.leaveActivity(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

}
