/*
 * Runnable bound to one SessionFragment that calls its scheduleDelayedTask when run. Each create
 * call builds a new wrapper holding its own fragment reference.
 */
package unnamed;

import com.alibaba.android.babylon.im.session.view.SessionFragment;

public final class FragmentRefresher implements Runnable {
    private final SessionFragment fragment;

    private FragmentRefresher(SessionFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(SessionFragment fragment) {
        return new FragmentRefresher(fragment);
    }

    @Override
    public void run() {
        this.fragment.scheduleDelayedTask();
    }
}
