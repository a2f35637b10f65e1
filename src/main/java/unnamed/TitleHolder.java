package unnamed;

import android.widget.TextView;

/**
 * Title and content views, reset and filled by SearchResultItem.bindDetail.
 */
public interface TitleHolder {
    TextView getTitleView();
    TextView getContentView();
}
