/*
 * Fallback for topics without a dedicated handler: it does no work and reports success at once.
 */
package com.alibaba.android.babylon.push.settingpush;

import unnamed.TopicVersion;

public class DefaultSettingPushHandler extends BaseSettingPushHandler {
    public DefaultSettingPushHandler(TopicVersion model) {
        super(model);
    }

    @Override
    public void handleData() {
        sendResult(true);
    }
}
