/*
 * Holds the playback state of a looping effect: a listener, an auto-play flag, playing, attached
 * and paused flags, a maximum loop count and the current loop index. The notify methods pass the
 * current index to the listener, so callers increment it between rounds and reset it to 0 before a
 * new sequence.
 */
package unnamed;

/**
 * <p>
 * 表情特效循环播放工具，记录循环播放的状态、次数和控制是否循环自动播放等
 * </p>
 * 
 */

public class LoopController {
    /**
     * 循环监听
     */
    private LoopListener   listener      = null;
    /**
     * 自动播放
     */
    private boolean        autoPlay      = true;
    /**
     * 正在播放
     */
    private boolean        inPlaying     = false;
    /**
     * 动画已经attach到填充表情ImageView中
     */
    private boolean        attached      = false;

    /**
     * 是否冻结住
     */
    private boolean        paused        = false;
    /**
     * 最大循环次数
     */
    private int            maxLoop       = 0;
    /**
     * 当前循环轮数的索引
     */
    private int loopCount = 0;

    public void setListener(LoopListener l) {
        listener = l;
    }

    /**
     * Without a listener, each notify method does nothing.
     */
    public void notifyLoopStart() {
        if (listener != null)
            listener.onLoopStart(loopCount);
    }

    public void notifyLoopEnd() {
        if (listener != null)
            listener.onLoopEnd(loopCount);
    }

    public void notifyFinish() {
        if (listener != null)
            listener.onFinish();
    }

    public void setAutoPlay(boolean isAuto) {
        autoPlay = isAuto;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setInPlaying(boolean isInPlaying) {
        inPlaying = isInPlaying;
    }

    public boolean isInPlaying() {
        return inPlaying;
    }

    public void setAttached(boolean isAttach) {
        attached = isAttach;
    }

    public void setMaxLoop(int maxLoop) {
        this.maxLoop = maxLoop;
    }

    public int getMaxLoop() {
        return maxLoop;
    }

    /**
     * The index starts at 0; after two increments, onLoopStart reports 2.
     */
    public void incrementLoopCount() {
        loopCount ++;
    }

    public void resetLoopCount() {
        loopCount = 0;
    }
}
