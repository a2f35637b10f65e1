/*
 * Builds the table that maps push topic strings to Receiver handlers for incoming messages. Most
 * receivers decode the payload into text through Payload2String. Each one then either asks
 * ConsumerFactory or HandlerFactory for a consumer chosen from that content, or builds a specific
 * consumer itself, and calls handler() or handler(...) on it. Most receivers run on the calling
 * thread, while kickout and first-time VOIP setup are posted to uiHandler and newConfig is posted
 * to lwpHandler. Several topics share one receiver.
 */
package com.alibaba.android.babylon.push;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.push.cmns.ConfigConsumer;
import com.alibaba.android.babylon.push.cmns.ExitBurnReadConsumer;
import com.alibaba.android.babylon.push.cmns.FodderUpdateConsumer;
import com.alibaba.android.babylon.push.cmns.KickoutHandler;
import com.alibaba.android.babylon.push.cmns.NewSnipConsumer;
import com.alibaba.android.babylon.push.cmns.PubMsgsConsumer;
import com.alibaba.android.babylon.push.cmns.SettingPushConsumer;
import com.alibaba.android.babylon.push.cmns.StoryFollowerUpdate;
import com.alibaba.android.babylon.push.cmns.StoryPraiseConsumer;
import com.alibaba.android.babylon.push.handler.ConsumerFactory;
import com.alibaba.android.babylon.push.handler.HandlerFactory;
import com.alibaba.android.babylon.push.handler.IConsumer;
import com.alibaba.android.babylon.push.message.Message;
import com.alibaba.android.babylon.push.message.Receiver;
import com.selrovel.protocol.LWPStorage;
import com.selrovel.protocol.config.ConfigFactory;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.Callback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.voipengine.MediaEngine;

import unnamed.CallUtils;
import unnamed.ErrorKeyBuilder;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.UserSession;

public class ReceiverFactory {

    /**
     * Handler passed in as ui. The kickout action and the VOIP path that has no engine yet are
     * posted to it.
     */
    private Handler uiHandler;
    /**
     * Handler passed in as worker. newConfig parses and stores its properties on it instead of on
     * the receiving thread.
     */
    private Handler lwpHandler;
    private Context context;
    /**
     * Log tag. storyPraiseNotify also passes it as the first argument to errorOrFile.
     */
    static final String TAG = "lwp";

    private static final String VOIP_METHOD = "method"; // VOIP的呼叫方法
    private static final String VOIP_MODEL = "chatmode"; // VOIP的呼叫模式
    private static final String AUDIO_MODEL = "audio"; // 语音呼叫模式为audio
    private static final String VIDEO_MODEL = "video"; // 视频呼叫模式为video
    private static final String INVITE_METHOD = "invite"; // 方法为invite表示呼叫，否则为其他类型

    public ReceiverFactory(Context context, Handler ui, Handler worker) {
        this.uiHandler = ui;
        this.lwpHandler = worker;
        this.context = context;
    }

    /**
     * Builds a new map on every call, so each caller gets its own HashMap, but the Receiver
     * objects inside are shared fields of this factory.
     */
    public Map<String, Receiver> registReceivers() {
        return initReceivers();
    }

    /**
     * Whole-payload text receiver. A null payload is dropped before decoding, decoded text that is
     * empty is dropped after, and text for which ConsumerFactory finds no consumer is ignored.
     */
    Receiver receiverText = new Receiver() {
        @Override
        public void received(Message m) {

            if (m.getPayload() == null) {
                return;
            }
            String payText = byteArry2String(m.getPayload());
            if (!TextUtils.isEmpty(payText)) {
                final IConsumer consumer = ConsumerFactory.getInstance(context.getApplicationContext()).getConsumer(
                        payText);
                if (consumer != null) {
                    consumer.handler();
                }
            }
        }
    };

    /**
     * Framed payload: a two-byte big-endian length N, then N bytes of UTF-8 text, then any
     * remaining bytes as a binary attachment.
     */
    Receiver receiverAttach = new Receiver() {
        @Override
        public void received(Message m) {
            String msgString = "";
            byte[] msgByte = m.getPayload();
            if (msgByte.length < 2) {
                return;
            }
            // Example: the bytes 0x01 0x02 give N = (1 << 8) | 2 = 258. Masking with 0xff stops a
            // byte such as 0x80 from sign-extending into a negative int.
            int length = ((msgByte[0] & 0xff) << 8) | (msgByte[1] & 0xff);
            // Rejects a declared length longer than the bytes that follow. For example, a 10-byte
            // payload allows N up to 8.
            if (length > msgByte.length - 2) {
                return;
            }
            boolean hasAttachment = (msgByte.length - 2 - length) > 0;
            byte[] strByte = new byte[length];
            // Sized to the leftover bytes, so with no attachment it is a zero-length array rather
            // than null, and the consumer receives an array on every path.
            byte[] attachmentByte = new byte[msgByte.length - 2 - length];
            try {
                System.arraycopy(msgByte, 2, strByte, 0, length);
                // If decoding throws, msgString stays empty and the message is dropped below.
                msgString = new String(strByte, "UTF-8");
            } catch (UnsupportedEncodingException e) {

                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_LWP-005"),
                        "UnsupportedEncodingException ", true);
            }

            if (hasAttachment) {
                System.arraycopy(msgByte, 2 + length, attachmentByte, 0, msgByte.length - 2 - length);
            }

            // Empty text, including the case N = 0, skips the consumer lookup even when attachment
            // bytes exist.
            if (!TextUtils.isEmpty(msgString)) {
                final IConsumer consumer = ConsumerFactory.getInstance(context.getApplicationContext()).getConsumer(
                        msgString, attachmentByte, false);
                if (consumer != null) {
                    consumer.handler();
                }
            }
        }
    };

    /**
     * Same framing and checks as receiverAttach. Apart from the log line, the only difference is
     * that the consumer is requested with the last flag set to true.
     */
    Receiver receiveSaveMsg = new Receiver() {
        @Override
        public void received(Message m) {
            Log.e(TAG, "receiveSaveMsg,");
            String msgString = "";
            byte[] msgByte = m.getPayload();
            if (msgByte.length < 2) {
                return;
            }
            int length = ((msgByte[0] & 0xff) << 8) | (msgByte[1] & 0xff);
            if (length > msgByte.length - 2) {
                return;
            }
            boolean hasAttachment = (msgByte.length - 2 - length) > 0;
            byte[] strByte = new byte[length];
            byte[] attachmentByte = new byte[msgByte.length - 2 - length];
            try {
                System.arraycopy(msgByte, 2, strByte, 0, length);
                msgString = new String(strByte, "UTF-8");
            } catch (UnsupportedEncodingException e) {

                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_LWP-005"),
                        "UnsupportedEncodingException ", true);
            }

            if (hasAttachment) {
                System.arraycopy(msgByte, 2 + length, attachmentByte, 0, msgByte.length - 2 - length);
            }

            if (!TextUtils.isEmpty(msgString)) {
                final IConsumer consumer = ConsumerFactory.getInstance(context.getApplicationContext()).getConsumer(
                        msgString, attachmentByte, true);
                if (consumer != null) {
                    consumer.handler();
                }
            }
        }
    };

    Receiver receiverConfig = new Receiver() {
        @Override
        public void received(Message m) {
            // The payload is parsed with org.json. A parse failure is logged and reported through
            // errorOrFile, and then the receiver returns without building ConfigConsumer.
            JSONObject jsonObject;

            String jsonstring;
            try {
                jsonstring = byteArry2String(m.getPayload());
                jsonObject = new JSONObject(jsonstring);
            } catch (JSONException e) {
                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_LWP-005"), "CMNSService parse config error",
                        e, true);
                return;
            }
            // ConfigConsumer gets the application context, not the context passed to this factory.
            new ConfigConsumer(context.getApplicationContext(), jsonObject).handler();
        }
    };

    Receiver kickout = new Receiver() {
        @Override
        public void received(Message m) {
            // The text is decoded on the receiving thread, and KickoutHandler.kickout runs later
            // on uiHandler with that text and the factory's own context.
            String text = byteArry2String(m.getPayload());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    KickoutHandler.kickout(context, text);
                }
            });
        }
    };

    Receiver receiverMsgs = new Receiver() {
        @Override
        public void received(Message m) {
            // A null payload or empty decoded text is dropped. Otherwise the text goes to the
            // batch message consumer.
            byte[] msgByte = m.getPayload();
            if (msgByte == null) {
                return;
            }
            String msgString = byteArry2String(msgByte);
            if (!TextUtils.isEmpty(msgString)) {
                final IConsumer consumer = ConsumerFactory.getInstance(context.getApplicationContext()).getBacthMsgConsumer(
                        msgString);
                if (consumer != null) {
                    consumer.handler();
                }
            }
        }
    };

    Receiver receiverSaveMsgs = new Receiver() {
        @Override
        public void received(Message m) {
            // This receiver serves both exitburn topics, saves and save, so each of them reaches
            // getBatchSaveMsgConsume.
            byte[] msgByte = m.getPayload();
            if (msgByte == null) {
                return;
            }
            String msgString = byteArry2String(msgByte);
            if (!TextUtils.isEmpty(msgString)) {
                final IConsumer consumer = ConsumerFactory.getInstance(context.getApplicationContext()).getBatchSaveMsgConsume(
                        msgString);
                if (consumer != null) {
                    consumer.handler();
                }
            }
        }
    };

    Receiver receiverDeleteMsgs = new Receiver() {
        @Override
        public void received(Message m) {
            // Registered for both the cmds and the cmd topics. A null payload or empty text is
            // dropped.
            byte[] msgByte = m.getPayload();
            if (msgByte == null) {
                return;
            }
            String msgString = byteArry2String(msgByte);
            if (!TextUtils.isEmpty(msgString)) {
                final IConsumer consumer = ConsumerFactory.getInstance(context.getApplicationContext()).getDeleteMsgConsumer(
                        msgString);
                if (consumer != null) {
                    consumer.handler();
                }
            }
        }
    };

    Receiver upgrade = new Receiver() {
        @Override
        public void received(Message m) {
            // The decoded text goes straight to getUpgradeConsumer whatever its length, and only a
            // null consumer stops the call.
            String content = byteArry2String(m.getPayload());
            final IConsumer consumer = ConsumerFactory.getInstance(context.getApplicationContext()).getUpgradeConsumer(
                    content);
            if (consumer != null) {
                consumer.handler();
            }
        }
    };

    Receiver ad = new Receiver() {
        @Override
        public void received(Message m) {
            // Same pattern as upgrade, but the text goes to getOperateConsumer.
            String content = byteArry2String(m.getPayload());
            final IConsumer consumer = ConsumerFactory.getInstance(context.getApplicationContext()).getOperateConsumer(
                    content);
            if (consumer != null) {
                consumer.handler();
            }
        }
    };

    Receiver newConfig = new Receiver() {
        @Override
        public void received(final Message m) {
            // On lwpHandler the payload is read as a java.util.Properties document, with key=value
            // lines decoded as ISO 8859-1 by Properties.load(InputStream). Every key and value is
            // copied into a String map, the map is stored with LWPStorage, and then ConfigFactory
            // listeners are notified.
            lwpHandler.post(new Runnable() {

                @Override
                public void run() {
                    Properties prop = new Properties();
                    try {
                        prop.load(new ByteArrayInputStream(m.getPayload()));
                        Set<Object> set = prop.keySet();
                        Map<String, String> map = new HashMap<String, String>();
                        for (Object key : set) {
                            map.put((String) key, prop.getProperty((String) key));
                        }
                        // Listeners are notified only after the whole map has been saved. An
                        // IOException while loading skips both steps.
                        LWPStorage.save(map);
                        ConfigFactory.notifyAllListner();
                    } catch (IOException e) {
                        e.printStackTrace();

                        Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_LWP-005"),
                                " newConfig config error", e, true);
                    }
                }
            });
        }
    };
    Receiver receiverRadarReceived = new Receiver() {
        @Override
        public void received(Message m) {
            // The text is wrapped in a map under the key object and handed to the push-friend
            // handler with a null first argument. Any throwable is caught and reported.
            try {
                String content = byteArry2String(m.getPayload());
                HandlerFactory.getInstance(context.getApplicationContext()).getPushFriend()
                        .handler(null, MapTool.create().put("object", content).value());
            } catch (Throwable e) {
                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_LWP-005"),
                        "receiverRadarReceived", e, true);
            }
        }
    };
    /**
     * VOIP音视频呼叫处理: 1. 当MediaEngine实例不存在时需要尝试MediaEngine的初始化操作，完成成功后执行接收信令的操作 2.
     * 当MediaEngine实例已存在则直接接收信令做相应处理即可
     */
    Receiver videoCall = new Receiver() {
        @Override
        public void received(Message message) {
            if (!MediaEngine.isPhoneSupport()) {// 检测系统是否支持音视频
                return;
            }
            String content = byteArry2String(message.getPayload());

            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(content);

            // The outer JSON carries the signalling message URL-encoded in its signalmsg field. It
            // is decoded once and parsed again, and decodeStr itself is the string later given to
            // MediaEngine.
            String signalStr = json.getString("signalmsg");
            // URLDecoder.decode without a charset argument uses the platform default encoding.
            String decodeStr = URLDecoder.decode(signalStr);
            com.alibaba.fastjson.JSONObject signalmsg = com.alibaba.fastjson.JSONObject.parseObject(decodeStr);

            // If the decoded signal parses to null, none of the steps below run and nothing is
            // logged.
            if (signalmsg != null) {
                String voipModel = signalmsg.getString(VOIP_MODEL);
                String voipMethod = signalmsg.getString(VOIP_METHOD);

                // Example of the gate: method invite with chatmode video passes these checks and
                // then requires an inner user. With chatmode audio, with no chatmode, or with any
                // method other than invite, the inner-user check is skipped.
                if (!TextUtils.isEmpty(voipMethod) && TextUtils.equals(INVITE_METHOD,
                        voipMethod) && !TextUtils.isEmpty(voipModel) && !TextUtils.equals(AUDIO_MODEL, voipModel)) {
                    // 非语音的呼叫邀请只对内部用户开放
                    if (!CallUtils.isInnerUser2()) {
                        Logger2.debug("lwp", "not inner");
                        return;
                    }
                }

                String.valueOf(signalmsg.getString("toId")).replace("@selrovel.com", "");

                // Copies the top-level fields of the outer JSON, not the decoded signal, for the
                // video log sent below. It is final so the posted Runnable can read it.
                final Map<String, Object> map = new HashMap<String, Object>();
                map.putAll(json);

                // When the engine already exists, the signal is delivered on this thread while a
                // wake lock is held, and no video log is sent.
                if (MediaEngine.hasInstance()) {
                    CallUtils.acquireWakeLock(BBLApplication.getInstance());
                    MediaEngine mEngine = MediaEngine.getInstance(BBLApplication.getInstance());
                    mEngine.receiveSignalMsg(decodeStr);
                    CallUtils.releaseWakeLock();
                } else {
                    // When no engine exists, the work moves to uiHandler. There the video log is
                    // sent first, then hasInstance is checked again at run time, and the signal is
                    // either delivered or used to register a new engine.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Selrovel.getVoipMessageService().sendVideoLog(UserSession.getInstance().getUid(), map,
                                    new SelrovelApiCallback() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            logSendOk((Callback.Void) result);
                                        }

                                        public void logSendOk(Callback.Void result) {
                                            Logger2.debug("lwp", "log send ok");
                                        }
                                    });

                            CallUtils.acquireWakeLock(BBLApplication.getInstance());
                            // 首先检测mediaengine实例是否存在
                            if (MediaEngine.hasInstance()) {
                                MediaEngine mEngine = MediaEngine.getInstance(BBLApplication.getInstance());
                                // 直接接收信令
                                mEngine.receiveSignalMsg(decodeStr);
                            } else {
                                // Here the decoded signal goes to register together with the uid
                                // and login id, not to receiveSignalMsg.
                                MediaEngine mEngine = MediaEngine.getInstance(BBLApplication.getInstance());
                                // 初始化VOIP服务，并获取其实例
                                mEngine.register(UserSession.getInstance().getUid(), UserSession.getInstance()
                                        .getLoginId(), decodeStr);
                            }
                            CallUtils.releaseWakeLock();
                        }
                    });
                    // Logs the raw payload only on this path. It runs right after posting, so the
                    // line can appear before the Runnable has run.
                    Logger2.debug("lwp", content);
                }
            }
        }
    };

    /**
     * 设置项更新通知。
     */
    Receiver conf = new Receiver() {
        // Any exception, from JSON parsing or from the consumer, is caught and logged with its
        // message. SettingPushConsumer gets the factory's context, not the application context.
        @Override
        public void received(Message message) {
            try {
                String jsonstring = byteArry2String(message.getPayload());
                JSONObject jsonObject = new JSONObject(jsonstring);
                new SettingPushConsumer(context, jsonObject).handler();
            } catch (Exception e) {
                Logger2.error("lwp", e.getMessage(), e);
            }
        }
    };

    /**
     * 单条订阅号推送消息
     */
    Receiver pubMsgs = new Receiver() {
        // No try/catch here: the text goes to PubMsgsConsumer with the factory's context, and any
        // exception reaches the caller of received.
        @Override
        public void received(Message message) {
            String content = byteArry2String(message.getPayload());
            new PubMsgsConsumer(context, content).handler();
        }
    };

    /**
     * 定时销毁消息触发
     */
    Receiver exitBurnRead = new Receiver() {
        // Logs the content at error level before parsing it. A JSON error is caught together with
        // anything the consumer throws.
        @Override
        public void received(Message message) {
            try {
                String content = byteArry2String(message.getPayload());
                Logger2.error("lwp", content);
                JSONObject jsonObject = new JSONObject(content);
                IConsumer consumer = new ExitBurnReadConsumer(context, jsonObject);
                consumer.handler();
            } catch (Exception e) {
                Logger2.error("lwp", e.getMessage(), e);
            }
        }
    };

    /**
     * 动态更新
     */
    Receiver newSnip = new Receiver() {
        // The payload is never read, so the message's arrival alone triggers NewSnipConsumer.
        @Override
        public void received(Message message) {
            try {
                Logger2.debug("lwp", "Topic newSnip received storySnipUpdate");
                IConsumer consumer = new NewSnipConsumer(context);
                consumer.handler();
            } catch (Exception e) {
                Logger2.error("lwp", e.getMessage(), e);
            }
        }
    };

    /**
     * 创建粉丝专题推送，需要刷新粉丝专题列表
     */
    Receiver storyFollowerUpte = new Receiver() {
        // Like newSnip, this reacts only to the message's arrival and never reads the payload.
        @Override
        public void received(Message message) {
            try {
                Logger2.debug("lwp", "Topic newSnip received storyFollowerUpdate");
                IConsumer consumer = new StoryFollowerUpdate(context);
                consumer.handler();
            } catch (Exception e) {
                Logger2.error("lwp", e.getMessage(), e);
            }
        }
    };

    /**
     * 素材更新
     */
    Receiver fodderUpdate = new Receiver() {
        // Registered for the conftimestamp topic. The payload is parsed with org.json before
        // FodderUpdateConsumer runs.
        @Override
        public void received(Message message) {
            try {
                String content = byteArry2String(message.getPayload());
                JSONObject jsonObject = new JSONObject(content);
                IConsumer consumer = new FodderUpdateConsumer(context, jsonObject);
                consumer.handler();
            } catch (Exception e) {
                Logger2.error("lwp", e.getMessage(), e);
            }
        }
    };

    /**
     * 故事点赞提示
     */
    Receiver storyPraiseNotify = new Receiver() {
        // Parses with fastjson, unlike the org.json receivers. Errors go to errorOrFile with TAG
        // as its first argument.
        @Override
        public void received(Message message) {
            try {
                String content = byteArry2String(message.getPayload());
                Logger2.debug("lwp", "Topic story praise :" + content);
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(content);
                IConsumer consumer = new StoryPraiseConsumer(context, jsonObject);
                consumer.handler();
            } catch (Exception e) {
                Logger2.errorOrFile(TAG, "praise error", e, true);
            }
        }
    };

    /**
     * Every receiver that reads its payload as whole text goes through here, so a change in
     * Payload2String's decoding affects all those topics. The framed receivers decode their text
     * themselves.
     */
    private String byteArry2String(byte[] payload) {
        return Payload2String.byteArry2String(payload);
    }

    /**
     * Shared receivers: receiverDeleteMsgs serves cmds and cmd, receiverSaveMsgs serves both
     * exitburn save topics, receiverAttach serves msg and pubmsg, and receiverText serves event,
     * notice, system, device/phone and msgread.
     */
    private Map<String, Receiver> initReceivers() {
        Map<String, Receiver> reciMap = new HashMap<String, Receiver>();

        // CMNS inbox queue
        reciMap.put("selrovel/msgs/uid/", receiverMsgs);
        reciMap.put("selrovel/exitburn/saves/", receiverSaveMsgs);
        reciMap.put("selrovel/cmds/uid/", receiverDeleteMsgs);
        reciMap.put("selrovel/cmd/uid/", receiverDeleteMsgs);

        // Im 消息通知
        reciMap.put("selrovel/msg/uid/", receiverAttach);
        reciMap.put("selrovel/exitburn/save/", receiverSaveMsgs);
        // This topic uses the framed receiverAttach, while the pubmsgs topic below goes to
        // PubMsgsConsumer.
        reciMap.put("selrovel/pubmsg/uid/", receiverAttach);

        // event
        reciMap.put("selrovel/event/uid/", receiverText);
        // notice
        reciMap.put("selrovel/notice/uid/", receiverText);

        reciMap.put("selrovel/system/uid/", receiverText);
        reciMap.put("selrovel/device/phone/uid/", receiverText);
        reciMap.put("selrovel/msgread/uid/", receiverText);

        // configuration update
        reciMap.put("selrovel/config/uid/", receiverConfig);
        reciMap.put("selrovel/newconfig/uid/", newConfig);

        // 踢下线
        reciMap.put("selrovel/kickout/uid/", kickout);
        // 升级
        reciMap.put("selrovel/upgrade/uid/", upgrade);
        // ad操作
        reciMap.put("selrovel/ad/uid/", ad);

        reciMap.put("selrovel/radar/uid/", receiverRadarReceived);

        // VOIP音视频呼叫topic
        reciMap.put("selrovel/im/video/uid/", videoCall);

        // uid下挂的项目设定统一topic
        reciMap.put("selrovel/conf/uid/", conf);

        // 订阅号推送
        reciMap.put("selrovel/pubmsgs/uid/", pubMsgs);

        // 定时销毁消息触发
        reciMap.put("selrovel/exitburn/readTime/", exitBurnRead);

        // 动态更新
        reciMap.put("selrovel/story/public/newSnip/", newSnip);

        // 创建粉丝专题推送，需要刷新粉丝专题列表
        reciMap.put("selrovel/story/newFans/", storyFollowerUpte);

        // 素材更新
        reciMap.put("selrovel/conftimestamp/uid/", fodderUpdate);

        // 故事被赞通知
        reciMap.put("selrovel/story/praise/notice/", storyPraiseNotify);

        // Keys are HashMap keys, so a later put with an existing key would replace the earlier
        // receiver.
        return reciMap;
    }
}
