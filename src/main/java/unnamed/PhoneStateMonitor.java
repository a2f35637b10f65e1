/*
 * Turns telephony call-state changes into app broadcasts named CALL_STATE_RINGING and
 * CALL_STATE_IDLE, then receives them in one receiver together with headset plug events. The
 * receiver keeps the ringing flag that isRinging reports. When a call starts ringing, it stops the
 * voice and audio play views, resets the audio mode and stops MediaManager playback. Registration
 * happens in the constructor, so creating the object starts listening.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alibaba.android.babylon.common.audio.AudioPlayView;
import com.alibaba.android.babylon.common.audio.VoicePlayView;

public class PhoneStateMonitor {
	private boolean ringing = false;
	private PlayerEngine player =  null;
	private Context context;
	
	private IntentFilter filter;
	
	public boolean isRinging() {
		return ringing;
	}
	public PhoneStateMonitor(Context context) {
		this.context = context;
		registerReceivers();
	}
    

	/**
	 * Field initializers run before the constructor body, so this listener and headsetReceiver
	 * both exist when the constructor calls registerReceivers.
	 */
	private PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:

				context.sendBroadcast(new Intent("CALL_STATE_IDLE"));

				break;
			case TelephonyManager.CALL_STATE_RINGING:
				context.sendBroadcast(new Intent("CALL_STATE_RINGING"));
				break;
			// Off-hook and any other state send nothing, so ringing keeps its last value until an
			// idle broadcast arrives.
			case TelephonyManager.CALL_STATE_OFFHOOK:
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};
	
	private void registerReceivers() {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		if (this.filter == null) {
			filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			filter.addAction("CALL_STATE_RINGING");
			filter.addAction("CALL_STATE_IDLE");

			try {
				// A failed registration is ignored, leaving only the telephony listener active.
				context.registerReceiver(headsetReceiver, filter);
			} catch (Exception e) {
			}
		}

	}
	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!Intent.ACTION_HEADSET_PLUG.equals(action)) {
				// Every non-plug action updates the flag: CALL_STATE_RINGING sets it true and
				// CALL_STATE_IDLE sets it false.
				ringing = "CALL_STATE_RINGING".equals(action);
			}

			if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				boolean isHeadsetUnplugged = intent.getExtras().getInt("state") == 0 ? true : false;
				if (isHeadsetUnplugged) {
				} else {
				}
			} else {

				if (ringing) {
					VoicePlayView.stopAll();
					AudioPlayView.stopAll();
					// These are fetched as singletons, so MediaManager.getInstance throws unless
					// MediaManager.init has already run.
					AudioControllerFactory.getInstance().resetAudioMode();
					MediaManager.getInstance().stop();
				}
			}
		}
	};

    
}
