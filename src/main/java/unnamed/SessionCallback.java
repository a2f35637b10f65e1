package unnamed;

import android.support.v7.view.ActionMode;

/**
 * Host side of ActionMode sessions: create one from a callback, then add or remove it.
 */
public interface SessionCallback {
    ActionMode createSession(ActionMode.Callback callback);

    void addSession(ActionMode mode);

    void removeSession(ActionMode mode);
}
