/*
 * Registers Android activity lifecycle callbacks on an Application and, when an activity's destroy
 * callback fires, passes that activity to a ReferenceWatcher. The static install and uninstall
 * methods keep one shared instance in a volatile field. install only acts on API level 14 or
 * later, where Application lifecycle callbacks exist. startWatching unregisters before
 * registering, so the callbacks object is not registered twice on the same instance, and
 * stopWatching undoes it. Every other lifecycle callback is a no-op.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

/**
 * Installs an {@link ReferenceWatcher} that watches {@link Activity} instances
 * after they have been destroyed.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class ActivityRefWatcherInstaller {
  /**
   * Set by install and cleared by uninstall; volatile so a thread calling uninstall sees an
   * instance that another thread installed.
   */
  private static volatile ActivityRefWatcherInstaller instance;

  /**
   * On older API levels nothing is created or registered, so a later uninstall finds null and does
   * nothing.
   */
  public static void install(Application application, ReferenceWatcher refWatcher) {
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
      instance = new ActivityRefWatcherInstaller(application, refWatcher);
      instance.startWatching();
    }
  }

  /**
   * Unregisters through the stored instance's own application; the argument passed here is not
   * used.
   */
  public static void uninstall(Application application) {
    if(instance!=null) {
      instance.stopWatching();
      instance = null;
    }
  }


  private final Application application;
  private final ReferenceWatcher refWatcher;

  /**
   * Each argument goes through Preconditions2.checkNotNull with its name as the message, and the
   * returned value is stored.
   */
  public ActivityRefWatcherInstaller(Application application, ReferenceWatcher refWatcher) {
    this.application = Preconditions2.checkNotNull(application, "application");
    this.refWatcher = Preconditions2.checkNotNull(refWatcher, "refWatcher");
  }

  void watchActivity(Activity activity) {
    refWatcher.watch(activity);
  }

  public void startWatching() {
    // Removing first makes repeated startWatching calls idempotent instead of delivering each
    // destroy twice.
    stopWatching();
    application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
  }

  public void stopWatching() {
    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
  }

  /**
   * One callbacks object lives as long as the instance, so the same reference reaches both
   * register and unregister.
   */
  private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
      new Application.ActivityLifecycleCallbacks() {

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override public void onActivityStarted(Activity activity) {
        }

        @Override public void onActivityResumed(Activity activity) {
        }

        @Override public void onActivityPaused(Activity activity) {
        }

        @Override public void onActivityStopped(Activity activity) {
        }

        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        // Destruction is when the activity should stop being reachable, so it is handed to the
        // watcher here.
        @Override public void onActivityDestroyed(Activity activity) {
          ActivityRefWatcherInstaller.this.watchActivity(activity);
        }
      };
}
