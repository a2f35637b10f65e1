package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.widget.PubMenuListLayout;

/**
 * Fills the intent of a public account menu's "jump" to an event: the event id taken from the
 * button's "event_" target.
 */
public final class PubEventRouteCallbacks implements IntentConsumer<Intent> {
    private final PubMenuListLayout layout;
    private final String target;

    private PubEventRouteCallbacks(PubMenuListLayout layout, String target) {
        this.layout = layout;
        this.target = target;
    }

    public static IntentConsumer<Intent> create(PubMenuListLayout layout, String target) {
        return new PubEventRouteCallbacks(layout, target);
    }

    @Override
    public void accept(Intent intent) {
        layout.putEventParam(target, intent);
    }
}
