/*
 * Keeps three remind bits for each user in one integer preference: 0x1 for friend, 0x2 for event
 * and 0x4 for discover. The with methods read the stored value and return it with one bit set or
 * cleared, but they do not save it; the caller must pass the result to saveFlags.
 */
package unnamed;

public class RemindFlags {

    public static int withFriendFlag(boolean hasNewFriend) {
        int origin = loadFlags();
        if (hasNewFriend) {
            return origin | 0x1;
        }
        // Masking with the other two bits clears only the friend bit; for example, 0x7 & 0x6 gives
        // 0x6.
        return origin & 0x6;
    }

    public static int withEventFlag(boolean hasEvent) {
        int origin = loadFlags();
        if (hasEvent) {
            return origin | 0x2;
        }
        return origin & 0x5;
    }

    public static int withDiscoverFlag(boolean hasDiscover) {
        int origin = loadFlags();
        if (hasDiscover) {
            return origin | 0x4;
        }
        return origin & 0x3;
    }

    public static void saveFlags(int flags) {
        PreferenceUtils.getInstance().put(
                "has_any_remind_in_drawer_menu-" + UserSession.getInstance().getUid(),
                flags);
    }

    private static int loadFlags() {
        return PreferenceUtils.getInstance().getInt2("has_any_remind_in_drawer_menu-" + UserSession.getInstance().getUid());
    }

    public static boolean hasAnyRemind() {
        int origin = loadFlags();
        // True when at least one bit is set; the value 0 is what clearRemind stores.
        return origin > 0;
    }

    public static void clearRemind() {
        saveFlags(0);
    }
}
