/*
 * Holds a feed id and a user id. When accepted, it writes both as extras on the given Intent and
 * clears that Intent's data URI.
 */
package unnamed;

import android.content.Intent;

final class FeedExtraSetter implements IntentConsumer {
    private final String feedId;
    private final String userId;

    private FeedExtraSetter(String feedId, String userId) {
        this.feedId = feedId;
        this.userId = userId;
    }

    public static IntentConsumer create(String feedId, String userId) {
        return new FeedExtraSetter(feedId, userId);
    }

    @Override
    public void accept(Object target) {
        Intent intent = (Intent) target;
        intent.putExtra("feedId", feedId);
        intent.putExtra("userId", userId);
        // Clearing the data drops any URI already set, so the ids travel only as extras.
        intent.setData(null);
    }
}
