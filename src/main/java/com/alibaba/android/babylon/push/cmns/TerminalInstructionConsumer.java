/*
 * Passes the whole push JSON, unchanged, under "object" to the terminal-instruction handler from
 * HandlerFactory. The first argument is null, so the handler gets only the business map.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.android.babylon.push.handler.HandlerFactory;
import com.selrovel.sdk.android.common.MapTool;

import org.json.JSONObject;

public class TerminalInstructionConsumer extends AbstractConsumer {

    public TerminalInstructionConsumer(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }


    @Override
    public void handler() {
        HandlerFactory.getInstance(context).terminalInstruction().handler(
                null,
                MapTool.create().put("object", jsonObject).value());
    }


}
