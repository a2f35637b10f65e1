/*
 * Stores each remind flag in preferences under its own fixed key and reads it back on every call,
 * with no copy held in memory. Follower and praise-count updates default to false when unset.
 */
package unnamed;

public class RemindDataStoreImpl implements RemindDataStore {

    @Override
    public boolean isFollowerUpdate() {
        return PreferenceUtils.getInstance().getBoolean("story_follower_update", false);
    }

    @Override
    public void setFollowerUpdate(boolean remind) {
        PreferenceUtils.getInstance().put("story_follower_update", Boolean.valueOf(remind));
    }

    @Override
    public boolean isPraiseCountUpdate() {
        return PreferenceUtils.getInstance().getBoolean("praise_count_update_key", false);
    }

    @Override
    public void setPraiseCountUpdate(boolean remind) {
        PreferenceUtils.getInstance().putBoolean2("praise_count_update_key", remind);
    }

    @Override
    public boolean isTopPraiseTip() {
        // Defaults to true, so MineSnipPresenter can request a refresh before the user ever
        // toggles the tip.
        return PreferenceUtils.getInstance().getBoolean("top.praise.tip.key", true);
    }

    @Override
    public void setTopPraiseTip(boolean toggleOn) {
        PreferenceUtils.getInstance().putBoolean2("top.praise.tip.key", toggleOn);
    }
}
