package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.biz.event.activity.CreateEventActivity$5;

/**
 * Passes each result, cast to Intent, to handleResult on the given CreateEventActivity$5 instance.
 */
public final class CreateEventResultCallback implements IntentConsumer {

    private final CreateEventActivity$5 activity;

    private CreateEventResultCallback(CreateEventActivity$5 activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object value) {
        activity.handleResult((Intent) value);
    }

    public static IntentConsumer create(CreateEventActivity$5 activity) {
        return new CreateEventResultCallback(activity);
    }

}
