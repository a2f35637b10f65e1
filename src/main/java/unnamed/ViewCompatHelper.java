/*
 * Picks implementations by API level. The animator factory wraps a ValueAnimatorAdapter from
 * HONEYCOMB_MR1 up, or a TimedValueAnimator below it, in an AnimatorWrapper. The static block
 * selects, once per process, a view helper that delegates to ViewCompatLollipop on LOLLIPOP and
 * later and does nothing below it.
 */
package unnamed;

import android.os.Build;
import android.view.View;

public class ViewCompatHelper {

	static final AnimatorFactory factory = new AnimatorFactory() {
		@Override
		public AnimatorWrapper create() {
			AnimatorImpl impl;

			// The SDK check runs on every create call, and each call returns a new wrapper.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				impl = new ValueAnimatorAdapter();
			} else {
				impl = new TimedValueAnimator();
			}

			return new AnimatorWrapper(impl);
		}
	};

	interface ViewHelperImpl {
		void apply(View view);
	}

	private static ViewHelperImpl impl;

	/**
	 * impl is assigned in the static initializer, which runs when the class is initialised, so it
	 * is set before this method can run.
	 */
	public static void applyViewStyle(View view) {
		impl.apply(view);
	}

	public static AnimatorWrapper create() {
		return factory.create();
	}

	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			impl = new Api21ViewHelper();
		} else {
			impl = new BaseViewHelper();
		}
	}

	static class BaseViewHelper implements ViewHelperImpl {
		private BaseViewHelper() {
		}

		@Override
		public void apply(View view) {
		}
	}

	static class Api21ViewHelper implements ViewHelperImpl {
		private Api21ViewHelper() {
		}

		@Override
		public void apply(View view) {
			ViewCompatLollipop.apply(view);
		}
	}

}
