/*
 * Exposes a row's group title and group header views. bindHeader hides both, and a subclass may
 * show them again for the first item of a group.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

public interface PlaceholderHolder {
    TextView getGroupTitleView();
    View getGroupHeaderView();
}
