/*
 * Adapts StoryRecordingFragment.handleTouch to an RxJava Func1: each object is cast to MotionEvent
 * and passed with the stored detector, giving the detector's tap result, or null while the
 * recording gate is closed.
 */
package unnamed;

import android.view.MotionEvent;

import rx.functions.Func1;

final class HandleTouchFunc implements Func1 {

    private final StoryRecordingFragment controller;
    private final PagingGestureDetector detector;

    private HandleTouchFunc(StoryRecordingFragment controller, PagingGestureDetector detector) {
        this.controller = controller;
        this.detector = detector;
    }

    public static Func1 create(StoryRecordingFragment controller, PagingGestureDetector detector) {
        return new HandleTouchFunc(controller, detector);
    }

    @Override
    public Object call(Object o) {
        return controller.handleTouch(detector, (MotionEvent)o);
    }

}
