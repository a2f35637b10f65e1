package unnamed;

import android.view.ViewGroup;

public class TransitionHelper {
	/**
	 * The body is empty, so calling this has no effect on sceneRoot.
	 */
	public static void beginTransition(ViewGroup sceneRoot) {
	}
}
