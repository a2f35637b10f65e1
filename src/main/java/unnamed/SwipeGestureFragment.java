/*
 * Turns touch gestures into numbered host messages. onViewCreated builds a GestureHelper whose
 * callbacks map each fling direction and a single tap to a dispatchMessage code, then keeps its
 * GestureDetector. The host passes MotionEvents in through dispatchTouchEvent, which uses the
 * detector only after setGesturesEnabled(true).
 */
package unnamed;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureFragment extends FragmentDelegate {

    private GestureDetector gestureDetector;
    private boolean gesturesEnabled = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final GestureHelper gestureUtil = new GestureHelper(getContext(),
            new GestureHelper.GestureResult() {
                @Override
                public void onFling2(final int direction) {
                    // Direction 0 sends 3003, 1 sends 3004, 2 sends 3002 and 3 sends 3005; any
                    // other value sends nothing.
                    if (direction == 2) {
                        SwipeGestureFragment.this
                            .dispatchMessage(obtainMessage(3002));
                    } else if (direction == 3) {
                        SwipeGestureFragment.this
                            .dispatchMessage(obtainMessage(3005));
                    } else if (direction == 1) {
                        SwipeGestureFragment.this
                            .dispatchMessage(obtainMessage(3004));
                    } else if (direction == 0) {
                        SwipeGestureFragment.this
                            .dispatchMessage(obtainMessage(3003));
                    }
                }

                @Override
                public void onSingleTap() {
                    SwipeGestureFragment.this
                        .dispatchMessage(obtainMessage(3006));
                }
            });
        gestureUtil.setDistanceDivisor(5);
        gestureDetector = gestureUtil.getGestureDetector();
    }

    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Gestures start disabled, so events come back unconsumed (false) until enabled. Enabling
        // before onViewCreated leaves a null detector.
        return !gesturesEnabled ? false : gestureDetector.onTouchEvent(event);
    }
}
