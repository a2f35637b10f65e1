/*
 * A search history entry of type HISTORY with public fields. The no-argument constructor leaves
 * both fields null, and HistoryView shows the result text, highlighted by the key when the key is
 * not empty.
 */
package unnamed;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.search.ESearchViewType;

public class HistoryItem implements SearchItem {
    public String historyKey;   //搜索过的关键词
    public String historyResult;   //搜索结果

    public HistoryItem(String historyKey, String historyResult) {
        this.historyKey = historyKey;
        this.historyResult = historyResult;
    }

    public HistoryItem(){

    }

    @Override
    public ESearchViewType getViewType() {
        return ESearchViewType.HISTORY;
    }

    @Override
    public int getLayoutId() {
        return R.layout.iq;
    }
}
