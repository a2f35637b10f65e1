/*
 * Builds a per-user key from the session uid plus a fixed suffix, and picks the grid column count
 * from screen width: 4 below 1280, otherwise 8.
 */
package unnamed;

import android.content.Context;

public class EventGridHelper {
    private static String favoriteCountSuffix = "FAVORITE_EVENTS_COUNT_1";

    public static String getFavoriteCountKey() {
        return UserSession.getInstance().getUid() + favoriteCountSuffix;
    }

    public static int getColumnCount(Context ctx) {
        int screenWidth = DisplayUtils.getScreenWidth(ctx);
        if (screenWidth < 1280) {
            return 4;
        }
        return 8;
    }
}
