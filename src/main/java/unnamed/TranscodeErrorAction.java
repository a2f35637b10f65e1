/*
 * Keeps the SnipShareListener given to create and passes each emitted Throwable to its
 * onShareFailed method.
 */
package unnamed;

import com.alibaba.android.babylon.story.player.ui.SnipShareListener;

import rx.functions.Action1;

public final class TranscodeErrorAction implements Action1 {
  private final SnipShareListener callback;

  private TranscodeErrorAction(SnipShareListener callback) {
    this.callback = callback;
  }

  public static Action1 create(SnipShareListener callback) {
    return new TranscodeErrorAction(callback);
  }

  @Override
  public void call(Object value) {
    this.callback.onShareFailed((Throwable) value);
  }
}
