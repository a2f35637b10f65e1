/*
 * When the dialog appears, calls pauseSnipForDialog on the captured activity with the captured
 * snip and the dialog. SnipDialogDismissListener passes the same pair to resumeSnipForDialog. The
 * activity and snip are fixed by create and final afterwards.
 */
package unnamed;

import android.content.DialogInterface;

import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;
import com.selrovel.openapi.model.SceneStorySnipVO;

public final class SnipDialogShowListener implements DialogInterface.OnShowListener {
  private final StoryVideoActivity activity;
  private final SceneStorySnipVO snip;

  private SnipDialogShowListener(StoryVideoActivity activity, SceneStorySnipVO snip) {
    this.activity = activity;
    this.snip = snip;
  }

  public static DialogInterface.OnShowListener create(StoryVideoActivity activity, SceneStorySnipVO snip) {
    return new SnipDialogShowListener(activity, snip);
  }

  @Override
  public void onShow(DialogInterface dialog) {
    this.activity.pauseSnipForDialog(this.snip, dialog);
  }
}
