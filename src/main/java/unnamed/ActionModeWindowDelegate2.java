/*
 * Wraps the window callback so that primary action modes go to the delegate's own startActionMode
 * when it says it should handle action modes. Other mode types go to the superclass.
 */
package unnamed;

import android.content.Context;
import android.view.ActionMode;
import android.view.Window;

class ActionModeWindowDelegate2 extends ActionModeWindowDelegate {
	ActionModeWindowDelegate2(Context context, Window window, SessionCallback callback) {
		super(context, window, callback);
	}

	@Override
	Window.Callback wrapWindowCallback(Window.Callback callback) {
		return new ActionModeWindowCallback(callback);
	}

	class ActionModeWindowCallback extends ActionModeCallback {
		ActionModeWindowCallback(Window.Callback callback) {
			super(callback);
		}

		@Override
		public ActionMode onWindowStartingActionMode(ActionMode.Callback callback,
				int type) {
			// Floating and other mode types fall through to the superclass even when the delegate
			// handles action modes.
			if (ActionModeWindowDelegate2.this.shouldHandleActionModes()) {
				switch (type) {
				case ActionMode.TYPE_PRIMARY:
					return startActionMode(callback);
				}
			}
			return super.onWindowStartingActionMode(callback, type);
		}

		@Override
		public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
			// Returning null from the single-argument overload leaves starting the mode to the
			// platform's default handling.
			return null;
		}
	}
}
