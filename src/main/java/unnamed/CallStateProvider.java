/*
 * Exposes the current call's id, engine call state and video flag.
 */
package unnamed;

import org.webrtc.voipengine.OpenAVEngine;

public interface CallStateProvider {

	public String getCallId();

	public OpenAVEngine.VideoCallState getCallState();

	public boolean isVideoCall();

}
