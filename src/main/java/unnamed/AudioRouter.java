/*
 * Wraps one shared AudioManager to switch the speakerphone, save and restore the audio mode, and
 * step stream volumes. init must run before getInstance is called a second time, because that call
 * throws while the manager is unset. Each speaker switch first calls an optional AudioRouteSetter
 * with the manager and then sets the speakerphone flag. turnOnSpeaker, turnOffSpeaker and
 * setSpeakerOn act only when isHeadsetConnected returns true, while the force variants always act.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

public class AudioRouter  {
	private static  AudioRouter instance ;
	
	/**
	 * Static, so one init covers the singleton for the whole process; methods that read it without
	 * a null check need init to have run.
	 */
	private static AudioManager audioManager;

	
	public static  AudioRouter getInstance(){
		// The first call creates the instance without checking the manager; only later calls
		// enforce init.
		if(null == instance){
			instance = new AudioRouter();
		}else{
			if(audioManager == null){
				throw new IllegalArgumentException("audimanager need init");
			}
		}
		return instance;
	}

	public  void init(Context context){
		audioManager =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}
	private int savedMode;

	private AudioRouteSetter setter;

	private AudioRouter( ) {
	}

	public void setRouteSetter(AudioRouteSetter setter) {
		this.setter = setter;
	}


	public void turnOnSpeaker() {
		if (isHeadsetConnected()) {
			if (setter != null) {
                setter.onSpeakerEnabled(audioManager);
            }
			audioManager.setSpeakerphoneOn(true);

		}
	}

	public void turnOffSpeaker() {
		if (isHeadsetConnected()) {
			if (setter != null) {
                setter.onSpeakerDisabled(audioManager);
            }
			audioManager.setSpeakerphoneOn(false);

		}
	}

	public void forceSpeakerOff() {
		if (setter != null) {
            setter.onSpeakerDisabled(audioManager);
        }
		audioManager.setSpeakerphoneOn(false);

	}

	public void forceSpeakerOn() {
		if (setter != null) {
            setter.onSpeakerEnabled(audioManager);
        }
		audioManager.setSpeakerphoneOn(true);
	}
	

	// true only when no wired or Bluetooth headset is attached
	public boolean isHeadsetConnected() {
		if(audioManager == null){
			return false;
		}
		boolean b = (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn());
		return !b;
	}

	public boolean isSpeakerOn() {

		if (audioManager == null) {
            return false;
        }
		return  audioManager.isSpeakerphoneOn();
	}

	/**
	 * Delegates to turnOnSpeaker or turnOffSpeaker, both of which check the same headset condition
	 * again.
	 */
	public void setSpeakerOn(boolean isTurnOnSpeaker) {
		if (isHeadsetConnected()) {
			if (isTurnOnSpeaker) {
                turnOnSpeaker();
            } else {
                turnOffSpeaker();
            }
		}

	}

	/**
	 * Sets MODE_NORMAL and turns the speakerphone off directly, without calling the route setter.
	 */
	public void resetAudioMode( ) {
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(false);
		}
	}

	public void saveAudioMode() {
		savedMode = audioManager.getMode();
	}

	public void restoreAudioMode() {
		// Skips the restore unless the saved mode is above MODE_NORMAL. Without an earlier
		// saveAudioMode, savedMode is still 0 and nothing happens. A saved MODE_IN_CALL is
		// restored, while a saved MODE_NORMAL is not.
		if (savedMode > AudioManager.MODE_NORMAL && audioManager != null) {
            audioManager.setMode(savedMode);
        }
	}

	public int getMusicVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * tag is passed as the stream type to adjustStreamVolume, so callers give an AudioManager
	 * STREAM_ constant; flags go through unchanged.
	 */
	public void increaseVolume(int tag, int flags) {
		if (audioManager == null) {
            return;
        }
		audioManager.adjustStreamVolume(tag, AudioManager.ADJUST_RAISE, flags);
	}

	public void decreaseVolume(int tag, int flags) {
		if (audioManager == null) {
            return;
        }
		audioManager.adjustStreamVolume(tag, AudioManager.ADJUST_LOWER, flags);
	}

}
