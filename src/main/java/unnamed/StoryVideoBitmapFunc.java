/*
 * Bound to one StoryVideoActivity. Each emitted Bitmap goes to saveShareImage, and that method's
 * return value is emitted in its place.
 */
package unnamed;

import android.graphics.Bitmap;

import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;

import rx.functions.Func1;

public final class StoryVideoBitmapFunc implements Func1 {
  private final StoryVideoActivity activity;

  private StoryVideoBitmapFunc(StoryVideoActivity activity) {
    this.activity = activity;
  }

  public static Func1 create(StoryVideoActivity activity) {
    return new StoryVideoBitmapFunc(activity);
  }

  @Override
  public Object call(Object value) {
    return this.activity.saveShareImage((Bitmap) value);
  }
}
