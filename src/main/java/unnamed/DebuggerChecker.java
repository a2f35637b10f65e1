package unnamed;

/**
 * Tells whether a debugger is attached, so that checks which time out (e.g. leak detection) can
 * wait while the app is paused in a debugger.
 */
public interface DebuggerChecker {
    boolean isDebuggerConnected();
}
