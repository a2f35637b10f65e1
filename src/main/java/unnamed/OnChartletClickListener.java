/*
 * Callback that receives a tapped view and the chartlet item bound to it.
 */
package unnamed;

import android.view.View;

public interface OnChartletClickListener {
    void onItemClick(View v, EmoiItem model);

}
