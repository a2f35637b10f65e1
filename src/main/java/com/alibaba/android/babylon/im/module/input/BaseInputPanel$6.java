/*
 * Click handler that BaseInputPanel installs as its location item listener: a tap stops all voice
 * message playback, then asks UriRouter to open a routed path for a result from the panel's host
 * context.
 */
package com.alibaba.android.babylon.im.module.input;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.audio.VoicePlayView;

import unnamed.InputPanelSixIntentHandler;
import unnamed.UriRouter;

public class BaseInputPanel$6
  implements View.OnClickListener
{
  final BaseInputPanel panel;

  BaseInputPanel$6(BaseInputPanel panel)
  {
    // The panel is kept so that each tap can reach its host context, which is cast to Activity
    // when the route opens.
    this.panel = panel;
  }

  @Override
  public void onClick(View v)
  {
    //停止正在播放的语音消息
    VoicePlayView.stopAll();
    // The number 10029 travels with the route request, so any result for this tap comes back
    // tagged with it.
    UriRouter.openPathForResult((Activity)this.panel.hostContext, R.string.vu, 10029, InputPanelSixIntentHandler.getInstance());
  }

  public static void setDynamicChartletExtra(Intent intent){intent.putExtra("isSupportDynamicChartlet", true);}
}
