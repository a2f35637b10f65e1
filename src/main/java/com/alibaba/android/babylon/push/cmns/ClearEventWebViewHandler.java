/*
 * Reacts to a push command by resetting a locally stored event marker. It does this only when the
 * payload's context says the first listed page is "event_plaza", and it then writes a fresh random
 * UUID under "event_uuid" in the app preferences. It shows no ticker text and posts no
 * notification, so handlerBiz is the only member that acts.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.android.babylon.push.handler.PushHandler;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.PreferenceUtils;

/**
 * 清楚事件活动webview缓存
 */
public class ClearEventWebViewHandler extends PushHandler {

    public ClearEventWebViewHandler(Context context) {
        super(context);
    }

    @Override
    public String getTickerTitle() {
        return "";
    }

    @Override
    public void notify(Map<String, Object> map) {
        
    }

    @Override
    public void handlerBiz(Map<String, Object> map) {
        try {
            // The cast and getJSONObject throw when "object" is missing, is not a JSONObject, or
            // has no "context". The empty catch below swallows that, and nothing is written.
            JSONObject jsContext = ((JSONObject) map.get("object")).getJSONObject("context");
            JSONArray currPageArray = jsContext.optJSONArray("pages");
            //判断如果当前在事件页面，重置本地的事件版本号。
            if (currPageArray != null && currPageArray.length() > 0 && "event_plaza".equals(currPageArray.optString(0))) {
                SharedPreferences.Editor editor = PreferenceUtils.getInstance().getPreferences().edit();
                // Each matching push stores a new random value, so the stored marker changes every
                // time, even if it changed moments before. The change is committed synchronously.
                editor.putString("event_uuid", UUID.randomUUID().toString()).commit();
            }
        } catch (Throwable t) {
            
        }
    }
}
