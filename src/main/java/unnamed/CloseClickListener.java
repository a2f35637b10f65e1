/*
 * Forwards clicks to StoryRecordingFragment.onCloseClick, which logs the click and finishes the
 * container's activity; the static create method is the only way to build one.
 */
package unnamed;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    private final StoryRecordingFragment controller;

    private CloseClickListener(StoryRecordingFragment controller) {
        this.controller = controller;
    }

    public static View.OnClickListener create(StoryRecordingFragment controller) {
        return new CloseClickListener(controller);
    }

    @Override
    public void onClick(View view) {
        controller.onCloseClick(view);
    }
}
