/*
 * Item that holds one emoticon package model plus a selected flag. The adapter reads the flag to
 * set the selected state of the package row's container, and findPackageById searches items like
 * this one by data id.
 */
package unnamed;

import com.alibaba.android.babylon.model.EmoiPackageModel;

public class EmoiPackageItem extends EmoiItem {
    private EmoiPackageModel packageModel;
    private boolean selected;

    public EmoiPackageModel getPackageModel() {
        return packageModel;
    }

    public void setPackageModel(EmoiPackageModel packageModel) {
        this.packageModel = packageModel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
