package com.selvanix.xiamisdk;

/**
 *         播放器状态接口
 * 
 */
public interface IPlayeStateListener {

    /**
     * @param state
     *            XiamiAPI.XIAMI_SONG_PLAY开始播放
     *            XiamiAPI.XIAMI_SONG_COMPLETE 播放完毕
     *            XiamiAPI.XIAMI_SONG_PAUSE暂停 XiamiAPI.
     *            XIAMI_SONG_PREPARE准备播放
     */
    void onState(int state, long id);
}
