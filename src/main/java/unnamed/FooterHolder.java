/*
 * Exposes a row's time and label views, which SearchResultItem.bindFooter hides before filling.
 */
package unnamed;

import android.widget.TextView;

public interface FooterHolder {
    TextView getTimeView();
    TextView getLabelView();
}
