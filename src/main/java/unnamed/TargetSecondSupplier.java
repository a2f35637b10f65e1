/*
 * A Func0 that defers RecordingCallback.resolveSecondTarget for the captured fragment until call
 * and returns its result.
 */
package unnamed;

import rx.functions.Func0;

final class TargetSecondSupplier implements Func0 {
    private final StoryRecordingFragment target;

    private TargetSecondSupplier(StoryRecordingFragment target) {
        this.target = target;
    }

    public static Func0 create(StoryRecordingFragment target) {
        return new TargetSecondSupplier(target);
    }

    @Override
    public Object call() {
        return RecordingCallback.resolveSecondTarget(target);
    }
}
