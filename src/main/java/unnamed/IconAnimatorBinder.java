/*
 * Adapts SlideActionView.createIconAnimator to Converter2 by binding the view, type and id array
 * at creation. convert then supplies only the index, which must be an Integer or the cast fails.
 */
package unnamed;

import com.alibaba.android.babylon.biz.home.SlideActionView;

final public class IconAnimatorBinder implements Converter2 {

    private final SlideActionView view;
    private final int type;
    private final int[] ids;

    public static Converter2 of(SlideActionView view, int type, int[] ids) {
        return new IconAnimatorBinder(view, type, ids);
    }

    private IconAnimatorBinder(SlideActionView view, int type, int[] ids) {
        this.view = view;
        this.type = type;
        this.ids = ids;
    }

    @Override
    public Object convert(Object index) {
        return view.createIconAnimator(type, ids, (Integer) index);
    }
}
