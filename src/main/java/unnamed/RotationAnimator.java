/*
 * Chooses a rotation implementation by API level and forwards every call to it. Below KitKat it
 * uses a view-animation RotateAnimation; from KitKat on it uses the ObjectAnimator-based version.
 * Pause and resume differ between the two: the legacy one cannot hold its position.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class RotationAnimator implements RotationAnimation{
    private RotationAnimation animation;

    public RotationAnimator(View targetView,float from,float to){
        // The split is needed because Animator pause and resume require API 19, so older devices
        // get the cancel-and-restart fallback.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            animation = new LegacyRotationAnimation(targetView,from,to);
        }else {
            animation = new ObjectRotationAnimation(targetView,from,to);
        }
    }

    @Override
    public void setDuration(int duration) {
        animation.setDuration(duration);
    }

    @Override
    public void setRepeatCount(int repeatCount) {
        animation.setRepeatCount(repeatCount);
    }

    @Override
    public void start() {
        animation.start();
    }

    @Override
    public void pause() {
        animation.pause();
    }

    @Override
    public void resume() {
        animation.resume();
    }

    static class LegacyRotationAnimation implements RotationAnimation{
        private View targetView;
        private RotateAnimation animation;
        public LegacyRotationAnimation(View targetView, float from,float to){
            this.targetView = targetView;
            // Pivots at the view's centre, 0.5 of its own width and height.
            animation = new RotateAnimation(from,to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }

        @Override
        public void setDuration(int duration) {
            animation.setDuration(duration);
        }

        @Override
        public void setRepeatCount(int repeatCount) {
            animation.setRepeatCount(repeatCount);
        }

        @Override
        public void start() {
            targetView.startAnimation(animation);
        }

        @Override
        public void pause() {
            // View animations can't pause, so this cancels the animation and detaches it. The view
            // then draws unrotated again.
            animation.cancel();
            targetView.clearAnimation();
        }

        @Override
        public void resume() {
            // Restarts the same animation from its start angle instead of continuing from where it
            // stopped.
            targetView.startAnimation(animation);
        }
    }

}
