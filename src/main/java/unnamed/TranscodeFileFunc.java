/*
 * An Rx Func1 that binds a GenerateTranscodeResult and a File, passes each emitted Boolean with
 * them to StoryShareHelper.access$3700, and emits the helper's return. The upstream must emit
 * Boolean, or the cast fails.
 */
package unnamed;

import com.alibaba.android.babylon.story.helper.GenerateTranscodeResult;

import java.io.File;

import rx.functions.Func1;

final class TranscodeFileFunc implements Func1 {
    private final GenerateTranscodeResult result;
    private final File file;

    private TranscodeFileFunc(GenerateTranscodeResult result, File file) {
        this.result = result;
        this.file = file;
    }

    public static Func1 create(GenerateTranscodeResult result, File file) {
        return new TranscodeFileFunc(result, file);
    }

    @Override
    public Object call(Object o) {
        return StoryShareHelper.access$3700(result, file, (Boolean) o);
    }
}
