/*
 * Lazily created singleton that keeps memory listeners under string keys.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.Application;

import java.util.HashMap;

public class MemoryManager
{
    private static MemoryManager instance = null;
    private static String managerTag = "MEMORY_MANAGER";
    private Application application = null;
    private ActivityManager activityManager = null;
    private HashMap<String, MemoryListener> listeners = null;
    private int currentLevel = 0;
    private int lowMemoryThreshold = 0;

    private MemoryManager() {
        this.listeners = new HashMap<String, MemoryListener>();
    }

    /**
     * Synchronized so concurrent first calls share a single instance.
     */
    public static synchronized MemoryManager getInstance() {
        if (instance == null)
            instance = new MemoryManager();
        return instance;
    }

    /**
     * Not synchronized; reusing a key replaces the earlier listener.
     */
    public void addListener(String key, MemoryListener listener) {
        this.listeners.put(key, listener);
    }

    /**
     * Declares no methods.
     */
    public static abstract interface MemoryListener
    {
    }
}
