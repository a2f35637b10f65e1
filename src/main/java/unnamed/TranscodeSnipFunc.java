/*
 * Adapts one RxJava Func1 step to StoryShareHelper.access$3800. A context, a SceneStorySnipVO and
 * a GenerateTranscodeResult are captured once, and every emitted GenerateTranscodeResult is
 * forwarded with them.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.story.helper.GenerateTranscodeResult;
import com.selrovel.openapi.model.SceneStorySnipVO;

import rx.functions.Func1;

final class TranscodeSnipFunc implements Func1 {
    private final Context context;
    private final SceneStorySnipVO snip;
    private final GenerateTranscodeResult result;

    private TranscodeSnipFunc(Context context, SceneStorySnipVO snip, GenerateTranscodeResult result) {
        this.context = context;
        this.snip = snip;
        this.result = result;
    }

    public static Func1 create(Context context, SceneStorySnipVO snip, GenerateTranscodeResult result) {
        return new TranscodeSnipFunc(context, snip, result);
    }

    @Override
    public Object call(Object o) {
        // The captured snip and result go to the helper unchanged, and its return is emitted; a
        // non-GenerateTranscodeResult upstream value throws ClassCastException here.
        return StoryShareHelper.access$3800(context, snip, result, (GenerateTranscodeResult) o);
    }
}
