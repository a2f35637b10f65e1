/*
 * Adapts one RxJava Func1 step to StoryShareHelper.access$4200. The context, the
 * VideoChecksumModel array and the GenerateTranscodeResult are captured once at creation. Each
 * emitted GenerateTranscodeResult is then forwarded together with them, and the helper's return
 * value becomes the mapped value.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.story.capture.present.VideoChecksumModel;
import com.alibaba.android.babylon.story.helper.GenerateTranscodeResult;

import rx.functions.Func1;

final class ChecksumModelsFunc implements Func1 {
    private final Context context;
    private final VideoChecksumModel[] models;
    private final GenerateTranscodeResult result;

    private ChecksumModelsFunc(Context context, VideoChecksumModel[] models, GenerateTranscodeResult result) {
        this.context = context;
        this.models = models;
        this.result = result;
    }

    public static Func1 create(Context context, VideoChecksumModel[] models, GenerateTranscodeResult result) {
        return new ChecksumModelsFunc(context, models, result);
    }

    @Override
    public Object call(Object o) {
        // The cast requires the upstream to emit GenerateTranscodeResult values; any other type
        // throws ClassCastException here.
        return StoryShareHelper.access$4200(context, models, result, (GenerateTranscodeResult) o);
    }
}
