/*
 * Persists, per story id and per user id, the last snip id and a time value in a private
 * SharedPreferences file, so they survive restarts. Each save and get pair shares a key built from
 * a fixed prefix and the numeric id, and every getter returns -1 when nothing was stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tracking story read data
 */
public class StoryReadTracker {
    private SharedPreferences preferences;

    public StoryReadTracker(Context context) {
        preferences = context.getSharedPreferences("story_snip", Context.MODE_PRIVATE);
    }

    public void saveSnipId(long storyId, long snipId) {
        // apply() writes to disk asynchronously and reports no failure, but the new value is
        // visible to getSnipId right away from memory.
        preferences.edit().putLong(snipKey(storyId), snipId).apply();
    }

    public long getSnipId(long storyId) {
        return preferences.getLong(snipKey(storyId), -1);
    }

    public void saveStoryTime(long storyId, long time) {
        preferences.edit().putLong(storyTimeKey(storyId), time).apply();
    }

    public long getStoryTime(long storyId) {
        return preferences.getLong(storyTimeKey(storyId), -1);
    }

    public void saveUidSnipId(long uid, long snipId) {
        preferences.edit().putLong(uidKey(uid), snipId).apply();
    }

    public void saveUidTime(long uid, long time) {
        preferences.edit().putLong(uidTimeKey(uid), time).apply();
    }

    /**
     * Returns -1 when no time was stored for this uid.
     */
    public long getUidTime(long uid) {
        return preferences.getLong(uidTimeKey(uid), -1);
    }

    public long getUidSnipId(long uid) {
        return preferences.getLong(uidKey(uid), -1);
    }

    private static String snipKey(long storyId) {
        // Each key type has its own prefix; for example, story 42 gives "story_snip_42", so a
        // story and a user with the same number don't overwrite each other.
        return "story_snip_" + storyId;
    }

    private static String uidKey(long uid) {
        return "uid_snip_" + uid;
    }

    private static String uidTimeKey(long uid) {
        return "uid_time_" + uid;
    }

    private static String storyTimeKey(long storyId) {
        return "story_time_" + storyId;
    }

}
