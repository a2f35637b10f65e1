/*
 * Item that holds one emoticon detail model, which the adapter loads into the cover layout at size
 * S.
 */
package unnamed;

import com.alibaba.android.babylon.model.EmoiDetailModel;

public class EmoiDetailItem extends EmoiItem {
    private EmoiDetailModel detailModel;

    public EmoiDetailModel getDetailModel() {
        return detailModel;
    }

    public void setDetailModel(EmoiDetailModel detailModel) {
        this.detailModel = detailModel;
    }
}
