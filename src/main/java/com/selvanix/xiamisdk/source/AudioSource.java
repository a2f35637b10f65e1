package com.selvanix.xiamisdk.source;

/**
 * 播放器播放歌曲的来源，可以是文件列表也可以是http stream.
 */
public interface AudioSource {

    /**
     * 填充MediaPlayer.setDataSource方法的参数.
     */
    public String getAudioPath();

    /**
     * 播放源是否在流的加载等待中.不可阻塞
     */
    public boolean isWaiting();

    /**
     * 是否遍历结束，播放源是否还有播放内容.不可阻塞
     */
    public boolean isEmpty();

    /**
     * 播放位置切换到下一项.不可阻塞
     */
    public void moveToNext();

    /**
     * 播放位置切换到前一项.不可阻塞
     */
    public void moveToPrevious();

    /**
     * 释放资源.不可阻塞
     */
    public void release();

    /**
     * 加载更多播放内容.可能阻塞
     *
     * @param isFromUser 是否是用户操作
     */
    public void loadMore(boolean isFromUser);

    /**
     * 处理播放过程中出现的错误.不可阻塞
     *
     * @param what
     * @param extra
     */
    public void onError(int what, int extra);

    /**
     * 播放状态，播放，非播放
     *
     * @param isPlaying
     */
    public void setPlaying(boolean isPlaying);

    /**
     * 返回下一项.不可阻塞
     */
    public int getNext();

    /**
     * Returns the index of the previous item without moving there. Must not block, like getNext.
     * AbstractListSource wraps from the first index to the last.
     */
    public int getPrevious();

    /**
     * 播放时间更新，不可阻塞.
     *
     * @param playTime
     */
    public void clockTick(long playTime);

    /**
     * 统计播放.不可阻塞
     */
    public void countPlay();

    /**
     * 自动保存.可以阻塞
     */
    public void autoSaveSong(String decodeUrl);

}
