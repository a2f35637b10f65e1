/*
 * Binds a dialog button click to one SceneCaptureFragment: the listener that create returns
 * forwards both the dialog and the clicked button index to onDialogConfirmed.
 */
package unnamed;

import android.content.DialogInterface;

import com.alibaba.android.babylon.story.capture.ui.SceneCaptureFragment;

public final class SceneCaptureDialogClickListener implements DialogInterface.OnClickListener {
    private final SceneCaptureFragment fragment;

    private SceneCaptureDialogClickListener(SceneCaptureFragment sceneCaptureFragment) {
        this.fragment = sceneCaptureFragment;
    }

    public static DialogInterface.OnClickListener create(SceneCaptureFragment sceneCaptureFragment) {
        return new SceneCaptureDialogClickListener(sceneCaptureFragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index i is passed as given, so the fragment decides what each button means.
        this.fragment.onDialogConfirmed(dialogInterface, i);
    }
}
