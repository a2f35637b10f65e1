/*
 * Shared, stateless Provider. Each get() call reads SessionFragment.getCurrentUid() again, so the
 * returned uid is never cached here.
 */
package unnamed;

import com.alibaba.android.babylon.im.session.view.SessionFragment;

public final class FragmentFactory implements Provider {
    private static final FragmentFactory INSTANCE = new FragmentFactory();
    private FragmentFactory() {
    }

    public static Provider getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return SessionFragment.getCurrentUid();
    }
}
