/*
 * A header entry of type FLAG whose label FlagView shows. Through KeyedItem, its key is the fully
 * qualified name of the item class passed in.
 */
package unnamed;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.search.ESearchViewType;

public class FlagItem implements KeyedItem, SearchItem{
    private String className;
    private String label;

    public FlagItem(Class<? extends SearchItem> identify, String label){
        // Logs the given class on every construction.
        Logger2.warn("SearchFlagItem", "identify======>"+identify);
        // With a null class, getKey returns null.
        if(identify != null) {
            this.className = identify.getName();
        }
        this.label = label;
    }

    @Override
    public ESearchViewType getViewType() {
        return ESearchViewType.FLAG;
    }

    @Override
    public int getLayoutId() {
        return R.layout.io;
    }

    @Override
    public String getKey() {
        return className;
    }

    public String getLabel(){
        return this.label;
    }

}
