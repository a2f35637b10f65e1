package com.alibaba.doraemon.utils;

import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Messages whose life is heard: listeners registered here are told when a message made by
 * obtainMessage is handed out, and before and after its runnable runs.
 */
public class MessageUtils {

    public interface MessageLifeCycleListener {
        public void onMessageSend(Message message);

        public void onMessageBeforeExe(Message message);

        public void onMessageAfterExe(Message message);

        public void onMessageRecycled(Message message);
    }

    private static final List<MessageLifeCycleListener> sListeners = new CopyOnWriteArrayList<MessageLifeCycleListener>();

    public static void regMessageExeListener(MessageLifeCycleListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unregMessageExeListener(MessageLifeCycleListener listener) {
        sListeners.remove(listener);
    }

    /** A message that runs r when handled, telling the listeners around it. */
    public static Message obtainMessage(final Runnable r) {
        final Message[] holder = new Message[1];
        Message message = Message.obtain(null, new Runnable() {
            @Override
            public void run() {
                Message m = holder[0];
                for (MessageLifeCycleListener l : sListeners) {
                    l.onMessageBeforeExe(m);
                }
                try {
                    r.run();
                } finally {
                    for (MessageLifeCycleListener l : sListeners) {
                        l.onMessageAfterExe(m);
                    }
                }
            }
        });
        holder[0] = message;
        for (MessageLifeCycleListener l : sListeners) {
            l.onMessageSend(message);
        }
        return message;
    }
}
