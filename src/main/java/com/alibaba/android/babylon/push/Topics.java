/*
 * Public string constants naming push topic prefixes, one per kind of push message. Every value
 * shares the same root segment and ends with a slash. Most values end in "uid/", which leaves room
 * for a per-user suffix after the slash.
 */
package com.alibaba.android.babylon.push;

/**
 * Holds only static constants and no state. A topic is changed by editing its string here, and
 * each one must keep its trailing slash so that anything joined after it stays a separate path
 * segment.
 */
public class Topics {
    /** 私信消息 Topic. */
    public static final String SINGLE_MSG = "selrovel/msg/uid/";
    /** 批量消息Topic*/
    public static final String BATCH_MSGS = "selrovel/msgs/uid/";

    /**
     * Differs from PUB_MSG only by the plural segment "pubmsgs" against "pubmsg". A typo between
     * the two constants would silently switch topics.
     */
    public static final String PUBMSGS = "selrovel/pubmsgs/uid/";
    /** 公共消息 Topic. */
    public static final String PUB_MSG = "selrovel/pubmsg/uid/";
    /** 命令消息 Topic. */
    public static final String BATCH_DELETE = "selrovel/cmds/uid/";
    /** 已读回执消息 Topic. */
    public static final String READED_MSG = "selrovel/msgread/uid/";
    /** 配置消息 Topic. */
    public static final String CONFIG_MSG = "selrovel/config/uid/";
    /** event消息  Topic. */
    public static final String EVENT_MSG = "selrovel/event/uid/";
    /** 通知消息  Topic. */
    public static final String NOTICE_MSG = "selrovel/notice/uid/";
    /** 雷达 Topic. */
    public static final String RADAR = "selrovel/radar/uid/";
    /** 系统消息 Topic  */
    public static final String SYSTEM_MSG = "selrovel/system/uid/";
    /**广告 多张 Topic*/
    public static final String AD = "selrovel/ad/uid/";
    /** 保存单条私信聊天消息 Topic. */
    public static final String SAVE_MSG = "selrovel/exitburn/save/";
    /** 批量保存聊天消息 Topic. */
    public static final String BATCH_SAVE_MSGS = "selrovel/exitburn/saves/";
    /** 批量删除聊天消息 Topic. */
    public static final String MESSAGE_DELETE = "selrovel/cmd/uid/";
    /**版本检查 Topic*/
    public static final String UPGRADE = "selrovel/upgrade/uid/";
    /**配置各个模块的信息*/
    public static final String CONF = "selrovel/conf/uid/";
    /** 收藏表情更新 */
    public static final String FODDER_UPDATE = "selrovel/conftimestamp/uid/";
    /** 阅读不落地消息的阅读时间*/
    public static final String EXIT_BURN = "selrovel/exitburn/readTime/";
    /**踢下线消息*/
    public static final String KICKOUT = "selrovel/kickout/uid/";
    
    /**
     * Unlike most topics, this one has two segments before "uid/".
     */
    public static final String DEVICE_PHONE = "selrovel/device/phone/uid/";
    
	/** live summary. */
	public final static String NEW_SNIP = "selrovel/story/public/newSnip/";
    /** 新的粉丝数. */
    public final static String STORY_FOLLOWER_UPDATE = "selrovel/story/newFans/";
    /** 新的点赞消息 */
    public static final String STORY_PRAISE_NOTICE = "selrovel/story/praise/notice/";
    
    /**
     * Follows the same root and "uid/" ending as the message topics.
     */
    public static final String IM_VIDEO = "selrovel/im/video/uid/";
}
