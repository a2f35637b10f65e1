package unnamed;

/**
 * A share sent to the microblog client: its transaction id and message.
 */
public class WeiboSendRequest {
    public String transaction;
    public WeiboMessage message;
}
