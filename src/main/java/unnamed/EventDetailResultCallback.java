package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.biz.event.activity.EventDetailActivity;

/**
 * An IntentConsumer that has the detail activity write its event extras, under the stored key,
 * into the Intent it is given.
 */
public final class EventDetailResultCallback implements IntentConsumer {

    private final EventDetailActivity activity;
    private final String key;

    private EventDetailResultCallback(EventDetailActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void accept(Object value) {
        // The cast assumes the value is an Intent.
        activity.putEventExtras(key, (Intent) value);
    }

    public static IntentConsumer create(EventDetailActivity activity, String key) {
        return new EventDetailResultCallback(activity, key);
    }
}
