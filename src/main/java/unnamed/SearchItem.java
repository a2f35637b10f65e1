/*
 * Common contract: each search entry reports its view type and layout resource.
 */
package unnamed;

import com.alibaba.android.babylon.biz.search.ESearchViewType;

public interface SearchItem {
    public ESearchViewType getViewType();
    public int getLayoutId();
}
