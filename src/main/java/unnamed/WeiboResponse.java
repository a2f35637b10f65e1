package unnamed;

/**
 * A share handed back to the microblog client in answer to its request: the transaction id, the
 * package of the app answering, and the message.
 */
public class WeiboResponse {
    public String transaction;
    public String packageName;
    public WeiboMessage message;
}
