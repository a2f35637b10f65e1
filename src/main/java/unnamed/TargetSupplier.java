/*
 * A Func0 that defers RecordingCallback.resolveTarget for the captured fragment until call and
 * returns its result.
 */
package unnamed;

import rx.functions.Func0;

final class TargetSupplier implements Func0 {
    private final StoryRecordingFragment target;

    private TargetSupplier(StoryRecordingFragment target) {
        this.target = target;
    }

    public static Func0 create(StoryRecordingFragment target) {
        return new TargetSupplier(target);
    }

    @Override
    public Object call() {
        return RecordingCallback.resolveTarget(target);
    }
}
