/*
 * An IntentConsumer tied to one SceneEditActivity; it lets that activity write its result into an
 * Intent supplied later through accept.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.story.capture.ui.SceneEditActivity;

public final class SceneEditActivityIntentAction implements IntentConsumer {
    private final SceneEditActivity activity;

    private SceneEditActivityIntentAction(SceneEditActivity sceneEditActivity) {
        this.activity = sceneEditActivity;
    }

    public static IntentConsumer create(SceneEditActivity sceneEditActivity) {
        return new SceneEditActivityIntentAction(sceneEditActivity);
    }

    @Override
    public void accept(Object obj) {
        // The argument is cast to Intent, so any other type throws a ClassCastException here.
        this.activity.fillResult((Intent) obj);
    }
}
