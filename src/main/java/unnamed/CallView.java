/*
 * Defines what a call screen offers the call logic: status text, call state, controls and
 * local-preview visibility, a container for video, reset and dismissal, and whether audio is
 * muted.
 */
package unnamed;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.webrtc.voipengine.OpenAVEngine;

public interface CallView {

    public void dismiss();

    public void setStatusResource(int resId) ;

    public void setStatusText(String statusText);

    public void setCallState(OpenAVEngine.VideoCallState state);

    public void showControls();

    public FrameLayout getVideoContainer();

    public TextView getStatusView();

    public void showLocalPreview();

    public void hideLocalPreview();

    public void resetView();

    public OpenAVEngine.VideoCallState getCallState();

    public boolean isMuted();

}
