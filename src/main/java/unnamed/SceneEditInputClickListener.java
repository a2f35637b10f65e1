package unnamed;

import android.view.View;

import com.alibaba.android.babylon.story.capture.ui.SceneEditFragment;

/**
 * A click on the caption input of the video edit screen starts editing the caption
 * (SceneEditFragment.onEditClick).
 */
public final class SceneEditInputClickListener implements View.OnClickListener {

    private final SceneEditFragment fragment;

    private SceneEditInputClickListener(SceneEditFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SceneEditFragment fragment) {
        return new SceneEditInputClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onEditClick(v);
    }
}
