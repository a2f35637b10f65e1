/*
 * Base for chat rows of burn-after-reading messages. onBindExtra tags the row with the message's
 * data id, then picks one of three states: read and expired (draw expired, post a burned event,
 * delete the message), isto() true (draw normal with no timer), or otherwise obtain the message's
 * countdown and draw counting-down or normal. One shared TickListener forwards the timer's events
 * to the abstract hooks, and refresh detaches it from the timer found by timerId. onResume and
 * onPause start and reset countDownTimer.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.model.ChatMessageType;
import com.alibaba.android.babylon.model.ChatModel;

/**
 * 阅后即焚 消息绘制者
 */
public abstract class BurnMessageBinder extends BaseChatViewHolder implements Refreshable {

    /** 倒计时计时器 */
    private CountdownManager.Countdown countDownTimer;
    /** 倒计时计时器 ID */
    private String timerId;
    /** 倒计时监听器 */
    private CountdownManager.Countdown.TickListener timerListener = new CountdownManager.Countdown.TickListener() {
        // Timer start runs the onCountDownFinish hook and timer finish runs onCountDownCancel;
        // ticks pass their three values straight to onTick.
        @Override
        public void onStart() {
            onCountDownFinish();
        }

        @Override
        public void onTick(int total, int second, int millSecond) {
            BurnMessageBinder.this.onTick(total, second, millSecond);
        }

        @Override
        public void onFinish() {
            // After the cancel hook the listener is removed from countDownTimer, so later events
            // of that timer no longer reach this holder.
            onCountDownCancel();

            // 倒计时完成后删除倒计时监听
            countDownTimer.removeObserver(timerListener);
        }
    };

    @Override
    protected void onBindExtra(Activity activity, ChatModel chatModel, int position) {
        setTimerTag(chatModel.getDataId());

        // 判断是 from, 还是 to
        boolean isToMessage = chatModel.isto();

        // dataId isn't declared here; the value stored becomes the key refresh uses to look up the
        // timer.
        setTimerId(dataId);

        // 已读过并且失效
        if (isReadAndExpired(chatModel)) {
            // 绘制过期状态
            bindExpired(activity, chatModel);

            // 同步后台当前准备删除, 然后删除
            BurnMessageHelper.postBurnedEvent(
                    chatModel.getConversationId(),
                    chatModel.getDataId(),
                    getMessageBurnType(chatModel),
                    isToMessage,
                    0);

            BurnMessageHelper.deleteBurnMessage(activity, chatModel);
        }
        // 阅后即焚消息, from 方没有计时
        else if (isToMessage) {
            // 绘制正常状态
            bindNormal(activity, chatModel);
        } else {
            // Only this branch assigns countDownTimer; onResume, resumeCountDown and onPause
            // dereference it, so they rely on a bind that reached here.
            countDownTimer = startCountDown(activity, chatModel);

            // The state is read after the listener is attached, so a row drawn as counting down
            // already receives ticks.
            if (isCountingDown(chatModel)) {
                // 绘制倒计时状态
                bindCountingDown(activity, chatModel);
            } else {
                // 绘制正常状态
                bindNormal(activity, chatModel);
            }
        }
    }


    protected void setTimerTag(String dataId) {
        // The tag is "burn#tag#" plus the data id, e.g. "burn#tag#abc", set on the first child of
        // the row frame (contentView), which must exist.
        contentView.getChildAt(0).setTag("burn#tag#" + dataId);
    }

    /**
     * Expired means read and either no timer for the data id or one with nothing remaining; e.g. a
     * read message whose timer has 0 left, or whose timer was never created, counts as expired.
     */
    protected boolean isReadAndExpired(ChatModel chatModel) {
        boolean isRead = BurnMessageHelper.isBurned(chatModel);
        if (!isRead) {
            return false;
        }

        boolean hasCountDownTimer = CountdownManager.hasTimer(chatModel.getDataId());
        if (hasCountDownTimer && CountdownManager.obtainDefaultTimer(chatModel.getDataId()).getRemaining() > 0) {
            return false;
        }

        return true;
    }

    /**
     * For read messages this is the exact complement of isReadAndExpired: timer present and
     * remaining above 0. An unread message is neither, so it draws as normal.
     */
    protected boolean isCountingDown(ChatModel chatModel) {
        boolean isRead = BurnMessageHelper.isBurned(chatModel);
        if (!isRead) {
            return false;
        }

        boolean hasCountDownTimer = CountdownManager.hasTimer(chatModel.getDataId());
        if (!hasCountDownTimer) {
            return false;
        }

        boolean isTimeUp = CountdownManager.obtainDefaultTimer(chatModel.getDataId()).getRemaining() <= 0;
        return !isTimeUp;
    }

    /** set content context menu listener */
    @Override
    protected void setContentContextMenu(View.OnCreateContextMenuListener l) {

    }

    protected abstract void bindExpired(Activity activity, ChatModel chatModel);

    protected abstract void bindCountingDown(Activity activity, ChatModel chatModel);

    protected abstract void bindNormal(Activity activity, ChatModel chatModel);

    protected abstract void onTick(int totalTime, int interval, int remain);

    protected abstract void onCountDownFinish();

    protected abstract void onCountDownCancel();

    /** 获取消息类型 */
    protected abstract ChatMessageType.TypeEnum getMessageBurnType(ChatModel chatModel);

    protected abstract int getTimerType();

    /**
     * The timer is keyed by data id with the subclass's timer type and 1000 as third argument;
     * clearing observers first leaves this holder's listener as the only one. A null result gets
     * no listener and is returned as is.
     */
    public CountdownManager.Countdown startCountDown(Activity activity, ChatModel chatModel) {
        CountdownManager.Countdown ct = CountdownManager.obtainTimer(
                chatModel.getDataId(),
                getTimerType(),
                1000);
        if (ct != null) {
            ct.clearObservers();
            ct.addObserver(timerListener);
        }

        return ct;
    }

    public void onResume() {
        resumeCountDown(false);
    }

    /**
     * With true, observers are cleared and this listener re-added after start, which restores a
     * listener that refresh removed.
     */
    public void resumeCountDown(boolean isRebindObserver) {
        countDownTimer.start();

        if (isRebindObserver) {
            countDownTimer.clearObservers();
            countDownTimer.addObserver(timerListener);
        }
    }

    public void onPause() {
        countDownTimer.reset();
    }

    public void setTimerId(String id) {
        timerId = id;
    }

    @Override
    public void refresh() {
        // An empty id or no timer for it leaves nothing to detach; otherwise only this holder's
        // listener is removed from the shared timer.
        if (TextUtils.isEmpty(timerId)) {
            return;
        }

        boolean isHasTimer = CountdownManager.hasTimer(timerId);
        if (!isHasTimer) {
            return;
        }

        CountdownManager.Countdown t = CountdownManager.obtainDefaultTimer(timerId);
        t.removeObserver(timerListener);
    }

    @Override
    public void refresh2() {
        refresh();
    }

    @Override
    protected View getContainerView() {
        return null;
    }
}
