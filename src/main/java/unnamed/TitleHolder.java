package unnamed;

import android.widget.TextView;

/**
 * Title, content and count views, reset and filled by SearchResultItem.bindDetail.
 */
public interface TitleHolder {
    TextView getTitleView();
    TextView getContentView();
    TextView getCountView();
}
