/*
 * Forwards clicks to StoryRecordingFragment.onFlashClick, which flips the flashlight button's
 * drawable level and the flag that startRecord reads for auto focus.
 */
package unnamed;

import android.view.View;

final class FlashClickListener implements View.OnClickListener {

    private final StoryRecordingFragment controller;

    private FlashClickListener(StoryRecordingFragment controller) {
        this.controller = controller;
    }

    public static View.OnClickListener create(StoryRecordingFragment controller) {
        return new FlashClickListener(controller);
    }

    @Override
    public void onClick(View view) {
        controller.onFlashClick(view);
    }
}
