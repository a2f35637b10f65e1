/*
 * A shared stateless Provider whose get calls InitUtils.f() afresh each time and returns that
 * value without caching it.
 */
package unnamed;

import com.alibaba.android.babylon.biz.home.InitUtils;

final public class InitValueProvider implements Provider {

    private static final InitValueProvider INSTANCE = new InitValueProvider();

    public static Provider getInstance() {
        return INSTANCE;
    }

    private InitValueProvider() {
    }

    @Override
    public Object get() {
        return InitUtils.f();
    }
}
