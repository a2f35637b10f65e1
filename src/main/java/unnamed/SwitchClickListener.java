/*
 * Forwards clicks to StoryRecordingFragment.onSwitchClick, which calls switchCamera; the fragment
 * sets it on the recording panel view in onViewCreated.
 */
package unnamed;

import android.view.View;

final class SwitchClickListener implements View.OnClickListener {

    private final StoryRecordingFragment controller;

    private SwitchClickListener(StoryRecordingFragment controller) {
        this.controller = controller;
    }

    public static View.OnClickListener create(StoryRecordingFragment controller) {
        return new SwitchClickListener(controller);
    }

    @Override
    public void onClick(View view) {
        controller.onSwitchClick(view);
    }

}
