/*
 * Sets the "story_follower_update" preference flag to true; any exception is logged and swallowed.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;

import unnamed.Logger2;
import unnamed.PreferenceUtils;

public class StoryFollowerUpdate extends AbstractConsumer {

    public StoryFollowerUpdate(Context context) {
        super(context);
    }

    @Override
    public void handler() {
        try {
            PreferenceUtils.getInstance().put(
                    "story_follower_update", Boolean.valueOf(true));
        } catch (Exception e) {
            Logger2.error("StoryFollowerUpdate", "handler story follower update ex" +e.getMessage());
        }
    }
}
