package unnamed;

import com.alibaba.android.babylon.biz.event.activity.EventDetailActivity;

/**
 * Forwards play-state changes from XiamiPlayManager to the detail activity's onPageStateChanged.
 */
public final class EventDetailPageListener implements XiamiPlayManager.PlayStateCallback {

    private final EventDetailActivity activity;

    private EventDetailPageListener(EventDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(int newState) {
        activity.onPageStateChanged(newState);
    }

    public static XiamiPlayManager.PlayStateCallback create(EventDetailActivity activity) {
        return new EventDetailPageListener(activity);
    }
}
