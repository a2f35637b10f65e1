package unnamed;

import android.app.Activity;

/**
 * The microblog client as a share target.
 */
public interface WeiboApi {
    /**
     * Registers this app's key with the client.
     */
    boolean registerApp();

    boolean isWeiboAppInstalled();

    /**
     * The share API level of the installed client, 0 when there is none.
     */
    int getSupportApiLevel();

    /**
     * Opens the client with the share; false when there is no client to take it.
     */
    boolean sendRequest(Activity activity, WeiboSendRequest request);

    /**
     * Answers a request that the client made of this app.
     */
    boolean sendResponse(WeiboResponse response);
}
