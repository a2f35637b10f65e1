/*
 * A search result row for events, holding a search key, a list of event items and a total count.
 * It reports the MY_EVENT view type and its layout resource to whatever renders it.
 */
package unnamed;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.search.ESearchViewType;
import com.alibaba.android.babylon.biz.search.models.event.SearchEventItem;

import java.util.ArrayList;

public class MyEventItem implements SearchItem {

    private String key;
    private ArrayList<SearchEventItem> data;
    private int total;


    /**
     * data is stored by reference, while total and key go through their setters; total is never
     * checked against data.size().
     */
    public MyEventItem(int total, String key, ArrayList<SearchEventItem> data){
        this.data = data;
        setTotal(total);
        setKey(key);
    }

    @Override
    public ESearchViewType getViewType() {
        return ESearchViewType.MY_EVENT;
    }

    @Override
    public int getLayoutId() {
        return R.layout.it;
    }

    public ArrayList<SearchEventItem> getData() {
        return data;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
