/*
 * Debounces notifications per id. put pushes each notification onto a stack for its id and
 * restarts a main-thread timer; when the timer fires, only the newest notification goes to the
 * FireNotification callback and the rest are dropped. The wait grows with the queue size, up to
 * 1200 ms. One shared instance is used, and setFireNotification must be called first or fired
 * notifications are discarded.
 */
package com.alibaba.android.babylon.push.mqtt;

import android.app.Notification;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Stack;

import unnamed.Logger2;

/**
 * 通知栏延时显示
 */
public class NotificationFunnel implements Handler.Callback {


    public static final int MAX_TIME = 1200;

    private volatile static NotificationFunnel INSTANCE = null;

    /**
     * Keyed by notification id; the top of each stack is the most recent put.
     */
    private HashMap<Integer, Stack<PendingNotification>> funnel = new
            HashMap<Integer, Stack<PendingNotification>>();

    private Handler handler;

    private FireNotification mFireNotification;

    private int delayTime;

    private NotificationFunnel() {
        // Bound to the main looper, so handleMessage always runs on the UI thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public static NotificationFunnel getInstance() {
        if (INSTANCE == null) {
            synchronized (NotificationFunnel.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NotificationFunnel();
                }
            }
        }
        return INSTANCE;
    }


    public void setFireNotification(FireNotification fn) {
        mFireNotification = fn;
    }

    public void put(int what, Notification notification, String tag, int notifyType) {
        Stack<PendingNotification> funnelStack = funnel.get(what);
        if (funnelStack == null) {
            funnelStack = new Stack<PendingNotification>();
        }

        PendingNotification n = new PendingNotification();
        n.notification = notification;
        n.tag = tag;
        n.notifyType = notifyType;

        funnelStack.push(n);
        funnel.put(what, funnelStack);
        int stakSize = funnelStack.size();
        take(what, stakSize);
    }


    public void take(int what, int stakSize) {

        // Removing the pending message restarts the wait on every put; for example, a third
        // notification gives size 3 and a 600 ms wait from now.
        handler.removeMessages(what);

        if (stakSize <= 2) {
            delayTime = 300;
        } else if (stakSize <= 4) {
            delayTime = 600;
        } else if (stakSize <= 8) {
            delayTime = 900;
        } else {
            delayTime = MAX_TIME;
        }
        //一次最多等1200毫秒
        handler.sendEmptyMessageDelayed(what, delayTime);
    }


    /**
     * Drops the queued notifications for this id; a timer still pending then finds no stack and
     * logs an error.
     */
    public void clear(int what) {
        funnel.remove(what);
    }


    @Override
    public boolean handleMessage(Message msg) {
        int type = msg.what;
        Stack<PendingNotification> funnelStack = funnel.get(type);
        if (funnelStack == null) {
            Logger2.errorOrFile("IM",
                    "Notification stack is Null at " + type, true);
            return false;
        }
        // The newest entry wins; older entries are cleared without being shown.
        PendingNotification stackMessage = funnelStack.pop();
        if (stackMessage != null) {
            funnelStack.clear();
            if (mFireNotification != null) {
                mFireNotification.fire(stackMessage.tag,
                        type, stackMessage.notification, stackMessage.notifyType);
            }
        }
        return false;
    }


    class PendingNotification {
        Notification notification;
        String tag;
        int notifyType;
    }

    public interface FireNotification {
        void fire(String tag, int notifyId, Notification notification, int latestNotifyType);
    }
}
