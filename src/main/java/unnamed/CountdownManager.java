/*
 * Keeps keyed countdown timers, which all tick on the main looper through one shared Handler.
 * obtainTimer creates or reuses the timer for a key, and start posts its first message. Each
 * handled message notifies listeners, subtracts the interval and reposts itself until the
 * remaining time reaches zero. At zero, listeners get onFinish, the timer leaves the map, and its
 * key goes to reportDataId to delete the matching chat. Also estimates a reading time from text
 * length.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.android.babylon.common.offline.TaskCategory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CountdownManager {

    private static final String TAG = CountdownManager.class.getSimpleName();
    /**
     * One timer per key; the handler removes an entry when its timer finishes.
     */
    private static Map<String, Countdown> timers = new HashMap<String, Countdown>();
    private static Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj == null || !(msg.obj instanceof Countdown)) {
                return;
            }
            Countdown timer = (Countdown) msg.obj;
            // Listeners are copied first, so one may add or remove listeners during its callback
            // without disturbing this loop.
            Countdown.TickListener[] tmpListeners = timer.snapshotObservers();
            // Trace for 2500 ms total and a 1000 ms interval: ticks report 2500, 1500 and 500,
            // then the next message sees -500 and finishes, 3000 ms after start.
            if (timer.remaining <= 0) {
                // With notifications off, the timer still finishes, is removed and is reported;
                // only the onFinish calls are skipped.
                if (timer.notifyEnabled) {
                    for (Countdown.TickListener tl : tmpListeners) {
                        tl.onFinish();
                    }
                }
                timerHandler.removeMessages(timer.timerId);
                timers.remove(timer.uniqueFlag);
                reportDataId(timer.uniqueFlag);
            } else {
                if (timer.notifyEnabled) {
                    for (Countdown.TickListener tl : tmpListeners) {
                        // arg1 is 1 only on the message posted by start, so onStart fires once,
                        // just before the first onTick.
                        if (msg.arg1 == 1) {
                            tl.onStart();
                        }
                        tl.onTick(timer.totalTime, timer.interval, timer.remaining);
                    }
                }
                timer.remaining -= timer.interval;
                // what is the timer's own id, which lets removeMessages cancel only this timer's
                // pending message.
                Message nextMsg = Message.obtain(timerHandler, timer.timerId, 0, 0, timer);
                timerHandler.sendMessageDelayed(nextMsg, timer.interval);
            }
        }
    };

    public static void reportDataId(String uniqueFlag) {
        // The second ':'-separated part goes in the argument slot where BurnQueueWorker.deleteChat
        // puts the conversation id, and the whole key is passed as the chat id; "a:b:c" passes
        // "b". A key without ':' deletes nothing.
        String[] split = uniqueFlag.split(":");
        if (split.length >= 2) {
            ChatMessageDao.deleteChatByChatId(UserSession.getInstance().getUid(),
                    split[1],
                    uniqueFlag,
                    "0",
                    TaskCategory.PSMS.name(),
                    false);
        }
    }

    /**
     * 移除所有倒计时的监听者
     */
    public static void clearAllObservers() {
        FluentList.forEachItem(timers.entrySet(), new IntentConsumer<Map.Entry<String, Countdown>>() {
            @Override
            public void accept(Map.Entry<String, Countdown> kv) {
                Countdown countdown = kv.getValue();
                if (countdown != null) {
                    countdown.clearObservers();
                }
            }
        });
    }

    /**
     * Only mutes or unmutes listeners; timers keep counting and finishing either way.
     */
    public static void setAllNotify(boolean allow) {
        for (Map.Entry<String, Countdown> kv : timers.entrySet()) {
            if (kv.getValue() != null) {
                kv.getValue().notifyEnabled = allow;
            }
        }
    }

    /**
     * 判断是否已经存在倒计时
     */
    public static boolean hasTimer(String uniqueFlag) {
        return timers.containsKey(uniqueFlag);
    }

    /**
     * 获取唯一任务的倒计时器
     *
     * @param totalTime  总时长
     * @param interval   报时间隔
     */
    public static Countdown obtainTimer(String uniqueFlag, int totalTime, int interval) {
        Countdown countdown = null;
        // Returns null for a null key, or unless 0 < interval <= totalTime. For an existing key,
        // the stored timer keeps its own totals and ignores the arguments, and its notifications
        // are turned back on.
        if (totalTime > 0 && interval > 0 && interval <= totalTime) {
            if (uniqueFlag == null) {
                countdown = null;
            } else {
                countdown = timers.get(uniqueFlag);
                if (countdown == null) {
                    countdown = new Countdown(uniqueFlag, totalTime, interval);
                    timers.put(uniqueFlag, countdown);
                }
                countdown.notifyEnabled = true;
            }
        }
        return countdown;
    }

    /**
     * 获取已有的倒计时器
     */
    public static Countdown getTimer(String uniqueFlag) {
        return timers.get(uniqueFlag);
    }

    /**
     * 获取默认倒计时器 10秒自动销毁，报时间隔1秒
     */
    public static Countdown obtainDefaultTimer(String flag) {
        return obtainTimer(flag, 10000, 1000);
    }

    /**
     * 最低20秒，最高600秒
     */
    public static int estimateReadSeconds(String content) {
        // Six seconds per five characters, clamped to 20..600: 50 characters give 60, 10 give 12
        // and become 20, and 600 give 720 and become 600. Empty text gives 20.
        int seconds = (TextUtils.isEmpty(content)) ? 20 : (int) ((content.length() / 5.0f) * 6);
        if (seconds <= 20) {
            seconds = 20;
        } else if (seconds >= 600) {
            seconds = 600;
        }
        return seconds;
    }

    /**
     * 最低20秒，最高600秒
     */
    public static int estimateReadMillis(String content) {
        return estimateReadSeconds(content) * 1000;
    }

    public static class Countdown {
        private int interval;//间隔
        private int totalTime;//总时长
        private Set<TickListener> observers = new HashSet<TickListener>();
        private int remaining;//毫秒
        public final String uniqueFlag;
        /**
         * Shared by all timers and never reset, so ids start at 0 and each new Countdown takes the
         * next one.
         */
        private static int idCounter = -1;
        public final int timerId = ++idCounter;
        /**
         * Set by start and cleared only by reset, so start posts a first message once per reset.
         */
        private boolean running;
        private boolean notifyEnabled = true;

        private TickListener[] snapshotObservers() {
            return observers.toArray(new TickListener[0]);
        }

        private Countdown(String uniqueFlag, int totalTime, int interval) {
            this.uniqueFlag = uniqueFlag;
            this.totalTime = totalTime;
            this.interval = interval;

            this.remaining = totalTime;
        }

        public interface TickListener {
            /**
             * 计时开始回调
             */
            void onStart();

            /**
             * 计时过程中回调
             */
            void onTick(int totalTime, int interval, int remaining);

            /**
             * 计时结束回调
             */
            void onFinish();
        }

        public void addObserver(TickListener listener) {
            if (listener != null) {
                observers.add(listener);
            }
        }

        public void removeObserver(TickListener listener) {
            if (listener != null) {
                observers.remove(listener);
            }
        }

        public void start() {
            if (!running) {
                running = true;
                Message obtain = Message.obtain(timerHandler, timerId, 1, 0, this);
                obtain.sendToTarget();
            }
        }

        /**
         * Cancels any pending tick, refills the remaining time and drops all listeners, but leaves
         * the timer in the map under its key.
         */
        public void reset() {
            timerHandler.removeMessages(timerId);
            running = false;
            remaining = totalTime;
            observers.clear();
        }

        public void clearObservers() {
            observers.clear();
        }

        public boolean isRunning() {
            return running;
        }

        public int getTotalTime() {
            return totalTime;
        }

        public int getRemaining() {
            return remaining;
        }
    }
}
