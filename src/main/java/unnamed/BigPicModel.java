package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.biz.bigpic.widget.BigPicView;

/**
 * What a BigPicView shows. Each kind of model builds the holder that renders it; BigPicView
 * keeps that holder while later models are of the same class.
 */
public abstract class BigPicModel {

    /**
     * Builds the holder for this kind of model, inflating its layout into parentView.
     */
    public abstract BasePicHolder createView(Context context, BigPicView parentView);
}
