package com.alibaba.android.babylon.biz.bigpic.common;

/**
 * Gif and SelrovelGIF each get their own badge in the multi-image pager.
 */
public enum  PicType {
    MultiImage,
    Image,
    SelrovelGIF,
    Video,
    Music,
    Gif,
    VoiceImage, //语音图片
}
