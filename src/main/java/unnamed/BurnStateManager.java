package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Which burn-after-reading texts are shown opened, by message id, so that a list row keeps the
 * state while its view is reused. A chat screen registers a listener to redraw its list when
 * the state changes; only the last registered listener is kept, and a screen clears it when
 * destroyed, so a screen that goes away is not held.
 */
public class BurnStateManager {
    public interface Listener {
        void onStateChanged();
    }

    private static final BurnStateManager INSTANCE = new BurnStateManager();

    private final Set<String> expanded = Collections.synchronizedSet(new HashSet<String>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Listener listener;

    private BurnStateManager() {
    }

    public static BurnStateManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isExpanded(String dataId) {
        return dataId != null && expanded.contains(dataId);
    }

    public void expand(String dataId) {
        if (dataId != null && expanded.add(dataId)) {
            notifyChanged();
        }
    }

    public void collapse(String dataId) {
        if (dataId != null && expanded.remove(dataId)) {
            notifyChanged();
        }
    }

    private void notifyChanged() {
        final Listener l = listener;
        if (l == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onStateChanged();
            }
        });
    }
}
