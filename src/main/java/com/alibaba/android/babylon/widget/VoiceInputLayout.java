/*
 * A voice-input panel that inflates its own layout, loads four short cue sounds and builds a
 * speech recognizer on a background executor. Tapping start fades in the recording views, and the
 * recognizer starts only when that fade ends. When the recognizer stops, a looping loading
 * animation runs. The recognize listener then returns the panel to idle and reports to a
 * RecognitionResultWaiter, which waits for both the result and the first animation repeat before
 * passing the text to the host callback. Start, stop, remove and send can also log a stats event
 * whose key depends on the conversation type and the event and story flags.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;

import unnamed.StatsTracker;
import unnamed.BackgroundExecutor;
import unnamed.DisplayUtils;
import unnamed.RecognizeListener;
import unnamed.RecordingStateManager;
import unnamed.SpeechRecognizer;
import unnamed.StageListener;

public class VoiceInputLayout extends LinearLayout implements View.OnClickListener {
	private View voiceLayout;
	private ImageButton startButton;
	private ImageButton stopButton;
	private ImageView loadingImage;
	private VolumeImageView volumeImage;
	private ImageView micGlow;
	private TextView tipText;

	private SoundPool soundPool;
	private int speakSoundId;
	private int gotitSoundId;
	private int errorSoundId;
	private int cancelSoundId;
	private boolean soundEnabled = true;
	/**
	 * Bound to the looper of the thread that constructs the view; recognizer callbacks post
	 * through it before touching any view.
	 */
	private Handler handler = new Handler();
	private FrameLayout loadingFrame;
	private Animation loadingAnimation;
	private Animation alphaIn, alphaOut;
	/**
	 * Stays null until the background task in init finishes, so the start and stop paths check it
	 * before use.
	 */
	private SpeechRecognizer recognizer = null;
	private StageListener stageListener;
	private RecognizeListener recognizeListener;
	/**
	 * Replaced on every recording by startRecordAnimation; both the loading animation and onResult
	 * report into the current instance.
	 */
	private RecognitionResultWaiter resultWaiter;
	VoiceInputCallback callback;

	public VoiceInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Views are inflated before anything else because the sound and recognizer steps do not depend
	 * on them but later clicks do. The recognizer is built asynchronously, so a tap that arrives
	 * before it exists still runs the animations but never starts recognition.
	 */
	private void init() {
		inflateViews();
		initSounds();
		BackgroundExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				initRecognizer();
			}
		});
	}

	private final String appId = "YOUR_APP_ID";

	private String conversationType;

	public void setConversationType(String conversationType) {
		this.conversationType = conversationType;
	}

	private boolean isEvent = false;

	public void setIsEvent(boolean isEvent) {
		this.isEvent = isEvent;
	}

	private boolean isStory = false;

	public void setIsStory(boolean isStory) {
		this.isStory = isStory;
	}

	/**
	 * TextUtils.isEmpty makes a null or empty conversationType return false; the same guard is
	 * used in isMtm and isPub.
	 */
	private boolean isOto() {
		if (!TextUtils.isEmpty(conversationType)) {
			return "OTO".equals(conversationType);
		} else {
			return false;
		}
	}

	private boolean isMtm() {
		if (!TextUtils.isEmpty(conversationType)) {
			return "MTM".equals(conversationType);
		} else {
			return false;
		}
	}

	private boolean isPub() {
		if (!TextUtils.isEmpty(conversationType)) {
			return "PUB".equals(conversationType);
		} else {
			return false;
		}
	}

	/**
	 * The layout must provide every id looked up here. The volume image and mic glow start hidden
	 * and appear only while recording. Only the start button gets a click listener here.
	 */
	private void inflateViews() {
		View.inflate(getContext(), R.layout.panel_voice_input, this);
		voiceLayout = findViewById(R.id.voice_layout_2);
		startButton = (ImageButton) findViewById(R.id.btn_record_start);
		startButton.setOnClickListener(this);
		stopButton = (ImageButton) findViewById(R.id.btn_record_stop);
		loadingImage = (ImageView) findViewById(R.id.image_loading);
		volumeImage = (VolumeImageView) findViewById(R.id.image_volume1);
		volumeImage.setVisibility(View.INVISIBLE);
		micGlow = (ImageView) findViewById(R.id.voiceinput_mic_glow);
		micGlow.setVisibility(View.INVISIBLE);
		loadingFrame = (FrameLayout) findViewById(R.id.frame_loading);
		tipText = (TextView) findViewById(R.id.tip_textview);
	}

	/**
	 * Falls back to the view's own context when no application context is available; sounds, the
	 * recognizer and RecordingStateManager all use this context.
	 */
	private Context getAppContext() {
		Context context = getContext().getApplicationContext();
		if (context == null) {
			context = getContext();
		}
		return context;
	}

	/**
	 * The pool allows up to 10 streams on the system stream. Any exception while loading turns
	 * sounds off for good, because nothing sets soundEnabled back to true. The four play methods
	 * below check both the flag and a non-null pool.
	 */
	private void initSounds() {
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		if (soundPool != null) {
			try {
				speakSoundId = soundPool.load(getAppContext(), R.raw.speak, 1);
				gotitSoundId = soundPool.load(getAppContext(), R.raw.gotit, 1);
				errorSoundId = soundPool.load(getAppContext(), R.raw.error, 1);
				cancelSoundId = soundPool.load(getAppContext(), R.raw.cancel, 1);
			} catch (Exception e) {
				soundEnabled = false;
			}
		} else {
			soundEnabled = false;
		}
	}

	private void initRecognizer() {
		// Both listeners are created lazily and passed in here; this runs on the executor thread,
		// not the UI thread.
		recognizer = new SpeechRecognizer(getAppContext(), getRecognizeListener(), getStageListener(), "lw", appId);
		recognizer.setVadTimeout(1000);
	}

	/**
	 * Plays at full left and right volume, priority 0, no loop, normal rate; the other three play
	 * methods use the same arguments.
	 */
	private void playSpeak() {
		if (soundEnabled && soundPool != null) {
			soundPool.play(speakSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	private void playGotIt() {
		if (soundEnabled && soundPool != null) {
			soundPool.play(gotitSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	private void playCancel() {
		if (soundEnabled && soundPool != null) {
			soundPool.play(cancelSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	private void playError() {
		if (soundEnabled && soundPool != null) {
			soundPool.play(errorSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	private Animation getAlphaInAnimation() {
		AlphaAnimation animBgGreen = new AlphaAnimation(0.0f, 1.0f);
		animBgGreen.setInterpolator(new LinearInterpolator());
		animBgGreen.setDuration(300);
		return animBgGreen;
	}

	private Animation getAlphaOutAnimation() {
		AlphaAnimation animBgGreen = new AlphaAnimation(1.0f, 0.0f);
		animBgGreen.setInterpolator(new LinearInterpolator());
		animBgGreen.setDuration(300);
		return animBgGreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The pool is released on detach, so a view that is attached again rebuilds it here and
	 * reloads all four sound ids.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (soundPool == null) {
			initSounds();
		}
	}

	/**
	 * Nulling the field makes the play methods skip silently while the view is detached.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * Besides storing the callback, this wires the left, right and stop buttons. Until it is
	 * called, only the start button responds to clicks.
	 */
	public void setOnVoicInputCallBack(VoiceInputCallback callback) {
		this.callback = callback;

		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.btn_record_stop).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_record_start:
			startRecord();
			break;
		case R.id.btn_record_stop:
			stopRecord();
			break;
		case R.id.btn_left:
			removeResult();
			break;
		case R.id.btn_right:
			sendResult();
			break;
		}
	}

	/**
	 * Cancels a recognition that is already running, marks the recording state and plays the speak
	 * cue, then runs the fade-in. The recognizer itself is started only from the fade-in's end
	 * callback.
	 */
	public void startRecord() {
		if (recognizer != null) {
			if (recognizer.isRunning()) {
				recognizer.cancel();
			}
		}
		RecordingStateManager.start(getAppContext());
		playSpeak();
		startRecordAnimation(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// enable stop button
				stopButton.setVisibility(View.VISIBLE);
				// Start is skipped if the recognizer is not built yet or is still running, but the
				// stop button is shown either way.
				if (recognizer != null) {
					if (!recognizer.isRunning()) {
						recognizer.start();
						volumeImage.setVolume(0);
						tipText.setText(R.string.voiceinput_record_click_end);
						// The conversation type is checked before the flags, so type "MTM" with
						// isStory set logs the _MTM key. An unknown or empty type with neither
						// flag set logs the plain key. The same order is used in stopRecord,
						// removeResult and sendResult.
						if (isOto()) {
							StatsTracker.clickButton("lw_asr_chat_voice_input_btn_start_OTO");
						} else if (isMtm()) {
							StatsTracker.clickButton("lw_asr_chat_voice_input_btn_start_MTM");
						} else if (isPub()) {
							StatsTracker.clickButton("lw_asr_chat_voice_input_btn_start_PUB");
						} else if (isEvent) {
							StatsTracker.clickButton("lw_asr_chat_voice_input_btn_start_event");
						} else if (isStory) {
							StatsTracker.clickButton("lw_asr_chat_voice_input_btn_start_story");
						} else {
							StatsTracker.clickButton("lw_asr_chat_voice_input_btn_start");
						}
					}
				}
			}
		});
	}

	/**
	 * RecordingStateManager.stop runs even when nothing was recording. The loading view is not
	 * shown here; it comes from the stage listener's onStop.
	 */
	public void stopRecord() {
		if (recognizer != null) {
			if (recognizer.isRunning()) {
				recognizer.stop();
				if (isOto()) {
					StatsTracker.clickButton("lw_asr_chat_voice_input_btn_stop_OTO");
				} else if (isMtm()) {
					StatsTracker.clickButton("lw_asr_chat_voice_input_btn_stop_MTM");
				} else if (isPub()) {
					StatsTracker.clickButton("lw_asr_chat_voice_input_btn_stop_PUB");
				} else if (isEvent) {
					StatsTracker.clickButton("lw_asr_chat_voice_input_btn_stop_event");
				} else if (isStory) {
					StatsTracker.clickButton("lw_asr_chat_voice_input_btn_stop_story");
				} else {
					StatsTracker.clickButton("lw_asr_chat_voice_input_btn_stop");
				}
			}
		}
		RecordingStateManager.stop(getAppContext());
	}

	/**
	 * With no callback set, nothing happens and no stats are logged; sendResult follows the same
	 * rule.
	 */
	private void removeResult() {
		if (callback != null) {
			callback.remove();
			if (isOto()) {
				StatsTracker.clickButton("lw_asr_chat_speech_btn_remove_OTO");
			} else if (isMtm()) {
				StatsTracker.clickButton("lw_asr_chat_speech_btn_remove_MTM");
			} else if (isPub()) {
				StatsTracker.clickButton("lw_asr_chat_speech_btn_remove_PUB");
			} else if (isEvent) {
				StatsTracker.clickButton("lw_asr_chat_speech_btn_remove_event");
			} else if (isStory) {
				StatsTracker.clickButton("lw_asr_chat_speech_btn_remove_story");
			} else {
				StatsTracker.clickButton("lw_asr_chat_speech_btn_remove");
			}
		}
	}

	private void sendResult() {
		if (callback != null) {
			callback.send();
			if (isOto()) {
				StatsTracker.clickButton("lw_asr_chat_speech_btn_send_OTO");
			} else if (isMtm()) {
				StatsTracker.clickButton("lw_asr_chat_speech_btn_send_MTM");
			} else if (isPub()) {
				StatsTracker.clickButton("lw_asr_chat_speech_btn_send_PUB");
			} else if (isEvent) {
				StatsTracker.clickButton("lw_asr_chat_speech_btn_send_event");
			} else if (isStory) {
				StatsTracker.clickButton("lw_asr_chat_speech_btn_send_story");
			} else {
				StatsTracker.clickButton("lw_asr_chat_speech_btn_send");
			}
		}
	}

	/**
	 * Enabled buttons get dark gray text and disabled ones light gray (ARGB values). Both ids must
	 * be Buttons for the casts to succeed.
	 */
	public void setButtonsEnable(boolean isEnable) {
		Button leftButton = (Button) findViewById(R.id.btn_left);
		Button rightButton = (Button) findViewById(R.id.btn_right);
		if (isEnable) {
			leftButton.setEnabled(true);
			leftButton.setTextColor(0xff333333);

			rightButton.setEnabled(true);
			rightButton.setTextColor(0xff333333);
		} else {
			leftButton.setEnabled(false);
			leftButton.setTextColor(0xffcccccc);

			rightButton.setEnabled(false);
			rightButton.setTextColor(0xffcccccc);
		}
	}

	/**
	 * A fresh waiter per recording keeps the flags and text of an earlier session from leaking in.
	 * A pending fade-out is cancelled and its listener removed, so its end callback cannot show
	 * the start button again during recording. cancel() is used from API 8 (FROYO) on; reset() is
	 * used below that.
	 */
	private void startRecordAnimation(Animation.AnimationListener l) {
		resultWaiter = new RecognitionResultWaiter();
		voiceLayout.clearAnimation();
		volumeImage.clearAnimation();
		micGlow.clearAnimation();
		tipText.clearAnimation();
		if (alphaOut != null) {
			if (DisplayUtils.supports(Build.VERSION_CODES.FROYO)) {
				alphaOut.cancel();
			} else {
				alphaOut.reset();
			}
			alphaOut.setAnimationListener(null);
			alphaOut = null;
		}
		startButton.setVisibility(View.INVISIBLE);
		loadingFrame.setVisibility(View.INVISIBLE);
		stopButton.setBackgroundResource(R.drawable.btn_record);
		// One animation instance is shared by all four views, so its listener belongs to that
		// single object. The volume is drawn at 100 during the fade and reset to 0 once the
		// recognizer starts.
		alphaIn = getAlphaInAnimation();
		alphaIn.setAnimationListener(l);
		volumeImage.setVisibility(View.VISIBLE);
		volumeImage.setVolume(100);
		micGlow.setVisibility(View.VISIBLE);
		tipText.setText(R.string.voiceinput_record_start_record);
		voiceLayout.startAnimation(alphaIn);
		volumeImage.startAnimation(alphaIn);
		micGlow.startAnimation(alphaIn);
		tipText.startAnimation(alphaIn);
	}

	/**
	 * Cancelling the fade-in and clearing its listener means a result that arrives before the fade
	 * ends also stops recognizer.start from running. The stop button hides at once; the start
	 * button, volume image and glow change only when the fade-out ends. tipText is not part of
	 * this fade, only its text changes.
	 */
	private void showIdleState() {
		voiceLayout.clearAnimation();
		volumeImage.clearAnimation();
		micGlow.clearAnimation();
		if (alphaIn != null) {
			if (DisplayUtils.supports(Build.VERSION_CODES.FROYO)) {
				alphaIn.cancel();
			} else {
				alphaIn.reset();
			}
			alphaIn.setAnimationListener(null);
			alphaIn = null;
		}
		stopButton.setVisibility(View.INVISIBLE);
		alphaOut = getAlphaOutAnimation();
		alphaOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startButton.setVisibility(View.VISIBLE);
				volumeImage.setVisibility(View.INVISIBLE);
				micGlow.setVisibility(View.INVISIBLE);
				tipText.setText(R.string.voiceinput_record_click_start);
			}
		});
		voiceLayout.startAnimation(alphaOut);
		volumeImage.startAnimation(alphaOut);
		micGlow.startAnimation(alphaOut);
		volumeImage.setVolume(0);
	}

	/**
	 * Created once and then reused; the first call comes from initRecognizer on the executor
	 * thread.
	 */
	private StageListener getStageListener() {
		if (stageListener == null) {
			stageListener = new StageListener() {
				@Override
				public void onStart(SpeechRecognizer recognizer) {
					RecordingStateManager.start(getAppContext());
				}

				@Override
				public void onFinish(SpeechRecognizer recognizer) {

				}

				@Override
				public void onStop(SpeechRecognizer recognizer) {
					RecordingStateManager.stop(getAppContext());
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 启动加载状态
							loadingFrame.setVisibility(View.VISIBLE);
							loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.voiceinput_loading);
							loadingAnimation.setAnimationListener(resultWaiter);
							loadingImage.startAnimation(loadingAnimation);
						}
					});
				}

				@Override
				public void onCancel(SpeechRecognizer recognizer) {

				}

				@Override
				public void onAudioData(short[] data, int length) {

				}

				@Override
				public void onVolume(final int volume) {
					// Reads the recognizer field, not a parameter. Updates are dropped once it
					// stops running, and the redraw is posted to the handler.
					if (recognizer.isRunning()) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								handler.post(new Runnable() {
									@Override
									public void run() {
										volumeImage.setVolume(volume);
									}
								});
							}
						}).start();
					}
				}
			};
		}
		return stageListener;
	}

	/**
	 * Status 0 carries text; 1, 2 and 4 play the error cue and choose different toasts; 3 plays
	 * the cancel cue; any other value does nothing. Toasts show only while the panel is visible.
	 * Every handled status returns the panel to idle and marks the waiter's result side ready.
	 */
	private RecognizeListener getRecognizeListener() {
		if (recognizeListener == null) {
			recognizeListener = new RecognizeListener() {
				@Override
				public void onResult(final int status, final RecognizeListener.RecognizeResult result) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							final boolean isToastMessage = VoiceInputLayout.this.getVisibility() == View.VISIBLE;
							if (status == 0) {
								StatsTracker.clickButton("lw_asr_chat_speech_success");
								playGotIt();
								showIdleState();
								// Text is set only on success. On failure the waiter keeps its
								// null text, so the host callback is skipped but the loading frame
								// still hides.
								if (resultWaiter != null) {
									resultWaiter.setText(result.text);
									resultWaiter.onReady(false);
								}
							} else if (2 == status) {
								StatsTracker.clickButton("lw_asr_chat_speech_recording_error");
								playError();
								showIdleState();
								if (resultWaiter != null) {
									resultWaiter.onReady(false);
								}
								if (isToastMessage) {
									Toast.makeText(getContext(), R.string.voiceinput_record_error,
											Toast.LENGTH_SHORT).show();
								}
							} else if (1 == status) {
								StatsTracker.clickButton("lw_asr_chat_speech_recognize_error");
								playError();
								showIdleState();
								if (resultWaiter != null) {
									resultWaiter.onReady(false);
								}
								if (isToastMessage) {
									Toast.makeText(getContext(), R.string.voiceinput_record_service_error,
											Toast.LENGTH_SHORT).show();
								}
							} else if (3 == status) {
								StatsTracker.clickButton("lw_asr_chat_speech_user_cancel");
								playCancel();
								showIdleState();
								if (resultWaiter != null) {
									resultWaiter.onReady(false);
								}
							} else if (4 == status) {
								StatsTracker.clickButton("lw_asr_chat_speech_nothing");
								playError();
								showIdleState();
								if (resultWaiter != null) {
									resultWaiter.onReady(false);
								}
								if (isToastMessage) {
									Toast.makeText(getContext(), R.string.voiceinput_record_not_clear,
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}

				@Override
				public void onServiceStatus(boolean online, boolean isFirstLoad) {

				}
			};
		}
		return recognizeListener;
	}

	/**
	 * Delivers the recognized text once both the loading animation has repeated
	 * and the recognition result has arrived.
	 */
	public class RecognitionResultWaiter implements Animation.AnimationListener {
		/**
		 * Guards so that only the first loop repeat of the loading animation counts.
		 */
		private boolean repeated = false;
		private boolean resultReady = false;
		private boolean animationDone = false;
		String text;

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			if (!repeated) {
				repeated = true;
				onReady(true);
			}
		}

		public void setText(String text) {
			this.text = text;
		}

		/**
		 * The parameter shadows the field: true reports the animation side and false the result
		 * side. For example, if the result arrives first, resultReady becomes true but nothing
		 * happens yet. On the first repeat, animationDone becomes true, both are set, the frame
		 * hides and onResult receives the text if it is non-empty.
		 */
		public void onReady(boolean animationDone) {
			if (animationDone) {
				this.animationDone = true;
			} else {
				this.resultReady = true;
			}
			if (this.animationDone && this.resultReady) {
				loadingFrame.setVisibility(View.INVISIBLE);
				if (!TextUtils.isEmpty(text) && callback != null) {
					callback.onResult(text);
				}
			}
		}
	}

	/**
	 * send and remove are driven by the right and left buttons. onResult gets only non-empty
	 * recognized text.
	 */
	public interface VoiceInputCallback {
		void send();

		void onResult(String result);

		void remove();
	}
}
