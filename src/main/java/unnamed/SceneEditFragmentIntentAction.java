/*
 * An IntentConsumer tied to one SceneEditFragment; it lets that fragment write its result into an
 * Intent supplied later through accept.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.story.capture.ui.SceneEditFragment;

public final class SceneEditFragmentIntentAction implements IntentConsumer {
    private final SceneEditFragment fragment;

    private SceneEditFragmentIntentAction(SceneEditFragment sceneEditFragment) {
        this.fragment = sceneEditFragment;
    }

    public static IntentConsumer create(SceneEditFragment sceneEditFragment) {
        return new SceneEditFragmentIntentAction(sceneEditFragment);
    }

    @Override
    public void accept(Object obj) {
        // The argument is cast to Intent, so any other type throws a ClassCastException here.
        this.fragment.fillResult((Intent) obj);
    }
}
