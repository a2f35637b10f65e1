/*
 * Deletes chat messages named by a pushed JSON array of sid and msgId pairs. On the database write
 * pool it groups SQL-escaped ids by session and deletes them in one DAO call. It then posts one
 * delete command per message to the main handler and finally acknowledges the original payload to
 * the message service. The acknowledgement is sent only if every step before it finished without
 * throwing.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;
import android.database.DatabaseUtils;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ChatMessageDao;
import unnamed.CommandRequest;
import unnamed.ErrorKeyBuilder;
import unnamed.FluentList;
import unnamed.IntentConsumer;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.ThreadPools;

public class DeleteMessageConsumer extends AbstractConsumer {

    /**
     * The raw payload text is kept, because it is both parsed here and sent back unchanged in
     * reset.
     */
    String needRemoveMessage;

    public DeleteMessageConsumer(Context context, String data) {
        super(context);
        this.needRemoveMessage = data;
    }

    @Override
    public void handler() {

        Logger2.infoOrFile("DELETE_PUSH", "start to delete message ", true);
        // handler returns at once, and all of the work, including the acknowledgement, runs on the
        // database write pool.
        ThreadPools.getDbWritePool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray cmdArr = JSON.parseArray(needRemoveMessage);
                    Logger2.infoOrFile("DELETE_PUSH", String.format("have %d message need delete", cmdArr.size()), true);

                    // Maps each session id to the escaped ids of its messages. Duplicate pairs are
                    // kept, so the same id can appear twice in one list.
                    final Map<String, List<String>> sidComposeMsgIds = new HashMap<String, List<String>>(cmdArr.size());
                    FluentList.forEachItem(cmdArr, new IntentConsumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            JSONObject itemJSON = (JSONObject)o;
                            String sessionId = itemJSON.getString("sid");
                            // sqlEscapeString wraps the value in single quotes and doubles any
                            // inner quote, so ab'c becomes 'ab''c'. A null msgId becomes the text
                            // "null" through String.valueOf.
                            String messageId = DatabaseUtils.sqlEscapeString(String.valueOf(itemJSON.getString("msgId")));

                            List<String> idList;
                            if (sidComposeMsgIds.containsKey(sessionId)) {
                                idList = sidComposeMsgIds.get(sessionId);
                            } else {
                                idList = new ArrayList<String>();
                            }
                            idList.add(messageId);
                            sidComposeMsgIds.put(sessionId, idList);
                        }
                    });


                    // The database rows go first, so the view commands below refer to messages
                    // already removed from storage.
                    ChatMessageDao.deleteComposeMsgs(sidComposeMsgIds);

                    FluentList.forEachItem(sidComposeMsgIds.entrySet(), new IntentConsumer<Map.Entry<String, List<String>>>() {
                        @Override
                        public void accept(Map.Entry<String, List<String>> conversationIdToMsgIdList) {
                            final String currentSessionId = conversationIdToMsgIdList.getKey();
                            FluentList.forEachItem(conversationIdToMsgIdList.getValue(), new IntentConsumer<String>() {
                                @Override
                                public void accept(String s) {
                                    // Reverses the escaping for the view command: 'ab''c' loses
                                    // its outer quotes and gets its doubled quote collapsed,
                                    // giving ab'c.
                                    String dataId = s.substring(1, s.length() - 1).replace("''", "'");
                                    sendDeleteViewMessage(currentSessionId, dataId);
                                }
                            });
                        }
                    });

                    // Reached only after every step above succeeded. Any Throwable skips the
                    // acknowledgement, and the error is written to the log or file.
                    reset();
                } catch (Throwable ex) {
                    Logger2.errorOrFile("DELETE_PUSH", "delete error", ex, true);
                }

            }
        });
    }

    private void sendDeleteViewMessage(String conversationId, String dataId) {
        // A zero delay still posts the command through MainHandler rather than running it on this
        // thread.
        MessageSender.sendDelayed(MainHandler.getInstance(), new CommandRequest(
                "delete_message_by_remote", MapTool.create()
                .put("conversationId", conversationId)
                .put("dataId", dataId).value()), 0L);
    }

    private void reset() {
        // Success is ignored. A service error is logged as an error with its message, and a
        // network error is logged at info level, each after the default callback handling.
        Selrovel.getMessageService().deleteBackAck(needRemoveMessage, new SelrovelApiCallback<Callback.Void>() {
            @Override
            public void onSuccess(Callback.Void result) {

            }

            @Override
            public void onServiceException(ServiceException exception) {
                super.onServiceException(exception);
                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_HTTP-001"), "batch resetConversations service in delete error:" + exception.getError(), true);
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
                Logger2.infoOrFile(ErrorKeyBuilder.buildKey("IM", "L_HTTP-002"), "batch resetConversations network in delete error", true);
            }
        });
    }
}
