/*
 * Simulates incoming push traffic by feeding locally built session and message payloads straight
 * into the push handlers, without going through the network. execute queues sendCount background
 * tasks on the shared async pool. Each task reloads up to sessionLimit of the current user's most
 * recently modified sessions and builds one message object. It then runs count iterations: each
 * picks a random poem and session, routes public-platform sessions to a PubIMHandler and chat
 * sessions to an IMHandler, and hands both maps over. The sessions field and the Random instance
 * are shared by all queued tasks.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.dao.db.bean.SessionBean;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.push.handler.PushHandler;
import com.alibaba.android.babylon.push.mqtt.IMHandler;
import com.alibaba.android.babylon.push.mqtt.PubIMHandler;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.common.MapTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FakePushSender implements Command {
    /**
     * Number of fake pushes each batch attempts; a count of 0 or less sends nothing.
     */
    private final int count;
    private int initialPage = 1;
    /**
     * Batches queued per execute call, so one call makes up to sendCount times count handler
     * calls, e.g. 10 × 5 = 50 when count is 5.
     */
    private int sendCount = 10;
    /**
     * Row limit passed to the session query in loadSessions.
     */
    private int sessionLimit = 10;


    /**
     * Message payload format whose placeholders take, in order, the message id, the text and the
     * creation time in milliseconds.
     */
    private String messageTemplate = "{\"sender\":{\"id\":\"-1442223\",\"avatar\":\"\",\"name\":\"Push Roboot\"},\"id\":\"%s\",\"content\":\"%s\",\"flag\":\"general\",\"trust\":false,\"createdAt\":%d,\"validTime\":0,\"read\":false,\"creatorType\":\"SELF\",\"attachments\":[]}";

    /**
     * Session push payload with eleven placeholders, filled by buildSessionJson as type, alert
     * text, content, sort time, icon, resource content, creation time, resource id, conversation
     * id, resource type and title; the icon slot is unquoted so it can take either a JSON array or
     * a quoted string.
     */
    private String sessionTemplate = "{\"actionContent\":{\"puid\":\"-1442223\",\"type\":\"%s\"},\"alert\":\"Push roboot:%s\",\"content\":\"%s\",\"gmtSort\":%d,\"icon\":%s,\"pushType\":\"session\",\"resource\":{\"attachments\":[],\"content\":\"%s\",\"createdAt\":%d,\"creatorType\":\"SELF\",\"flag\":\"general\",\"id\":\"%s\",\"read\":false,\"sender\":{\"avatar\":\"\",\"id\":\"-1442223\",\"name\":\"Push roboot\"},\"trust\":false,\"validTime\":0},\"resourceItem\":\"%s\",\"resourceType\":\"%s\",\"sender\":{\"accountType\":0,\"avatar\":\"\",\"id\":\"-1442223\",\"name\":\"Push roboot\",\"namePinyin\":\"push reboot\",\"scode\":\"\",\"status\":\"normal\"},\"title\":\"%s\",\"unreadCount\":0,\"unreadMsg\":0,\"unreadSession\":0}";

    /**
     * Reassigned by every batch before it picks sessions.
     */
    private List<SessionBean> sessions;
    /**
     * Seeded with the construction time; supplies ids as well as poem and session picks.
     */
    private Random random;

    /**
     * Texts used as push content and titles; entries that appear more than once are more likely to
     * be picked.
     */
    private String[] poems = {
            "山重水复疑无路，柳暗花明又一村。",
            "横看成岭侧成峰，远近高低各不同。",
            "欲穷千里目，更上一层楼。",
            "采菊东篱下，悠然见南山。",
            "儿童未解供耕织，也傍桑阴学种瓜。",
            "春蚕到死丝方尽，蜡炬成灰泪始干。",
            "落红不是无情物，化作春泥更护花。",
            "但愿人长久，千里共婵娟。",
            "海内存知己，天涯若比邻。",
            "举头望明月，低头思故乡。",
            "春风又绿江南岸，明月何时照我还。",
            "洛阳亲友如相问，一片冰心在玉壶。",
            "遥知兄弟登高处，遍插茱萸少一人。",
            "桃花潭水深千尺，不及汪伦送我情。",
            "孤帆远影碧空尽，惟见长江天际流。",
            "劝君更尽一杯酒，西出阳关无故人。",
            "莫愁前路无知己，天下谁人不识君。",
            "少壮不努力，老大徒伤悲。",
            "一寸光阴一寸金，寸金难买寸光阴。",
            "黑发不知勤学早，白首方悔读书迟。",
            "莫等闲，白了少年头，空悲切。",
            "好雨知时节，当春乃发生。",
            "不知细叶谁裁出，二月春风似剪刀。",
            "春色满园关不住，一枝红杏出墙来。",
            "接天莲叶无穷碧，映日荷花别样红。",
            "停车坐爱枫林晚，霜叶红于二月花。",
            "湖光秋月两相和，潭面无风镜未磨。",
            "遥知不是雪，为有暗香来。",
            "孤舟蓑笠翁，独钓寒江雪。",
            "千里黄云白日曛，北风吹雁雪纷纷。",
            "忽如一夜春风来，千树万树梨花开。",
            "白日依山尽，黄河入海流。",
            "会当凌绝顶，一览众山小。",
            "空山不见人，但闻人语响。",
            "天门中断楚江开，碧水东流至此回。",
            "泉眼无声惜细流，树阴照水爱晴柔。",
            "竹外桃花三两枝，春江水暖鸭先知。",
            "白日依山尽，黄河入海流。",
            "日暮苍山远，天寒白屋贫。",
            "两岸青山相对出，孤帆一片日边来。",
            "举头望明月，低头思故乡。",
            "野旷天低树，江清月近人。",
            "人有悲欢离合，月有阴晴圆缺。",
            "秦时明月汉时关，万里长征人未还。",
            "夜来风雨声，花落知多少。",
            "野火烧不尽，春风吹又生。",
            "随风潜入夜，润物细无声。",
            "待到重阳日，还来就菊花。",
            "黄四娘家花满蹊，千朵万朵压枝低。",
            "借问酒家何处有，牧童遥指杏花村。",
            "竹外桃花三两枝，春江水暖鸭先知。",
            "好雨知时节，当春来发生。",
            "清明时节雨纷纷，路上行人欲断魂。",
            "渭城朝雨浥轻尘，客舍青青柳色新。",
            "水光潋滟晴方好，山色空蒙雨亦奇。",
            "离离原上草，一岁一枯荣。",
            "谁言寸草心，报得三春晖。",
            "两个黄鹂鸣翠柳，一行白鹭上青天。",
            "羌笛何须怨杨柳，春风不度玉门关。",
            "鸟宿池边树，僧敲月下门。",
            "沉舟侧畔千帆过，病树前头万木春。",
            "春眠不觉晓，处处闻啼鸟。",
            "众鸟高飞尽，孤云独去闲。",
            "白日依山尽，黄河入海流。",
            "飞流直下三千尺，疑是银河落九天。",
            "黄河远上白云间，一片孤城万仞山。",
            "天门中断楚江开，碧水东流至此回。",
            "竹外桃花三两枝，春江水暖鸭先知。",
            "只在此山中，云深不知处。",
            "野径云俱黑，江船火独明。",
            "千里黄云白日曛，北风吹雁雪纷纷。",
            "朝辞白帝彩云间，千里江陵一日还。",
            "远上寒山石径斜，白云生处有人家。",
            "敏而好学，不耻下问。",
            "三人行，必有我师焉。",
            "择其善者而从之，其不善者而改之。",
            "业精于勤，荒于嬉；行成于思，毁于随。",
            "读书破万卷，下笔如有神。",
            "黑发不知勤学早，白首方悔读书尺。",
            "书犹药也，善读之可以医愚。",
            "少壮不努力，老大徒伤悲。",
            "书到用时方恨少，事非经过不知难。",
            "问渠哪得清如许，为有源头活水来。",
            "读书百遍，其义自见。",
            "千里之行，始于足下。"
    };

    public FakePushSender(int count) {
        this.count = count;
        random = new Random(System.currentTimeMillis());
    }

    @Override
    public void execute(final Context context) {
        // Each iteration only queues work, so execute returns before any push is delivered.
        for (int i = 0; i < sendCount; i++)
            sendBatch(context);
    }

    private void sendBatch(final Context context) {
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                // Created lazily per batch, at most one of each kind, and only when a session of
                // that kind is drawn.
                IMHandler imHandler = null;
                PubIMHandler pubIMHandler = null;

                //加载模拟的会话元素
                sessions = loadSessions();
                // This text is a placeholder; setContent overwrites it before every push.
                String messageJson = buildMessageJson("content need init");
                MessageVO messageVO = null;
                // A parse failure is swallowed and leaves messageVO null, which makes the whole
                // batch send nothing.
                try {
                    messageVO = ChatModel.createMessageVOByJson(messageJson);
                } catch (Throwable e) {
                }

                // With no message object or no sessions, for example when no user is logged in,
                // the batch ends without sending.
                if (messageVO != null && !sessions.isEmpty()) {
                    for (int i = 0; i < count; i++) {
                        String poem = pickPoem();
                        final SessionBean session = pickRandomSession(sessions);

                        PushHandler handler = null;
                        // Only public-platform and chat sessions are handled; any other type hits
                        // continue, which also skips the sleep, and that iteration is not retried,
                        // so a batch can send fewer than count pushes.
                        if (SessionModel.SessionType.PublicPlatform.typeName.equals(session.dataType)) {
                            if (pubIMHandler == null) {
                                pubIMHandler = new PubIMHandler(context);
                            }
                            handler = pubIMHandler;
                        } else if (SessionModel.SessionType.Chat.typeName.equals(session.dataType)) {
                            if (imHandler == null)
                                imHandler = new IMHandler(context);
                            handler = imHandler;
                        } else {
                            continue;
                        }


                        String conversationId = session.sessionId;
                        String sessionJson = buildSessionJson(poem, session);
                        // The same messageVO is mutated for every push, so content and id are
                        // rewritten before each hand-off.
                        messageVO.setContent(poem);
                        // Id joins a random int and float, e.g. -42 and 0.73 give "-42:push0.73".
                        messageVO.setId(random.nextInt() + ":push" + random.nextFloat());
                        Map<String, Object> sessionMap = MapTool.create()
                                .put("title", poem)
                                .put("resourceItem", conversationId)
                                .put("icon", session.headerUrl)
                                .put("userName", "Push roboot")
                                .value();
                        // msgMap carries the full session JSON, the message object, a test flag
                        // and the conversation id, while sessionMap holds the display fields.
                        Map<String, Object> msgMap = MapTool.create()
                                .put("data", sessionJson)
                                .put("message", messageVO)
                                .put("isTestPushHandler", true)
                                .put("resourceItem", conversationId)
                                .value();
                        handler.handler(sessionMap, msgMap);
                        try {
                            // A 10 ms pause spaces out pushes; an interrupt is only printed and
                            // the loop carries on.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private SessionBean pickRandomSession(List<SessionBean> sessions) {
        int size = sessions.size();
        // nextInt throws for a size of 0, so the caller checks the list is not empty first.
        int indexToReturn = random.nextInt(size);
        return sessions.get(indexToReturn);
    }

    private List<SessionBean> loadSessions() {
        List<SessionBean> ret = new ArrayList<SessionBean>();
        final String uid = UserSession.getInstance().getUid();
        // Without a logged-in uid an empty list comes back, which stops the batch.
        if (TextUtils.isEmpty(uid)) {
            return ret;
        }
        DbRepository<SessionBean> repository =
                new DefaultDbRepository<SessionBean>(SessionBean.class);
        int start = 0;
        // Newest sessions by lstmodify first, with a limit clause of "0,10" for the default start
        // and sessionLimit.
        ret = repository.query3(null, null, "lstmodify DESC ", start + "," + sessionLimit);
        return ret;
    }

    private String buildSessionJson(String content, SessionBean session) {
        final String conversationId = session.sessionId;
        final String actionContent = session.actionContent;
        String type = session.sessionSubType;
        // A session whose actionContent mentions MTM is typed MTM, overriding its stored subtype.
        if (!TextUtils.isEmpty(actionContent) && actionContent.contains("MTM")) {
            type = "MTM";
        }
        String icon = session.headerUrl;
        // A header URL starting with [ is inserted as a raw JSON array; any other value is quoted,
        // e.g. a.png becomes "a.png".
        if (!icon.startsWith("[")) {
            icon = "\"" + icon + "\"";
        }
        // nextInt(999999999) gives 0 to 999999998, so the negated id lies between -999999998 and
        // 0.
        String sendId = String.valueOf(-random.nextInt(999999999));
        String title = session.sessionTitle;

        // The clock is read twice, so gmtSort and createdAt can differ by a millisecond.
        return String.format(sessionTemplate, type, content, content, System.currentTimeMillis(), icon, content, System.currentTimeMillis(), sendId, conversationId, session.dataType, title);

    }

    private String buildMessageJson(String content) {
        String sendId = String.valueOf(-random.nextInt(999999999));
        return String.format(messageTemplate, sendId, content, System.currentTimeMillis());
    }

    private String pickPoem() {
        int length = poems.length;
        // Uniform index from 0 to length - 1.
        int indexToPick = random.nextInt(length);
        indexToPick = indexToPick % length;
        return poems[indexToPick];
    }
}
