/*
 * Rotates a view between two angles by animating its rotation property with an ObjectAnimator, and
 * each method delegates to that animator.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class ObjectRotationAnimation implements RotationAnimation{
    private ObjectAnimator animator = null;

    public ObjectRotationAnimation(View targetView,float from,float to){
        animator = ObjectAnimator.ofFloat(targetView,"rotation",from,to);
    }

    @Override
    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    @Override
    public void setRepeatCount(int repeatCount) {
        animator.setRepeatCount(repeatCount);
    }

    @Override
    public void start() {
        animator.start();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void pause() {
        // Animator pause and resume need API 19, and RotationAnimator only builds this class on
        // that level or above.
        animator.pause();
    }

    @Override
    public void resume() {
        animator.resume();
    }
}
