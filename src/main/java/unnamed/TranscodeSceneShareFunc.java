/*
 * An Rx Func1 that binds a GenerateTranscodeResult and a String key, then forwards each emitted
 * SceneShareVO with them to StoryShareHelper.access$3300 and emits the result.
 */
package unnamed;

import com.alibaba.android.babylon.story.helper.GenerateTranscodeResult;
import com.selrovel.openapi.model.SceneShareVO;

import rx.functions.Func1;

final class TranscodeSceneShareFunc implements Func1 {
    private final GenerateTranscodeResult result;
    private final String key;

    private TranscodeSceneShareFunc(GenerateTranscodeResult result, String key) {
        this.result = result;
        this.key = key;
    }

    public static Func1 create(GenerateTranscodeResult result, String key) {
        return new TranscodeSceneShareFunc(result, key);
    }

    @Override
    public Object call(Object o) {
        // The cast requires the upstream to emit SceneShareVO; the key is passed on unchanged.
        return StoryShareHelper.access$3300(result, key, (SceneShareVO) o);
    }
}
