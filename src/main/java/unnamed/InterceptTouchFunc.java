/*
 * Adapts StoryRecordingFragment.interceptTouch to an RxJava Func1: each object is cast to
 * MotionEvent and passed with the stored detector, giving its pointer-tracking result, or null
 * while the recording gate is closed.
 */
package unnamed;

import android.view.MotionEvent;

import rx.functions.Func1;

final class InterceptTouchFunc implements Func1 {

    private final StoryRecordingFragment controller;
    private final PagingGestureDetector detector;

    private InterceptTouchFunc(StoryRecordingFragment controller, PagingGestureDetector detector) {
        this.controller = controller;
        this.detector = detector;
    }

    public static Func1 create(StoryRecordingFragment controller, PagingGestureDetector detector) {
        return new InterceptTouchFunc(controller, detector);
    }

    @Override
    public Object call(Object o) {
        return controller.interceptTouch(detector, (MotionEvent)o);
    }
}
