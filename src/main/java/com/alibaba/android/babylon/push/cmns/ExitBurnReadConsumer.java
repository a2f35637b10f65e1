/*
 * Reports the read time of a burn-after-reading conversation, taking the conversation id and the
 * read time from the pushed payload and passing them to BurnReadSync.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BurnReadSync;
import unnamed.ConversationState;

public class ExitBurnReadConsumer extends AbstractConsumer {

    public ExitBurnReadConsumer(Context context) {
        super(context);
    }

    public ExitBurnReadConsumer(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    public void handler() {
        try {
            String conversationId = jsonObject.getString("conversationId");
            long readTime = jsonObject.getLong("hasReadTime");
            // An empty conversation id or a zero read time skips the report. Missing fields throw
            // a JSONException, and only its stack trace is printed.
            if (!TextUtils.isEmpty(conversationId) && readTime != 0) {
                BurnReadSync.reportReadTime(conversationId, readTime, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private final boolean isCurrentConversationId(String conversationId) {
        String currConvId = ConversationState.getInstance().getLastConversationId();
        return currConvId != null && currConvId.equals(conversationId);
    }

}
