/*
 * Shows a message in a themed Dialog as a toast: makeText puts a layout into a ToastDialog and
 * sets its text, and show displays it. When asked, show also posts a delayed message to a Handler,
 * which calls dismiss after duration seconds. A listener, if set, is told before each show and
 * before each dismiss. Errors thrown while showing are logged, while errors in dismiss are
 * ignored.
 */
package com.alibaba.android.babylon.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

import unnamed.Logger2;

public class BabylonToast {

    private static final String TAG = BabylonToast.class.getSimpleName();

    private ToastDialog dialog;
    /**
     * In seconds; show turns it into a delay in milliseconds, so 3 gives 3000.
     */
    private int duration;
    private Handler handler;

    private Context context;
    private ToastListener listener;

    public interface ToastListener {

        /**
         * will be called on {@link BabylonToast#dismiss()}
         * @param context
         */
        void onDismiss(Context context);

        /**
         * will be called on {@link BabylonToast#show(boolean)}
         * @param context
         */
        void onShow(Context context);
    }

    public BabylonToast(Context context, int duration) {
        dialog = new ToastDialog(context);
        this.context = context;
        this.duration = duration;

        initHandler();
    }

    private void initHandler() {
        // A Handler made without a Looper binds to the Looper of the creating thread, so the toast
        // must be built on a thread that has one, usually the main thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    dismiss();
                }
                super.handleMessage(msg);
            }

        };
    }

    public static BabylonToast makeText(Context context, CharSequence text, int duration) {
        BabylonToast toast = new BabylonToast(context, duration);
        // The content view has to be set before findViewById, or the text view lookup finds
        // nothing.
        toast.dialog.setContentView(R.layout.c0);
        ((TextView) toast.dialog.findViewById(R.id.nc)).setText(text);
        return toast;
    }

    public static BabylonToast makeText (Context context, int resid, int duration) {
        return makeText(context, context.getResources().getString(resid), duration);
    }

    public void setGravity(int gravity) {
        dialog.setGravity(gravity);
    }

    public void show(boolean isAutoDismiss) {
        if (listener != null) {
            listener.onShow(context);
        }
        try {
            dialog.show();
        } catch (Throwable t) {
            Logger2.debug(TAG, "show BabylonToast error:>>>", t);
        }
        if (isAutoDismiss) {
            // Message 1 is the only one handleMessage acts on; it calls dismiss on the handler's
            // thread.
            handler.sendEmptyMessageDelayed(1, duration * 1000);
        }
    }

    public void dismiss() {
        try {
            // The listener call is inside the try, so an exception from onDismiss is swallowed and
            // skips dialog.dismiss().
            if (listener != null) {
                listener.onDismiss(context);
            }
            dialog.dismiss();
        } catch (Throwable t) {

        }
    }

    /**
     * @param listener the listener to set
     */
    public void setListener(ToastListener listener) {
        this.listener = listener;
    }

    static class ToastDialog extends Dialog {

        public ToastDialog(Context context) {
            super(context, R.style.ct);
            setCenterGravity();
        }

        public void setCenterGravity() {
            final Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            window.setGravity(Gravity.CENTER);
        }

        /**
         * Changes only the window gravity, replacing the center set in the constructor.
         */
        public void setGravity(int gravity) {
            final Window window = getWindow();
            window.setGravity(gravity);
        }
    }
}
