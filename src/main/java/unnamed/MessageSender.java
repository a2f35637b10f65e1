package unnamed;

import android.os.Handler;

public class MessageSender {

    /**
     * 基本消息通知, 这里不在使用适配器(Handler)方式转发，直接通过广播发送
     * @param messageHandler  processor context
     * @param commandMessage    command message
     */
    public static void send(final Handler messageHandler,
                            final CommandRequest commandMessage) {
        // messageHandler is not used here; the broadcast goes out at once on the calling thread.
        LocalBroadcaster.send(commandMessage);
    }

    /**
     * 延时消息
     * @param messageHandler  processor context
     * @param commandMessage    command message
     * @param delayMillis       delay time
     */
    public static void sendDelayed(final Handler messageHandler, final CommandRequest commandMessage, long delayMillis) {
        // A delay of zero or less sends immediately. Otherwise messageHandler must be non-null.
        if (delayMillis <= 0) {
            send(messageHandler, commandMessage);
        } else {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocalBroadcaster.send(commandMessage);
                }
            }, delayMillis);
        }
    }
}
