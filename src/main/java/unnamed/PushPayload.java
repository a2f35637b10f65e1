package unnamed;

/**
 * Fields not set keep these defaults: null text, zero times and priority -1.
 */
public class PushPayload {
    // 标题
    public String title = null;
    // 消息内容体。
    public String content = null;
    // 消息出现时间
    public long startTime = 0l;
    // 消息失效时间
    public long endTime = 0l;
    // 图片url
    public String imageUrl = null;
    // 消息优先级
    public int priority = -1;
    //消息处理动作
    public String action = null;
    //消息扩展信息
    public String extra = null;
}
