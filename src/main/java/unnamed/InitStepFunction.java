/*
 * A shared stateless Converter2 that casts its input to String and returns what InitUtils$8.a
 * produces for it. A non-String input throws ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.biz.home.InitUtils$8;

final public class InitStepFunction implements Converter2 {

    private static final InitStepFunction INSTANCE = new InitStepFunction();

    public static Converter2 getInstance() {
        return INSTANCE;
    }

    private InitStepFunction() {
    }

    @Override
    public Object apply(Object input) {
        return InitUtils$8.a((String) input);
    }
}
