/*
 * Fixes a text and a ShareUnit at creation. For each GenerateTranscodeResult it calls the static
 * SnipShareListener.buildShareInfo with all three; because Action1.call is void, whatever that
 * returns is dropped.
 */
package unnamed;

import com.alibaba.android.babylon.story.helper.GenerateTranscodeResult;
import com.alibaba.android.babylon.story.player.ui.SnipShareListener;

import rx.functions.Action1;

public final class TranscodeResultAction implements Action1 {
  private final String text;
  private final ShareUnit shareUnit;

  private TranscodeResultAction(String text, ShareUnit shareUnit) {
    this.text = text;
    this.shareUnit = shareUnit;
  }

  public static Action1 create(String text, ShareUnit shareUnit) {
    return new TranscodeResultAction(text, shareUnit);
  }

  @Override
  public void call(Object value) {
    SnipShareListener.buildShareInfo(this.text, this.shareUnit, (GenerateTranscodeResult) value);
  }
}
