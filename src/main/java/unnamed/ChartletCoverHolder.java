/*
 * ChartletHolder subclass that adds a layout container and an emoticon image view as public
 * fields.
 */
package unnamed;

import android.widget.RelativeLayout;

import com.alibaba.android.babylon.emotion.view.EmoiImageView;

public class ChartletCoverHolder extends ChartletHolder {

    public RelativeLayout container;
    public EmoiImageView emoiImage;

    public ChartletCoverHolder() {
        super();
    }

}
