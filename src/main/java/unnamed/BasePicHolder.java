/*
 * Base for views that inflate their layout into a BigPicView and bind a model; subclasses find
 * their children through findChildView once this constructor returns.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.alibaba.android.babylon.biz.bigpic.widget.BigPicView;

public abstract class BasePicHolder<T extends BigPicModel> {
    protected T model;
    private BigPicView parentView;
    private Context context;

    public BasePicHolder(Context context, BigPicView parentView) {
        this.context = context;
        this.parentView = parentView;

        // getLayoutId runs before any subclass constructor body, so it must return a constant
        // without reading subclass fields.
        View.inflate(context, getLayoutId(), parentView);
    }

    public abstract int getLayoutId();

    public void setExtras(Object... obj) {
    }

    public abstract void bindModel(T model);

    public ListView getListView() {
        // Null unless the context implements ListViewProvider; image loading receives whatever
        // this returns.
        if (context instanceof ListViewProvider) {
            return ((ListViewProvider) context).getListView();
        }
        return null;
    }

    protected Context getContext() {
        return context;
    }

    protected View findChildView(int id) {
        return parentView.findViewById(id);
    }
}
