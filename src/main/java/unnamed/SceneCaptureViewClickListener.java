/*
 * A single shared View.OnClickListener that holds no state; each click passes the clicked view to
 * the static SceneCaptureFragment.hideView.
 */
package unnamed;

import android.view.View;

import com.alibaba.android.babylon.story.capture.ui.SceneCaptureFragment;

public final class SceneCaptureViewClickListener implements View.OnClickListener {
    /**
     * Created once when the class loads, so getInstance returns the same object every time.
     */
    private static final SceneCaptureViewClickListener INSTANCE = new SceneCaptureViewClickListener();

    private SceneCaptureViewClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {
        SceneCaptureFragment.hideView(view);
    }
}
