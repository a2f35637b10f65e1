/*
 * Turns touch gestures into two callbacks: single taps, and flings classified into four direction
 * codes. A GestureDetector from getGestureDetector drives the shared listener. The listener
 * compares a fling's displacement with a fraction of the screen size read at construction, then
 * reports the direction to the GestureResult when one is set.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureHelper {

    public interface GestureResult {
        void onSingleTap();

        void onFling2(int gesture);
    }

    private static final String TAG = GestureHelper.class.getSimpleName();

    private GestureResult resultListener;
    /**
     * A fling must travel farther than the screen size divided by this value along its main axis;
     * 4 means a quarter of the screen.
     */
    private int distanceDivisor = 4;

    private int screenWidth;
    private int screenHeight;
    private Context context;

    public GestureHelper(Context context, GestureResult onGestureResult) {
        this.context = context;
        resultListener = onGestureResult;

        DisplayUtils.init(context);
        screenWidth = DisplayUtils.getScreenWidth();
        screenHeight = DisplayUtils.getScreenHeight();
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent arg0) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Logger2.verbose(TAG, "onShowPress");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Logger2.verbose(TAG, "onSingleTagUp");
            notifySingleTap();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Logger2.verbose(TAG, "onLongPress");
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            float x = e2.getX() - e1.getX();
            float y = e2.getY() - e1.getY();

            // Integer division happens before conversion to float, so widths 1080 and 1081 with
            // divisor 4 both give 270. A divisor of 0 makes this division throw
            // ArithmeticException.
            float x_limit = screenWidth / distanceDivisor;
            float y_limit = screenHeight / distanceDivisor;

            float x_abs = Math.abs(x);
            float y_abs = Math.abs(y);
            // The larger displacement picks the axis, and ties go to horizontal. Codes are 0 up, 1
            // right, 2 down and 3 left. For example, a move of (+300, -100) on a 1080-wide screen
            // exceeds 270 and reports 1.
            if (x_abs >= y_abs) {
                if (Math.abs(velocityX) > 0.f && (x > x_limit || x < -x_limit)) {
                    if (x > 0) {
                        // swipe right
                        notifyFling(1);
                    } else if (x <= 0) {
                        // swipe left
                        notifyFling(3);
                    }
                }
            } else {
                if (Math.abs(velocityY) > 0.f && (y > y_limit || y < -y_limit)) {
                    if (y > 0) {
                        // swipe down
                        notifyFling(2);
                    } else if(y <=0){
                        // swipe up
                        notifyFling(0);
                    }
                }
            }

            // Returns true for any fling with both events present, including one too short to
            // report.
            return true;
        }

    };

    public GestureDetector getGestureDetector() {
        // Each call builds a new detector. Callers should keep one and feed it every motion event,
        // because a fling needs the down and the up of the same gesture.
        return new GestureDetector(context, gestureListener);
    }

    public void setDistanceDivisor(int divisor) {
        this.distanceDivisor = divisor;
    }

    private void notifyFling(int gesture) {
        if (null != resultListener) {
            resultListener.onFling2(gesture);
        }
    }

    private void notifySingleTap() {
        if (null != resultListener) {
            resultListener.onSingleTap();
        }
    }

}
