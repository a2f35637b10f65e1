/*
 * Adapts NewMsgAnimIconHelper.startTimeOf to the Converter2 interface through one stateless shared
 * instance; convert casts its argument to NewMsgAnimIconHelper.Data, so an argument of any other
 * type throws ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.tools.NewMsgAnimIconHelper;

public final class AnimIconFirstTransform implements Converter2 {
    private static final AnimIconFirstTransform INSTANCE = new AnimIconFirstTransform();

    private AnimIconFirstTransform() {}

    public static Converter2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object convert(Object data) {
        return NewMsgAnimIconHelper.startTimeOf((NewMsgAnimIconHelper.Data) data);
    }
}
