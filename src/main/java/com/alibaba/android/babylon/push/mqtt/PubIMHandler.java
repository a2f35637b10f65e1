/*
 * Handles pushed public-account messages like the chat handler, but never shows notifications,
 * because notify ignores its payload. handlerBiz reports receipt to the server at once on the
 * caller's thread, unless it is a test push or the conversation is open. It then stores the
 * message and updates the session on the database write pool, and saves any audio attachment on
 * the caller's thread.
 */
package com.alibaba.android.babylon.push.mqtt;

import android.content.Context;

import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.Map;

import unnamed.FileSaver;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.MessageHelper;
import unnamed.ThreadPools;

/**
 * 公共号信息处理
 * 
 */
public class PubIMHandler extends AbsSessionHandler {

    /**
     * Per-instance writer, created on the first message that carries audio.
     */
    private FileSaver mFileWriter;

    public PubIMHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public String getTickerTitle() {
        return tickerTitle;
    }

    @Override
    public void notify(Map<String, Object> notify) {

    }

    @Override
    public void handlerBiz(Map<String, Object> biz) {
        final String resourceItem = (String) biz.get("resourceItem");
        final String data = (String) biz.get("data");
        final MessageVO messageVO = (MessageVO) biz.get("message");
        final boolean isTestPushHandler = biz.containsKey("isTestPushHandler");
        // Computed once on the caller's thread and reused by the background task, so it reflects
        // the open conversation when the message arrived.
        final boolean dataIdFlag = isCurrentConversationId(resourceItem);
        if (!isTestPushHandler && !dataIdFlag) {
            // Receipt is reported before the message is stored; messages in the open conversation
            // are skipped here.
            updateConversationHasReaded(resourceItem, messageVO.getId());
        }
        byte[] attachment = (byte[]) biz.get("attachment");

        Object[] audios = null;
        if (attachment != null && attachment.length > 0) {
            audios = MessageHelper.getAudioInfo(messageVO);
        }
        final boolean isSessionUnread = audios != null && audios.length > 0;

        ThreadPools.getDbWritePool().execute(new Runnable() {
            @Override
            public void run() {
                String userId = getCurrentUid();

                String dataSenderId = null;
                if (messageVO.getSender() != null) {
                    dataSenderId = messageVO.getSender().getId();
                }
                // "1" is passed here where the chat handler passes "0".
                int updateRows = insertOrUpdateChatMessage(
                        dataIdFlag, userId,
                        "1", resourceItem, messageVO);

                // The raw data string is passed rather than a parsed session, and no notification
                // step follows the update.
                updateSession(dataIdFlag, context, userId, dataSenderId, data, resourceItem,
                        isSessionUnread, updateRows,
                        "SYSTEM".equalsIgnoreCase(messageVO
                                .getCreatorType()));

            }
        });

        if (audios != null && audios.length > 0) {
            if (mFileWriter == null) {
                mFileWriter = newFileWriterInstance(context);
            }
            mFileWriter.save((String) audios[0], attachment);
        }

    }

    /**
     * Only service exceptions are handled here, by logging them; success does nothing, and other
     * outcomes are left to the base callback.
     */
    private static final void updateConversationHasReaded(String pubId, String messageId) {
        Selrovel.getPublicPlatformService().messageReceived(pubId, messageId,
                new SelrovelApiCallback<Callback.Void>() {
                    @Override
                    public void onSuccess(Callback.Void aVoid) {
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        super.onServiceException(e);
                        Logger2.infoOrFile("PubIMHandler", "reset error", e, true);
                    }
                });
    }

}
