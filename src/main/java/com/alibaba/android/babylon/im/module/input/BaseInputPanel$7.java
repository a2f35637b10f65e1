/*
 * Click handler that BaseInputPanel attaches to the contact item when the more panel is first
 * built: a tap stops voice playback and opens a routed path for a result.
 */
package com.alibaba.android.babylon.im.module.input;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.audio.VoicePlayView;

import unnamed.InputPanelSevenIntentHandler;
import unnamed.UriRouter;

public class BaseInputPanel$7
  implements View.OnClickListener
{
  final BaseInputPanel panel;

  BaseInputPanel$7(BaseInputPanel panel)
  {
    this.panel = panel;
  }

  @Override
  public void onClick(View v)
  {
    //停止语音消息的播放
    VoicePlayView.stopAll();
    // The number 10038 travels with the route request, so any result for this tap comes back
    // tagged with it.
    UriRouter.openPathForResult((Activity)this.panel.hostContext, R.string.v2, 10038, InputPanelSevenIntentHandler.getInstance());
  }

  /**
   * Sets only the intent's action; its extras and data are left as they were.
   */
  public static void setChooseContactExtra(Intent intent){intent.setAction("com.selrovel.choose.single.people");}
}
