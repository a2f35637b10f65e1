/*
 * Holds a container view and one AnimatorSet; startAnimation shows the container, then restarts
 * the set after an 800 ms delay.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

/**
 * 彩蛋渲染模块//view动画工具类
 */
public class ViewAnimationController {
    private Context context = null;
    private ViewGroup container = null;
    private AnimatorSet animatorSet = null;
    private ObjectAnimator animator = null;
    private Handler handler = null;
    private int width = 0;
    private int height = 0;

    public ViewAnimationController(ViewGroup container, int width, int height) {
        this.width = width;
        this.height = height;
        this.container = container;
        this.context = container.getContext();
        animatorSet = new AnimatorSet();
        // new Handler() binds to the current thread's Looper, so construct this on a thread that
        // has one, such as the main thread.
        handler = new Handler();
    }

    /**
     * A running set is cancelled before the restart so two runs do not overlap. Any failure from
     * start is swallowed, leaving the container visible.
     */
    public void startAnimation() {
        container.setVisibility(View.VISIBLE);
        if (animatorSet != null) {
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }

            animatorSet.setStartDelay(800);
            animatorSet.play(animator);
            try {
                animatorSet.start();
            } catch (Throwable e) {
                //do nothing
            }
        }
    }
}
