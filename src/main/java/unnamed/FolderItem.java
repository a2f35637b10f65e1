/*
 * An entry of type FOLDER carrying a label, an optional icon resource and an optional listener
 * that FolderView calls when the row is tapped. It inherits click tracking from TrackableItem.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.search.ESearchViewType;

public class FolderItem extends TrackableItem{
    private String label;
    /**
     * -1 means no icon; FolderView shows the icon only for values above zero.
     */
    private int iconRes = -1;
    private UnfoldListener listener;


    public FolderItem(String label) {
        this.label = label;
    }

    public FolderItem(String label, int imgRes) {
        this.label = label;
        this.iconRes = imgRes;
    }

    @Override
    public ESearchViewType getViewType() {
        return ESearchViewType.FOLDER;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ip;
    }

    public String getLabel(){
        return this.label;
    }

    public int getIconRes(){
        return this.iconRes;
    }

    public void setListener (UnfoldListener listener){
        this.listener = listener;
    }

    public UnfoldListener getListener(){
        return this.listener;
    }

    /**
     * Receives the context passed to the bind that set up the tap.
     */
    public interface UnfoldListener{
        public void onUnfold(Context ctx);
    }
}
