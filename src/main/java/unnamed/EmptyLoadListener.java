/*
 * Implements all three callbacks as no-ops. FileLoader uses it in place of a null listener so that
 * callbacks never hit null.
 */
package unnamed;

import com.alibaba.android.babylon.tools.FailReason;

import java.io.File;

public class EmptyLoadListener implements LoadListener {

	@Override
	public void onLoadStart() {
		// do nothing
	}

	@Override
	public void onLoadFailed(FailReason failReason) {
		// do nothing
	}

	@Override
	public void onLoadSuccess(File file) {
		// do nothing
	}

}
