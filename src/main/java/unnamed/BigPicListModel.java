package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.biz.bigpic.widget.BigPicView;

import java.util.ArrayList;
import java.util.List;

/**
 * Several pictures shown in one pager, in list order.
 */
public class BigPicListModel extends BigPicModel {
    private List<BigPicMediaModel> models = new ArrayList<BigPicMediaModel>();

    @Override
    public BasePicHolder createView(Context context, BigPicView parentView) {
        return new MultiImagePicHolder(context, parentView);
    }

    public List<BigPicMediaModel> getModels() {
        return models;
    }

    public void setModels(List<BigPicMediaModel> models) {
        this.models = models;
    }
}
