/*
 * Base class for helpers that act for a fragment: each holds the host FragmentActivity between
 * attach and detach and offers empty lifecycle hooks for subclasses to override. Messages are
 * delivered only when the host activity implements MessageHandler. The static helpers build
 * Message objects to pass to dispatchMessage.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alibaba.android.babylon.BBLApplication;

/**
 * 供Fragment使用的代理类
 *
 */
public class FragmentDelegate {

    private FragmentActivity activity;

    protected FragmentActivity getActivity() {
        return activity;
    }

    protected Context getContext() {
        // Before attach or after detach, this falls back to the application instance, so callers
        // still get a context.
        return activity != null ? activity.getApplicationContext() : BBLApplication.getInstance();
    }

    void attach(FragmentActivity activity) {
        this.activity = activity;
    }

    void detach() {
        this.activity = null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    /**
     * 下发消息到宿主Activity中
     * @param msg
     */
    public void dispatchMessage(Message msg) {
        // When the delegate is detached, or the host does not implement MessageHandler, the
        // message is dropped. The boolean returned by handleMessage is ignored.
        if (activity != null && activity instanceof MessageHandler) {
            ((MessageHandler) activity).handleMessage(msg);
        }
    }

    public static Message obtainMessage(int what) {
        // Message.obtain reuses a pooled Message where one is available instead of always
        // allocating.
        Message msg = Message.obtain();
        msg.what = what;
        return msg;
    }

    public static Message obtainMessage(int what, int arg1, int arg2) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        return msg;
    }

}
