package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.Observer;

/**
 * Supplies views by index to a container that learns of data changes through java.util.Observer.
 */
public interface DataAdapter {
    int getCount();

    void registerObserver(Observer observer);
    void unregisterObserver(Observer observer);
    
    /**
     * 创建待展示的View
     *
     * @param index position
     * @param reusedView 复用View
     * @param parent 父级ViewGroup
     * @param params 布局参数
     * @return 待展示的View
     */
    View createView(int index, View reusedView, ViewGroup parent, ViewGroup.LayoutParams params);
}
