/*
 * Receives transcoding broadcasts and routes them. Progress and completion intents are handed to
 * the TranscodeServiceManager singleton with their thumb key, and LOG intents become StatsTracker
 * page or click events. Intents that are null or carry any other action are ignored.
 */
package com.alibaba.android.babylon.biz.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger2;
import unnamed.StatsTracker;
import unnamed.TranscodeServiceManager;

public class QupaiVideoProgressReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Missing int extras default to 0, so a progress intent without "progress" reports 0%
            // for that thumb.
            if ("com.qupai.action.TRANSCODE_PROGRESS".equals(action)) {
                String thumb = intent.getStringExtra("thumb");
                int progress = intent.getIntExtra("progress", 0);

                Logger2.info("QupaiVideoReceiver", "onReceive--->thumb="+thumb+" progress="+progress);
                TranscodeServiceManager helper = TranscodeServiceManager.getInstance();
                helper.notifyProgress(thumb, progress);
            } else if ("com.qupai.action.ENCODE_COMPLETION".equals(action)) {
                String thumb = intent.getStringExtra("thumb");
                String video = intent.getStringExtra("video");
                int duration = intent.getIntExtra("duration", 0);

                Logger2.info("QupaiVideoReceiver", "onReceive--->thumb="+thumb+" video="
                        +video+" duration="+duration);
                TranscodeServiceManager helper = TranscodeServiceManager.getInstance();
                // The receiver's context is passed through so the manager can act on the completed
                // file.
                helper.onTranscodeComplete2(context, thumb, video, duration);
            }else if("com.qupai.action.LOG".equals(action)){
                String logName = intent.getStringExtra("log_name");
                String logValue = intent.getStringExtra("log_value");
                // Only the two named log entries count as page views; any other entry is a click,
                // with logValue as its single argument when present, and logName may still be null
                // on these branches.
                if(logName!= null&&(logName.equals("VideoRecordActivity")||logName.equals("VideoEditActivity"))){
                    StatsTracker.enterPage(logName);
                }else if(logValue != null){
                    StatsTracker.clickButtonWithArgs(logName, new String[]{logValue});
                }else{
                    StatsTracker.clickButton(logName);
                }

            }
        }
    }
}
