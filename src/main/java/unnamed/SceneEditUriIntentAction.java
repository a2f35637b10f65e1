/*
 * An IntentConsumer that keeps the one Uri given to create. When it receives an Intent,
 * SceneEditActivity.putImageExtras adds extras for that Uri.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.babylon.story.capture.ui.SceneEditActivity;

public final class SceneEditUriIntentAction implements IntentConsumer {
    private final Uri uri;

    private SceneEditUriIntentAction(Uri uri) {
        this.uri = uri;
    }

    public static IntentConsumer create(Uri uri) {
        return new SceneEditUriIntentAction(uri);
    }

    @Override
    public void accept(Object obj) {
        // Each accept call reuses the same stored Uri, so one instance can fill several Intents.
        SceneEditActivity.putImageExtras(this.uri, (Intent) obj);
    }
}
