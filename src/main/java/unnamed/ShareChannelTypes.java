package unnamed;

/**
 * The channel a story is shared to, as StoryShareHelper names it to the story service when it asks
 * for a share link (and as the transcode result keeps one link per channel). The names are the
 * channels' tags of ShareType.
 */
public final class ShareChannelTypes {

    public static final String weixinConversationType = "wechat";
    public static final String weixinCircleType = "wechatcircle";
    public static final String sinaWeiboType = "weibo";
    public static final String qqConversationType = "qq";
    public static final String qqZoneType = "qzone";
    public static final String meipaiType = "meipai";

    private ShareChannelTypes() {
    }
}
