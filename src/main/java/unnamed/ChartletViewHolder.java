/*
 * ChartletHolder subclass with public container, icon, progress bar, title and delete icon;
 * ChartletPanelView reads a clicked cell's progress bar through the view's tag.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ChartletViewHolder extends ChartletHolder {

    public RelativeLayout container;
    public ImageView icon;
    public ProgressBar progressBar;
    public TextView titleView;
    public ImageView deleteIcon;

    public ChartletViewHolder() {
        super();
    }

}
