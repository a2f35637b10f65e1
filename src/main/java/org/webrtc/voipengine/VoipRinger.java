/*
 * Plays a raw audio resource through MediaPlayer on its own thread and pulses the vibrator on a
 * second thread, choosing which to start from the ringer mode, ring volume and vibrate settings.
 * ring() sets the shared flags under the instance lock and starts the threads, and stopRing()
 * interrupts the vibrator and stops and releases the player. syncObject guards creating and
 * tearing down the player and ringer thread. isRinging() counts a live player or vibrator thread
 * as ringing, so new requests are ignored until both are cleared. The callback fires at most once,
 * either when a non-looping tone ends or on an explicit stop.
 */
package org.webrtc.voipengine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import java.io.IOException;

import unnamed.Logger2;

/**
 * Plays a ringtone resource and drives the vibrator.
 **/
public class VoipRinger {
    
    private static final String TAG = "VoipRinger";
    
    private boolean mIsRingLoop = false;
    private boolean mIsAudioModeRing = false;
    private boolean mIsVibratorLoop = false;
    
    /**
     * Bit flags for ring(): 2 requests vibration and 4 makes it loop, so 6 asks for looping
     * vibration.
     */
    public static final int VIBRATE_FLAG_ON = 1 << 1;
    public static final int VIBRATE_FLAG_LOOP = 1 << 2;
    
    /**
     * Durations in milliseconds: each looping pulse vibrates 1000 ms and sleeps 2000 ms, giving
     * 1000 ms on and 1000 ms off; the final tick lasts 200 ms.
     */
    private static final int VIBRATE_LENGTH = 1000;
    private static final int DU_LENGTH = 200;
    private static final int PAUSE_LENGTH = 1000;
    
    
    private Context mContext;
    private Vibrator mVibrator;
    private VibratorThread mVibratorThread;
    private Thread mRingerThread;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    
    /**
     * Set by ring() and cleared by stopRinger() right after it is notified, so one ring reports at
     * most once.
     */
    private IRingCallback mIRingCallback = null;
    
    public interface IRingCallback {
        
        void onMediaPlayComplete(boolean isComplete);
    }
    
    /**
     * stopRinger() takes only this lock, so the player's completion listener can stop playback
     * without the instance lock.
     */
    private Object syncObject = new Object();
    
    /**
     * Constructor
     * @param context 
     */
    public VoipRinger(Context context){
        mContext = context;
        mVibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = null;
    }
    
    /**
     * start the vibrator unless already ringing
     * @param isLoop 
     */
    public void vibrator(final boolean isLoop){
        // The check and the thread start happen under the instance lock, so two callers cannot
        // both start a vibrator thread.
        synchronized(this){
            if (!isRinging()) {
                mIsVibratorLoop = isLoop;
                mVibratorThread = new VibratorThread();
                Logger2.info(TAG, "Starting vibrator...");
                mVibratorThread.start();
            }
        }
    }
    
    /** whether silent mode or not
     * @return
     */
    public boolean isSilentMode() {
        // Without an audio service this reports not silent.
        if (mAudioManager != null){
            int ringerMode = mAudioManager.getRingerMode();
            
            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * play the ringtone and/or vibrate, depending on the flags and the ringer settings
     * @param source
     * @param vibrateFlag
     * @param isRingLoop
     * @param isModeRing
     * @param ringCallback
     */
    public void ring(final int source, int vibrateFlag, boolean isRingLoop, boolean isModeRing, IRingCallback ringCallback) {
        // Both early returns happen before the callback is stored, so a call ignored here, or made
        // in silent mode, never notifies its callback.
        if (isRinging()) {
            return ;
        }
        
        if (isSilentMode()) {
            Logger2.debug(TAG, "Skipping ring and vibrate because profile is Silent");
            return;
        }
        mIRingCallback = ringCallback;
        
        synchronized (this) {
            mIsRingLoop = isRingLoop;
            mIsAudioModeRing = isModeRing;
            
            boolean containsVibrator = (vibrateFlag & VIBRATE_FLAG_ON) > 0;
            // ORing with the old value keeps looping that was turned on earlier; with vibrateFlag
            // 2, vibration is on and looping stays as it was.
            mIsVibratorLoop = (vibrateFlag & VIBRATE_FLAG_LOOP) > 0 || mIsVibratorLoop;
            
            int ringerMode = mAudioManager.getRingerMode();
            int vibrateMode = mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
            boolean isVolumeZero = (mAudioManager.getStreamVolume(AudioManager.STREAM_RING) == 0);
            boolean isVibrateMode = (ringerMode == AudioManager.RINGER_MODE_VIBRATE);
            boolean isVibrator = false;
            
            // In vibrate mode or at zero ring volume, vibrate whenever the caller asked for it.
            // Otherwise, API 17 and later read the system "vibrate_when_ringing" setting (0 when
            // absent), and older releases use the legacy ringer vibrate setting.
            if (isVibrateMode || isVolumeZero) {
                isVibrator = containsVibrator;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    int vibrateWhenRinging = Settings.System.getInt(mContext.getApplicationContext().getContentResolver(),
                            "vibrate_when_ringing", 0);
                    
                    isVibrator = containsVibrator && (vibrateWhenRinging == 1);
                } else {
                    if (((ringerMode == AudioManager.RINGER_MODE_NORMAL) && isVolumeZero) || vibrateMode == AudioManager.VIBRATE_SETTING_ON) {
                        isVibrator = containsVibrator;
                    } else {
                        isVibrator = false;
                    }
                }
            }
            Logger2.info(TAG, "v=" + vibrateMode + " rm=" + ringerMode);
            if (isVibrator) {
                mVibratorThread = new VibratorThread();
                Logger2.info(TAG, "Starting vibrator...");
                mVibratorThread.start();
            }
            
            // In vibrate mode or with zero ring volume, leave the vibrator going but skip starting the ringer.
            if (isVibrateMode || (ringerMode == AudioManager.RINGER_MODE_NORMAL && isVolumeZero)) {
                Logger2.debug(TAG, "skipping ring because profile is Vibrate OR because volume is zero");
                return;
            }
            
            // Interrupting the old thread makes its interrupt check return before it creates a
            // second player.
            if (mRingerThread != null) {
                mRingerThread.interrupt();
                mRingerThread = null;
            }
            
            mRingerThread = new Thread(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        // The ringer mode is read again on the new thread because it may have
                        // changed since ring() decided to play.
                        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                            synchronized (syncObject) {
                                // Checked under syncObject, so a stop that came first, or a player
                                // that already exists, prevents creating another one.
                                if (Thread.currentThread().isInterrupted() || mMediaPlayer != null) {
                                    return;
                                }
                                try {
                                    AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(source);
                                    if (afd != null) {
                                        mMediaPlayer = new MediaPlayer();
                                        mMediaPlayer.reset();
                                        mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                        // MediaPlayer lets the caller close a file descriptor once
                                        // setDataSource returns.
                                        afd.close();
                                        
                                        // isModeRing picks the ring stream; otherwise the
                                        // voice-call stream is used, which changes the volume and
                                        // routing the tone follows.
                                        if (mIsAudioModeRing) {
                                            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                                        } else {
                                            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                                        }
                                        mMediaPlayer.setLooping(mIsRingLoop);
                                        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                            
                                            @Override
                                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                                Logger2.error(TAG, "sometime error");
                                                // Returning false makes MediaPlayer call the
                                                // completion listener after an error, so a
                                                // non-looping tone still reaches stopRinger(true).
                                                return false;
                                            }
                                        });
                                        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                Logger2.debug(TAG, "onPrepared");
                                            }
                                        });
                                        // A looping player never completes, so only a one-shot
                                        // tone gets a listener that releases it and reports true.
                                        if (!mIsRingLoop) {
                                            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    Logger2.debug(TAG, "onCompletion");
                                                    stopRinger(true);
                                                }
                                            });
                                        }
                                        // prepare() blocks while syncObject is held, so a
                                        // concurrent stopRinger() waits until playback has
                                        // started.
                                        mMediaPlayer.prepare();
                                        mMediaPlayer.start();
                                    }
                                } catch (IOException ioException) {
                                    Logger2.error(TAG, "create failed:", ioException);
                                } catch (IllegalArgumentException illegalArgumentException) {
                                    Logger2.error(TAG, "create failed:", illegalArgumentException);
                                } catch (SecurityException securityException) {
                                    Logger2.error(TAG, "create failed:", securityException);
                                }
                            }
                        }
                       
                    } catch (Exception e) {
                        // Other failures are printed and the thread ends.
                        e.printStackTrace();
                    }
                    
                }
            }, "RingerThread");
            mRingerThread.start();
        }
    }
    
    
    /**
     * Either a live player or a live vibrator thread counts as ringing.
     */
    public boolean isRinging() {
        return mMediaPlayer != null || mVibratorThread != null;
    }
    
    /**
     * stop Ring
     */
    public void stopRing() {
        // Stops the vibrator first, then the player; the callback receives false because playback
        // was cut short.
        synchronized (this) {
            Logger2.info(TAG, "stopRing() called...");
            stopVibrator();
            stopRinger(false);
        }
    }
    
    /**
     * Stop playing ringer and notify the callback once.
     *
     * @param isPlayCompleted true if mMediaPlayer just completed playback; false if stopped before completion.
     */
    private void stopRinger(boolean isPlayCompleted) {
        
        synchronized(syncObject)
        {
            if (mMediaPlayer != null) {
                // The callback runs before the player is released and is then cleared, so
                // completion and an explicit stop cannot both report.
                if (mIRingCallback != null) {
                    Logger2.debug(TAG, "onMediaPlayComplete");
                    mIRingCallback.onMediaPlayComplete(isPlayCompleted);
                    mIRingCallback = null;
                }
                
				// stop() is called only while playing, but release() runs in every case; nulling
				// the field lets isRinging() turn false.
				if (mMediaPlayer.isPlaying()) {
					Logger2.debug(TAG, "stopRinger");
					mMediaPlayer.stop();
				}
				mMediaPlayer.release();
                mMediaPlayer = null;
            }
            
            // Interrupting a ringer thread that has not yet entered the syncObject block makes it
            // return without creating a player.
            if (mRingerThread != null) {
                mRingerThread.interrupt();
                mRingerThread = null;
            }
        }
        
        // These flags are reset outside syncObject, and the next ring() sets them again before
        // starting a thread.
        mIsRingLoop = false;
        mIsAudioModeRing = false;
        
    }
    
    /**
     * stop Vibrator
     */
    private void stopVibrator() {
        // The interrupt wakes the thread from sleep, which ends its loop at once.
        if (mVibratorThread != null) {
            mVibratorThread.interrupt();
            try {
                // Waits at most 250 ms for the thread to finish cancelling, so a stop does not
                // block the caller for long.
                mVibratorThread.join(250);
            } catch (InterruptedException ie) {
            } catch (NullPointerException iN) {
            }
            mVibratorThread = null;
            mIsVibratorLoop = false;
        }
    }
    
    /**
     * Worker thread that pulses the vibrator while looping is on.
     */
    class VibratorThread extends Thread {
        
        private VibratorThread() {
        }
        
        @Override
        public void run() {
            
            try {
                // The flag is read again before each pulse, so clearing it ends looping after the
                // current cycle; without looping only the 200 ms tick runs.
                while (mIsVibratorLoop) {
                    mVibrator.vibrate(VIBRATE_LENGTH);
                    Thread.sleep(VIBRATE_LENGTH + PAUSE_LENGTH);
                }
                // even in non-looping mode, do a short 'tick' anyway
                mVibrator.vibrate(DU_LENGTH);
                Thread.sleep(DU_LENGTH);
            } catch (InterruptedException e) {
                Logger2.info(TAG, "Vibrator thread interrupt");
            } finally {
                // Cancels any vibration still running and clears the field, so isRinging() can
                // turn false even when stopVibrator() was never called.
                mVibrator.cancel();
                mVibratorThread = null;
            }
            Logger2.info(TAG, "Vibrator thread exiting");
        }
    }
    
}
