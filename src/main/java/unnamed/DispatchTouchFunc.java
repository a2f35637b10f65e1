/*
 * Wraps a PagingGestureDetector as an RxJava Func1 that casts each incoming object to MotionEvent
 * and returns the detector's interceptTouch result, so other types throw ClassCastException.
 */
package unnamed;

import android.view.MotionEvent;

import rx.functions.Func1;

final class DispatchTouchFunc implements Func1 {

    private final PagingGestureDetector detector;

    private DispatchTouchFunc(PagingGestureDetector detector) {
        this.detector = detector;
    }

    public static Func1 create(PagingGestureDetector detector) {
        return new DispatchTouchFunc(detector);
    }

    @Override
    public Object call(Object o) {
        return detector.interceptTouch((MotionEvent)o);
    }
}
