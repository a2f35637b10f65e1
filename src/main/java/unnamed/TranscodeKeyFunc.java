/*
 * Adapts one RxJava Func1 step to StoryShareHelper.access$4600. The context, a boolean flag, a
 * String key and a GenerateTranscodeResult are captured at creation. Each emitted
 * GenerateTranscodeResult is forwarded with them, and the helper's return is emitted.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.story.helper.GenerateTranscodeResult;

import rx.functions.Func1;

final class TranscodeKeyFunc implements Func1 {
    private final Context context;
    private final boolean flag;
    private final String key;
    private final GenerateTranscodeResult result;

    private TranscodeKeyFunc(Context context, boolean flag, String key, GenerateTranscodeResult result) {
        this.context = context;
        this.flag = flag;
        this.key = key;
        this.result = result;
    }

    public static Func1 create(Context context, boolean flag, String key, GenerateTranscodeResult result) {
        return new TranscodeKeyFunc(context, flag, key, result);
    }

    @Override
    public Object call(Object o) {
        // The flag and key are passed through unchanged and never read here; the upstream must
        // emit GenerateTranscodeResult.
        return StoryShareHelper.access$4600(context, flag, key, result, (GenerateTranscodeResult) o);
    }
}
