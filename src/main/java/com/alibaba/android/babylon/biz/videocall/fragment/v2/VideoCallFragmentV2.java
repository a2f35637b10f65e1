/*
 * Runs the screen for a one-to-one audio or video call. It reads the call state, peer id and call
 * mode from the host activity, which must implement CallStateProvider. It then registers itself as
 * the UI callback of the shared MediaEngine and rebuilds its views from the engine's state
 * whenever that state changes. Engine setup runs on a background HandlerThread through MSG_INIT,
 * and the main-thread handler then loads the peer's profile and redraws. Buttons, a draggable
 * small video window, a headset receiver, a proximity sensor and a phone-state listener all act on
 * the shared fields callState, audioOnly, speakerOn and micMuted. Ending the call goes through
 * showControls or onDestroy, and the hangupHandled flag keeps the hangup, end toast and call
 * record to at most one run.
 */
package com.alibaba.android.babylon.biz.videocall.fragment.v2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.biz.videocall.view.VideoLoadingView;
import com.alibaba.android.babylon.common.base.fragment.FragmentBase;
import com.alibaba.android.babylon.common.media.VoiceModeManager;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.im.chat.job.AbsMiniMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniVoipMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniVoipVoiceMsgSendJob;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.BlurRemoteImageView;
import com.alibaba.android.babylon.widget.CircularRemoteImageView;
import com.android.internal.telephony.PhoneState;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.MessageVoipVO;
import com.selrovel.openapi.model.UserProfileVO;
import com.selrovel.openapi.model.UserProfileWithRelationVO;
import com.selrovel.sdk.android.Selrovel;
import com.taobao.conf.ITBConfCallback;
import com.taobao.conf.TBConfExternal;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.voipengine.MediaEngine;
import org.webrtc.voipengine.OpenAVEngine;
import org.webrtc.voipengine.VoipRinger;

import unnamed.CallStateProvider;
import unnamed.CallUtils;
import unnamed.CallView;
import unnamed.Contact2;
import unnamed.DisplayUtils;
import unnamed.EffectAdapter;
import unnamed.FriendsCache;
import unnamed.ImageLoaderManager;
import unnamed.SelrovelApiCallback;
import unnamed.SelrovelCacheHelper;
import unnamed.Logger2;
import unnamed.PreferenceUtils;
import unnamed.UserSession;
import unnamed.StatsTracker;
import unnamed.AudioRouter;
import unnamed.AudioControllerFactory;

public class VideoCallFragmentV2 extends FragmentBase implements CallView {

    final private static String TAG = VideoCallFragmentV2.class.getSimpleName();

    /**
     * Static, so its value survives when the fragment is recreated; a press on the avatar held
     * longer than 5000 ms flips it, and initViews applies it to infoPanel and infoText.
     */
    public static volatile boolean overlayVisible = false;

    /**
     * Copied from the engine in initVideoEngine; the small window's touch-up handler swaps windows
     * only while this is true.
     */
    private static boolean supportWindowSwitching = false;
    /**
     * Only ever holds its initial true in this class; it gates whether remoteWindow gets the drag
     * listener and whether that window is reset when a call drops to audio.
     */
    private static boolean touchSwitchEnabled = true;

    /**
     * Both are built lazily, either in initViews or on the first mute-button press during
     * videotalking, and then reused for filterGrid.
     */
    private EffectAdapter mEffectAdapter;
    private List<Contact2> mContactList;

    private TextView nameText;
    private TextView statusText;
    private ImageView loadingImage;
    private RelativeLayout infoLayout;
    private FrameLayout localVideoFrame;
    private FrameLayout remoteVideoFrame;
    private BlurRemoteImageView blurBackground;

    private RelativeLayout remoteAvatarLayout;

    private RelativeLayout calleeLayout;
    private RelativeLayout filterCover;

    /**
     * Small movable video window: the engine receives it with remoteVideoFrame in setVideoWindows,
     * touchListener drags it, and dismiss makes it visible before swapping the streams.
     */
    private FrameLayout remoteWindow;

    private CircularRemoteImageView avatarImage;
    private VideoLoadingView loadingView;
    private FrameLayout avatarFrame;
    private ImageView cameraSwitchIcon;

    private TextView infoText;
    private View infoPanel;

    private View controlPanel;
    private LinearLayout answerLayout;
    private View rejectButton;
    private View acceptButton;

    private RelativeLayout calleeInfoLayout;
    private TextView videoStatusText;
    private View hangupButton;

    private RelativeLayout controlBar;
    private TextView callActionText;
    private View callActionButton;
    private View handfreeButton;
    private ImageView handfreeIcon;
    private TextView handfreeText;
    private View muteButton;
    private ImageView muteIcon;
    private TextView muteText;

    private RelativeLayout switchBar;
    private View switchToVoiceButton;
    private TextView switchToVoiceText;
    private View ignoreButton;

    private View gridContainer;
    private GridView filterGrid;

    private ImageView speakerIcon;

    private MediaEngine mediaEngine;
    private AudioRouter audioRouter;

    private TelephonyManager telephonyManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * Starts true; onActivityCreated sets it false for audio-only calls that are neither ringing
     * nor dialing, the hands-free button flips it, and the proximity listener reroutes audio only
     * while it is true.
     */
    private boolean speakerOn = true;
    /**
     * Local record of the mute toggle; it is pushed to the engine by the mute button and drives
     * the mute icon in every audio layout.
     */
    private boolean micMuted = false;

    /**
     * Assigned only in setAudioRoute, from the system voice mode at the moment the speaker route
     * is requested.
     */
    private VoiceModeManager.VoiceMode currentVoiceMode;
    /**
     * Seeded from VoiceModeManager in onActivityCreated and overwritten by the hands-free button
     * and the proximity listener; on headset unplug it decides between earpiece and speaker.
     */
    private VoiceModeManager.VoiceMode preferredVoiceMode;

    private VoipRinger ringer;

    private ConnectionVO connection;
    private UserProfileVO userProfile;

    private boolean pendingFlagUnused = false;
    /**
     * True while the video-call controls are shown; onScreenClick flips it, and MSG_HIDE_CONTROLS
     * sets it false.
     */
    private boolean controlsShown = true;
    /**
     * Set in onResume when the host's call mode differs from the cached audioOnly; accepting an
     * audio-only call then also leaves full-screen mode.
     */
    private boolean modeChanged;
    /**
     * Always the inverse of the host's isVideoCall(), re-read in loadIntentArgs, onResume and
     * initVideoEngine.
     */
    private boolean audioOnly;

    private BroadcastReceiver headsetReceiver;
    /**
     * Set by a plug broadcast with state 1; unplug handling runs only if this is true, so a
     * state-0 broadcast with no earlier plug changes nothing.
     */
    private boolean headsetPlugged;

    /**
     * Proximity sensor progress: the first event moves Prepared to Ready, the next accepted event
     * moves it to Running, and isMuted reports true only in Running.
     */
    enum SensorStatus {
        Prepared,
        Ready,
        Running,
    }

    private SensorStatus sensorStatus = SensorStatus.Prepared;

    /**
     * Cached copy of the engine's state; most handlers refresh it from mediaEngine.getState()
     * before acting on it.
     */
    private OpenAVEngine.VideoCallState callState;

    /**
     * Set once by showControls or onDestroy, so the hangup, end toast and end ring happen a single
     * time even if both paths run.
     */
    private boolean hangupHandled = false;
    /**
     * Passed to mediaEngine.hangup; it stays 200 unless setStatusResource replaces it, as the
     * phone listener does with the interruption error code.
     */
    private int hangupCode = 200;
    /**
     * Text shown by showEndToast; button handlers and setStatusText fill it, and an empty value
     * falls back to R.string.a7g.
     */
    private String toastMessage;
    /**
     * Stays null until the conversation lookup started in onActivityCreated returns;
     * sendCallRecord passes it to the send job as it is.
     */
    private String conversationId;
    /**
     * Taken from the host's getCallId(); loadUserData later cuts everything from the first '@' on.
     */
    private String peerId;

    /**
     * Both are zero until the first touch-down on the small window measures the display; zero
     * means not yet measured.
     */
    private int screenHeight;
    private int screenWidth;

    /**
     * Position and size of the small window at its first touch-down; it is restored when a call
     * drops to audiotalking so the window returns to where the layout put it.
     */
    private RelativeLayout.LayoutParams initialLayoutParams;
    /**
     * Time of the last ACTION_DOWN on the avatar, used to measure the long press.
     */
    private long pressStartTime;

    /**
     * Reported by the engine in initVideoEngine; until then it is false and the camera-switch icon
     * stays hidden.
     */
    private boolean hasMultipleCameras;

    /**
     * logicHandler runs on logicThread, uiHandler on the main looper, and releaseHandlers clears
     * all three in onDestroy.
     */
    private HandlerThread logicThread;
    private Handler logicHandler;
    private Handler uiHandler;

    /**
     * Reacts to system telephony state: an incoming ring records the interruption error code and
     * ends this call, going off-hook ends it too, and idle only logs.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Logger2.info(TAG, "[Listener]电话号码:" + incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    Logger2.info(TAG, "[Listener]电话挂断:" + incomingNumber);
                }
                break;
                case TelephonyManager.CALL_STATE_RINGING: {
                    Logger2.info(TAG, "[Listener]等待接电话:" + incomingNumber);
                    MediaEngine.perfLog("user_inCall_system_interruption");
                    // The error code becomes hangupCode, so the hangup sent to the engine carries
                    // it instead of the default 200.
                    VideoCallFragmentV2.this.setStatusResource(ITBConfCallback.ErrorCode.Err_PhoneInInterruption.value());
                    // showControls is the end-call path: it hangs up the engine once and finishes
                    // the host activity.
                    VideoCallFragmentV2.this.showControls();
                }
                break;
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    Logger2.info(TAG, "[Listener]通话中:" + incomingNumber);
                    // A system call going off-hook also ends this call through the same once-only
                    // path.
                    VideoCallFragmentV2.this.showControls();
                }
                break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * The order matters: loadIntentArgs fills audioOnly, callState and peerId that initViews
     * reads, and initHandlers must run before initMediaEngine because that posts MSG_INIT to
     * logicHandler.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadIntentArgs();
        initHandlers();
        initViews();
        initMediaEngine();
        registerListeners();
        // Captures the system voice mode as the starting preference for headset-unplug routing.
        this.preferredVoiceMode = VoiceModeManager.getVoiceMode(this.hostActivity);
        // Created after initMediaEngine has posted MSG_INIT, so engine setup on the logic thread
        // can overlap with the speaker restore below.
        this.audioRouter = AudioControllerFactory.create();
        // A fragment recreated during a talking call restores the speaker state that onDestroy
        // saved as a flag on MediaEngine; for example flag 1 set means the speaker was on, so it
        // is turned on and the flag cleared so it is used once.
        if (this.callState == OpenAVEngine.VideoCallState.audiotalking || this.callState == OpenAVEngine.VideoCallState.videotalking) {
            if ((MediaEngine.getFlags() & 1) != 0) {
                this.audioRouter.turnOnSpeaker();
                MediaEngine.clearFlags(1);
            } else if ((MediaEngine.getFlags() & 0x10) != 0) {
                this.audioRouter.turnOffSpeaker();
                MediaEngine.clearFlags(16);
            }
        }
        // For audio-only calls with the speaker off, an incoming ring turns the speaker on,
        // dialing leaves everything as is, and any other state just records speakerOn as false so
        // the icons match.
        if (this.audioOnly && !this.audioRouter.isSpeakerOn()) {
            if (this.callState == OpenAVEngine.VideoCallState.called) {
                this.audioRouter.turnOnSpeaker();
            } else if (this.callState != OpenAVEngine.VideoCallState.calling) {
                this.speakerOn = false;
            }
        }

        // A recreated fragment in a talking state restarts the call timer on the shared engine.
        if ((this.callState == OpenAVEngine.VideoCallState.audiotalking || this.callState == OpenAVEngine.VideoCallState.videotalking) && this.mediaEngine != null) {
            this.mediaEngine.startVideoCallTimer();
        }

        // Looks up the conversation with the peer; its id is only stored here for sendCallRecord
        // to use later.
        List<String> receiverIds = new ArrayList<>();
        receiverIds.add(this.peerId);
        Selrovel.getMessageService().getConversation(null, receiverIds, new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object o) {
                this.handleConversation((ConversationVO) o);
            }

            public void handleConversation(ConversationVO result) {
                conversationId = result.getId();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // audioOnly always takes the inverse of the host's isVideoCall(); loadIntentArgs and
        // initVideoEngine do the same.
        boolean newMode = !((CallStateProvider) this.hostActivity).isVideoCall();
        // When the host now reports a different mode, leaving video stops the camera preview
        // first, and proximity screen-off is enabled if the sensor has already reached Running.
        if (this.audioOnly != newMode) {
            if (!this.audioOnly) {
                if (this.mediaEngine != null)
                    this.mediaEngine.stopPreview();
                if (this.isMuted()) {
                    TBConfExternal.enableProximityOffscreen(this.hostActivity);
                }
            }
            this.audioOnly = newMode;
            this.modeChanged = true;
        }
        // Re-read from the engine because the state may have changed while the fragment was
        // paused.
        if (this.mediaEngine != null) {
            this.callState = this.mediaEngine.getState();
        }
        Logger2.debug(TAG, "onResume state: " + this.callState.toString());
        // Records when the dialing or ringing screen came up, feeding the timing report sent in
        // onDestroy.
        if (this.callState == OpenAVEngine.VideoCallState.calling) {
            CallUtils.recordTimestamp(CallUtils.keyCallingUp);
        } else if (this.callState == OpenAVEngine.VideoCallState.called) {
            CallUtils.recordTimestamp(CallUtils.keyCalledUp);
        }
        refreshView();
        // Returning to a video call forces the controls back to visible and shows the status bar
        // while keeping content laid out under it.
        if (this.callState == OpenAVEngine.VideoCallState.videotalking) {
            if (!this.controlsShown) {
                this.controlsShown = true;
            }
            setFullScreen(false, true);
        }

        // Ringing states resume the loading animation and the ring tone; startRinging does nothing
        // if the ringer is already playing.
        if (callState == OpenAVEngine.VideoCallState.called || callState == OpenAVEngine.VideoCallState.calling) {
            if (null != loadingView)
                loadingView.startLoading();
            startRinging(0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending auto-hide so it cannot fire while paused; onResume and later clicks
        // schedule a new one.
        uiHandler.removeMessages(MSG_HIDE_CONTROLS);
        if (null != loadingView)
            loadingView.stopLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.debug(TAG, "On destroy really.");
        // Handlers are released first, so the hangup below calls resetView, showEndToast,
        // hangupEngine and startRinging directly instead of going through showControls, which
        // needs uiHandler.
        releaseHandlers();
        unregisterListeners();
        TBConfExternal.disableProximityOffscreen(this.hostActivity);
        this.callState = this.mediaEngine.getState();
        // Outside audiotalking the call is torn down here if nothing has ended it yet, the speaker
        // is forced back on, and the collected timestamps are sent to the engine as a log message
        // and then cleared.
        if (this.callState != OpenAVEngine.VideoCallState.audiotalking) {
            if (!this.hangupHandled) {
                resetView();
                showEndToast();
                hangupEngine();
                this.startRinging(1);
                this.hangupHandled = true;
            }
            // The router reference is dropped after the speaker is restored; no later method of
            // this instance is expected to route audio.
            this.audioRouter.forceSpeakerOn();
            this.audioRouter = null;

            CallUtils.recordTimestamp(CallUtils.keyActivityDestroy);
            if (this.mediaEngine != null) {
                String timeInfo = CallUtils.buildTimingReport();
                this.mediaEngine.sendLogMsg(timeInfo);
                Logger2.verbose(TAG, "Time Information:" + timeInfo);
                CallUtils.clearTimestamps();
            }
        } else {
            if (audioRouter != null) {
                if (this.audioRouter.isSpeakerOn()) {
                    MediaEngine.addFlags(1);
                } else {
                    MediaEngine.addFlags(16);
                }
            }
        }
    }

    /**
     * Builds a call-record message and queues it with SendJobService. A caller whose state is
     * anything but calling reports CONNECT, while a caller still dialing and any callee report
     * NO_CONNECT; for example a caller who hangs up after the peer answered sends CONNECT with the
     * engine's call time as duration.
     */
    public void sendCallRecord() {
        final String status;
        if (mediaEngine.isCaller()) {
            if (callState == OpenAVEngine.VideoCallState.calling) {
                status = "NO_CONNECT";
            } else {
                status = "CONNECT";
            }
        } else {
            status = "NO_CONNECT";
        }

        MessageVoipVO vo = new MessageVoipVO();
        vo.setCalleeId(this.peerId);
        vo.setCallerId(UserSession.getInstance().getUid());
        vo.setDuration(mediaEngine.getCallTime());
        vo.setStatus(status);
        List<String> receiverIds = new ArrayList<String>();
        receiverIds.add(this.peerId);
        AbsMiniMsgSendJob voipJob = null;
        // Video calls use MiniVoipMsgSendJob and audio-only calls MiniVoipVoiceMsgSendJob, both
        // with the same receivers, label and category.
        if (!audioOnly) {
            voipJob = new MiniVoipMsgSendJob(conversationId, receiverIds, "exit_burned", vo, TaskCategory.PSMS);
        } else {
            voipJob = new MiniVoipVoiceMsgSendJob(conversationId, receiverIds, "exit_burned", vo, TaskCategory.PSMS);
        }
        voipJob.setMsgJobType(1);
        voipJob.setReferenceId(null);
        // The job is stored for the offline send service rather than sent inline, so this returns
        // right after saving.
        SendJobService.saveJob(hostActivity, voipJob);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nx;
    }


    private void initMediaEngine() {
        // The engine is a process-wide singleton, and setUICallback makes this fragment the
        // CallView it reports state changes to.
        this.mediaEngine = MediaEngine.getInstance(BBLApplication.getInstance());
        this.mediaEngine.setUICallback(this);
        // MSG_INIT is handled on the logic thread, where initVideoEngine runs and then asks the
        // main thread to show the peer's data.
        Message msg = Message.obtain();
        msg.what = MSG_INIT;
        if (this.logicHandler != null) {
            this.logicHandler.sendMessage(msg);
        }
        Log.v(TAG, "initSDKandData");
    }

    private void initViews() {
        nameText = ((TextView) this.rootView.findViewById(R.id.rd));
        infoLayout = ((RelativeLayout) this.rootView.findViewById(R.id.ai8));
        statusText = ((TextView) this.rootView.findViewById(R.id.ai9));
        loadingImage = ((ImageView) this.rootView.findViewById(R.id.ai_));
        // The loading image must carry an AnimationDrawable or this cast fails; starting it from
        // post defers the start to the view's message queue.
        final AnimationDrawable imgloadingAnimationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        loadingImage.post(new Runnable() {
            @Override
            public void run() {
                imgloadingAnimationDrawable.start();
            }
        });

        localVideoFrame = ((FrameLayout) this.rootView.findViewById(R.id.aia));
        remoteVideoFrame = ((FrameLayout) this.rootView.findViewById(R.id.ahw));
        remoteAvatarLayout = ((RelativeLayout) this.rootView.findViewById(R.id.ahx));
        blurBackground = (BlurRemoteImageView) rootView.findViewById(R.id.ahy);
        calleeLayout = ((RelativeLayout) this.rootView.findViewById(R.id.ahz));
        filterCover = (RelativeLayout) rootView.findViewById(R.id.ai0);
        filterCover.setOnClickListener(clickListener);
        remoteWindow = (FrameLayout) rootView.findViewById(R.id.ai3);
        // Only video calls get the drag-and-tap listener on the small window.
        if (!audioOnly && touchSwitchEnabled) {
            remoteWindow.setOnTouchListener(touchListener);
        }
        avatarFrame = ((FrameLayout) this.rootView.findViewById(R.id.ai5));
        loadingView = ((VideoLoadingView) this.rootView.findViewById(R.id.ai6));

        avatarImage = (CircularRemoteImageView) this.rootView.findViewById(R.id.ai7);
        // The touch handler consumes every event on the avatar; only a press released more than
        // 5000 ms later flips the shared overlayVisible flag and the info views with it.
        avatarImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger2.debug(TAG, "touch:" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        pressStartTime = System.currentTimeMillis();
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        long time = System.currentTimeMillis() - pressStartTime;
                        Logger2.debug(TAG, "up time:" + time);
                        // Example: a press held 6000 ms toggles the overlay, one held 3000 ms does
                        // nothing.
                        if (time > 5000) {
                            if (overlayVisible) {
                                overlayVisible = false;
                                infoText.setVisibility(View.GONE);
                                infoPanel.setVisibility(View.GONE);
                            } else {
                                overlayVisible = true;
                                infoText.setVisibility(View.VISIBLE);
                                infoPanel.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
                return true;
            }
        });
        cameraSwitchIcon = ((ImageView) this.rootView.findViewById(R.id.ai4));
        cameraSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.debug(TAG, "toggle camera");
                if (mediaEngine != null) {
                    mediaEngine.toggleCamera();
                }
            }
        });
        // hasMultipleCameras is still false here because initVideoEngine runs later on the logic
        // thread, so the icon starts hidden; refreshView shows it once the engine reports several
        // cameras.
        setCameraSwitchVisible(!audioOnly);
        infoPanel = this.rootView.findViewById(R.id.aie);
        infoText = ((TextView) this.rootView.findViewById(R.id.aif));
        // Applies the static overlay flag, so a toggle made on an earlier instance carries over.
        if (overlayVisible) {
            infoPanel.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.VISIBLE);
        } else {
            infoPanel.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
        }
        this.controlPanel = this.rootView.findViewById(R.id.aic);
        this.answerLayout = ((LinearLayout) this.rootView.findViewById(R.id.aht));
        this.rejectButton = this.rootView.findViewById(R.id.ahu);
        this.rejectButton.setOnClickListener(clickListener);
        this.acceptButton = this.rootView.findViewById(R.id.ahv);
        this.acceptButton.setOnClickListener(clickListener);
        this.calleeInfoLayout = ((RelativeLayout) this.rootView.findViewById(R.id.ahq));
        this.videoStatusText = ((TextView) this.rootView.findViewById(R.id.ahs));
        this.hangupButton = this.rootView.findViewById(R.id.ahr);
        hangupButton.setOnClickListener(clickListener);


        this.controlBar = ((RelativeLayout) this.rootView.findViewById(R.id.ahh));
        callActionText = ((TextView) this.rootView.findViewById(R.id.ahj));
        callActionButton = rootView.findViewById(R.id.ahi);
        callActionButton.setOnClickListener(clickListener);
        handfreeIcon = ((ImageView) this.rootView.findViewById(R.id.ahl));
        handfreeText = ((TextView) this.rootView.findViewById(R.id.ahm));
        handfreeButton = this.rootView.findViewById(R.id.ahk);
        handfreeButton.setOnClickListener(clickListener);
        muteIcon = ((ImageView) this.rootView.findViewById(R.id.aho));
        muteText = ((TextView) this.rootView.findViewById(R.id.ahp));
        // Audio-only calls show the mute toggle with its current state from the start.
        if (audioOnly) {
            this.muteIcon.setImageResource(getMuteIcon(this.micMuted));
            muteText.setText(getString(R.string.a3z));
        }
        muteButton = rootView.findViewById(R.id.ahn);
        muteButton.setOnClickListener(clickListener);


        switchBar = ((RelativeLayout) this.rootView.findViewById(R.id.ahb));
        switchToVoiceText = ((TextView) rootView.findViewById(R.id.ahg));
        switchToVoiceButton = this.rootView.findViewById(R.id.ahe);
        switchToVoiceButton.setOnClickListener(clickListener);
        speakerIcon = ((ImageView) this.rootView.findViewById(R.id.ahd));
        speakerIcon.setImageResource(getSpeakerIcon(speakerOn));
        ignoreButton = this.rootView.findViewById(R.id.ahc);
        ignoreButton.setOnClickListener(clickListener);


        gridContainer = rootView.findViewById(R.id.aid);
        filterGrid = (GridView) gridContainer.findViewById(R.id.aii);
        // The effect grid is filled from Contact2.getContacts() once and keeps the same list for
        // the fragment's lifetime.
        if (mContactList == null) {
            mContactList = Contact2.getContacts();
        }
        if (mEffectAdapter == null) {
            mEffectAdapter = new EffectAdapter(getActivity(), mContactList);
        }
        bindGrid(filterGrid, mEffectAdapter);


    }

    private void loadUserData() {
        Log.v(TAG, "initUserData");
        // Strips anything after the first '@', for example "abc@host" becomes "abc";
        // initVideoEngine has already passed the unstripped id to the engine by this point.
        if (this.peerId.contains("@")) {
            this.peerId = this.peerId.split("@")[0];
        }

        // A cached friend wins and ends the lookup, and getAvatarUrl and getDisplayName then read
        // from connection.
        this.connection = FriendsCache.getFriend(this.peerId);
        if (this.connection == null) {
            // Without a friend entry the cached profile is tried, and only a missing profile
            // triggers the network request below.
            this.userProfile = SelrovelCacheHelper.getInstance().getUserProfileWithRelation(this.peerId);
        } else {
            return;
        }

        if (null == this.userProfile) {
            Selrovel.getUserService().getUserProfileWithRelationVO(this.peerId, new SelrovelApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleUserProfile((UserProfileWithRelationVO) o);
                }

                // On success the profile is cached, stored for later redraws, and applied to the
                // name, avatar and blurred background, preferring the alias over the name.
                public void handleUserProfile(UserProfileWithRelationVO result) {
                    if (null != result) {
                        SelrovelCacheHelper.getInstance().saveUserProfileWithRelation(result);
                        userProfile = result;
                        nameText.setText(TextUtils.isEmpty(result.getAliasName()) ? result.getName() : result.getAliasName());
                        avatarImage.loadImageWithOptions(resizeAvatar(result.getAvatar()), ImageLoaderManager.getImageOptions().avatarOptions);
                        blurBackground.loadImage(resizeAvatar(result.getAvatar()), ImageLoaderManager.getImageOptions().avatarOptions);
                    }
                }
            });
       }
    }


    private void initVideoEngine() {
        // Runs on the logic thread through MSG_INIT; callState must already be set by
        // loadIntentArgs or the log call fails.
        Log.v(TAG, "initVideo" + this.callState.name());
        if (this.mediaEngine != null) {
            // Re-syncs audioOnly with the host in case the mode changed before this message was
            // handled.
            if (this.audioOnly != ((CallStateProvider) this.hostActivity).isVideoCall()) {
                this.audioOnly = !((CallStateProvider) this.hostActivity).isVideoCall();
            }
            if (!this.audioOnly) {
                // Video calls bind both video containers to the engine before the local preview
                // starts.
                mediaEngine.setVideoWindows(remoteVideoFrame, remoteWindow);
                mediaEngine.startPreview();
            }
            // Dialing and pre-dial states register the current user and prepare as caller (last
            // argument false); an incoming call prepares with true; any other state skips
            // preparation.
            if (this.callState == OpenAVEngine.VideoCallState.calling || this.callState == OpenAVEngine.VideoCallState.prepared) {
                Log.v(TAG, "prepare  for audio/video");
                mediaEngine.register(UserSession.getInstance().getUid(), UserSession.getInstance().getLoginId());
                mediaEngine.prepare(this.audioOnly, this.peerId, false);
            } else if (this.callState == OpenAVEngine.VideoCallState.called) {
                mediaEngine.prepare(this.audioOnly, this.peerId, true);
            }
            // Capabilities are cached after preparation for the touch handler and
            // setCameraSwitchVisible.
            supportWindowSwitching = mediaEngine.isSupportWindowSwitching();
            hasMultipleCameras = mediaEngine.hasMultipleCameras();
        }
    }

    private void bindGrid(GridView gridView, EffectAdapter adapter) {
        if ((gridView != null) && (adapter != null)) {
            gridView.setAdapter(adapter);
            // One column per item lays every effect out in a single row.
            gridView.setNumColumns(adapter.getCount());
            // A transparent selector removes the default highlight on press.
            gridView.setSelector(new ColorDrawable(0));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                }
            });
        }
    }

    private void loadIntentArgs() {
        // The host activity must implement CallStateProvider; these three values drive the first
        // layout.
        this.callState = ((CallStateProvider) this.hostActivity).getCallState();
        this.peerId = ((CallStateProvider) this.hostActivity).getCallId();
        this.audioOnly = !((CallStateProvider) this.hostActivity).isVideoCall();
    }

    private void registerListeners() {
        // Handles headset plug changes. State 1 (plugged) routes to the earpiece with mode 0. A
        // later unplug routes back by preferredVoiceMode, EarPhone giving the earpiece with mode 1
        // and anything else the speaker with mode 4, then shows a toast.
        this.headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger2.debug(TAG, "head set:" + intent.getAction());
                if (intent.getAction().compareTo(Intent.ACTION_HEADSET_PLUG) == 0) {
                    if (intent.hasExtra("state")) {
                        int state = intent.getIntExtra("state", 0);
                        Logger2.debug(TAG, "head set state:" + state);
                        // Example: plugging in sets headsetPlugged, so the next state-0 broadcast
                        // takes the unplug branch; a state-0 broadcast with no earlier plug is
                        // ignored.
                        if (state == 1) {
                            headsetPlugged = true;
                            setAudioRoute(false, 0);
                            updateSpeakerIcon(false);
                            MediaEngine.perfLog("user_inCall_handset_in");
                        } else {
                            if (headsetPlugged) {
                                MediaEngine.perfLog("user_inCall_handset_out");
                                String toastMsg;
                                if (preferredVoiceMode != null && preferredVoiceMode == VoiceModeManager.VoiceMode.EarPhone) {
                                    setAudioRoute(false, 1);
                                    updateSpeakerIcon(false);
                                    toastMsg = getString(R.string.dp);
                                } else {
                                    setAudioRoute(true, 4);
                                    updateSpeakerIcon(true);
                                    toastMsg = getString(R.string.dq);
                                }
                                showToast(toastMsg);
                                headsetPlugged = false;
                            }
                        }
                    }
                }
            }
        };
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Registered on the host activity, so unregisterListeners must run on the same host before
        // it goes away.
        this.hostActivity.registerReceiver(this.headsetReceiver, receiverFilter);

        this.sensorManager = ((SensorManager) this.hostActivity.getSystemService(Context.SENSOR_SERVICE));
        // The default sensor of type 8 is kept for the proximity listener; the registration is
        // wrapped because failures are only printed.
        this.proximitySensor = this.sensorManager.getDefaultSensor(8);

        try {
            sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.telephonyManager = ((TelephonyManager) this.hostActivity.getSystemService(Context.TELEPHONY_SERVICE));
        // Call-state events reach phoneStateListener until unregisterListeners passes LISTEN_NONE.
        this.telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void unregisterListeners() {
        // Each listener is cleared after release, so a second call does nothing for it.
        if (this.headsetReceiver != null) {
            this.hostActivity.unregisterReceiver(this.headsetReceiver);
            this.headsetReceiver = null;
        }

        if (this.proximityListener != null) {
            try {
                sensorManager.unregisterListener(proximityListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.proximityListener = null;
        }

        if (this.phoneStateListener != null) {
            this.telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            this.phoneStateListener = null;
        }
    }

    /**
     * Reads the first sensor value as a distance and, in speaker-mode calls, swaps between
     * earpiece and speaker as the phone nears or leaves the face.
     */
    private SensorEventListener proximityListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor s, int v) {

        }

        public void onSensorChanged(SensorEvent event) {
            float distance = event.values[0];
            // The very first event only moves the status to Ready; if its distance is 0 the event
            // is dropped, otherwise it falls through and is handled like a later one.
            if (sensorStatus == SensorStatus.Prepared) {
                sensorStatus = SensorStatus.Ready;
                if (0.0F == distance) {
                    return;
                }
            }
            // The first accepted reading moves the status to Running, after which isMuted reports
            // true; audio-only calls also enable proximity screen-off at this point.
            if (sensorStatus == SensorStatus.Ready) {
                sensorStatus = SensorStatus.Running;
                if (audioOnly) {
                    TBConfExternal.enableProximityOffscreen(VideoCallFragmentV2.this.hostActivity);
                }
            }

            float maxRange = event.sensor.getMaximumRange();
            // Near means 0 ≤ distance < 5 and below the sensor's maximum; for example with a
            // maximum of 5, a reading of 0 is near and a reading of 5 is far.
            boolean isDistanceInRange = distance >= 0.0D && distance < 5.0F && distance < maxRange;
            if (isDistanceInRange) {
                MediaEngine.perfLog("user_inCall_proximity_enable");
            } else {
                MediaEngine.perfLog("user_inCall_proximity_disable");
            }
            VoiceModeManager.VoiceMode model = VoiceModeManager.getVoiceMode(VideoCallFragmentV2.this.hostActivity);
            // Rerouting needs all three: the system voice mode is Speaker, the state's ordinal is
            // at or after videotalking in the engine's enum, and the speaker is on.
            if ((model == VoiceModeManager.VoiceMode.Speaker) && (callState.ordinal() >= OpenAVEngine.VideoCallState.videotalking.ordinal()) && speakerOn) {
                // Near routes to the earpiece with mode 1 and records EarPhone as preferred; far
                // routes to the speaker with mode 4 and records Speaker; the icon shows speaker
                // only when far.
                if (isDistanceInRange) {
                    preferredVoiceMode = VoiceModeManager.VoiceMode.EarPhone;
                    setAudioRoute(false, 1);
                } else {
                    preferredVoiceMode = VoiceModeManager.VoiceMode.Speaker;
                    setAudioRoute(true, 4);
                }
                updateSpeakerIcon(!isDistanceInRange);
            }
        }
    };

    @SuppressLint("NewApi")
    private void setFullScreen(boolean hide, boolean contentBeFullScreen) {
        if (hide) {
            WindowManager.LayoutParams lp = this.hostActivity.getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.hostActivity.getWindow().setAttributes(lp);
        } else {
            WindowManager.LayoutParams lp = this.hostActivity.getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.hostActivity.getWindow().setAttributes(lp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (contentBeFullScreen)
                    this.hostActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                else
                    this.hostActivity.getWindow().getDecorView().setSystemUiVisibility(0);
            } else {
                if (!contentBeFullScreen)
                    this.hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    private void startRinging(int type) {
        // The ringer is created on first use and reused for both the ringing tone and the end
        // tone.
        if (ringer == null) {
            ringer = new VoipRinger(this.hostActivity);
        }
        // A ringer already playing is left alone, so repeated calls from onResume never restart
        // the tone.
        if (!ringer.isRinging()) {
            int vibrateFlag = 0;
            // Type 0 plays the ringing tone, adding vibrate flags 2 and 4 only for an incoming
            // call, then logs whether the device is in silent mode.
            if (type == 0) {
                if (this.callState == OpenAVEngine.VideoCallState.called) {
                    vibrateFlag |= 2;
                    vibrateFlag |= 4;
                }
                ringer.ring(R.raw.l, vibrateFlag, true, true, null);
                if (ringer.isSilentMode()) {
                    MediaEngine.perfLog("user_device_volume_mute");
                } else {
                    MediaEngine.perfLog("user_device_volume_unMute");
                }
            } else {
                // Any other type plays the end tone, with flag 2 added only when
                // mediaEngine.isBeenHungup() is true.
                if (mediaEngine.isBeenHungup()) {
                    vibrateFlag |= 2;
                }
                ringer.ring(R.raw.k, vibrateFlag, false, false, null);
            }
        }
    }

    private void stopRing(int type) {
        // Stops whatever the ringer is playing; does nothing if no tone was ever started.
        if (this.ringer != null) {
            this.ringer.stopRing();
        }
    }

    private void requestHangup() {
        // Logs which user action ended the call (cancel while dialing, reject while ringing,
        // hang-up while talking), then hands off to showControls, which does the actual hangup; a
        // call already hungup is left alone.
        if (this.callState != OpenAVEngine.VideoCallState.hungup) {
            Logger2.verbose(TAG, "End the video call and the UI");
            if (this.callState == OpenAVEngine.VideoCallState.calling) {
                MediaEngine.perfLog("user_theCaller_press_cancel");
            } else if (this.callState == OpenAVEngine.VideoCallState.called) {
                MediaEngine.perfLog("user_theCallee_press_reject");
            } else if ((this.callState == OpenAVEngine.VideoCallState.audiotalking) || (this.callState == OpenAVEngine.VideoCallState.videotalking)) {
                MediaEngine.perfLog("user_inCall_press_hungUp");
            }
            showControls();
        }
    }

    private void hangupEngine() {
        // Ends the call on the engine and reports it. Ringing counts as a refusal, dialing as a
        // cancel, and any other state as a hang-up of an accepted call, which sets beAccepted.
        boolean beAccepted = false;
        if (this.callState == OpenAVEngine.VideoCallState.called) {
            StatsTracker.clickButton("videochat_income_hangup");
            CallUtils.recordTimestamp(CallUtils.keyRefuseCall);
        } else if (this.callState == OpenAVEngine.VideoCallState.calling) {
            StatsTracker.clickButton("videochat_callout_cancel");
            StatsTracker.commitEvent("mobilechat_send_result", new String[]{"type=no,error=0"});
            CallUtils.recordTimestamp(CallUtils.keyCancelCalling);
        } else {
            StatsTracker.clickButton("videochat_hangup");
            CallUtils.recordTimestamp(CallUtils.keyHungUp);
            beAccepted = true;
        }
        if (this.mediaEngine != null) {
            // An incoming call still ringing is rejected; every other state is hung up with
            // hangupCode.
            if (this.callState == OpenAVEngine.VideoCallState.called) {
                this.mediaEngine.reject();
            } else {
                this.mediaEngine.hangup(this.hangupCode);
            }
            // The caller queues a call record unless the call never left the prepared state; the
            // callee instead commits an accept-result event with yes or no and the engine's call
            // time.
            if (this.mediaEngine.isCaller()) {
                if (this.callState != OpenAVEngine.VideoCallState.prepared) {
                    sendCallRecord();
                }
            } else {
                String result = beAccepted ? "yes" : "no";
                String durance = "" + this.mediaEngine.getCallTime();
                StatsTracker.commitEvent("mobilechat_accept_result", new String[]{"type=" + result + ", durance=" + durance + ", error=0"});
            }
            // Re-reads the state so callers see the engine's post-hangup value.
            this.callState = this.mediaEngine.getState();
        }
    }

    // Start Handlers

    /**
     * Shows the small video window and swaps the local and remote video.
     */
    @Override
    public void dismiss() {
        // The small window is made visible before the engine swaps which stream fills each
        // container.
        this.remoteWindow.setVisibility(View.VISIBLE);
        if (this.mediaEngine != null) {
            this.mediaEngine.doSwitchWindows();
        }
    }

    /**
     * Ends the call once and closes the screen after a short delay.
     */
    @Override
    public void showControls() {
        // The flag is set before any work, so a second trigger during the 500 ms delay does
        // nothing.
        if (!this.hangupHandled) {
            this.hangupHandled = true;
            // A call still in prepared was never dialed, so it gets no end toast or end tone; the
            // engine is still hung up.
            if (this.callState != OpenAVEngine.VideoCallState.prepared) {
                resetView();
                showEndToast();
                this.startRinging(1);
            }
            hangupEngine();
            // The host activity finishes 500 ms after the hangup; uiHandler must still exist,
            // which holds until onDestroy releases it.
            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    VideoCallFragmentV2.this.hostActivity.finish();
                }
            }, 500L);
        }
    }

    /**
     * Change the call state
     */
    @Override
    public void setCallState(OpenAVEngine.VideoCallState newState) {
        // Engine callback; refreshView re-reads the state from the engine anyway and redraws the
        // matching layout.
        this.callState = newState;
        this.refreshView();
        // A video call dropping to audiotalking leaves full-screen and restores the normal system
        // UI.
        if ((!this.audioOnly) && (this.callState == OpenAVEngine.VideoCallState.audiotalking)) {
            setFullScreen(false, false);
        }
    }

    @Override
    public void hideLocalPreview() {
        // Posts MSG_HIDE_LOCAL, which only rewrites statusText for the current state.
        if (this.uiHandler != null)
            this.uiHandler.sendEmptyMessage(MSG_HIDE_LOCAL);
    }


    @Override
    public FrameLayout getVideoContainer() {
        // The engine gets the local video container through this.
        return this.localVideoFrame;
    }


    @Override
    public TextView getStatusView() {
        // Returns the overlay text view that the avatar long press toggles.
        return this.infoText;
    }


    @Override
    public void showLocalPreview() {
        // Only schedules the controls to hide after MAX_HIDE_CONTROLS_DELAY (5000 ms).
        if (this.uiHandler != null) {
            this.uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, MAX_HIDE_CONTROLS_DELAY);
        }
    }


    public void onScreenClick() {
        Logger2.debug(TAG, "onScreenClick");
        // Taps toggle the controls only during videotalking; any pending auto-hide is cancelled,
        // and showing them again re-arms a new 5000 ms hide.
        if (this.callState == OpenAVEngine.VideoCallState.videotalking) {
            this.uiHandler.removeMessages(MSG_HIDE_CONTROLS);
            this.controlsShown = (!this.controlsShown);
            toggleControls(this.controlsShown);
        }
    }

    @Override
    public void resetView() {
        // Only stops the ringer; this is called before answering so the ringing tone ends.
        stopRing(0);

    }

    @Override
    public OpenAVEngine.VideoCallState getCallState() {
        return this.callState;
    }

    @Override
    public void setStatusText(String statusText) {
        // Stored rather than displayed; showEndToast uses it when the call ends.
        this.toastMessage = statusText;
    }

    @Override
    public void setStatusResource(int resId) {
        // The resource value becomes the code sent with the next hangup.
        this.hangupCode = resId;
    }

    @Override
    public boolean isMuted() {
        // Reports whether the proximity sensor has reached Running; callers use it to decide
        // whether to enable proximity screen-off.
        return (this.sensorStatus == SensorStatus.Running);
    }

    // Stop handlers

    // Start helper methods

    private String resizeAvatar(String avatarUrl) {
        // An empty URL gives null; otherwise the image service is asked for a 200×200 version.
        return TextUtils.isEmpty(avatarUrl) ? null : ImageUtils.getResizedUrl(avatarUrl, 200, 200);
    }

    private String getAvatarUrl() {
        // The friend connection takes priority over the fetched profile; with neither the result
        // is null.
        String avatarUrl = null;
        if (this.connection != null) {
            avatarUrl = this.connection.getAvatar();
        } else if (this.userProfile != null) {
            avatarUrl = this.userProfile.getAvatar();
        }
        return avatarUrl;
    }

    private String getDisplayName() {
        // Prefers the alias, then the name, from the connection first and the profile second; with
        // neither it returns a single space. For example a friend with alias "Al" and name "Alan"
        // gives "Al".
        String name;
        if (this.connection != null) {
            if (TextUtils.isEmpty(this.connection.getAliasName())) {
                name = this.connection.getName();
            } else {
                name = this.connection.getAliasName();
            }
        } else if (this.userProfile != null) {
            if (TextUtils.isEmpty(this.userProfile.getAliasName())) {
                name = this.userProfile.getName();
            } else {
                name = this.userProfile.getAliasName();
            }
        } else {
            name = " ";
        }
        // Side effect: the chosen name is also set as the engine's current call name on every
        // call.
        MediaEngine.getInstance(this.getActivity()).setCurrCallName(name);
        return name;
    }

    private int getSpeakerIcon(boolean flg) {
        return flg ? R.drawable.xs : R.drawable.xr;
    }

    private int getMuteIcon(boolean flg) {
        return flg ? R.drawable.xv : R.drawable.xu;
    }

    private void layoutLocalVideo(boolean isAudio) {
        // Fresh params each time, so rules from an earlier layout never remain.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Audio places the frame centered below the info layout with a 12 dp top margin.
        if (isAudio) {
            params.addRule(RelativeLayout.BELOW, R.id.ai8);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.topMargin = DisplayUtils.dpToPx(this.hostActivity, 12.0F);
        } else {
            // Video pins the frame to the right with a 16 dp margin (-1 is RelativeLayout.TRUE);
            // with the camera icon visible it sits 8 dp below the icon, otherwise 28 dp from the
            // top.
            boolean beToggleCamera = false;
            if (cameraSwitchIcon.getVisibility() == View.VISIBLE) {
                params.addRule(RelativeLayout.BELOW, R.id.ai4);
                beToggleCamera = true;
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            params.rightMargin = DisplayUtils.dpToPx(this.hostActivity, 16.0F);
            if (!beToggleCamera) {
                params.topMargin = DisplayUtils.dpToPx(this.hostActivity, 28.0F);
            } else {
                params.topMargin = DisplayUtils.dpToPx(this.hostActivity, 8.0F);
            }
        }
        localVideoFrame.setLayoutParams(params);
        localVideoFrame.setVisibility(View.VISIBLE);
    }

    private void updateButtons(OpenAVEngine.VideoCallState state) {
        // A null state changes nothing; otherwise the control panel is always shown and each state
        // picks which of the answer row, callee info, switch bar and control bar are visible.
        // hungup has no branch, so the previous layout stays.
        if (state != null) {
            this.controlPanel.setVisibility(View.VISIBLE);
            // Before dialing only the control bar shows, with the hands-free button visible and
            // mute hidden; the action button gets the start styling.
            if (state == OpenAVEngine.VideoCallState.prepared) {
                this.answerLayout.setVisibility(View.GONE);
                this.calleeInfoLayout.setVisibility(View.GONE);
                this.switchBar.setVisibility(View.GONE);
                this.controlBar.setVisibility(View.VISIBLE);
                this.handfreeButton.setVisibility(View.VISIBLE);
                this.muteButton.setVisibility(View.GONE);
                this.callActionButton.setBackgroundResource(R.drawable.v);
                this.callActionText.setText(getString(R.string.a8s));
                this.callActionText.setTextColor(getResources().getColorStateList(R.color.h5));
            } else if (state == OpenAVEngine.VideoCallState.calling) {
                this.answerLayout.setVisibility(View.GONE);
                if (this.audioOnly) {
                    this.calleeInfoLayout.setVisibility(View.GONE);
                    this.controlBar.setVisibility(View.VISIBLE);
                    this.handfreeButton.setVisibility(View.VISIBLE);
                    this.muteButton.setVisibility(View.VISIBLE);
                    this.switchBar.setVisibility(View.GONE);
                    this.muteIcon.setImageResource(getMuteIcon(this.micMuted));
                    this.muteText.setText(getString(R.string.a3z));
                    this.handfreeIcon.setImageResource(getSpeakerIcon(this.speakerOn));
                    this.handfreeText.setText(getString(R.string.op));
                    this.callActionButton.setBackgroundResource(R.drawable.a5);
                    this.callActionText.setText(getString(R.string.a8k));
                    this.callActionText.setTextColor(getResources().getColor(R.color.gl));
                } else {
                    this.calleeInfoLayout.setVisibility(View.VISIBLE);
                    this.controlBar.setVisibility(View.GONE);
                    this.handfreeButton.setVisibility(View.GONE);
                    this.switchBar.setVisibility(View.GONE);
                }
            } else if (state == OpenAVEngine.VideoCallState.called) {
                this.calleeInfoLayout.setVisibility(View.GONE);
                this.controlBar.setVisibility(View.GONE);
                this.answerLayout.setVisibility(View.VISIBLE);
                this.rejectButton.setVisibility(View.VISIBLE);
                this.acceptButton.setVisibility(View.VISIBLE);
                if (this.audioOnly) {
                    this.switchBar.setVisibility(View.GONE);
                } else {
                    this.switchBar.setVisibility(View.VISIBLE);
                    this.switchToVoiceButton.setVisibility(View.VISIBLE);
                    this.ignoreButton.setVisibility(View.GONE);
                }
            } else if (state == OpenAVEngine.VideoCallState.audiotalking) {
                this.answerLayout.setVisibility(View.GONE);
                this.calleeInfoLayout.setVisibility(View.GONE);
                this.controlBar.setVisibility(View.VISIBLE);
                this.handfreeButton.setVisibility(View.VISIBLE);
                this.muteButton.setVisibility(View.VISIBLE);
                this.muteIcon.setImageResource(getMuteIcon(this.micMuted));
                this.muteText.setText(getString(R.string.a3z));
                this.handfreeIcon.setImageResource(getSpeakerIcon(this.speakerOn));
                this.handfreeText.setText(getString(R.string.op));
                this.callActionButton.setBackgroundResource(R.drawable.a5);
                this.callActionText.setText(getString(R.string.oz));
                this.callActionText.setTextColor(getResources().getColor(R.color.gl));
                this.switchBar.setVisibility(View.GONE);
            } else if (state == OpenAVEngine.VideoCallState.videotalking) {
                this.answerLayout.setVisibility(View.GONE);
                this.calleeInfoLayout.setVisibility(View.VISIBLE);
                this.videoStatusText.setText(getString(R.string.oz));
                this.controlBar.setVisibility(View.GONE);
                this.switchBar.setVisibility(View.VISIBLE);
                this.switchToVoiceButton.setVisibility(View.VISIBLE);
                this.switchToVoiceText.setText(getString(R.string.a73));
                this.ignoreButton.setVisibility(View.GONE);
            }
        }
    }

    private void refreshView() {
        // Redraws the whole screen for the engine's current state, split by audioOnly. The
        // audio-only branch handles audiotalking, calling, called and hungup, and the video branch
        // also handles videotalking and prepared. hungup in either branch ends the call through
        // showControls.
        if (this.mediaEngine != null) {
            this.callState = this.mediaEngine.getState();
        }
        Logger2.verbose(TAG, "switchView" + this.callState.name());
        if (this.audioOnly) {
            switch (this.callState) {
                case audiotalking: {
                    // Audio talk cancels any pending auto-hide and posts MSG_HIDE_LOCAL to set the
                    // talking status text.
                    if (this.uiHandler != null) {
                        this.uiHandler.removeMessages(MSG_HIDE_CONTROLS);
                        this.uiHandler.sendEmptyMessage(MSG_HIDE_LOCAL);
                    }
                    updateButtons(this.callState);
                    setCameraSwitchVisible(false);
                    this.muteIcon.setImageResource(getMuteIcon(this.micMuted));
                    this.muteText.setText(getString(R.string.a3z));
                    this.speakerIcon.setImageResource(getSpeakerIcon(this.speakerOn));
                    this.avatarFrame.setVisibility(View.VISIBLE);
                    if (null != this.loadingView) {
                        this.loadingView.stopLoading();
                    }
                    this.remoteWindow.setVisibility(View.VISIBLE);
                    // Dragging stops once the call is audio, and the small window goes back to its
                    // captured original position if it was ever touched.
                    if (touchSwitchEnabled) {
                        this.remoteWindow.setOnTouchListener(null);
                        if (this.initialLayoutParams != null) {
                            this.remoteWindow.setLayoutParams(this.initialLayoutParams);
                        }
                    }
                    nameText.setText(getDisplayName());
                    nameText.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.VISIBLE);
                    localVideoFrame.setVisibility(View.VISIBLE);
                    break;
                }
                case calling: {
                    updateButtons(this.callState);
                    this.avatarFrame.setVisibility(View.VISIBLE);
                    // Avatar and blurred background reload on each refresh, so the fetched profile
                    // shows on the next redraw.
                    this.avatarImage.loadImage(resizeAvatar(getAvatarUrl()));
                    this.remoteAvatarLayout.setVisibility(View.VISIBLE);
                    blurBackground.loadImage(resizeAvatar(getAvatarUrl()));
                    nameText.setText(getDisplayName());
                    this.statusText.setText(getString(R.string.a83));
                    break;
                }
                case called: {
                    updateButtons(this.callState);
                    this.avatarFrame.setVisibility(View.VISIBLE);
                    this.avatarImage.loadImage(resizeAvatar(getAvatarUrl()));
                    this.remoteAvatarLayout.setVisibility(View.VISIBLE);
                    blurBackground.loadImage(resizeAvatar(getAvatarUrl()));
                    nameText.setText(getDisplayName());
                    statusText.setText(R.string.dr);
                    if (uiHandler != null) {
                        // The ringing status text is set here, and MSG_HIDE_LOCAL sets it again
                        // from the handler.
                        this.uiHandler.sendEmptyMessage(MSG_HIDE_LOCAL);
                    }
                    break;
                }
                case hungup: {
                    showControls();
                    break;
                }
            }
        } else {
            switch (this.callState) {
                case videotalking: {
                    // Video talk shows the local frame pinned top-right and replaces the mute
                    // button's icon and label with the effects action, which the mute click
                    // handler turns into the effect grid.
                    if (this.uiHandler != null) {
                        this.uiHandler.sendEmptyMessage(MSG_HIDE_LOCAL);
                    }
                    updateButtons(this.callState);
                    setCameraSwitchVisible(true);
                    layoutLocalVideo(false);
                    this.muteIcon.setImageResource(R.drawable.a1);
                    this.muteText.setText(getString(R.string.a8t));
                    this.remoteWindow.setVisibility(View.VISIBLE);
                    this.avatarFrame.setVisibility(View.GONE);
                    this.calleeLayout.setVisibility(View.VISIBLE);
                    this.nameText.setVisibility(View.GONE);
                    this.infoLayout.setVisibility(View.GONE);
                    this.localVideoFrame.setVisibility(View.VISIBLE);
                    break;
                }
                // A video call dropped to audio reuses the audio layout, moves the local frame
                // under the info layout, and clears the click listener on the large video
                // container.
                case audiotalking: {
                    if (this.uiHandler != null) {
                        this.uiHandler.removeMessages(MSG_HIDE_CONTROLS);
                        this.uiHandler.sendEmptyMessage(MSG_HIDE_LOCAL);
                    }
                    updateButtons(this.callState);
                    setCameraSwitchVisible(false);
                    this.layoutLocalVideo(true);
                    this.muteIcon.setImageResource(getMuteIcon(this.micMuted));
                    this.muteText.setText(getString(R.string.a3z));
                    this.speakerIcon.setImageResource(getSpeakerIcon(this.speakerOn));
                    this.avatarFrame.setVisibility(View.VISIBLE);
                    if (null != this.loadingView) {
                        this.loadingView.stopLoading();
                    }
                    this.remoteWindow.setVisibility(View.VISIBLE);
                    if (touchSwitchEnabled) {
                        this.remoteWindow.setOnTouchListener(null);
                        if (this.initialLayoutParams != null) {
                            this.remoteWindow.setLayoutParams(this.initialLayoutParams);
                        }
                    }
                    this.remoteVideoFrame.setOnClickListener(null);
                    this.remoteAvatarLayout.setVisibility(View.VISIBLE);
                    blurBackground.loadImage(resizeAvatar(getAvatarUrl()));
                    this.calleeLayout.setVisibility(View.GONE);
                    nameText.setText(getDisplayName());
                    nameText.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.VISIBLE);
                    localVideoFrame.setVisibility(View.VISIBLE);
                    break;
                }
                case calling: {
                    updateButtons(this.callState);
                    setCameraSwitchVisible(true);
                    this.avatarImage.loadImage(resizeAvatar(getAvatarUrl()));
                    this.remoteAvatarLayout.setVisibility(View.GONE);
                    this.calleeLayout.setVisibility(View.VISIBLE);
                    nameText.setText(getDisplayName());
                    nameText.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.VISIBLE);
                    statusText.setText(getString(R.string.a83));
                    break;
                }
                case called: {
                    updateButtons(this.callState);
                    setCameraSwitchVisible(true);
                    this.avatarImage.loadImage(resizeAvatar(getAvatarUrl()));
                    this.remoteAvatarLayout.setVisibility(View.GONE);
                    this.calleeLayout.setVisibility(View.VISIBLE);
                    nameText.setText(getDisplayName());
                    nameText.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.a7e);
                    if (uiHandler != null) {
                        this.uiHandler.sendEmptyMessage(MSG_HIDE_LOCAL);
                    }


                    break;
                }
                // Before dialing, the one-time filter cover may appear and the info layout is
                // hidden.
                case prepared: {
                    updateButtons(this.callState);
                    setCameraSwitchVisible(true);
                    showFilterCover();
                    this.avatarImage.loadImage(resizeAvatar(getAvatarUrl()));
                    this.remoteAvatarLayout.setVisibility(View.GONE);
                    this.calleeLayout.setVisibility(View.VISIBLE);
                    nameText.setText(getDisplayName());
                    infoLayout.setVisibility(View.GONE);
                    break;
                }
                case hungup: {
                    showControls();
                    break;
                }
            }
        }
    }

    private void toggleControls(boolean beShow) {
        // Showing re-arms the 5000 ms auto-hide and keeps content laid out under the status bar;
        // hiding removes the local frame, camera icon, control panel and callee layout and goes
        // full-screen.
        if (beShow) {
            setCameraSwitchVisible(true);
            this.localVideoFrame.setVisibility(View.VISIBLE);
            this.controlPanel.setVisibility(View.VISIBLE);
            this.calleeLayout.setVisibility(View.VISIBLE);
            setFullScreen(false, true);
            if (this.uiHandler != null) {
                this.uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, MAX_HIDE_CONTROLS_DELAY);
            }
        } else {
            setCameraSwitchVisible(false);
            this.localVideoFrame.setVisibility(View.GONE);
            this.controlPanel.setVisibility(View.GONE);
            calleeLayout.setVisibility(View.GONE);
            setFullScreen(true, true);
        }
    }

    private void showFilterCover() {
        if (this.mediaEngine != null) {
            // The cover is shown at most once per user, keyed by user id plus "filter_cover_show";
            // for example the first pre-dial video screen with the local video in front shows it
            // and stores true, and later screens skip it.
            String filterShowKey = UserSession.getInstance().getUid() + "filter_cover_show";
            boolean isCoverShow = PreferenceUtils.getInstance().getBoolean(filterShowKey, false);
            if ((!isCoverShow) && (!this.audioOnly) && (this.mediaEngine.isLocalVideoInFront()) && (filterCover != null)) {
                filterCover.setVisibility(View.VISIBLE);
                PreferenceUtils.getInstance().putBoolean2(filterShowKey, true);
            }
        }
    }

    private void hideFilterCover() {
        // Hides the cover only if it is currently visible.
        if (this.filterCover != null && this.filterCover.getVisibility() == View.VISIBLE) {
            this.filterCover.setVisibility(View.GONE);
        }
    }

    private void setCameraSwitchVisible(boolean show) {
        // The icon shows only when requested and the engine reported more than one camera.
        if (hasMultipleCameras && show) {
            cameraSwitchIcon.setVisibility(View.VISIBLE);
        } else {
            cameraSwitchIcon.setVisibility(View.GONE);
        }
    }

    private void showToast(String msg) {
        // Empty messages are skipped, as are all toasts when no engine exists; the engine shows
        // the toast with 2000 as its duration argument.
        if ((!TextUtils.isEmpty(msg)) && (this.mediaEngine != null)) {
            this.mediaEngine.showToast(this.hostActivity.getApplicationContext(), msg, 2000);
        }
    }

    private void showEndToast() {
        // A missing end message falls back to R.string.a7g.
        if (TextUtils.isEmpty(this.toastMessage)) {
            this.toastMessage = getString(R.string.a7g);
        }
        showToast(this.toastMessage);
    }

    /**
     * Routes call audio between speaker and earpiece and forwards mode to the engine. Nothing
     * changes while PhoneState reports a system phone call. The speaker path turns the speaker on
     * only if the system voice mode is Speaker, so a speaker request in earpiece mode still leaves
     * it off.
     */
    private void setAudioRoute(boolean changeToSpeaker, int mode) {
        if (changeToSpeaker) {
            this.currentVoiceMode = VoiceModeManager.getVoiceMode(this.hostActivity);
            if (!PhoneState.getInstance().hasPhoneCall()) {
                if (this.audioRouter != null) {
                    this.audioRouter.setSpeakerOn(currentVoiceMode == VoiceModeManager.VoiceMode.Speaker);
                }
                if (this.mediaEngine != null) {
                    this.mediaEngine.setAudioRouterMode(mode);
                }
            }
        } else {
            if (!PhoneState.getInstance().hasPhoneCall()) {
                if (this.audioRouter != null) {
                    this.audioRouter.forceSpeakerOff();
                }
                if (this.mediaEngine != null) {
                    this.mediaEngine.setAudioRouterMode(mode);
                }
            }
        }

        // On devices whose Build.MODEL equals the string shown, the microphone is muted and
        // unmuted after every route change.
        if (Build.MODEL.equals("M351") && mediaEngine != null) {
            mediaEngine.muteMic(true);
            mediaEngine.muteMic(false);
        }
    }

    private void updateSpeakerIcon(boolean flag) {
        // The icon is updated only while the fragment is added and visible.
        if ((isAdded()) && (isVisible()) && (this.speakerIcon != null)) {
            this.speakerIcon.setImageResource(getSpeakerIcon(flag));
        }
    }


    // Stop helper methods


    // Start Event Handlers

    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Routes every button click by view id; each case checks callState because the same
        // buttons are shown in several states with different meanings.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Switch to voice. The button stays unclickable afterwards. A video talk is
                // downgraded with audioOnly(), and a ringing call stops the ring and is accepted
                // as audio only. The screen is then redrawn from the engine's state and
                // full-screen is left.
                case R.id.ahe:
                    v.setClickable(false);
                    if (VideoCallFragmentV2.this.isMuted()) {
                        TBConfExternal.enableProximityOffscreen(VideoCallFragmentV2.this.hostActivity);
                    }
                    OpenAVEngine.VideoCallState old = VideoCallFragmentV2.this.callState;
                    if (old == OpenAVEngine.VideoCallState.videotalking) {
                        Logger2.verbose(TAG, "Change to audio talking!");
                        mediaEngine.audioOnly();
                    }
                    if (old == OpenAVEngine.VideoCallState.called) {
                        VideoCallFragmentV2.this.resetView();
                        Logger2.debug(TAG, "Answer audio only!");
                        mediaEngine.acceptAudioOnly();
                    }
                    VideoCallFragmentV2.this.callState = mediaEngine.getState();
                    VideoCallFragmentV2.this.refreshView();
                    VideoCallFragmentV2.this.setFullScreen(false, false);
                    mediaEngine.setVideoToAudio(true);
                    StatsTracker.clickButton("videochat_to_voicechat");
                    showToast(getString(R.string.dt));
                    break;
                // Main action button: while talking or dialing it ends the call, with the cancel
                // toast when dialing; in prepared it starts the ringing tone, dials, redraws and
                // starts the loading animation.
                case R.id.ahi:
                    v.setClickable(false);
                    if ((VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.audiotalking) || (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.videotalking) || (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.calling)) {
                        if (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.calling) {
                            VideoCallFragmentV2.this.toastMessage = getString(R.string.a7f);
                        }
                        VideoCallFragmentV2.this.requestHangup();
                    } else {
                        if (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.prepared) {
                            if (VideoCallFragmentV2.this.mediaEngine == null) {
                                break;
                            }
                            VideoCallFragmentV2.this.startRinging(0);
                            VideoCallFragmentV2.this.mediaEngine.startCall(true);
                            VideoCallFragmentV2.this.callState = VideoCallFragmentV2.this.mediaEngine.getState();
                            VideoCallFragmentV2.this.refreshView();
                            VideoCallFragmentV2.this.hideFilterCover();

                            if (null != VideoCallFragmentV2.this.loadingView)
                                VideoCallFragmentV2.this.loadingView.startLoading();
                        }
                    }
                    v.setClickable(true);
                    break;
                // Hands-free button: in prepared it cancels the call, and during audio talk it
                // flips the speaker, routing with mode 4 for speaker or 1 for earpiece and storing
                // the matching preferred mode.
                case R.id.ahk:
                    if (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.prepared) {
                        VideoCallFragmentV2.this.requestHangup();
                        break;
                    } else if (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.audiotalking) {
                        VideoCallFragmentV2.this.speakerOn = (!VideoCallFragmentV2.this.speakerOn);
                        VideoCallFragmentV2.this.handfreeIcon.setImageResource(getSpeakerIcon(VideoCallFragmentV2.this.speakerOn));
                        String handfreeToast;
                        if (VideoCallFragmentV2.this.speakerOn) {
                            VideoCallFragmentV2.this.setAudioRoute(true, 4);
                            VideoCallFragmentV2.this.preferredVoiceMode = VoiceModeManager.VoiceMode.Speaker;
                            handfreeToast = getString(R.string.ud);
                            if (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.calling) {
                                MediaEngine.perfLog("user_theCaller_handFree_enable");
                            } else if (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.audiotalking) {
                                MediaEngine.perfLog("user_inCall_handFree_enable");
                            }
                        } else {
                            VideoCallFragmentV2.this.setAudioRoute(false, 1);
                            VideoCallFragmentV2.this.preferredVoiceMode = VoiceModeManager.VoiceMode.EarPhone;
                            handfreeToast = getString(R.string.gx);
                            if (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.calling) {
                                MediaEngine.perfLog("user_theCaller_handFree_disable");
                            } else if (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.audiotalking) {
                                MediaEngine.perfLog("user_inCall_handFree_disable");
                            }
                        }
                        showToast(handfreeToast);
                        break;
                    }
                    break;
                // Mute button: during audio talk, or while dialing an audio call, it toggles the
                // microphone and shows a toast; during video talk it opens the effect grid
                // instead.
                case R.id.ahn:
                    if ((VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.audiotalking) || ((VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.calling) && (VideoCallFragmentV2.this.audioOnly))) {
                        VideoCallFragmentV2.this.micMuted = (!VideoCallFragmentV2.this.micMuted);
                        VideoCallFragmentV2.this.muteIcon.setImageResource(getMuteIcon(VideoCallFragmentV2.this.micMuted));
                        mediaEngine.muteMic(VideoCallFragmentV2.this.micMuted);
                        String silenceToast;
                        if (VideoCallFragmentV2.this.micMuted) {
                            silenceToast = getString(R.string.ue);
                            if (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.audiotalking) {
                                MediaEngine.perfLog("user_inCall_volume_mute");
                            }
                        } else {
                            silenceToast = getString(R.string.gy);
                            if (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.audiotalking) {
                                MediaEngine.perfLog("user_inCall_volume_unMute");
                            }
                        }
                        showToast(silenceToast);
                    } else if (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.videotalking) {
                        VideoCallFragmentV2.this.gridContainer.setVisibility(View.VISIBLE);
                        if (mContactList == null) {
                            mContactList = Contact2.getContacts();
                        }
                        if (mEffectAdapter == null) {
                            mEffectAdapter = new EffectAdapter(getActivity(), mContactList);
                        }
                        bindGrid(filterGrid, mEffectAdapter);
                    }
                    break;
                // Hang-up in the callee info layout: dialing ends with the cancel toast, video
                // talk ends without one, and other states ignore it.
                case R.id.ahr:
                    if (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.calling) {
                        VideoCallFragmentV2.this.toastMessage = getString(R.string.a7f);
                        VideoCallFragmentV2.this.requestHangup();
                    } else if (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.videotalking) {
                        VideoCallFragmentV2.this.requestHangup();
                    }
                    break;
                // Reject only acts while the call is ringing.
                case R.id.ahu:
                    if (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.called) {
                        VideoCallFragmentV2.this.toastMessage = getString(R.string.a7f);
                        VideoCallFragmentV2.this.requestHangup();
                    }
                    break;
                // Accept only acts while ringing and with an engine. Audio-only calls are accepted
                // as audio and leave full-screen if the mode changed. Video calls are accepted,
                // swap windows so the remote stream fills the screen, and hide the controls after
                // 5000 ms.
                case R.id.ahv:
                    if (VideoCallFragmentV2.this.callState == OpenAVEngine.VideoCallState.called) {
                        if (VideoCallFragmentV2.this.mediaEngine == null) {
                            Logger2.warn(TAG, "Invalid engine");
                        } else {
                            MediaEngine.perfLog("user_theCallee_press_accept");
                            v.setClickable(false);
                            VideoCallFragmentV2.this.resetView();
                            if (VideoCallFragmentV2.this.audioOnly) {
                                mediaEngine.acceptAudioOnly();
                                VideoCallFragmentV2.this.callState = mediaEngine.getState();
                                VideoCallFragmentV2.this.refreshView();
                                if (VideoCallFragmentV2.this.modeChanged) {
                                    VideoCallFragmentV2.this.setFullScreen(false, false);
                                }
                                StatsTracker.clickButton("videochat_to_voicechat");
                            } else {
                                mediaEngine.accept();
                                VideoCallFragmentV2.this.callState = mediaEngine.getState();
                                VideoCallFragmentV2.this.refreshView();
                                VideoCallFragmentV2.this.dismiss();
                                VideoCallFragmentV2.this.uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5000L);
                                StatsTracker.clickButton("videochat_income_answer");
                            }
                        }

                    }
                    break;
                // Tapping the cover dismisses it.
                case R.id.ai0:
                    hideFilterCover();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Drags the small video window and treats a short tap as a request to swap the streams; the
     * last raw position makes each move add only the change since the previous event.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private int lastRawX;
        private int lastRawY;
        private int downRawX;
        private int downRawY;

        public boolean onTouch(View v, MotionEvent event) {
            int currX = (int) event.getRawX();
            int currY = (int) event.getRawY();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // The press point is kept separately from the last point so that the release
                    // can be compared with where the press began.
                    this.downRawX = (this.lastRawX = currX);
                    this.downRawY = (this.lastRawY = currY);
                    // Screen size is measured once, on the first press, and then used to clamp
                    // every drag.
                    if ((VideoCallFragmentV2.this.screenHeight == 0) || (VideoCallFragmentV2.this.screenWidth == 0)) {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        VideoCallFragmentV2.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                        VideoCallFragmentV2.this.screenWidth = displayMetrics.widthPixels;
                        VideoCallFragmentV2.this.screenHeight = displayMetrics.heightPixels;
                    }
                    // Only the first press records the window's original bounds; refreshView
                    // restores them later.
                    if (VideoCallFragmentV2.this.initialLayoutParams == null) {
                        VideoCallFragmentV2.this.initialLayoutParams = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
                        VideoCallFragmentV2.this.initialLayoutParams.leftMargin = v.getLeft();
                        VideoCallFragmentV2.this.initialLayoutParams.topMargin = v.getTop();
                    }
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    int diffX = currX - this.lastRawX;
                    int diffY = currY - this.lastRawY;

                    int left = v.getLeft() + diffX;
                    int top = v.getTop() + diffY;
                    int right = v.getRight() + diffX;
                    int bottom = v.getBottom() + diffY;
                    // Clamping keeps the whole window on screen. Example: screen width 1080,
                    // window width 300, a move to left 900 gives right 1200, so right becomes 1080
                    // and left 780.
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }
                    if (right > VideoCallFragmentV2.this.screenWidth) {
                        right = VideoCallFragmentV2.this.screenWidth;
                        left = right - v.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }
                    if (bottom > VideoCallFragmentV2.this.screenHeight) {
                        bottom = VideoCallFragmentV2.this.screenHeight;
                        top = bottom - v.getHeight();
                    }
                    // New params built from the clamped margins replace the old ones on every
                    // move.
                    RelativeLayout.LayoutParams currLayoutParams = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
                    currLayoutParams.leftMargin = left;
                    currLayoutParams.topMargin = top;
                    v.setLayoutParams(currLayoutParams);


                    this.lastRawX = currX;
                    this.lastRawY = currY;
                }
                break;
                case MotionEvent.ACTION_UP: {
                    // A release close to the press point counts as a tap that swaps the windows
                    if ((supportWindowSwitching) && (Math.abs(currX - this.downRawX) < 5) && (Math.abs(currY - this.downRawY) < 5)) {
                        // Example: press at (100,200) and release at (103,198) is under 5 px on
                        // both axes, so the streams swap; a 6 px move on either axis counts as a
                        // drag and no swap happens.
                        Logger2.info(TAG, "switch me and he");
                        VideoCallFragmentV2.this.dismiss();
                        // After a swap the cover is hidden and then re-checked, since
                        // showFilterCover depends on whether the local video is now in front.
                        VideoCallFragmentV2.this.hideFilterCover();
                        VideoCallFragmentV2.this.showFilterCover();
                    }
                }
            }
            // Every event is consumed, so the window receives no other click handling.
            return true;
        }
    };

    // Stop event handlers

    // Start thread handlers


    private static final int MSG_INIT = 1;
    /**
     * MSG_HIDE_CONTROLS is the auto-hide timer, cancelled in onPause, onScreenClick and audio
     * layouts, and scheduled with MAX_HIDE_CONTROLS_DELAY milliseconds.
     */
    private static final int MSG_HIDE_CONTROLS = 2;
    private static final int MSG_HIDE_LOCAL = 3;
    private static final int MSG_SHOW_LOCAL = 4;
    private static final int MAX_HIDE_CONTROLS_DELAY = 5000;

    /**
     * Both handlers share the UiHandler class; MSG_INIT is sent to the one on logicThread, so
     * initVideoEngine runs off the main thread, while the rest goes to the main-looper handler.
     */
    private void initHandlers() {
        this.logicThread = new HandlerThread("logicLayer");
        this.logicThread.start();
        this.logicHandler = new UiHandler(this.logicThread.getLooper());
        this.uiHandler = new UiHandler(Looper.getMainLooper());
    }

    /**
     * Only drops the references and quits the thread. Code that checks these handlers for
     * null then skips its work.
     */
    private void releaseHandlers() {
        this.logicHandler = null;
        this.uiHandler = null;
        if (this.logicThread != null) {
            this.logicThread.quit();
            this.logicThread = null;
        }
    }

    /**
     * Handles messages for both threads; which thread runs a case depends on which handler was
     * given the message.
     */
    class UiHandler extends Handler {


        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // After engine setup, the main thread is asked to load the peer's data and redraw;
                // if handlers were released meanwhile, that step is skipped.
                case MSG_INIT: {
                    initVideoEngine();
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(MSG_SHOW_LOCAL);
                    }
                    break;
                }
                // Hides the video-call controls and records that they are hidden, so the next tap
                // shows them again.
                case MSG_HIDE_CONTROLS: {
                    controlsShown = false;
                    toggleControls(controlsShown);
                    break;
                }
                case MSG_SHOW_LOCAL: {
                    loadUserData();
                    refreshView();
                    break;
                }
                // Sets the status line for the state: dialing and ringing have their own texts,
                // with ringing split by audio or video; other states use a talking text, which
                // audiotalking replaces; hungup leaves the text unchanged.
                case MSG_HIDE_LOCAL: {
                    if (callState == OpenAVEngine.VideoCallState.calling) {
                        statusText.setText(R.string.a6z);
                    } else if (callState == OpenAVEngine.VideoCallState.called) {
                        if (audioOnly) {
                            statusText.setText(R.string.dr);
                        } else {
                            statusText.setText(R.string.a7e);
                        }
                    } else if (callState != OpenAVEngine.VideoCallState.hungup) {
                        String state = getString(R.string.a82);
                        if (callState == OpenAVEngine.VideoCallState.audiotalking) {
                            state = getString(R.string.dv);
                        }
                        statusText.setText(state);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void onBackPressed() {
        Logger2.debug(TAG, "back press");
        showControls();
    }
}
