/*
 * Caches instances by key under the lock of getOrCreate, creating them through the subclass hook
 * only on a cache miss.
 */
package unnamed;

import java.util.HashMap;

public abstract class InstanceCache {
    /**
     * Each entry holds the instance at index 0 and an Integer reference count at index 1.
     */
    protected HashMap<String, Object[]> cache = new HashMap<>();

    private Object getCached(String key) {
        Logger4.debug("InstanceMgr", "mapCache:"+key);
        Object[] entry = this.cache.get(key);
        return entry == null ? null : entry[0];
    }

    private void addReference(String key) {
        Object[] entry = this.cache.get(key);
        if (entry != null)
            entry[1] = ((Integer)entry[1]).intValue() + 1;
    }

    /**
     * A hit adds one to the count, and a new instance starts at one; a null result is not cached,
     * so the next call tries createInstance again.
     */
    public synchronized Object getOrCreate(String key, Object param) {
        Logger4.debug("InstanceMgr", "createInstance:"+key);
        Object instance = getCached(key);
        if (instance != null) {
            addReference(key);
        } else {
            Logger4.debug("InstanceMgr", "newInstance:"+key);
            instance = createInstance(key, param);
            if (instance != null) {
                Object[] entry = { instance, Integer.valueOf(1) };
                this.cache.put(key, entry);
            }
        }
        return instance;
    }

    protected abstract Object createInstance(String key, Object param);
}
