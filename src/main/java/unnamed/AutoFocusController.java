/*
 * Runs a repeating auto-focus loop on one camera, driven by delayed messages on the looper's
 * handler. startFocus resets the retry count and queues a message; the static handler callback
 * turns it into an autoFocus call, and onAutoFocus either queues the next one or retries.
 * stopFocus ends the loop by clearing the camera and every queued message.
 */
package unnamed;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AutoFocusController implements Camera.AutoFocusCallback {

    /**
     * Static and stateless: the controller arrives in msg.obj, so one callback serves every
     * instance.
     */
    private static final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            AutoFocusController ctl = (AutoFocusController)msg.obj;
            ctl.focusNow();
            return false;
        }
    };

    private Camera camera;

    private int retries = 0;

    private int maxRetries = 5;

    private int delayMillis = 4000;

    private final Handler handler;

    public AutoFocusController(Looper looper) {
        handler = new Handler(looper, handlerCallback);
    }

    private void focusNow() {
        camera.autoFocus(this);
    }

    public void startFocus(Camera camera) {
        this.camera = camera;
        retries = 0;
        scheduleFocus();
    }

    public void stopFocus() {
        // Clearing the camera makes any autoFocus result that arrives after this return early in
        // onAutoFocus instead of restarting the loop.
        this.camera = null;
        // A null token removes every pending message and callback on this handler, so no queued
        // focusNow runs after stopping.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Camera auto_focus_camera = this.camera;
        // A null camera means stopFocus ran after this request was issued, so the result is
        // dropped.
        if(auto_focus_camera == null) return;

        if (success) {
            retries = 0;
            scheduleFocus();
        }else{
            // Failures retry at once until retries reaches maxRetries; with 5, five immediate
            // retries follow the first failure, and the sixth failure in a row logs and falls back
            // to the 4000 ms schedule.
            if(retries >= maxRetries) {
                Logger3.error("AFControl",
                        "retry limit reached " + maxRetries);
                retries = 0;
                scheduleFocus();
            }else{
                auto_focus_camera.autoFocus(this);
                retries ++;
            }
        }
    }

    private void scheduleFocus() {

        Message msg = handler.obtainMessage(0, this);
        handler.sendMessageDelayed(msg, delayMillis);
    }
}
