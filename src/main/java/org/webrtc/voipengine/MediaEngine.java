/*
 * Wraps one OpenAVEngine in a process-wide singleton that the call screen drives for voice and
 * video calls. The private constructor registers this object's listener fields with the engine.
 * Engine events then turn into status text, toasts, a global network dialog and updates on the
 * CallView set through setUICallback. Public methods forward call actions such as prepare, start,
 * accept, hang up, mute, camera and audio routing to the engine, many of them only while it
 * reports isCommunicating. Signalling messages that arrive before the engine is communicating are
 * queued and replayed in order by a later receiveSignalMsg call. Static state such as the context,
 * mFlags, the current callee id and name, and the log upload tasks is not cleared by
 * destroyInstance.
 */
package org.webrtc.voipengine;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.videocall.activity.VideoCallActivity;
import com.alibaba.android.babylon.biz.videocall.fragment.v2.VideoCallFragmentV2;
import com.alibaba.android.babylon.push.CMNSService;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.taobao.conf.ITBConfCallback.ErrorCode;
import com.taobao.conf.TBConfExternal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.webrtc.videoengine.VideoFilterDefine.FilterType;
import org.webrtc.voipengine.OpenAVEngine.IBatteryChangeListener;
import org.webrtc.voipengine.OpenAVEngine.ICallErrorListener;
import org.webrtc.voipengine.OpenAVEngine.ICallInfoListener;
import org.webrtc.voipengine.OpenAVEngine.ICallStatusListener;
import org.webrtc.voipengine.OpenAVEngine.IComingCallListener;
import org.webrtc.voipengine.OpenAVEngine.INetworkChangeListener;
import org.webrtc.voipengine.OpenAVEngine.VideoCallState;

import unnamed.CallUtils;
import unnamed.CallView;
import unnamed.CrashDumpUploadTask;
import unnamed.DisplayUtils;
import unnamed.SelrovelApiCallback;
import unnamed.LogWriter;
import unnamed.Logger2;
import unnamed.UserSession;
import unnamed.StatsTracker;
import unnamed.VideoLogUploadTask;

public class MediaEngine {

    //////////////////////for public return value//////////
    public static final int CALL_NOTIFICATION_EXIT = 0x100;

    /**
     * Audio routing constants; SPEAKER_PHONE_DEFAULT below has the same value as SPEAKER_OFF
     * (0x1), so the two compare equal wherever they are tested.
     */
    public static final int HEADSET_USE = 0;
    public static final int SPEAKER_OFF = 0x1;
    public static final int SPEAKER_ON = 0x4;
    public static final int EAR_PHONE_DEFAULT = 0x10;
    public static final int SPEAKER_PHONE_DEFAULT = 0x1;

    /**
     * Runs once per singleton, through syncInstance. Instance field initializers run before this
     * body, so the listener fields handed to the engine below are already built even though they
     * are declared further down the file. The context is stored in the static field that every
     * static helper in the class reads.
     */
    private MediaEngine(Context ctx) {
        context = ctx;
        mAVEngine = OpenAVEngine.getOpenAVSDKInstance(ctx);
        mAVEngine.setCallStatusListener(statusListener);
        mAVEngine.setCallErrorListener(errorListener);
        mAVEngine.setComingCallListener(comingLisener);
        mAVEngine.setCallInfoListener(infoListener);
        mAVEngine.setNetworkChangeListener(networkChangeListener);
        mAVEngine.setBatteryChangeListener(batteryChangeListener);
        // destroy() sets the shared handler to null, so a singleton created after destroyInstance
        // rebuilds it here.
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        // The time label is a View, so it is built on the main thread; until this posted task
        // runs, mTimeView is null and startVideoCallTimer returns early.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTimeView = new TextView(context);
                mTimeView.setTextColor(context.getResources().getColor(R.color.ge));
                mTimeView.setTextSize(15);
                mTimeView.setGravity(Gravity.CENTER);
            }
        });
        // The log upload listener is static, so every instance shares the same upload address and
        // counter.
        mAVEngine.setLogUploadListener(mILogUploadListener);
        mAVEngine.openNativeCrashCatch(CrashDumpUploadTask.getLogDirPath(ctx));
    }

    //////////////////////toast duration//////////////
    public static final int TOAST_LENGTH_SHORT = 2000;
    /**
     * Both durations are milliseconds; showToast passes them to postDelayed to schedule its own
     * hide, instead of using the platform toast lengths.
     */
    public static final int TOAST_LENGTH_LONG = 3000;


    ///-----------------------------------------------logic variable----------------------------------------------
    private static final String TAG = "MediaEngine";
    /**
     * Set when the engine was told the network is gone because the push service was down; cleared
     * once the push service is back and the active network has been handed to the engine again.
     */
    private boolean mNetworkSwitchTrying;
    private static VideoLogUploadTask mLogUploadTask;
    /**
     * Upload address reported by the engine in onLogUpload; it stays null until the engine calls
     * that listener, and startLogTask passes it on as it is.
     */
    private static String mLogRemoteAdd;
    private static CrashDumpUploadTask mNativeCrashLogUploadTask;
    /**
     * Id of the peer in the current call. hasVoipSession compares against it, and onHangup resets
     * it to an empty string.
     */
    private static String sCurrCalleeId = "";
    /**
     * Suffix for the business log session id. startLogTask increments it and wraps it to 0 after
     * it passes LOG_FILE_MAX_NUM, so the stored value stays in 0..1024.
     */
    private static int mLogFileNum = 0;
    private static final int LOG_FILE_MAX_NUM = 1024;

    /**
     * 通话状态位标记
     */
    private static int mFlags;

    /**
     * Records the server address for the next upload. It then writes each extInfo row as a
     * key/value business log entry under the session id userId + "video" + mLogFileNum. Each row
     * must hold at least two String elements, or the casts throw.
     */
    private static OpenAVEngine.ILogUploadListener mILogUploadListener = new OpenAVEngine.ILogUploadListener() {

        @Override
        public void onLogUpload(String url, Object[][] extInfo) {
            mLogRemoteAdd = url;
            String sid = UserSession.getInstance().getUserId() + "video" + mLogFileNum;
            if (extInfo != null) {
                for (int i = 0; i < extInfo.length; i++) {
                    LogWriter.logBusiness(sid, "AV", (String) extInfo[i][0], (String) extInfo[i][1]);
                }
            }
        }
    };

    /**
     * Uploads at once if the push service is connected. Otherwise it checks once after 60 seconds.
     * If the service is still disconnected at that check, nothing further is scheduled.
     */
    public static void startUploadLog() {
        if (CMNSService.isServerConnected) {
            startLogTask();
            return;
        }

        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }

        mMainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (CMNSService.isServerConnected) {
                    // While a call is still active (state other than hungup), the same runnable
                    // reposts itself every 60 seconds, so the upload waits for the call to end.
                    if (instance != null && instance.getState() != VideoCallState.hungup) {
                        mMainHandler.postDelayed(this, 60 * 1000);
                    } else {
                        startLogTask();
                    }
                }
            }
        }, 60 * 1000);
    }

    /**
     * Reuses one VideoLogUploadTask object across uploads. Advancing mLogFileNum afterwards gives
     * the next onLogUpload batch a new session id; for example, with a counter of 1024 the next
     * value is 0.
     */
    private static void startLogTask() {
        //设置上传日志目标服务器地址，通知底层发送日志到指定的服务器
        if (mLogUploadTask == null) {
            mLogUploadTask = new VideoLogUploadTask();
        }
        mLogUploadTask.setServerUrl(mLogRemoteAdd);
        mLogUploadTask.execute(context);
        mLogFileNum++;
        if (mLogFileNum > LOG_FILE_MAX_NUM) {
            mLogFileNum = 0;
        }

        // A native crash dump upload follows every video log upload.
        startCrashLogTask();
    }

    //上传视频底层崩溃日志
    private static void startCrashLogTask() {
        if (mNativeCrashLogUploadTask == null) {
            mNativeCrashLogUploadTask = new CrashDumpUploadTask();
        }
        mNativeCrashLogUploadTask.execute(context);
    }

    /**
     * Receives call lifecycle events from the engine and mirrors them onto the attached CallView;
     * most UI updates are skipped when no CallView is attached.
     */
    private ICallStatusListener statusListener = new ICallStatusListener() {
        @Override
        public void onPrepared() {
            Logger2.verbose(TAG, "onPrepared");
            // Only an audio-mode caller starts the call automatically here; callees and video
            // calls are not started by this callback.
            if (mAVEngine != null && isCaller() && mIsAudioMode) {
                mAVEngine.startAudioCall();
            }
        }

        @Override
        public void onStartCallReady(String callId) {
            // If the UI already reached hungup before the engine became ready, the call is hung up
            // at once with reason 200, so it does not go ahead after the user left.
            if (mUiCallBack != null && mUiCallBack.getCallState() == VideoCallState.hungup) {
                mAVEngine.hungupCall(200);
            }
        }

        @Override
        public void onReceiveRing(String callId, String extMsg) {
            if (mUiCallBack != null) {
                mUiCallBack.resetView();
            }
        }

        // Logs a positive send result, then adapts the UI to whether the peer accepted with audio
        // only.
        @Override
        public void onAnswer(String callId, boolean beAudioOnly) {
            //report the answer state
            StatsTracker.clickButtonWithArgs("mobilechat_send_result", new String[]{"type=yes,error=0"});
            if (beAudioOnly) {
                Logger2.debug(TAG, "audioOnly:" + beAudioOnly);
                AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // An audio-only answer gives an 80 ms vibration unless the ringer is silent.
                if (audioMgr.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // 振动80ms
                    vibrator.vibrate(80);
                }
            }
            if (mUiCallBack != null) {
                // The local side asked for video, but the peer answered with audio only.
                // mIsAudioMode stays false and mVideoToAudio becomes true, so beAudioTalking
                // returns true from then on.
                if (beAudioOnly && !mIsAudioMode) {
                    // Screen-off-by-proximity is only enabled when the UI reports the call as
                    // muted.
                    if (mUiCallBack.isMuted()) {
                        TBConfExternal.enableProximityOffscreen(context);
                    }
                    setVideoToAudio(true);
                    showToast(context, context.getString(R.string.dt), TOAST_LENGTH_LONG);
                }
                // Order here: hide the preview, push the engine state, dismiss the UI for video
                // answers, attach the timer label, then show the local preview again for video
                // answers only.
                mUiCallBack.hideLocalPreview();
                mUiCallBack.setCallState(mAVEngine.getCallState());
                if (!beAudioOnly) {
                    mUiCallBack.dismiss();
                }
                startVideoCallTimer();

                if (!beAudioOnly) {
                    mUiCallBack.showLocalPreview();
                }
            }
        }

        @Override
        public void onHangup(String callId, int errCode, String errorJson) {
            Logger2.debug(TAG, "onHangup");
            // Nothing in this class sets mBeenHungup back to false, so isBeenHungup stays true for
            // the rest of this instance.
            mBeenHungup = true;
            CallUtils.recordTimestamp(CallUtils.keyHungedUp);
            // A device interruption and any code not listed below keep this default text. Only a
            // low battery or an incoming phone call replaces it.
            String statusText = context.getResources().getString(R.string.a8n);
            // A device interruption keeps the default message already loaded into statusText.
            if (errCode == ErrorCode.Err_DeviceInterruption.value()) {
                //客户端主动挂断
            } else if (errCode == ErrorCode.Err_BatteryLowInterruption.value()) {
                //电池电量不足
                statusText = context.getResources().getString(R.string.a8p);
            } else if (errCode == ErrorCode.Err_PhoneInInterruption.value()) {
                //来电话了
                statusText = context.getResources().getString(R.string.a8q);
            }
            if (mUiCallBack != null) {
                mUiCallBack.setStatusText(statusText);
            }
            MediaEngine.this.destroyUI();

            //reset current call user info
            sCurrCallName = "";
            sCurrCalleeId = "";
        }

        @Override
        public void onMediaStart(String callId) {
            Logger2.debug(TAG, "TBConf OnMediaStart called!");
            // On a fixed list of device models, the mic is muted and then unmuted right after
            // media starts. The mic ends up unmuted on these devices.
            if ((Build.MODEL.equals("MI 2S") || Build.MODEL.equals("MI 2SC") || Build.MODEL.equals("MI 2A") || Build.MODEL.equals("M351"))
                    && mAVEngine != null) {
                mAVEngine.muteMic(true);
                mAVEngine.muteMic(false);
            }
        }

        @Override
        public void onSwitchToAudioSuccess(boolean state) {
            Logger2.debug(TAG, "onSwitchToAudioSuccess called! state:" + state);
            // A false state is ignored, so the UI keeps showing video.
            if (state) {
                if (mUiCallBack != null) {
                    mUiCallBack.setCallState(mAVEngine.getCallState());
                    if (mUiCallBack.isMuted()) {
                        TBConfExternal.enableProximityOffscreen(context);
                    }
                }

                setVideoToAudio(true);
                showToast(context, context.getString(R.string.du), TOAST_LENGTH_LONG);
            }
        }
    };

    /**
     * Maps each engine error code to status text or a global dialog, then always records the error
     * time and restores the UI controls.
     */
    private ICallErrorListener errorListener = new ICallErrorListener() {
        @Override
        public void onErrorOccur(int errCode, String errorJson) {
            String statusText = "";
            if (errCode == ErrorCode.Err_SignalRemoteReject.value()) {
                //对方拒绝
                statusText = context.getResources().getString(R.string.a8i);
                // Send results are reported for remote reject and busy, and for remote timeout
                // only on the caller side.
                StatsTracker.clickButtonWithArgs("mobilechat_send_result", new String[]{"type=no,error=" + errCode});
            } else if (errCode == ErrorCode.Err_SignalRemoteBusy.value()) {
                //对方忙
                Logger2.debug(TAG, "Call failed, errorCode:" + errCode);
                statusText = context.getResources().getString(R.string.a8g);
                StatsTracker.clickButtonWithArgs("mobilechat_send_result", new String[]{"type=no,error=" + errCode});
            } else if (errCode == ErrorCode.Err_SignalRemoteTimeout.value()) {
                Logger2.debug(TAG, "Call failed, errorCode:" + errCode);
                // On the callee side a remote timeout leaves statusText empty.
                if (isCaller()) {
                    //对方超时
                    statusText = context.getResources().getString(R.string.a8j);
                    StatsTracker.clickButtonWithArgs("mobilechat_send_result", new String[]{"type=no,error=" + errCode});
                }
            } else if (errCode == ErrorCode.Err_SignalRemoteCancel.value()) {
                //telling the reason of error
                statusText = context.getResources().getString(R.string.a8h);

            } else if (errCode == ErrorCode.Err_NetRemoteDisconnect.value()) {
                //对方断开
                showGlobalDialog(context.getResources().getString(R.string.a8w));

            } else if (errCode == ErrorCode.Err_NetRemoteRecvDataTimeout.value()) {
                //对方断开
                showGlobalDialog(context.getResources().getString(R.string.a8w));

            } else if (errCode == ErrorCode.Err_NetConnectFailed.value()) {
                //网络异常
                showGlobalDialog(context.getResources().getString(R.string.a8w));

            } else if (errCode == ErrorCode.Err_NetRecvDataTimeout.value()) {
                //通话过程收不到数据
                showGlobalDialog(context.getResources().getString(R.string.a8w));

            } else if (errCode == ErrorCode.Err_DeviceInterruption.value()) {
                //客户端被主动挂断
                statusText = context.getResources().getString(R.string.a8n);
            } else if (errCode == ErrorCode.Err_BatteryLowInterruption.value()) {
                //电池电量不足
                statusText = context.getResources().getString(R.string.a8p);
            } else if (errCode == ErrorCode.Err_PhoneInInterruption.value()) {
                //来电话了
                statusText = context.getResources().getString(R.string.a8q);
            } else if (errCode == ErrorCode.Err_CameraInitFailed.value()) {
                //摄像头初始化失败
                statusText = context.getResources().getString(R.string.a95);
            }
            // For codes not listed above, statusText is still empty, but the raw code still goes
            // to setStatusResource.
            if (mUiCallBack != null) {
                mUiCallBack.setStatusText(statusText);
                mUiCallBack.setStatusResource(errCode);
            }
            CallUtils.recordTimestamp(CallUtils.keyErrCall);
            MediaEngine.this.destroyUI();
        }
    };

    /**
     * Static, so it reaches the singleton through instance and the static context rather than
     * through an enclosing object.
     */
    private static IComingCallListener comingLisener = new IComingCallListener() {
        @Override
        public void onCallComing(boolean audioOnly, String fromUsrId) {
            Logger2.debug(TAG, "onCallComing called! audio==" + ((audioOnly == true) ? "true" : "false"));
            if (instance != null) {
                // The incoming mode is stored before the busy check, so it is overwritten even
                // when the new call is rejected.
                instance.mIsAudioMode = audioOnly;
                if (instance.mUiCallBack != null) {
                    Logger2.warn(TAG, "The last talk has not completed!");
                    // A CallView is still attached and its call is past the prepared state. The
                    // reject goes to the engine's current session, busy text is shown, and the
                    // activity is not opened for the new caller.
                    if (VideoCallState.prepared != instance.getState()) {
                        instance.reject();
                        instance.mUiCallBack.setStatusText(context.getResources().getString(R.string.a8g));
                        instance.mUiCallBack.showControls();
                        return;
                    }
                }
                // Recording the caller makes hasVoipSession treat further messages from this peer
                // as the same session.
                instance.setCurrCalleeId(fromUsrId);
            }
            hideGlobalDialog();
            // The activity is started even when no instance exists, as long as the static context
            // has been set.
            if (context != null) {
                CallUtils.recordTimestamp(CallUtils.keyPushReceived);
                VideoCallActivity.start(context, VideoCallState.called, fromUsrId, audioOnly);
            }
        }
    };

    /**
     * Warns only when the battery is not charging, level is 5 or below, and a call UI is attached;
     * the check repeats on every battery callback that meets these conditions.
     */
    private IBatteryChangeListener batteryChangeListener = new IBatteryChangeListener() {
        @Override
        public void onBatteryChange(int status, int level) {
            if (status != BatteryManager.BATTERY_STATUS_CHARGING) {
                if (level <= 5) {
                    if (null != mUiCallBack) {
                        showToast(context, context.getResources().getString(R.string.a8f), TOAST_LENGTH_LONG);
                    }
                }
            }
        }
    };

    /**
     * Threshold applied to both transport intensity values reported by the engine.
     */
    private static final int INTENSITY_LOW_LEVEL = 50;

    private ICallInfoListener infoListener = new ICallInfoListener() {
        @Override
        public void onTransportIntensity(int upIntensity, int downIntensity) {
            // Example: up 30, down 80 gives the uplink warning; up 80, down 30 gives the downlink
            // warning. Up 0, down 0 fails both tests and reaches the third branch. Other cases
            // where both are below 50 show nothing.
            if(upIntensity < INTENSITY_LOW_LEVEL && downIntensity >= INTENSITY_LOW_LEVEL) {
                //上行带宽不足
                showToast(context, context.getResources().getString(R.string.a8y), TOAST_LENGTH_LONG);
            }
            else if(upIntensity >= INTENSITY_LOW_LEVEL && downIntensity < INTENSITY_LOW_LEVEL) {
                //下行带宽不足
                showToast(context, context.getResources().getString(R.string.a8z), TOAST_LENGTH_LONG);
            }
            else if(upIntensity == 0 && downIntensity == 0) {
                //特殊场景，带宽极低
                showToast(context, context.getResources().getString(R.string.a8u), TOAST_LENGTH_LONG);

                //推送服务断开时通知底层网络已断开，连接恢复后再把当前网络交给底层重连
                if(!CMNSService.isServerConnected) {
                    // Passing null tells the engine there is no network; mNetworkSwitchTrying
                    // remembers to hand the network back later.
                    mAVEngine.setNetworkStatus(null);               //此时，推送服务已断开
                    mNetworkSwitchTrying = true;
                }
            }

            // The flag is only set while the push service is disconnected. So the reconnect below
            // happens on a later callback, once the service reports connected again.
            if(mNetworkSwitchTrying && CMNSService.isServerConnected) {
                NetworkInfo info = CallUtils.getActiveNetworkInfo(context);
                mAVEngine.setNetworkStatus(info);               //重新恢复连接
                mNetworkSwitchTrying = false;
            }
        }

        @Override
        public void onTotalFlowCost(String callId, int costKb) {
            Logger2.verbose(TAG, "Total flow cost: " + costKb);
        }

        @Override
        public void onTalkingDuration(String callId, int duration) {
            // Converts milliseconds to whole seconds by integer division, for example 65432 gives
            // 65. The label is then refreshed on the main thread.
            mCallTime = duration / 1000;
            if(mMainHandler != null) {
                mMainHandler.post(mTimeClockRunnable);
            }
        }

        @Override
        public void onDebugInfo(String info) {
            // Only while the debug overlay is visible, the info string is split on single spaces
            // and each part is shown on its own line in the status view.
            if(VideoCallFragmentV2.overlayVisible) {
                TextView view = mUiCallBack.getStatusView();
                String[] str_array = info.split(" ");

                StringBuilder sb = new StringBuilder();
                for(String s : str_array) {
                    sb.append(s);
                    sb.append("\n");
                }

                String showDebugInfo = sb.toString();
                view.setText(showDebugInfo);
            }
        }
    };

    //for CMNS state info callback
    private INetworkChangeListener networkChangeListener = new INetworkChangeListener() {
        @Override
        public void onNetworkChanged(NetworkInfo info) {
            // Only a null network, meaning no connection, produces a toast; other network changes
            // are ignored here.
            if(info == null) {
                showToast(context, context.getResources().getString(R.string.a8v), TOAST_LENGTH_LONG);
            }
        }
    };

    private static AlertDialog mGlobalNetworkDialog;

    /**
     * Builds a new dialog on every call and keeps only the latest one in mGlobalNetworkDialog.
     */
    private static void showGlobalDialog(String text) {
        if(context != null) {
            Builder builder = new Builder(context, 3);
            builder.setMessage(text);
            builder.setPositiveButton(context.getString(R.string.a91), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    hideGlobalDialog();
                }
            });
            mGlobalNetworkDialog = builder.create();
            mGlobalNetworkDialog.setCanceledOnTouchOutside(false);
            // The system alert window type lets the dialog appear over other apps from a
            // non-activity context; it needs the system alert window permission.
            mGlobalNetworkDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            mGlobalNetworkDialog.show();
        }
    }

    /**
     * Safe to call repeatedly; after the first call the field is null and later calls do nothing.
     */
    private static void hideGlobalDialog() {
        if(mGlobalNetworkDialog != null) {
            mGlobalNetworkDialog.dismiss();
            mGlobalNetworkDialog = null;
        }
    }

    //-----------------------------------------------logic function----------------------------------------------
    private OpenAVEngine mAVEngine;
    /**
     * The current call screen, or null when none is attached; setUICallback replaces it and
     * destroy clears it.
     */
    private CallView mUiCallBack;
    /**
     * True for an audio call; set by prepare and by an incoming call notification.
     */
    private boolean mIsAudioMode;
    /**
     * Set when a video call dropped to audio, either by the peer answering audio only or by a
     * successful switch.
     */
    private boolean mVideoToAudio;
    private boolean mBeenHungup;
    private TextView mTimeView;
    /**
     * Call duration in whole seconds, taken from the engine's talking duration callback.
     */
    private int mCallTime = 0;
    /**
     * Created lazily the first time a signalling message arrives before the engine is
     * communicating.
     */
    private ArrayList<String> messageQueue;
    private Toast mCustomToast;
    private ServiceClientProxy mLogTicket;
    /**
     * Posted by showToast to cancel the custom toast after the chosen duration.
     */
    private Runnable customToastRunnalbe = new Runnable() {
        @Override
        public void run() {
            hideToast();
        }
    };
    /**
     * Toast 的纵向偏移，单位 dp
     */
    private static final int TOAST_OFFSET_Y = 20;

    /**
     * Main-thread handler shared by every instance; destroy sets it to null, and the methods that
     * post to it recreate it when they find null.
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());

    private String pushMsg;

    /**
     * Renders mCallTime through CallUtils.formatDuration into the label added by
     * startVideoCallTimer.
     */
    private Runnable mTimeClockRunnable = new Runnable() {

        @Override
        public void run() {
            if (null != mTimeView) {
                mTimeView.setText("" + CallUtils.formatDuration(mCallTime));
            }
        }
    };

    /**
     * Does nothing for a null context or an empty message. Any pending hide is removed first, so
     * an earlier toast's timer cannot cut the new toast short. A fresh view is inflated each time,
     * while one Toast object is reused. The hide is then scheduled after toastDuration
     * milliseconds.
     */
    public void showToast(Context context, String pMsg, int toastDuration) {
        if(context == null || TextUtils.isEmpty(pMsg)) {
            return;
        }
        if(mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        mMainHandler.removeCallbacks(customToastRunnalbe);

        View toastView = LayoutInflater.from(context).inflate(R.layout.oa, null);
        TextView toastLabel = (TextView) toastView.findViewById(R.id.aix);
        toastLabel.setText(pMsg);
        if(mCustomToast == null) {
            mCustomToast = new Toast(context);
        }
        mCustomToast.setView(toastView);
        mCustomToast.setGravity(Gravity.CENTER, 0, DisplayUtils.dip2px(context, TOAST_OFFSET_Y));
        mCustomToast.show();
        mMainHandler.postDelayed(customToastRunnalbe, toastDuration);
    }

    public void hideToast() {
        if(mCustomToast != null) {
            mCustomToast.cancel();
        }
    }

    /**
     * called when the call ends
     */
    private void destroyUI() {
        // The logged value is true when no CallView is attached, in which case nothing else
        // happens.
        Logger2.debug(TAG, "Destroy UI: " + (mUiCallBack == null));
        if (mUiCallBack != null) {
            mUiCallBack.showControls();
        }
    }

    //-----------------------------------------------singleton create&get----------------------------------------------
    private static MediaEngine instance;
    private static Context context;

    /**
     * Synchronized, so two threads that both saw a null instance in getInstance still create only
     * one MediaEngine.
     */
    private synchronized static void syncInstance(Context context) {
        if (instance == null) {
            instance = new MediaEngine(context);
        }
    }

    /**
     * The context argument is only used when the singleton is created; later calls return the
     * existing instance and ignore it.
     */
    public static MediaEngine getInstance(Context context) {
        if (instance == null) {
            syncInstance(context);
        }
        return instance;
    }


    //////////////////////////////////////functions for public calling/////////////////////////////////
    private synchronized void destroy() {
        // The incoming call and log upload listeners are not detached here; they are static and
        // stay registered on the engine.
        if (mAVEngine != null) {
            mAVEngine.setCallStatusListener(null);
            mAVEngine.setCallErrorListener(null);
            mAVEngine.setCallInfoListener(null);
            mAVEngine.setNetworkChangeListener(null);
            mAVEngine.setBatteryChangeListener(null);
            mAVEngine.closeNativeCrashCatch();
            mAVEngine = null;
        }
        mUiCallBack = null;
        mTimeView = null;
        mLogTicket = null;
        // Static methods and the constructor recreate this handler when they find it null.
        mMainHandler = null;
        mTimeClockRunnable = null;
        customToastRunnalbe = null;
    }

    /**
     * A later getInstance builds a fresh MediaEngine, reusing the static fields left behind by
     * this one.
     */
    public synchronized static void destroyInstance() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Forwards the log line to the conference library only while a singleton exists; null lines
     * are dropped.
     */
    public static void perfLog(String log) {
        if (hasInstance() && log != null) {
            TBConfExternal.OnAppLog(log);
        }
    }

    public static boolean isPhoneSupport() {
        // Returns false only for one specific device model; every other model counts as supported.
        return !Build.MODEL.equals("ZTE U930");
    }

    public static void addFlags(int flag) {
        // Bit operations on the shared call flags. Example: addFlags(0x4 | 0x1), then
        // clearFlags(0x1), leaves 0x4.
        mFlags |= flag;
    }

    public static void clearFlags(int flag) {
        mFlags &= ~flag;
    }

    public static int getFlags() {
        return mFlags;
    }

    public static void resetFlags() {
        mFlags = 0;
    }

    public boolean checkRecordAudioPermission(Context context) {
        boolean isOk = false;
        if (context != null) {
            String permission = "android.permission.RECORD_AUDIO";
            // Checks the permission for the calling process or this app; a null context gives
            // false.
            int res = context.checkCallingOrSelfPermission(permission);
            isOk = (res == PackageManager.PERMISSION_GRANTED);
        }
        return isOk;
    }

    public boolean isBackground(Context context) {
        boolean isBackground = false;
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // Finds this app's process by package name. Any importance other than foreground
            // counts as background. If the process is not listed, the result is false.
            for (RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isBackground = true;
                    }
                    break;
                }
            }
        }
        return isBackground;
    }

    //set listener
    public void setUICallback(CallView listener) {
        mUiCallBack = listener;
    }

    //set render
    public void setVideoWindows(FrameLayout localLayout, FrameLayout remoteLayout) {
        if(mAVEngine != null) {
            // Render windows are created with the static context, not the layouts' own contexts.
            mAVEngine.createWindows(context, localLayout, remoteLayout);
        }
    }

    //start timer
    public void startVideoCallTimer() {
        // Does not start a clock. It only attaches the time label, whose text is updated each time
        // onTalkingDuration posts mTimeClockRunnable.
        if (mTimeView == null || mUiCallBack == null) {
            Logger2.warn(TAG, "start timer failed!");
            return;
        }
        // A negative duration is reset to 0 so the label does not show a negative time.
        if (mCallTime <= 0) {
            mCallTime = 0;
        }

        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The parent check stops the label being added twice, since adding a View that
                    // already has a parent throws.
                    if (mTimeView.getParent() == null) {
                        mUiCallBack.getVideoContainer().addView(mTimeView);
                    }
                }
            });
        }
    }

    public void setVideoToAudio(boolean videoToAudio) {
        mVideoToAudio = videoToAudio;
    }

    public boolean beAudioTalking() {
        // Equivalent to mIsAudioMode || mVideoToAudio: true for audio calls and for video calls
        // that fell back to audio.
        return (mIsAudioMode) || (!mIsAudioMode && mVideoToAudio);
    }

    public boolean isBeenHungup() {
        return mBeenHungup;
    }

    public boolean isCaller() {
        // Without an engine, for example after destroy, the side is reported as not the caller.
        return mAVEngine != null ? mAVEngine.isCaller() : false;
    }

    public boolean hasMultipleCameras() {
        return mAVEngine != null ? mAVEngine.hasMultipleCameras() : false;
    }

    public int getCallTime() {
        return mCallTime;
    }

    /**
     * Uses the installed package's version name, falling back to the conference library's own
     * version constant when the context is null or the package lookup fails.
     */
    private String getVersionName(Context context) {
        String versionName;
        if (context == null) {
            versionName = TBConfExternal.AppVersion;
        } else {
            try {
                PackageInfo pi = context
                        .getPackageManager()
                        .getPackageInfo(
                                context.getPackageName(),
                                0
                        );
                versionName = pi.versionName;

            } catch (NameNotFoundException e) {
                versionName = TBConfExternal.AppVersion;
            }
        }
        return versionName;
    }

    //prepare and register to TBConf SDK
    public void register(String userID, String userName) {
        // Registers the user with the engine without a pushed signalling message.
        mAVEngine.registerUser(userID, userName, getVersionName(context));
    }

    public void register(String userID, String userName, String msgContent) {
        Logger2.debug(TAG, "register call");
        pushMsg = msgContent;
        // Registers first and then feeds the pushed message at once, so the engine knows the user
        // before it handles the signal.
        mAVEngine.registerUser(userID, userName, getVersionName(context));
        mAVEngine.receiveSignalMsg(msgContent);
    }

    //prepare
    public void prepare(boolean isAudio, String peerID, boolean isComingCall) {
        // The mode is stored before the engine is told, so onPrepared sees the right value when it
        // fires.
        mIsAudioMode = isAudio;
        if (isAudio) {
            mAVEngine.prepareAudioCall(peerID, isComingCall);
        } else {
            mAVEngine.prepareVideoCall(peerID, isComingCall);
        }
    }

    public boolean isPrepared() {
        return mAVEngine != null ? mAVEngine.isCommunicating() : false;
    }

    /**
     * Synchronized, so queueing and replaying do not interleave. Messages are queued while the
     * engine is not communicating. The next message after that is appended, and the whole queue is
     * replayed in arrival order and then cleared. Example: A and B arrive early, C later, so the
     * engine gets A, B, C. Null messages, or calls with no engine, are dropped.
     */
    public synchronized void receiveSignalMsg(String msgContent) {
        if (null != msgContent && mAVEngine != null) {
            if (mAVEngine.isCommunicating()) {
                if (messageQueue != null) {
                    messageQueue.add(msgContent);
                    for (int i = 0; i < messageQueue.size(); i++) {
                        mAVEngine.receiveSignalMsg(messageQueue.get(i));

                    }
                    messageQueue.clear();
                } else {
                    mAVEngine.receiveSignalMsg(msgContent);
                }
            } else {
                if (messageQueue == null) {
                    messageQueue = new ArrayList<String>();
                }
                messageQueue.add(msgContent);
            }
        }
    }

    public void setDefaultState(VideoCallState state) {
        if(mAVEngine != null) {
            mAVEngine.initState(state);
        }
    }

    public VideoCallState getState() {
        // Without an engine, the state reads as hungup.
        return mAVEngine != null ? mAVEngine.getCallState() : VideoCallState.hungup;
    }

    public void startPreview() {
        if (mAVEngine != null) {
            mAVEngine.startPreview();
        }
    }

    public void stopPreview() {
        if (mAVEngine != null) {
            mAVEngine.stopPreview();
        }
    }

    public void startCall(boolean isSendVideo) {
        if(mAVEngine != null) {
            // true starts a video call and false an audio call; without an engine nothing happens.
            if(isSendVideo) {
                mAVEngine.startVideoCall();
            }
            else {
                mAVEngine.startAudioCall();
            }
        }
    }

    //hungup
    public void hangup(int reason) {
        // Like the other call controls below, this is forwarded only while the engine reports
        // isCommunicating; otherwise the call does nothing.
        if (mAVEngine.isCommunicating()) {
            mAVEngine.hungupCall(reason);
        }
    }

    //reject
    public void reject() {
        if (mAVEngine.isCommunicating()) {
            mAVEngine.rejectCall();
        }
    }

    //accept video call
    public void accept() {
        if (mAVEngine.isCommunicating()) {
            // After accepting, the time label is attached so later duration callbacks have
            // somewhere to show the time.
            mAVEngine.acceptVideoCall();
            startVideoCallTimer();
        }
    }

    //accept but audio only
    public void acceptAudioOnly() {
        if (mAVEngine.isCommunicating()) {
            mAVEngine.acceptAudioOnly();
            startVideoCallTimer();
        }
    }

    //change to audio only
    public void audioOnly() {
        if (mAVEngine.isCommunicating()) {
            mAVEngine.changeToAudioOnly();
        }
    }

    //switch camera
    public void toggleCamera() {
        if (mAVEngine.isCommunicating()) {
            mAVEngine.toggleCamera();
        }
    }

    //switch local and remote video
    public void doSwitchWindows() {
        if(mAVEngine != null) {
            mAVEngine.switchVideoWindows();
        }
    }

    public boolean isLocalVideoInFront() {
        return mAVEngine != null ? mAVEngine.isLocalVideoInFront() : false;
    }

    public boolean isSupportWindowSwitching() {
        // Window switching is reported as supported on every device.
        return (true);
    }

    //mic mute
    public void muteMic(boolean mute) {
        if (mAVEngine.isCommunicating()) {
            mAVEngine.muteMic(mute);
        }
    }

    //set audio router
    public void setAudioRouterMode(int type) {
        // The type is passed through unchanged to the engine.
        if(mAVEngine != null) {
            mAVEngine.setAudioRouterMode(type);
        }
    }

    public void setAudioPlayout(boolean on) {
        if(mAVEngine != null) {
            mAVEngine.setAudioPlayout(on);
        }
    }

    public void setVideoFilter(FilterType filter) {
        if (mAVEngine != null) {
            mAVEngine.setVideoFilter(filter);
        }
    }

    public void setVideoBeauty(int beauty) {
        if (mAVEngine != null) {
            mAVEngine.setVideoBeauty(beauty);
        }
    }

    /**
     * Only logs the outcome of a log post; failures are not retried.
     */
    private Callback<Map<String, Object>> sendlogCallback = new SelrovelApiCallback<Map<String, Object>>() {

        @Override
        public void onSuccess(Map<String, Object> stringObjectMap) {
            Logger2.debug(TAG, "Voip ok");
        }

        @Override
        public void onNetworkException(NetworkException e) {
            Logger2.debug(TAG, "Voip NetworkException");
        }

        @Override
        public void onServiceException(ServiceException e) {
            Logger2.debug(TAG, "Voip ServiceException");
        }
    };

    private Map<String, Object> buildParam(Object[][] params) {
        // Every request carries the current session's access token along with the given
        // parameters.
        return MapTool.create().put("access_token", UserSession.getInstance().getAccessToken()).putAll(params).value();
    }

    public void sendLogMsg(String logMsg) {
        // The HTTP client is created on the first call and reused afterwards; destroy sets it back
        // to null.
        if (mLogTicket == null) {
            mLogTicket = new ServiceClientProxy("https://vlog.video.example/vlog/post");
        }
        mLogTicket.doPost(buildParam(new Object[][]{{"logmsg", logMsg}}), sendlogCallback);
    }


    public boolean hasVoipSession(String msg) {
        //如果存储的正在通话人Id与当前呼叫不是同一个人，后者不能呼叫
        int currCallState = mAVEngine.mCallState.ordinal();
        boolean hasCall = currCallState >= VideoCallState.calling.ordinal() && currCallState < VideoCallState.hungup.ordinal();
        boolean isHasSession = !TextUtils.isEmpty(sCurrCalleeId) && sCurrCalleeId.equals(msg);

        // True when a call is in progress (from calling up to, but not including, hungup) and msg
        // is not the current peer. Example: in a call with "u1", msg "u2" gives true and "u1"
        // gives false; with no call in progress the result is false.
        return hasCall && !isHasSession;
    }

    /**
     * Display name of the current peer, cleared together with sCurrCalleeId when the call hangs
     * up.
     */
    private static String sCurrCallName = "";

    public String getCurrCallName() {
        return sCurrCallName;
    }

    public void setCurrCallName(String currCallName) {
        sCurrCallName = currCallName;
    }

    public void setCurrCalleeId(String uid) {
        // Stored statically, so the id survives destroyInstance until onHangup or another set
        // replaces it.
        sCurrCalleeId = uid;
    }
}
