/*
 * A stateless Converter2 singleton that turns a Parcelable into a video model through the static
 * SceneEditActivity.asVideoModel and returns the result.
 */
package unnamed;

import android.os.Parcelable;

import com.alibaba.android.babylon.story.capture.ui.SceneEditActivity;

public final class SceneEditParcelFunc implements Converter2 {
    private static final SceneEditParcelFunc INSTANCE = new SceneEditParcelFunc();

    private SceneEditParcelFunc() {
    }

    public static Converter2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object convert(Object obj) {
        // The input must be a Parcelable for the cast to succeed.
        return SceneEditActivity.asVideoModel((Parcelable) obj);
    }
}
