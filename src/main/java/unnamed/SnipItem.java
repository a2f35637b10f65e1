/*
 * List row wrapping one snip model, with the snip row type and the snip's id. The loader sets
 * newTop from NewTopPraiseDataStore.isTopPraiseVisible.
 */
package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;

public class SnipItem extends MineListItem {
    private SceneStorySnipModel snip;
    private boolean newTop;

    public SnipItem(SceneStorySnipModel snip) {
        super(snip.getSnipId(), ITEM_TYPE_SNIP);
        setSnip(snip);
    }

    public SceneStorySnipModel getSnip() {
        return snip;
    }

    public void setSnip(SceneStorySnipModel snip) {
        this.snip = snip;
    }

    public boolean isNewTop() {
        return newTop;
    }

    public void setNewTop(boolean isTop) {
        this.newTop = isTop;
    }
}
