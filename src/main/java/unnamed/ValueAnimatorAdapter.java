/*
 * Implements the animator abstraction by delegating each call to one platform ValueAnimator.
 * Update and lifecycle callbacks are wrapped in platform listener objects that forward to the
 * abstraction's own listener interfaces, dropping the animator argument. Values are set as int or
 * float ranges and read back with the matching getter.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

class ValueAnimatorAdapter extends AnimatorCompat.AnimatorImpl {

    /**
     * Created with the adapter and reused for every start, so listeners added here stay attached
     * across runs.
     */
    final ValueAnimator animator = new ValueAnimator();

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    @Override
    public void addUpdateListener(final AnimatorCompat.AnimatorImpl.ImplUpdateListener updateListener) {
        // Each call adds another platform listener; none is removed here.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                updateListener.onUpdate();
            }
        });
    }

    @Override
    public void addListener(final AnimatorCompat.AnimatorImpl.ImplListener listener) {
        // onAnimationRepeat is not forwarded; AnimatorListenerAdapter leaves it empty.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }
        });
    }

    @Override
    public void setIntValues(int from, int to) {
        animator.setIntValues(from, to);
    }

    @Override
    public int getAnimatedIntValue() {
        // The cast expects setIntValues to have set the range; a float range yields a Float and
        // the cast fails.
        return (Integer) animator.getAnimatedValue();
    }

    @Override
    public void setFloatValues(float from, float to) {
        animator.setFloatValues(from, to);
    }

    @Override
    public float getAnimatedFloatValue() {
        // Counterpart of the int getter: requires a range set by setFloatValues.
        return (Float) animator.getAnimatedValue();
    }

    @Override
    public void setDuration(int duration) {
        // Duration is in milliseconds, widened from int to the platform's long.
        animator.setDuration(duration);
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public float getAnimatedFraction() {
        return animator.getAnimatedFraction();
    }

    @Override
    public long getDuration() {
        return animator.getDuration();
    }
}
