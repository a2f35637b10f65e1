/*
 * An Rx Func1 that binds a GenerateTranscodeResult and passes each emitted String with it to
 * StoryShareHelper.access$3100, emitting the helper's return; any non-String value fails the cast.
 */
package unnamed;

import com.alibaba.android.babylon.story.helper.GenerateTranscodeResult;

import rx.functions.Func1;

final class TranscodeResultFunc implements Func1 {
    private final GenerateTranscodeResult result;

    private TranscodeResultFunc(GenerateTranscodeResult result) {
        this.result = result;
    }

    public static Func1 create(GenerateTranscodeResult result) {
        return new TranscodeResultFunc(result);
    }

    @Override
    public Object call(Object o) {
        return StoryShareHelper.access$3100(result, (String) o);
    }
}
