/*
 * Names the kinds of notification content, each tied to a distinct single-bit int, so kinds can be
 * OR-ed into one mask and tested with a bitwise AND.
 */
package com.alibaba.android.babylon.biz.notification.common;

/**
 * 通知内容类型. 备注：使用bit表示类型
 */

public enum NotificationContentType {

    /**
     * 纯文字
     */
    TEXT(0x01),
    /**
     * 包含图片
     */
    PHOTO(0x02),
    /**
     * 包含链接
     */
    LINK(0x04),
    /**
     * 包含视频
     */
    VIDEO(0x08),
    /**
     * 包含音乐
     */
    MUSIC(0x10),
    /**
     * 包含书籍
     */
    BOOK(0x20),
    /**
     * 包含电影
     */
    MOVIE(0x40),
    /**
     * 包含音频
     */
    AUDIO(0x80),

    /**
     * 新闻
     */
    NEWS(0x100),
    ;


    /**
     * Powers of two from 0x01 to 0x100, so all nine kinds fit in the low nine bits; for example,
     * PHOTO|LINK is 0x06.
     */
    private int value;

    private NotificationContentType(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }





}
