package com.alibaba.android.babylon.push.config;

/**
 * 统一维护switch枚举
 */
public enum SwitchEnum {

    /**
     * Order matters: each constant's ordinal is the index that SwitchFactory reads. Add new
     * entries only at the end, and never reorder or remove them.
     */
    VOICE_STREAM,
    LWP_FILE_UPLOADER,
    LWP_REPORT_LOG,   // 上报日志总开关
    SPDY_SWITCH,      // spdy 开关
    DEV_SETTING,      // 启动 dev 界面
    LWP_CONN_LOG,     // 建连日志开关
    LWP_REQUEST_LOG,  //  request  log time 日志记录
    IDLE_SWITCH, //  idle switch
    BIZ_LOG_SWITCH, //  biz 错误日志上传开关
    VOICE_RECORD_NOT_TUNNING, // 语音录制启动即关HF,SF
    CLOSE_DOWNLOAD_CHECKSUM,// 关闭下载文件的checksum:由于新加的checksum影响下载速度，暂时提供开关关闭校验
    OPEN_LWP_LOGCAT, // 使用windmill输出lwp日志开关，cs：0使用fatal自带输出，1使用windmill输出
    CLOSE_DEFALUT_SEND_MODE_IS_BURN,//关闭聊天默认阅后即焚模式（需要再lwp-client中增加这个枚举），这里多加一个，因为外部还需要根据switch调取消阅后即焚界面中的阅后即焚开关
    LOCATION_PREFERENCE,//提升定位精准度相关设置
    MEDIA_ID_IM_UPLOAD,//添加mediaId 上传上传图片使用的开关
    MEDIA_ID_POST_UPLOAD,//添加mediaId 上传上传图片使用的开关
    LWP_FILE_DOWNLOAD,//lwp下载开关
}
