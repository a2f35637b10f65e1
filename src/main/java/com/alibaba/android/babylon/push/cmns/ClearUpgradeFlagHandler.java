/*
 * Clears every stored upgrade-related preference when a push command arrives. It shows no ticker
 * text and posts no notification, so the only effect is the preference removal in handlerBiz.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.PushHandler;

import java.util.Map;

import unnamed.PreferenceUtils;

/**
 * 清除升级标志
 */
public class ClearUpgradeFlagHandler extends PushHandler {
    
    public ClearUpgradeFlagHandler(Context context) {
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
            // Eight keys are removed in one editor and committed together. Keys that are already
            // absent are ignored, and any failure is swallowed by the empty catch, so the caller
            // never learns whether the clear happened.
            PreferenceUtils.getInstance().getPreferences().edit().remove("check_update_hold_version_name")
                    .remove("has_new_version")
                    .remove("versionName")
                    .remove("versionDesc")
                    .remove("downloadUrl")
                    .remove("verImportanceLevel")
                    .remove("md5")
                    .remove("apkSize").commit();
        } catch (Throwable t) {
            
        }
    }
}
