package unnamed;

import android.content.Context;

/**
 * Ids for the posts this client creates. Each new post job is given one before it is sent; the
 * server takes it as the post's client id, so a post sent again after a failure is not created
 * twice.
 */
public class PostUtils {

    private static long lastTimestamp;

    /**
     * A new id, unique for the signed-in user: the user's id followed by the creation time in
     * base 62. Two calls in the same millisecond still get different ids.
     */
    public static synchronized String getUserId(Context context) {
        long now = System.currentTimeMillis();
        if (now <= lastTimestamp) {
            now = lastTimestamp + 1;
        }
        lastTimestamp = now;
        String uid = UserSession.getInstance().getUid();
        return (uid == null ? "" : uid) + Base62.encode(now);
    }
}
