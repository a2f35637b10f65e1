/*
 * Adapts one RxJava Func1 step to StoryShareHelper.access$4400. The context, a boolean flag and a
 * GenerateTranscodeResult are fixed at creation, and each emitted GenerateTranscodeResult is
 * forwarded with them.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.story.helper.GenerateTranscodeResult;

import rx.functions.Func1;

final class TranscodeUploadFunc implements Func1 {
    private final Context context;
    private final boolean flag;
    private final GenerateTranscodeResult result;

    private TranscodeUploadFunc(Context context, boolean flag, GenerateTranscodeResult result) {
        this.context = context;
        this.flag = flag;
        this.result = result;
    }

    public static Func1 create(Context context, boolean flag, GenerateTranscodeResult result) {
        return new TranscodeUploadFunc(context, flag, result);
    }

    @Override
    public Object call(Object o) {
        // The flag is handed on without being read here; the helper's return is emitted, and a
        // non-GenerateTranscodeResult upstream value fails the cast.
        return StoryShareHelper.access$4400(context, flag, result, (GenerateTranscodeResult) o);
    }
}
