/*
 * An Rx Func1 that binds a GenerateTranscodeResult and two Strings, then forwards each emitted
 * GenerateTranscodeResult with them to StoryShareHelper.access$3600 and emits the helper's return.
 */
package unnamed;

import com.alibaba.android.babylon.story.helper.GenerateTranscodeResult;

import rx.functions.Func1;

final class TranscodeStringPairFunc implements Func1 {
    private final GenerateTranscodeResult result;
    private final String first;
    private final String second;

    private TranscodeStringPairFunc(GenerateTranscodeResult result, String first, String second) {
        this.result = result;
        this.first = first;
        this.second = second;
    }

    public static Func1 create(GenerateTranscodeResult result, String first, String second) {
        return new TranscodeStringPairFunc(result, first, second);
    }

    @Override
    public Object call(Object o) {
        // The two strings keep their order, first then second; the upstream must emit
        // GenerateTranscodeResult.
        return StoryShareHelper.access$3600(result, first, second, (GenerateTranscodeResult) o);
    }
}
