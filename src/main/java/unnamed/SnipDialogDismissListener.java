/*
 * On dismissal, calls resumeSnipForDialog on the activity with the snip captured at creation and
 * the dismissed dialog. It mirrors SnipDialogShowListener, which calls pauseSnipForDialog with the
 * same pair; both get their activity and snip from a static create factory.
 */
package unnamed;

import android.content.DialogInterface;

import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;
import com.selrovel.openapi.model.SceneStorySnipVO;

public final class SnipDialogDismissListener implements DialogInterface.OnDismissListener {
  private final StoryVideoActivity activity;
  private final SceneStorySnipVO snip;

  private SnipDialogDismissListener(StoryVideoActivity activity, SceneStorySnipVO snip) {
    this.activity = activity;
    this.snip = snip;
  }

  public static DialogInterface.OnDismissListener create(StoryVideoActivity activity, SceneStorySnipVO snip) {
    return new SnipDialogDismissListener(activity, snip);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    this.activity.resumeSnipForDialog(this.snip, dialog);
  }
}
