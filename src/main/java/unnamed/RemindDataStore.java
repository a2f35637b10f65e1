/*
 * Boolean flags for follower updates, praise-count updates and the top-praise tip toggle.
 */
package unnamed;

public interface RemindDataStore {

    boolean isFollowerUpdate();
    void setFollowerUpdate(boolean remind);
    boolean isPraiseCountUpdate();
    void setPraiseCountUpdate(boolean remind);
    boolean isTopPraiseTip();
    void setTopPraiseTip(boolean toggleOn);
}
