/*
 * Records that new content exists by merging a remind entry for the current user into RemindCache.
 * The entry is marked "Y" for new, and its remind type is derived from the pushed type. It shows
 * no ticker text and posts no notification.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.common.NotifyTypeEnum;
import com.alibaba.android.babylon.push.common.RemindTypeEnum;
import com.alibaba.android.babylon.push.handler.PushHandler;

import java.util.Map;

import unnamed.Logger2;
import unnamed.RemindCache;
import unnamed.RemindModel;

public class ContentUpdateHandler extends PushHandler {
    
    public ContentUpdateHandler(Context context) {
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
            // A missing count fails on unboxing and is logged below. A zero or negative count
            // stores nothing.
            int count = (Integer) map.get("count");
            if (count > 0) {
                // Only DYNAMIC_POST_UPDATE maps to the DYNAMIC remind type. Every other value,
                // including null, falls to EVENT.
                String type = (String) map.get("type");
                RemindModel remindModel = RemindModel.create();
                remindModel.setUserId(getCurrentUid());
                // The count itself is not stored. Any positive count produces the same "Y" entry,
                // so 1 and 50 behave alike.
                remindModel.setHasNew("Y");
                if (NotifyTypeEnum.DYNAMIC_POST_UPDATE.getValue().equals(type)) {
                    remindModel.setRemindType(RemindTypeEnum.DYNAMIC.getValue());
                } else {
                    remindModel.setRemindType(RemindTypeEnum.EVENT.getValue());
                    Logger2.error("HAHAHA88-from " + this.getClass().getName(), remindModel.hashCode() + "");
                }
                RemindCache.merge(context, remindModel, false, true);
            }
        } catch (Throwable t) {
            // Every failure, including a bad cast from the map, is logged here and never rethrown
            // to the caller.
            Logger2.error(this.getClass().getName(), "handlerBiz failed", t);
        }
        
    }

}
