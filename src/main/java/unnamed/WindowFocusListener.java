package unnamed;

/**
 * A tab fragment told when the main screen's window gains or loses focus.
 */
public interface WindowFocusListener {
    void onWindowFocusChanged(boolean hasFocus);
}
