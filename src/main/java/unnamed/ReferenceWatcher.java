package unnamed;

import android.util.Log;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Watches objects that should soon be gone (e.g. destroyed activities): a while after
 * {@link #watch(Object)}, and after a garbage collection, an object still reachable is reported
 * as leaked.
 */
public final class ReferenceWatcher {
  private static final String TAG = "ReferenceWatcher";
  private static final long WATCH_DELAY_MS = 5000;

  private final Set<String> retainedKeys = new CopyOnWriteArraySet<String>();
  private final ReferenceQueue<Object> queue = new ReferenceQueue<Object>();
  private final ScheduledExecutorService executor;

  public ReferenceWatcher() {
    executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
      @Override public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "ReferenceWatcher");
        thread.setDaemon(true);
        return thread;
      }
    });
  }

  public void watch(Object watchedReference) {
    if (watchedReference == null) {
      return;
    }
    final String key = UUID.randomUUID().toString();
    final String name = watchedReference.getClass().getName();
    retainedKeys.add(key);
    final KeyedWeakReference reference = new KeyedWeakReference(watchedReference, key, queue);
    executor.schedule(new Runnable() {
      @Override public void run() {
        ensureGone(reference, name);
      }
    }, WATCH_DELAY_MS, TimeUnit.MILLISECONDS);
  }

  /** Stops watching; objects already watched are no longer checked. */
  public void shutdown() {
    executor.shutdownNow();
    retainedKeys.clear();
  }

  void ensureGone(KeyedWeakReference reference, String name) {
    removeWeaklyReachableReferences();
    if (!retainedKeys.contains(reference.key)) {
      return;
    }
    Runtime.getRuntime().gc();
    System.runFinalization();
    removeWeaklyReachableReferences();
    if (retainedKeys.contains(reference.key)) {
      Log.w(TAG, "leaked: " + name);
    }
  }

  private void removeWeaklyReachableReferences() {
    KeyedWeakReference ref;
    while ((ref = (KeyedWeakReference) queue.poll()) != null) {
      retainedKeys.remove(ref.key);
    }
  }

  static final class KeyedWeakReference extends WeakReference<Object> {
    final String key;

    KeyedWeakReference(Object referent, String key, ReferenceQueue<Object> referenceQueue) {
      super(referent, referenceQueue);
      this.key = key;
    }
  }
}
