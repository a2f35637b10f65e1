/*
 * Makes a window delegate whose window callback sends action-mode requests down the support action
 * mode path. wrapWindowCallback puts each platform callback inside ActionModeCallback. When the
 * outer delegate's isActionBarDisplayed returns true, onWindowStartingActionMode starts a support
 * action mode through the outer delegate and hands the window a framework ActionMode that wraps
 * it.
 */
package unnamed;

import android.content.Context;
import android.view.ActionMode;
import android.view.Window;

class ActionModeWindowDelegate extends AppCompatDelegateApi11 {
    /**
     * Read by isActionBarDisplayed. When it is false, onWindowStartingActionMode defers to the
     * wrapped callback instead.
     */
    private boolean actionModeEnabled = true;

    ActionModeWindowDelegate(Context context, Window window, AppCompatCallback callback) {
        super(context, window, callback);
    }

    @Override
    Window.Callback wrapWindowCallback(Window.Callback inner) {
        return new ActionModeCallback(inner);
    }

    @Override
    public boolean isActionBarDisplayed() {
        return this.actionModeEnabled;
    }

    /**
     * window callback that starts action modes as support action modes when enabled
     */
    class ActionModeCallback extends WrappedWindowCallback {

        ActionModeCallback(Window.Callback inner) {
            super(inner);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            // isActionBarDisplayed resolves to the outer delegate's method, so the routing follows
            // actionModeEnabled.
            return isActionBarDisplayed() ? startActionMode(callback) : super.onWindowStartingActionMode(callback);
        }

        final ActionMode startActionMode(ActionMode.Callback callback) {
            // The wrapper adapts the framework callback so the support action mode can drive it,
            // and later wraps the support mode as a framework ActionMode.
            final ActionModeWrapper.ActionModeCallbackWrapper info = new ActionModeWrapper.ActionModeCallbackWrapper(context, callback);

            // A null result means no support action mode was started, and the window then receives
            // null as well.
            ActionModeBase supportActionMode = ActionModeWindowDelegate.this.startSupportActionMode(info);
            if (supportActionMode != null) {
                return info.wrapActionMode(supportActionMode);
            }
            return null;
        }
    };
}
