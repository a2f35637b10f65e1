package unnamed;

/**
 * 循环播放的过程中通知一些信息
 */
public interface LoopListener {
    /**
     * 开始一轮播放
     * 
     * @param loop
     *            循环的次数索引
     */
    public void onLoopStart(int loop);

    /**
     * 结束一轮播放
     * 
     * @param loop
     *            循环的次数索引
     */
    public void onLoopEnd(int loop);

    /**
     * 结束全部循环
     */
    public void onFinish();
}
