/*
 * Adapts SlideActionView.createContainerAnimator to Converter2 by binding the view, type and id
 * array at creation, so convert takes only the index. A non-Integer input throws
 * ClassCastException, and a null input throws NullPointerException on unboxing.
 */
package unnamed;

import com.alibaba.android.babylon.biz.home.SlideActionView;

final public class ContainerAnimatorBinder implements Converter2 {

    private final SlideActionView view;
    private final int type;
    private final int[] ids;

    public static Converter2 of(SlideActionView view, int type, int[] ids) {
        return new ContainerAnimatorBinder(view, type, ids);
    }

    private ContainerAnimatorBinder(SlideActionView view, int type, int[] ids) {
        this.view = view;
        this.type = type;
        this.ids = ids;
    }

    @Override
    public Object convert(Object index) {
        return view.createContainerAnimator(type, ids, (Integer) index);
    }
}
