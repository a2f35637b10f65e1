/*
 * Lets a view report size changes to a listener that receives the new and old width and height.
 */
package unnamed;

import android.view.View;

public interface SizeChangedNotifier {
    /**
     * 用于在view的大小改变时通知，表示大小改变
     */
    void setOnSizeChangedListener(SizeChangedListener l);

    static public interface SizeChangedListener {

        void onSizeChanged(View v,int w,int h,int oldW,int oldH);

    }
}
