/*
 * Requests and abandons music-stream audio focus through the system AudioManager, but only when
 * DisplayUtils.hasApiLevel reports Froyo or later. Callers may pass a FocusChangeListener
 * subclass. Each listener lazily creates one FocusBridge, hands that to AudioManager, and the
 * bridge forwards focus changes back to onFocusChange. The same bridge instance is returned every
 * time, so passing the same listener to abandonAudioFocus matches the registration made by
 * requestAudioFocus. Any Throwable from the system calls is printed and swallowed, so neither
 * public method throws.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusHelper {
    /**
     * 请求获得音频焦点
     */
    public static void requestAudioFocus(Context context) {
        // Delegates with a null listener, so no callback object is handed to AudioManager.
        requestAudioFocus(context,null);
    }

    /**
     * 请求获得音频焦点
     */
    public static void requestAudioFocus(Context context,FocusChangeListener listener) {
        try {
            if(DisplayUtils.hasApiLevel(Build.VERSION_CODES.FROYO)){
                AudioManager am =
                        (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Asks for lasting focus (AUDIOFOCUS_GAIN) on STREAM_MUSIC; the request's result
                // is ignored.
                am.requestAudioFocus(listener==null?null:listener.getBridge(),
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * 放弃获得音频焦点
     */
    public static void abandonAudioFocus(Context context){
        abandonAudioFocus(context,null);
    }

    /**
     * 放弃获得音频焦点
     */
    public static void abandonAudioFocus(Context context,FocusChangeListener listener){
        try{
            if(DisplayUtils.hasApiLevel(Build.VERSION_CODES.FROYO)){
                AudioManager am =
                        (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                am.abandonAudioFocus(listener==null?null:listener.getBridge());
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

    public static abstract class FocusChangeListener{

        /**
         * 当音频焦点发生改变时的回调。
         @param focusChange 例如 {@link AudioManager#AUDIOFOCUS_GAIN},
            {@link AudioManager#AUDIOFOCUS_LOSS},
            {@link AudioManager#AUDIOFOCUS_LOSS_TRANSIENT}
            或者{@link AudioManager#AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK}.
         */
        public abstract void onFocusChange(int focusChange);

        @TargetApi(Build.VERSION_CODES.FROYO)
        private FocusBridge getBridge(){
            // Created on first use and reused afterwards, so request and abandon calls pass
            // AudioManager the same object.
            if(bridge == null){
                bridge = new FocusBridge();
            }
            return bridge;
        }

        private FocusBridge bridge;
        @TargetApi(Build.VERSION_CODES.FROYO)
        class FocusBridge implements AudioManager.OnAudioFocusChangeListener{
            private FocusBridge(){}

            @Override
            public void onAudioFocusChange(int focusChange){
                FocusChangeListener.this.onFocusChange(focusChange);
            }
        }
    }

}
