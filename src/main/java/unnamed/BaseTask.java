/*
 * Base for tasks: it holds timing fields, a sequence number, counters and a bit set of pause,
 * cancel and finish states. Instances are equal whenever their runtime class names match.
 */
package unnamed;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseTask {

    public long startTime = 0;

    public long endTime = 0;

    long sequence = 0;

    public AtomicInteger refCount = new AtomicInteger(0);

    // 状态位：2暂停，4取消，8完成
    AtomicInteger stateFlags = new AtomicInteger(0);

    public AtomicInteger counter = new AtomicInteger(0);

    public void onStart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * Only the class name is compared, so two tasks of the same class are equal whatever their
     * fields. hashCode is derived from the same name, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null)
            return TextUtils.equals(getClass().getName(), o.getClass()
                    .getName());
        else
            return super.equals(o);
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }

    /**
     * Each state is one bit in stateFlags. For example, 6 means paused and canceled, but not
     * finished.
     */
    public boolean isPaused() {
        return (stateFlags.get() & 2) > 0;
    }

    public boolean isCanceled() {
        return (stateFlags.get() & 4) > 0;
    }

    public boolean isFinished() {
        return (stateFlags.get() & 8) > 0;
    }

    public abstract boolean canRun();

}
