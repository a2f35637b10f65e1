/*
 * Holds the feed, source type and event id given at creation and writes them as extras into the
 * Intent passed to accept.
 */
package unnamed;

import android.content.Intent;

import com.selrovel.openapi.model.FeedVO;

/**
 * Action called when holder click.
 */
final class PosterClickAction implements IntentConsumer {
    private final FeedVO feedVO;
    private final String sourceType;
    private final String eventId;

    private PosterClickAction(FeedVO feedVO, String sourceType, String eventId) {
        this.feedVO = feedVO;
        this.sourceType = sourceType;
        this.eventId = eventId;
    }

    /**
     * The constructor is private, so this is the only way to build one, and the result is typed as
     * IntentConsumer.
     */
    public static IntentConsumer create(FeedVO feedVO, String sourceType, String eventId) {
        return new PosterClickAction(feedVO, sourceType, eventId);
    }

    @Override
    public void accept(Object object) {
        // The argument must be an Intent. The publisher id goes in as "uid", and "fromEvent" is
        // always set to true.
        Intent intent = (Intent) object;

        intent.putExtra("uid", feedVO.getPublisher().getId());
        intent.putExtra("sourceType", sourceType);
        intent.putExtra("eventId", eventId);
        intent.putExtra("fromEvent", true);
    }
}
