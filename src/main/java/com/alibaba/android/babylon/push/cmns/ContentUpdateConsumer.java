/*
 * Turns an unread-content push into a call to the content-update handler. It reads the type, the
 * avatar and the count from the payload. It uses the type to pick a handler from HandlerFactory
 * and passes all three values on in a map, under the same keys as the payload.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.android.babylon.push.handler.HandlerFactory;
import com.selrovel.sdk.android.common.MapTool;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;

/**
 * 更新未读消息
 */
public class ContentUpdateConsumer extends AbstractConsumer {
    private final static String TAG = "ContentUpdateConsumer";
    
    private final static String COUNT = "count";
    
    private final static String AVATAR = "last_avarta";
    
    private final static String TYPE = "type";

    public ContentUpdateConsumer(Context context) {
        super(context);
    }

    public ContentUpdateConsumer(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    public void handler() {
        try {
            // All three fields are required. Any missing or mistyped field throws a JSONException,
            // which is logged, and no handler is called.
            String type = this.jsonObject.getString(TYPE);
            String avatar = this.jsonObject.getString(AVATAR);
            int count = this.jsonObject.getInt(COUNT);
            // The type is used twice: once to choose the handler, and again inside the map, where
            // ContentUpdateHandler uses it to choose the remind type.
            HandlerFactory.getInstance(this.context).getContentUpdateHandler(type)
                    .handler(null, MapTool.create().put(COUNT, count)
                            .put(AVATAR, avatar)
                            .put(TYPE, type).value());
        } catch (JSONException e) {
            Logger2.info(TAG, e.getMessage(), e);
        }
    }
}
