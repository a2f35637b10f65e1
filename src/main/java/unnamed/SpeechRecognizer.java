package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.io.File;

/**
 * Voice input: records what the user says and has the server's voice recognition turn it into
 * text. Recording stops when the user stops it or after vadTimeout ms of silence following
 * speech; the recording is then sent for recognition and the text comes back through the
 * RecognizeListener.
 */
public class SpeechRecognizer {

    private static final String TAG = "SpeechRecognizer";
    private static final int LEVELS = 7;

    private final Context context;
    private final RecognizeListener recognizeListener;
    private final StageListener stageListener;
    private final String serviceName;
    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AudioRecorder recorder;
    private File recordFile;
    private boolean running;
    private boolean heardSpeech;
    private long vadTimeout = 1500;

    private final Runnable silenceStop = new Runnable() {
        @Override
        public void run() {
            if (running) {
                stop();
            }
        }
    };

    /**
     * @param serviceName the recognition service the app uses
     * @param appId       the app's id at that service
     */
    public SpeechRecognizer(Context context, RecognizeListener recognizeListener, StageListener stageListener,
                            String serviceName, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.recognizeListener = recognizeListener;
        this.stageListener = stageListener;
        this.serviceName = serviceName;
        this.appId = appId;
    }

    /**
     * Milliseconds of silence after speech that end the recording.
     */
    public void setVadTimeout(long millis) {
        this.vadTimeout = millis;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (running) {
            return;
        }
        recordFile = new File(FileUtils.getRecordDir(context), "asr_" + System.currentTimeMillis() + ".aac");
        recorder = new AudioRecorder();
        recorder.setLevelListener(new AudioRecorder.LevelListener() {
            @Override
            public void onLevelChanged(int level) {
                onLevel(level);
            }
        });
        heardSpeech = false;
        try {
            recorder.start(android.media.MediaRecorder.OutputFormat.AAC_ADTS, recordFile, context);
        } catch (Exception e) {
            Logger2.warn(TAG, "cannot record", e);
            finish(RecognizeListener.STATUS_RECORD_ERROR, null);
            return;
        }
        running = true;
        if (stageListener != null) {
            stageListener.onStart(this);
        }
    }

    private void onLevel(int level) {
        if (!running) {
            return;
        }
        if (stageListener != null) {
            stageListener.onVolume(level * 100 / (LEVELS - 1));
        }
        if (level > 0) {
            heardSpeech = true;
            handler.removeCallbacks(silenceStop);
        } else if (heardSpeech) {
            handler.removeCallbacks(silenceStop);
            handler.postDelayed(silenceStop, vadTimeout);
        }
    }

    /**
     * Ends the recording and sends it for recognition.
     */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(silenceStop);
        recorder.stop(recordFile);
        if (stageListener != null) {
            stageListener.onStop(this);
        }
        if (!recordFile.isFile() || recordFile.length() == 0) {
            finish(RecognizeListener.STATUS_RECORD_ERROR, null);
            return;
        }
        recognize(recordFile);
    }

    /**
     * Ends the recording without recognizing it.
     */
    public void cancel() {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(silenceStop);
        recorder.stop(recordFile);
        FileUtils.deleteFile(recordFile);
        if (stageListener != null) {
            stageListener.onCancel(this);
        }
        finish(RecognizeListener.STATUS_CANCELLED, null);
    }

    private void recognize(final File file) {
        Selrovel.getMessageService().voiceRecognize(null, file.getAbsolutePath(), new SelrovelApiCallback<String>() {
            @Override
            public void onSuccess(String text) {
                FileUtils.deleteFile(file);
                if (recognizeListener != null) {
                    recognizeListener.onServiceStatus(true, false);
                }
                if (TextUtils.isEmpty(text)) {
                    finish(RecognizeListener.STATUS_NOTHING, null);
                } else {
                    finish(RecognizeListener.STATUS_SUCCESS, text);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                FileUtils.deleteFile(file);
                finish(RecognizeListener.STATUS_SERVICE_ERROR, null);
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                FileUtils.deleteFile(file);
                if (recognizeListener != null) {
                    recognizeListener.onServiceStatus(false, false);
                }
                finish(RecognizeListener.STATUS_SERVICE_ERROR, null);
            }
        });
    }

    private void finish(int status, String text) {
        if (stageListener != null && status != RecognizeListener.STATUS_CANCELLED) {
            stageListener.onFinish(this);
        }
        if (recognizeListener != null) {
            recognizeListener.onResult(status, new RecognizeListener.RecognizeResult(text));
        }
    }
}
