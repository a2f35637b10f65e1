package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.biz.event.activity.CreateEventActivity;

/**
 * Lets the given CreateEventActivity put its current settings into the intent that opens the
 * event settings page.
 */
public final class CreateEventResultCallback implements IntentConsumer {

    private final CreateEventActivity activity;

    private CreateEventResultCallback(CreateEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object value) {
        activity.putSettingExtras((Intent) value);
    }

    public static IntentConsumer create(CreateEventActivity activity) {
        return new CreateEventResultCallback(activity);
    }

}
