/*
 * Wraps an event id in an IntentConsumer that, when accepted, stores the id under the "eventId"
 * extra of the given Intent.
 */
package unnamed;

import android.content.Intent;

final class EventExtraSetter implements IntentConsumer {
    private final String eventId;

    private EventExtraSetter(String eventId) {
        this.eventId = eventId;
    }

    public static IntentConsumer create(String eventId) {
        return new EventExtraSetter(eventId);
    }

    @Override
    public void accept(Object target) {
        // The target must be an Intent, or the cast throws ClassCastException.
        Intent intent = (Intent) target;
        intent.putExtra("eventId", eventId);
    }
}
