/*
 * Moves a fraction from 0 to 1 over the duration by reposting a frame callback on a main-looper
 * Handler every 10 ms, and maps it onto the stored int or float start and end values. start
 * records the start time and schedules frames. Each frame interpolates, stores the fraction and
 * notifies the update listener; once the duration has passed, it clears isRunning and reports the
 * end. cancel stops frames and reports cancellation. Only one state listener and one update
 * listener are kept, since each add replaces the previous one.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

class TimedValueAnimator extends AnimatorCompat.AnimatorBackend {

    private final int[] intValues = new int[2];
    private final float[] floatValues = new float[2];
    private int duration = 200;
    private Interpolator interpolator;
    private boolean isRunning;
    private long startTime;
    private AnimationUpdateListener updateListener;
    private AnimationStateListener listener;

    private float fraction;

    @Override
    public float getAnimatedFraction() {
        return fraction;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void start() {
        // A second start while running does nothing, so the start time is not reset; a missing
        // interpolator becomes AccelerateDecelerateInterpolator.
        if (!isRunning) {
            if (interpolator == null) {
                interpolator = new AccelerateDecelerateInterpolator();
            }
            startTime = SystemClock.uptimeMillis();
            isRunning = true;
            if (listener != null) {
                listener.onAnimationStart();
            }
            HANDLER.postDelayed(frameCallback, 10);
        }
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public void addListener(AnimationStateListener listener) {
        // Replaces rather than adds, so only the latest listener is notified.
        this.listener = listener;
    }

    @Override
    public void addUpdateListener(AnimationUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public void setIntValues(int start, int end) {
        intValues[0] = start;
        intValues[1] = end;
    }

    @Override
    public int getAnimatedIntValue() {
        return AnimationMath.lerp(intValues[0], intValues[1], getAnimatedFraction());
    }

    @Override
    public void setFloatValues(float start, float end) {
        floatValues[0] = start;
        floatValues[1] = end;
    }

    @Override
    public float getAnimatedFloatValue() {
        return AnimationMath.lerp(floatValues[0], floatValues[1], getAnimatedFraction());
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void cancel() {
        isRunning = false;
        // Removing the pending callback stops frames at once; onAnimationEnd is not called on
        // cancel.
        HANDLER.removeCallbacks(frameCallback);
        if (listener != null) {
            listener.onAnimationCancel();
        }
    }

    private final Runnable frameCallback = new Runnable() {
        @Override
        public void run() {
            doAnimationFrame();
        }
    };

    private void doAnimationFrame() {
        if (isRunning) {
            long currentTime = SystemClock.uptimeMillis();
            long timeElapsed = currentTime - startTime;
            // Raw progress is clamped to 1. With the default 200 ms duration, 50 ms elapsed gives
            // 0.25 before interpolation; if the interpolator is set to null after start, this raw
            // ratio is used as is.
            float ratio = Math.min(1f, (float)timeElapsed / duration);
            if (interpolator != null) {
                ratio = interpolator.getInterpolation(ratio);
            }
            fraction = ratio;
            if (updateListener != null) {
                updateListener.onAnimationUpdate();
            }
            // The end test uses elapsed time rather than the fraction, so the last update sees
            // ratio 1 interpolated before onAnimationEnd fires.
            if (currentTime >= startTime + duration) {
                isRunning = false;
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        }
        if (isRunning) {
            HANDLER.postDelayed(frameCallback, 10);
        }
    }

    /**
     * Frames run on the main looper, so listeners are called on the UI thread whichever thread
     * calls start.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
}
