/*
 * A search result row holding two lists of key strings and a fold flag. It reports the HOT_WORDS
 * view type and its layout resource to whatever renders it.
 */
package unnamed;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.search.ESearchViewType;

import java.util.List;

public class HotWordsItem implements SearchItem {

    private List<String> keys;
    private List<String> originalKeys;
    private boolean needFold;

    public static int defaultLimit = 2;

    /**
     * The lists are stored by reference, not copied, so later changes made by the caller show
     * through getKeys and getOriginalKeys.
     */
    public HotWordsItem(List<String> keys, List<String> orighinalKeys,boolean needFold) {
        this.keys = keys;
        this.needFold = needFold;
        this.originalKeys = orighinalKeys;
    }

    @Override
    public ESearchViewType getViewType() {
        return ESearchViewType.HOT_WORDS;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ir;
    }

    public boolean getNeedFold(){
        return needFold;
    }

    public List<String> getKeys() {
        return keys;
    }

    public List<String> getOriginalKeys(){
        return originalKeys;
    }
}
