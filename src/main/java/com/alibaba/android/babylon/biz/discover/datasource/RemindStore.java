package com.alibaba.android.babylon.biz.discover.datasource;

/**
 * 为红点（提醒）类提供数据接口
 */
public interface RemindStore{

    /**
     * 显示提醒的类型
     * {@link com.alibaba.android.babylon.biz.discover.datasource.RemindStore.RemindingContent}
     */
    enum RemindingContent{

        /**
         * Each constant names one reminder source and is the key passed to setReminding and
         * isReminding.
         */
        STORY,
        EVENT,
        MOMENT
    }

    /**
     * 设置需要提醒的标记（用以表明给予用户显示一个提醒红点）
     *
     * @param remindingContent 标记
     * @param showInUI 是否需要给用户显示一个提醒红点
     */
    void setReminding(RemindingContent remindingContent, boolean showInUI);

    /**
     * 返回当前remindingContent所被标记提醒用户情况
     *
     * @param remindingContent 标记
     * @return 返回当前remindingContent相应的用户UI提醒情况
     */
    boolean isReminding(RemindingContent remindingContent);
}
