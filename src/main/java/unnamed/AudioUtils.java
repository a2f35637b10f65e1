/*
 * Audio helpers for three jobs. One checks that a recorded file is readable and non-empty, and
 * reports failures and low storage to StatsTracker. One plays a short sound from an asset
 * descriptor at half volume. One is an API-level check. isRecordingValid can run off the main
 * thread, so its toast is posted to the main looper.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.widget.Toast;

import com.alibaba.android.babylon.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class AudioUtils {
    /**
     * Returns true only when the file is non-null, readable and its stream reports at least one
     * available byte. Any Throwable while reading is reported as a voice_record_error event
     * carrying its stack trace.
     */
    public static boolean isRecordingValid(Context context,File audioFile){
        boolean isValid=false;
        int size=0;
        if(audioFile!=null){
            try{
                if(audioFile.canRead()){
                    FileInputStream fileInputStream = new FileInputStream(audioFile);
                    size=fileInputStream.available();
                    isValid= size>0;
                    fileInputStream.close();
                }
            }catch (Throwable t){
                StringWriter msgWriter = new StringWriter();
                try{
                    t.printStackTrace(new PrintWriter(msgWriter));
                    StatsTracker.clickButtonWithArgs("voice_record_error", new String[]{
                            "exception=" + msgWriter.toString()
                    });
                    msgWriter.close();
                }catch(Exception e){}
            }
        }
        // Every invalid result is reported, including a null file. In that case canread is logged
        // as false instead of calling canRead on null.
        if(!isValid){
            StatsTracker.clickButtonWithArgs("voice_record_error", new String[]{
                    "audioFile="+audioFile,
                    "canread="+(audioFile!=null?(""+audioFile.canRead()):"false"),
                    "size="+size
            });
        }

        // The free-space check runs whatever the validity result was, and it never changes the
        // returned value.
        if(!FileUtils.hasFreeSpace(10)){
            // called from the send jobs' thread too: the toast shows on the main thread
            final Context shown = context.getApplicationContext();
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(shown, shown.getText(R.string.a0p), Toast.LENGTH_LONG).show();
                }
            });
            StatsTracker.clickButtonWithArgs("voice_record_error", new String[]{
                    "msg=Space not emough"
            });
        }
        return isValid;
    }

    /**
     * 播放音效
     *
     */
    public static void playSound(Context context,
                                 AssetFileDescriptor afd) {
        MediaPlayer mediaPlayer;
        try {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // A music volume of zero skips playback entirely and only closes the descriptor.
            final int current = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (current != 0) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(false);
                // The player releases itself once playback completes; no other reference to it is
                // kept.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer player) {
                        mediaPlayer.release();
                    }
                });
                mediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                // Closing here is fine because setDataSource has already taken the file descriptor
                // with its offset and length.
                afd.close();
                mediaPlayer.setVolume(0.5f, 0.5f);
                // prepare blocks the calling thread until the player is ready. An IOException from
                // here or from setDataSource ends the method silently.
                mediaPlayer.prepare();
                mediaPlayer.start();
            }else{
                if(afd != null){
                    afd.close();
                }
            }
        } catch (IOException e) {
            return;
        }
    }

    /**
     * 当前系统版本是否高于API 16。
     */
    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN;
    }
}
