/*
 * Story-info row holding the service's story info and two remind flags that the loader copies from
 * RemindDataStore. Its snip id is fixed at 0, and its type makes SnipComparators put it first.
 */
package unnamed;

import com.selrovel.openapi.model.StoryInfoVO;

public class StoryInfoItem extends MineListItem {
    private boolean followerRemind;
    private boolean praiseRemind;
    private StoryInfoVO storyInfo;

    /**
     * Wraps a new, unfilled info object so the default list can show the row before any load.
     */
    public static MineListItem empty() {
        return new StoryInfoItem(new StoryInfoVO());
    }

    public StoryInfoItem(StoryInfoVO model) {
        super(0L, ITEM_TYPE_INFO);
        setStoryInfo(model);
    }

    public StoryInfoVO getStoryInfo() {
        return storyInfo;
    }

    public void setStoryInfo(StoryInfoVO storyInfo) {
        this.storyInfo = storyInfo;
    }

    public boolean isFollowerRemind() {
        return followerRemind;
    }

    public void setFollowerRemind(boolean remind) {
        this.followerRemind = remind;
    }

    public boolean isPraiseRemind() {
        return praiseRemind;
    }

    public void setPraiseRemind(boolean remind) {
        this.praiseRemind = remind;
    }
}
