/*
 * Only rebroadcasts push-friends data. handlerBiz sends the "object" value as push_radar_data
 * together with push_friends set to "Y". notify is empty, and the ticker title is always "".
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.babylon.push.handler.PushHandler;

import java.util.Map;

public class PushFriendsHandler extends PushHandler{

    public PushFriendsHandler(Context context) {
        super(context);
    }

    @Override
    public String getTickerTitle() {
        return "";
    }

    @Override
    public void notify(Map<String, Object> params) {

    }

    @Override
    public void handlerBiz(Map<String, Object> params){
        /**
         * 广播 push-friends 数据：
         * 将 push_radar_data 设置为 object 字段的字符串
         * 将 push_friends 设置为 'Y'
         */

        Intent intent = new Intent("com.selrovel.android.push.friends");
        //判断params中是否存在 object 字段，有则存入，没有则不存入；

        if (params.containsKey("object")){
            Object value = params.get("object");
            if (value != null){
                // The value must be a String; any other type makes the cast throw before the
                // broadcast.
                intent.putExtra("push_radar_data", (String)params.get("object"));
                intent.putExtra("push_friends", "Y");
                this.context.sendBroadcast(intent);
            }
        }


    }
}
