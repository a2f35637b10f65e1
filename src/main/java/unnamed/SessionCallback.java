package unnamed;

/**
 * Host side of ActionModeBase sessions: create one from a callback, then add or remove it.
 */
public interface SessionCallback {
    ActionModeBase createSession(ActionModeBase.ActionModeCallback callback);

    void addSession(ActionModeBase mode);

    void removeSession(ActionModeBase mode);
}
