package unnamed;

/**
 * A screen that shows whether the user follows an event's messages and lets them switch it.
 */
public interface EventSubscribeView {
    /**
     * The current state, as read from the server.
     */
    void setSubscribed(boolean subscribed);

    /**
     * The state was switched on (true) or off (false) at the user's request.
     */
    void setSyncEnabled(boolean subscribed);

    void onSubscribeError();

    void onNetworkError();

    /**
     * The server knows no such event.
     */
    void onEventNotFound();
}
