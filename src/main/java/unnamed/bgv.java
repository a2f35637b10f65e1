package unnamed;

import android.app.Application;

/**
 * Sets up leak watching for the application: destroyed activities are handed to a
 * {@link ReferenceWatcher}, which reports those still reachable a while later.
 */
public final class bgv {
  private static ReferenceWatcher sRefWatcher;

  public static synchronized ReferenceWatcher install(Application application) {
    uninstall(application);
    sRefWatcher = new ReferenceWatcher();
    ActivityRefWatcherInstaller.install(application, sRefWatcher);
    return sRefWatcher;
  }

  public static synchronized void uninstall(Application application) {
    ActivityRefWatcherInstaller.uninstall(application);
    if (sRefWatcher != null) {
      sRefWatcher.shutdown();
      sRefWatcher = null;
    }
  }

  private bgv() {
  }
}
