/*
 * Supplies the app's fixed key and secret strings and builds a user-agent tag from the channel id
 * and the version name. The key and secret methods ignore their context.
 */
package unnamed;

import android.content.Context;

public class AppIdentity {

    public final static String getAppKey(Context context) {
        return "YOUR_APP_KEY";
    }

    public final static String getAppSecret(Context context) {
        return "YOUR_APP_SECRET";
    }

    public final static String getUserAgentTag(Context context) {
        return getTtid(context) + "@selrovel_android_" + DisplayUtils.getVersionName(context);
    }

    public final static String getTtid(Context context) {
        return TtidHelper.getTtid(context);
    }
}
