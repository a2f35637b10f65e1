/*
 * Base for push consumers that keeps the Android context and, when given, the parsed push JSON and
 * its raw string; each longer constructor chains to the shorter one and adds one field.
 */
package com.alibaba.android.babylon.push.handler;

import android.content.Context;

import org.json.JSONObject;

public abstract class AbstractConsumer implements IConsumer {

    protected Context context;

    protected JSONObject jsonObject;
    protected String data;

    public AbstractConsumer(Context context) {
        super();
        this.context = context;
    }

    public AbstractConsumer(Context context, JSONObject jsonObject) {
        this(context);
        this.jsonObject = jsonObject;
    }

    public AbstractConsumer(Context context, JSONObject jsonObject, String data) {
        this(context, jsonObject);
        this.data = data;
    }
}
