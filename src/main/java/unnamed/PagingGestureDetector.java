/*
 * Turns a stream of touch events into jump taps, double taps and pinch-zoom changes reported to a
 * GestureListener. Both trackPointers and detectTaps receive the events. Only trackPointers starts
 * the primary pointer on a first-finger down, while both may start the secondary pointer and both
 * pass moves to handleZoom. detectTaps keeps copies of each down and up to compare successive
 * taps, and it posts a delayed message. If no second down cancels that message in time, TapHandler
 * reports a single tap from the last up. The Pointer fields are shared state, updated by moves and
 * read by the tap and span checks.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detector for double taps, jump taps and two-finger zoom.
 */
public class PagingGestureDetector {

    /**
     * First finger of the gesture, set only by trackPointers on ACTION_DOWN and cleared on up, on
     * cancel, or when a tap check consumes it.
     */
    private Pointer primaryPointer;
    /**
     * Second finger, used with the primary to measure the zoom span.
     */
    private Pointer secondaryPointer;
    GestureListener listener;

    private int touchSlop;
    /**
     * Squared so isDoubleTap can compare squared distances without taking a square root.
     */
    private int doubleTapSlopSquare;
    /**
     * Copies of the last up and down, kept across gestures for the double-tap check and for the
     * delayed single-tap check in TapHandler.
     */
    private MotionEvent previousUp;
    private MotionEvent previousDown;
    /**
     * Set when a down completes a double tap; the following up reports onDoubleTap instead of a
     * tap, then resets it.
     */
    private boolean doubleTapDetected;
    /**
     * Set when the delayed tap message fires, meaning no other down followed within the timeout.
     */
    private boolean longPressed;
    private Handler handler;

    /**
     * Longest and shortest gap, in ms, between the first up and the second down that still count
     * as a double tap; the longest also delays the single-tap message.
     */
    private static final long DOUBLE_TAP_TIMEOUT = 300L;
    private static final long DOUBLE_TAP_MIN_TIME = 40L;
    private static final int MSG_TAP = 1;

    public PagingGestureDetector(Context context,
                                 GestureListener listener) {
        this.listener = listener;

        ViewConfiguration configuration = ViewConfiguration.get(context);

        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        handler = new TapHandler();
        final int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Interception is not decided by this detector.
     *
     * @param event an event to be intercepted.
     * @return always null.
     */
    public Boolean interceptTouch(MotionEvent event) {
        return null;

    }

    /**
     * Tracks pointer positions into model.
     * Nothing should be intercepted here.
     *
     * @param event an event to be processed
     * @return false since we do not override the event.
     */
    public Boolean trackPointers(MotionEvent event) {

        int masked = MotionEventCompat.getActionMasked(event);

        switch (masked) {

            case MotionEvent.ACTION_DOWN:
                primaryPointer = createPointer(event);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                // Keeps an existing second finger while it is still present in the event, so a
                // third finger does not take over the zoom.
                if (secondaryPointer == null ||
                        MotionEventCompat.findPointerIndex(event, secondaryPointer.pointerId) == -1)
                    secondaryPointer = createPointer(event);
                break;

            case MotionEvent.ACTION_POINTER_UP: {

                // The field is cleared whichever finger lifted; checkPointerTap reports a tap only
                // if the lifted finger is this one.
                Pointer notSecondary = secondaryPointer;

                secondaryPointer = null;

                checkPointerTap(notSecondary, event);

            }
            break;

            case MotionEvent.ACTION_MOVE:
                handleZoom(event);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                primaryPointer = null;
                secondaryPointer = null;
                break;
        }

        return false;
    }

    /**
     * Here we detect double taps, delayed taps and zoom.
     * Note that we override touch events!
     *
     * @param event an event to be processed
     * @return true since we always override this.
     */
    public Boolean detectTaps(MotionEvent event) {

        int masked = MotionEventCompat.getActionMasked(event);

        switch (masked) {

            case MotionEvent.ACTION_POINTER_DOWN:
                cancelTapTimeout();

                if (secondaryPointer == null ||
                        MotionEventCompat.findPointerIndex(event, secondaryPointer.pointerId) == -1)
                    secondaryPointer = createPointer(event);
                break;

            case MotionEvent.ACTION_DOWN:

                // A new down cancels the pending single-tap message, so the earlier tap is not
                // reported once a second tap begins.
                boolean hadMessages = handler.hasMessages(MSG_TAP);

                if (hadMessages)
                    handler.removeMessages(MSG_TAP);

                // With no earlier tap, or a gap or distance outside the double-tap limits, this
                // down starts a new tap and schedules the delayed single-tap check.
                if (previousDown == null || previousUp == null || !isDoubleTap(previousDown, previousUp, event)) {
                    handler.sendEmptyMessageDelayed(MSG_TAP, DOUBLE_TAP_TIMEOUT);

                } else
                    doubleTapDetected = true;

                // The event passed in belongs to the system dispatch, so a copy is kept and the
                // old copy is recycled.
                if (previousDown != null)
                    previousDown.recycle();
                previousDown = MotionEvent.obtain(event);
                longPressed = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                cancelTapTimeout();
                break;

            case MotionEvent.ACTION_MOVE:
                handleZoom(event);
                break;

            case MotionEvent.ACTION_UP:

                // If the timeout already fired while the finger was down, the tap is checked
                // against this up; otherwise a single tap waits for TapHandler.
                if (doubleTapDetected) {

                    if (listener != null)
                        listener.onDoubleTap();
                } else if (longPressed) {

                    Pointer pointer = primaryPointer;

                    primaryPointer = null;

                    checkPointerTap(pointer, event);
                }

                doubleTapDetected = false;
                longPressed = false;

                if (previousUp != null)

                    previousUp.recycle();

                previousUp = MotionEvent.obtain(event);
                break;
        }

        return true;
    }

    /**
     * Handler sends delayed messages here.
     */

    private class TapHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_TAP:

                    // Marks the timeout as passed, so an up that is still pending runs its own tap
                    // check.
                    longPressed = true;

                    Pointer pointer = primaryPointer;

                    primaryPointer = null;

                    // previousUp is null until the first up, so a timeout during the very first
                    // press reports nothing here.
                    if (pointer != null && previousUp != null)
                        checkPointerTap(pointer, previousUp);

                    break;
            }
        }
    }

    private Pointer createPointer(MotionEvent event) {

        // The action index points at the finger that caused this event: 0 for ACTION_DOWN, the new
        // finger for ACTION_POINTER_DOWN.
        int index = MotionEventCompat.getActionIndex(event);
        int id = MotionEventCompat.getPointerId(event, index);

        if (id == MotionEvent.INVALID_POINTER_ID)
            return null;

        Pointer pointer = new Pointer();

        pointer.pointerId = id;
        // Wall-clock time, compared against the same clock in checkPointerTap rather than against
        // event times.
        pointer.downTime = System.currentTimeMillis();

        pointer.lastX = pointer.downX = MotionEventCompat.getX(event, index);
        pointer.lastY = pointer.downY = MotionEventCompat.getY(event, index);

        return pointer;
    }

    private void checkPointerTap(Pointer pointer, MotionEvent event) {

        if (pointer == null || event == null)
            return;

        int pointerIndex = MotionEventCompat.getActionIndex(event);
        int upIndex = MotionEventCompat.findPointerIndex(event, pointer.pointerId);

        // Only the finger that this event lifted can count as a tap; for any other finger the
        // indices differ and nothing is reported.
        if (upIndex == pointerIndex) {

            long delta = System.currentTimeMillis() - pointer.downTime;

            if (delta <= ViewConfiguration.getJumpTapTimeout()) {

                float x = MotionEventCompat.getX(event, upIndex);
                float y = MotionEventCompat.getY(event, upIndex);

                // Movement is measured from the last moved position, not the down position.
                // Example: last (100,100) and up at (105,103) give sqrt(25+9), about 5.8, which is
                // under 10, so onJumpTap(105,103) is reported.
                float dx = x - pointer.lastX;
                float dy = y - pointer.lastY;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);

                // A tap counts only if the pointer moved less than 10 pixels.
                final int pixel = 10;
                if (distance < pixel)
                    notifyJumpTap((int) x, (int) y);
            }
        }
    }

    private void handleZoom(MotionEvent event) {
        boolean changes = false;

        // Taken before the positions are updated, so the difference below is the change from this
        // move alone.
        float previousSpan = getSpan();

        for (int index = 0; index < event.getPointerCount(); index++) {

            int id = event.getPointerId(index);

            if (primaryPointer != null && primaryPointer.pointerId == id) {

                changes = true;
                float x = MotionEventCompat.getX(event, index);
                float y = MotionEventCompat.getY(event, index);

                primaryPointer.lastX = x;
                primaryPointer.lastY = y;

            } else if (secondaryPointer != null && secondaryPointer.pointerId == id) {

                changes = true;
                float x = MotionEventCompat.getX(event, index);
                float y = MotionEventCompat.getY(event, index);
                secondaryPointer.lastX = x;
                secondaryPointer.lastY = y;
            }
        }

        if (changes && primaryPointer != null && secondaryPointer != null) {

            float currentSpan = getSpan();

            // The cast truncates toward zero, so changes under one pixel are dropped: a span going
            // from 100.4 to 101.9 gives 1, and from 101.9 to 101.2 gives 0. A positive value means
            // the fingers moved apart.
            int delta = (int) (currentSpan - previousSpan);

            if (delta != 0)
                notifyZoom(delta);
        }
    }

    private float getSpan() {

        // Stays 0 when either pointer is missing.
        float result = 0;

        if (primaryPointer != null && secondaryPointer != null) {

            float dx = primaryPointer.lastX - secondaryPointer.lastX;
            float dy = primaryPointer.lastY - secondaryPointer.lastY;

            result = (float) Math.sqrt(dx * dx + dy * dy);
        }

        return result;
    }

    private void notifyJumpTap(int x, int y) {

        if (listener != null)
            listener.onJumpTap(x, y);
    }

    private void notifyZoom(int delta) {

        if (listener != null)
            listener.onZoom(delta);
    }

    private boolean isDoubleTap(MotionEvent firstDown, MotionEvent firstUp,
                                MotionEvent secondDown) {

        // Uses event times, measured from the first up to the second down.
        final long deltaTime = secondDown.getEventTime() - firstUp.getEventTime();

        if (deltaTime > DOUBLE_TAP_TIMEOUT || deltaTime < DOUBLE_TAP_MIN_TIME) {
            return false;
        }

        // Coordinates are truncated before subtracting, and a squared distance equal to the
        // squared slop fails. Example: with a slop of 10, downs at (10,10) and (16,18) give
        // 36+64=100, which is not a double tap.
        int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        int deltaY = (int) firstDown.getY() - (int) secondDown.getY();

        return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare);
    }

    private void cancelTapTimeout() {
        handler.removeMessages(MSG_TAP);
    }

    /**
     * Listener interface for page taps and zoom.
     */

    public interface GestureListener {
        /**
         * Called for a short tap that moved less than 10 pixels.
         *
         * @param x screen X
         * @param y screen Y
         */

        void onJumpTap(int x, int y);

        /**
         * Called when the distance between two pointers changes.
         *
         * @param delta change of the distance between the pointers.
         */
        void onZoom(int delta);

        /**
         * Called on the up that ends a double tap.
         */
        void onDoubleTap();
    }

    /**
     * Holds the id, down time and positions of a tracked pointer.
     */
    class Pointer {

        /**
         * Used to find this finger again in later events, since its index can change.
         */
        int pointerId;
        long downTime;
        float downX;
        float downY;
        /**
         * Updated on each move by handleZoom and read for both the span and the tap distance.
         */
        float lastX;
        float lastY;
    }
}
