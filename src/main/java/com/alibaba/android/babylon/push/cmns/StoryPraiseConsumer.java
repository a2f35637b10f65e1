/*
 * Turns a story-praise push into a notification map holding the alert as subtitle, the title and
 * the context URL. It passes the map to a new StoryPraiseHandler only when the URL is non-empty.
 * This payload is a fastjson object, whose getString returns null for absent keys.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.push.handler.IConsumer;
import com.alibaba.android.babylon.push.handler.PushHandler;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class StoryPraiseConsumer implements IConsumer{
    private Context context;
    private JSONObject jsonObject;

    public  StoryPraiseConsumer(Context context,JSONObject jsonObject){
        this.context = context;
        this.jsonObject = jsonObject;
    }

    @Override
    public void handler() {
        Map< String, Object > notifyMap = new HashMap<String, Object>();
        notifyMap.put("subTitle", jsonObject.getString("alert"));
        // An empty or missing title falls back to a fixed default title.
        notifyMap.put("title", TextUtils.isEmpty(jsonObject.getString("title")) ? "点点虫" : jsonObject.getString("title"));
        String url = jsonObject.getJSONObject("context").getString("url");
        notifyMap.put("url", url);
        // With no URL, nothing is shown at all.
        if(!TextUtils.isEmpty(url)){
            PushHandler pushHandler = new StoryPraiseHandler(context);
            pushHandler.notify(notifyMap);
        }
    }
}
