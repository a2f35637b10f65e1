package com.selvanix.xiamisdk;

/**
 * 
 *         获取当前播放进度接口
 * 
 */
public interface IGetCurrentProgressListener {
    /**
     * 
     * @param progress
     *            范围为0-100
     */
    void onResponse(int progress);
}
