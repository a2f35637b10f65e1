package unnamed;

import android.view.KeyEvent;

/**
 * Key Interceptor Interface.<br/>
 * If key down event is be handled, then return {@code true}, return {@code false} otherwise.
 */
public interface KeyInterceptor {
    /**
     * Called with a key event to intercept.
     *
     * @param keyCode - Key Code.
     * @param event   - Key event.
     * @return true if the event was handled.
     */
    public abstract boolean onKey(int keyCode, KeyEvent event);
}
