// Stand-in for the plugin framework's class android.taobao.atlas.framework.Atlas (the maker's
// framework, not fetched; it loads plugin bundles into the running app). No plugin bundles ship
// here, so none is installed unless installBundle is called; listeners are told of each install.
package android.taobao.atlas.framework;

import android.taobao.atlas.runtime.BundleLifecycleHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Atlas {

    private static final Atlas INSTANCE = new Atlas();

    private final Map<String, BundleImpl> bundles = new LinkedHashMap<String, BundleImpl>();
    private final List<BundleLifecycleHandler> listeners = new ArrayList<BundleLifecycleHandler>();

    public static Atlas getInstance() {
        return INSTANCE;
    }

    /** The installed bundle of that name, or null. */
    public synchronized BundleImpl getBundle(String name) {
        return bundles.get(name);
    }

    public synchronized void addBundleListener(BundleLifecycleHandler listener) {
        listeners.add(listener);
    }

    /** Installs a bundle whose code the class loader holds, and tells the listeners. */
    public void installBundle(String name, ClassLoader classLoader) {
        List<BundleLifecycleHandler> toTell;
        synchronized (this) {
            bundles.put(name, new BundleImpl(name, classLoader));
            toTell = new ArrayList<BundleLifecycleHandler>(listeners);
        }
        for (BundleLifecycleHandler listener : toTell) {
            listener.onBundleInstalled(name);
        }
    }
}
