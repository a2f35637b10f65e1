/*
 * Implements AutoStatistics by forwarding page-timing calls to the static state in
 * PerfActivityLifecycleCallbacks, and by instrumenting views for click statistics. For one view,
 * or for each touchable view inside a ListView, it first tags the view with a module name. On API
 * 14 and above it then tries AccessibilityTracker.attach. If that is not used or does not succeed,
 * it wraps the view's current TouchDelegate in a TouchTracker that carries the listener. List
 * items are handled again on every global layout pass, so touchables that appear in later layouts
 * are covered too.
 */
package com.alibaba.doraemon.impl.statistics;

import android.os.Build;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.statistics.AutoStatistics;

/**
 * Perf Statistics Entry
 * 
 * 
 */
public class AutoStatisticsImp implements AutoStatistics {
	
	private static final String TAG = "AutoStatisticsImp";

	public void startPagePerfStatistics(Filter filter) {
		PerfActivityLifecycleCallbacks.startPagePerfStatistics(filter);
	}

	public void stopPagePerfStatistics() {
		PerfActivityLifecycleCallbacks.stopPagePerfStatistics();
	}

	public void startPagePathStatistics(Filter filter) {
		PerfActivityLifecycleCallbacks.startPagePathStatistics();
	}

	public void stopPagePathStatistics() {
		PerfActivityLifecycleCallbacks.stopPagePathStatistics();
	}

	public void addViewClickStatistics(View view, String moduleName, View.OnClickListener listener) {
		if (view != null) {
			// The module name is stored under a resource-id tag before either tracker is attached,
			// so it is present whichever path is taken.
			view.setTag(com.alibaba.doraemon.R.string.doraemon_statistic_module_name, moduleName);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// A true result means the view is handled, and the touch-delegate path is skipped
				// so the view is not instrumented twice.
				if (AccessibilityTracker.attach(view, listener)) {
					return;
				}
			}
			TouchDelegate touchDelegate = view.getTouchDelegate();
            // An existing TouchTracker is left in place, so repeated calls never nest trackers.
            // Any other delegate, including null, is passed into the new TouchTracker together
            // with the listener.
            if (touchDelegate instanceof TouchTracker) {
            	
            } else {
            	view.setTouchDelegate(new TouchTracker(view, touchDelegate, listener));
            }
		}
	}

	public void addListItemClickStatistics(View summaryListView, String moduleName, final View.OnClickListener listener) {
		// Anything other than a non-null ListView is logged and ignored, and the view is not
		// tagged.
		if (summaryListView == null || (summaryListView instanceof ListView) == false) {
			DoraemonLog.e("StatisticsImpl", "addListItemClickStatistics : listView invalid !");
			return;
		}
		
		final View listView = summaryListView;
		listView.setTag(com.alibaba.doraemon.R.string.doraemon_statistic_module_name, moduleName);
		ViewTreeObserver vto = listView.getViewTreeObserver();
		// The layout listener is never removed, so it runs on every layout pass and revisits views
		// it has already seen. The instanceof check below keeps those passes from stacking
		// TouchTrackers.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				try {
					if (listView.getTouchables().size() > 0) {
						for (View view : listView.getTouchables()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								if (AccessibilityTracker.attach(view, listener)) {
									continue;
								}
							}
							TouchDelegate touchDelegate = view
									.getTouchDelegate();
							if (touchDelegate instanceof TouchTracker) {

							} else {
								view.setTouchDelegate(new TouchTracker(view,
										touchDelegate, listener));
							}
						}
					}
				} catch (IndexOutOfBoundsException exception) {
					DoraemonLog.e(TAG, exception.getMessage() + "");
				}
			}
		});
	}


	/**
	 * The time feeds the fragment-switch map that type-2 custom durations read as their start. The
	 * Long is unboxed there, so a null time throws NullPointerException.
	 */
	@Override
	public void addFragmentSwitchedTime(String name, Long time) {
		PerfActivityLifecycleCallbacks.addFragmentSwitch(name, time);
	}

}
