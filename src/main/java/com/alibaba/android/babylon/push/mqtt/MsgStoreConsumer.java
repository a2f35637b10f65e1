/*
 * A consumer whose handler does nothing, so pushes routed to it have no effect.
 */
package com.alibaba.android.babylon.push.mqtt;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;

/**
 * <li>消息存储推送处理
 * 
 */
public class MsgStoreConsumer extends AbstractConsumer {

    public MsgStoreConsumer(Context context) {
        super(context);
    }

    @Override
    public void handler() {

    }

}
