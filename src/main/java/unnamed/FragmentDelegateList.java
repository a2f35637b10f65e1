/*
 * Keeps FragmentDelegates in the order they were added and passes attach and lifecycle calls from
 * the hosting fragment to each of them in that order. The list is created only on the first add,
 * so every dispatch method first checks for a list that was never created. A delegate added after
 * attach stays detached until attach runs again.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *可供 Fragment 使用的代理列表
 */
public class FragmentDelegateList {

    /** 代理类 */
    private List<FragmentDelegate> delegates = null;

    /**
     * 增加一个代理类
     * @param delegate
     */
    public void addDelegate(FragmentDelegate delegate) {
        // The list is created lazily; duplicates are not filtered, so a delegate added twice
        // receives every call twice.
        if (delegates == null) {
            delegates = new ArrayList<FragmentDelegate>();
        }
        delegates.add(delegate);
    }

    /**
     * 绑定Activity
     * @param activity 宿主activity
     */
    public void attach(FragmentActivity activity) {
        if (delegates != null && !delegates.isEmpty()) {
            for (FragmentDelegate delegate : delegates) {
                delegate.attach(activity);
            }
        }
    }

    /**
     * Fragment onStart()
     */
    public void dispatchStart() {
        if (delegates != null && !delegates.isEmpty()) {
            for (FragmentDelegate delegate : delegates) {
                delegate.onStart();
            }
        }
    }

    /**
     * Fragment onResume()
     */
    public void dispatchResume() {
        if (delegates != null && !delegates.isEmpty()) {
            for (FragmentDelegate delegate : delegates) {
                delegate.onResume();
            }
        }
    }

    /**
     * Fragment onPause()，并解除绑定
     */
    public void dispatchPauseAndDetach() {
        if (delegates != null && !delegates.isEmpty()) {
            // Every delegate is paused before any of them is detached, so an onPause that reads
            // getActivity or dispatches a message still reaches the host activity.
            for (FragmentDelegate delegate : delegates) {
                delegate.onPause();
            }
            for (FragmentDelegate delegate : delegates) {
                delegate.detach();
            }
        }
    }

}
