/*
 * Adapts SlideActionView.createChildAnimator to the Converter2 interface by binding the view, type
 * and id array at creation. Each convert call then supplies only the integer index; an input that
 * is not an Integer throws ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.biz.home.SlideActionView;

final public class ChildAnimatorBinder implements Converter2 {

    private final SlideActionView view;
    private final int type;
    private final int[] ids;

    public static Converter2 of(SlideActionView view, int type, int[] ids) {
        return new ChildAnimatorBinder(view, type, ids);
    }

    private ChildAnimatorBinder(SlideActionView view, int type, int[] ids) {
        this.view = view;
        this.type = type;
        this.ids = ids;
    }

    @Override
    public Object convert(Object input) {
        return view.createChildAnimator(type, ids, (Integer) input);
    }
}
