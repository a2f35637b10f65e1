/*
 * Builds the chat input bar: a row of item views for text, emotion, voice, picture and location, a
 * more button that shares its slot with a send button, and a more panel of share, contact and
 * optional gift items that is built on first use. activeInputView tracks the single item view
 * marked active. Activating text, voice or emotion posts a delayed message, and the main-thread
 * handler turns it into the keyboard, the voice board or the emotion fragment. The host supplies
 * the fragment manager, reports keyboard changes through setKeyBoardChangeState and
 * onKeyboardShown, and passes conversation state through setConversation and setInputData.
 */
package com.alibaba.android.babylon.im.module.input;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.web.bridge.AlipayGiftHelper;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.common.emotion.EmotionParser;
import com.alibaba.android.babylon.widget.BottomToolbarLayout;
import com.alibaba.android.babylon.widget.SelrovelEditText;
import com.alibaba.laiwang.tide.album.app.AlbumsActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatInputData;
import unnamed.ImagePickerUtils;
import unnamed.DisplayUtils;
import unnamed.InputPanelIntentHandler;
import unnamed.InputPanelItem;
import unnamed.IntentConsumer;
import unnamed.Logger2;
import unnamed.Provider;
import unnamed.QuickAction;
import unnamed.StringUtils;
import unnamed.UriRouter;
import unnamed.UserSession;
import unnamed.StatsTracker;
import unnamed.PreferenceUtils;

/**
 * 聊天时底部输入工具栏
 */
public class BaseInputPanel extends BottomToolbarLayout {

	/**
	 * Message codes that the change listeners post with a 300 ms delay; messageCallback handles
	 * them, and onDetachedFromWindow removes all three.
	 */
	static final int MSG_SHOW_KEYBOARD = 1;
	static final int MSG_SHOW_VOICE = 2;
	static final int MSG_SHOW_EMOTION = 3;

	private static final String POPUP_TIP_KEY = "popup_tip_show";

	FragmentManager fragmentManager;
	private Provider<Fragment> fragmentSupplier;
	protected Context hostContext;
	protected Handler messageHandler;
	private Resources resources;

	private View headerView;

	/**
	 * 输入工具条.
	 */
	protected LinearLayout inputItemContainer;
	/**
	 * Row items in display order; each index matches the child position in inputItemContainer, and
	 * the more button and send button are appended after them.
	 */
	protected List<InputPanelItem> primaryItems = new ArrayList<InputPanelItem>(8);
	protected RelativeLayout inputBarLayout;
	protected SelrovelEditText messageEditText;
	private ImageView modeToggleView;

	/**
	 * 更多面板列表相关.
	 */
	protected LinearLayout morePanel;
	/**
	 * Items of the more panel; buildSecondaryItems fills this list once, on the first tap of the
	 * more button.
	 */
	protected List<InputPanelItem> secondaryItems = new ArrayList<InputPanelItem>();
	/**
	 * Set once the more panel's listeners and items exist, so that later taps only toggle
	 * visibility; it does not track whether the panel is showing.
	 */
	protected boolean panelVisible = false;
	/**
	 * Width given to each more panel item, copied from the measured more button in onMeasure;
	 * before the first measure it is -1, which is the value of MATCH_PARENT.
	 */
	protected int moreItemWidth = -1;

	/**
	 * 表情面板
	 */
	Fragment emotionFragment;

	/**
	 * 声音录制板.
	 */
	protected VoiceRecordBoard voiceRecordBoard;

	/**
	 * The item view currently shown as active, or null; each path that activates another view
	 * first deactivates this one.
	 */
	protected InputView activeInputView;
	protected boolean busy = false;
	/**
	 * Flipped by the mode icon and overwritten by setInputData; it is reported through
	 * isSecretSwitchOn and decides whether the popup tip text is shown.
	 */
	protected boolean secretSwitchOn = true;
	/**
	 * The checks here compare it with "OTO", "MTM" and "PUB". Until setConversation runs it is
	 * "OTO", so bindModeToggle always shows the mode icon during construction.
	 */
	protected String conversationType = "OTO";
	/**
	 * Changed only by setKeyBoardChangeState, so it holds what the host last reported rather than
	 * a live query of the input method.
	 */
	private boolean keyboardShown = false;
	protected boolean isSecret = false;
	protected int sendMode = 1;
	protected int inputMode = 0;
	public boolean inputLocked = false;

	/**
	 * 拍照图片回调URI.
	 */
	private Uri captureUri;

	/**
	 * 动画
	 */
	private Animation fadeInAnimation;
	private ObjectAnimator openAnimator;
	private ObjectAnimator closeAnimator;

	/**
	 * 输入项的监听器
	 */
	private OnClickListener txtClickListener;
	private OnClickListener voiceClickListener;
	private OnClickListener picClickListener;
	private OnClickListener emotionClickListener;
	private OnClickListener shareClickListener;
	private OnClickListener locationClickListener;
	private OnClickListener moreClickListener;
	private OnClickListener contactClickListener;
	private OnClickListener giftClickListener;

	private InputView.ChangeListener txtChangeListener;
	private InputView.ChangeListener voiceChangeListener;
	private InputView.ChangeListener emotionChangeListener;

	/**
	 * 发送按钮
	 */
	protected TextView sendButton;
	protected InputView moreInputView;

	private IntentConsumer<View> alipayGifClickListener;

	/**
	 * popup气泡对象
	 */
	private QuickAction popupTips;


	public BaseInputPanel(Context context) {
		this(context, null);
	}

	public BaseInputPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseInputPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Field initializers, including messageCallback and the item lists, have already run after
		// super returns, so initView can build the handler with that callback.
		initView(context);
		// The listeners must exist before initViews runs, because each InputPanelItem receives a
		// listener reference when it is built, and a null one would stay null.
		createClickListeners();
		// Loads fadeInAnimation, which setSendButtonVisible needs as soon as the text changes.
		loadAnimations();
		initViews();
	}

	/**
	 * Inflates the layout and finds the fixed views, binds the edit text listeners and the mode
	 * toggle, and adds the voice board as tool view 2.
	 */
	protected void initView(Context context) {
		hostContext = context;
		messageHandler = new Handler(Looper.getMainLooper(), messageCallback);
		resources = context.getResources();
		setGravity(Gravity.CENTER);
		inflateContent(R.layout.co);

		headerView = findViewById(R.id.p2);

		inputBarLayout = (RelativeLayout) findViewById(R.id.p3);
		messageEditText = (SelrovelEditText) findViewById(R.id.p5);
		bindEditTextListeners();
		bindModeToggle();

		inputItemContainer = (LinearLayout) findViewById(R.id.p6);
		morePanel = (LinearLayout) findViewById(R.id.p7);

		createVoiceBoard();
	}

	/**
	 * Creates the five row items at positions 0 to 4 and places one InputView for each. Only text,
	 * emotion and voice get a change listener, so picture and location act through their click
	 * listeners alone.
	 */
	protected void initViews() {
		primaryItems.add(new InputPanelItem(0, R.drawable.a69, txtClickListener, InputType.TXT));
		primaryItems.add(new InputPanelItem(1, R.drawable.a60, emotionClickListener, InputType.EMOTION));
		primaryItems.add(new InputPanelItem(2, R.drawable.a6a, voiceClickListener, InputType.VOICE));
		primaryItems.add(new InputPanelItem(3, R.drawable.a67, picClickListener, InputType.PIC));
		primaryItems.add(new InputPanelItem(4, R.drawable.a66, locationClickListener, InputType.LOCATION));

		createChangeListeners();
		InputView item = null;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Weight 1 splits the row width evenly among the item views.
		params.weight = 1;

		for (int i = 0; i < primaryItems.size(); i++) {
			InputPanelItem inputPanelItem = primaryItems.get(i);
			item = new InputView(hostContext);
			// The InputType tag lets setTxtActive find the text item with findViewWithTag; the
			// more button gets no tag.
			item.setTag(inputPanelItem.getInputType());
			item.setLayoutParams(params);
			item.setItemModel(primaryItems.get(i));
			if (inputPanelItem.getInputType() == InputType.EMOTION) {
				item.setChangeListener(emotionChangeListener);
			} else if (inputPanelItem.getInputType() == InputType.VOICE) {
				item.setChangeListener(voiceChangeListener);
			} else if (inputPanelItem.getInputType() == InputType.TXT) {
				item.setChangeListener(txtChangeListener);
			}
			inputItemContainer.addView(item, i);
		}

		// The more button goes after the five items, and the hidden send button after it;
		// setSendButtonVisible swaps which of the two is shown.
		addMoreButton();
		createSendButton();

		// 添加键盘占位控件.
		addKeyboardPlaceholder(this);
	}

	/**
	 * Adds the more toggle as the sixth child of the row, with position 5, and keeps it in
	 * moreInputView for icon swaps and width measurement.
	 */
	private void addMoreButton() {
		InputView item;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		InputPanelItem inputPanelItem = new InputPanelItem(5, R.drawable.a63, moreClickListener, InputType.MORE);
		item = new InputView(hostContext);
		item.setLayoutParams(params);
		item.setItemModel(inputPanelItem);
		inputItemContainer.addView(item);
		moreInputView = item;
	}

	/**
	 * Adds the share and contact items, plus the gift item only when
	 * AlipayGiftHelper.isShowSendGift() allows it. Each item is moreItemWidth wide. This must run
	 * after createExtraClickListeners, which creates the contact and gift listeners.
	 */
	protected void buildSecondaryItems() {
		secondaryItems.add(new InputPanelItem(0, R.drawable.a62, shareClickListener, InputType.MORE));
		secondaryItems.add(new InputPanelItem(1, R.drawable.a64, contactClickListener, InputType.MORE));

		if(AlipayGiftHelper.isShowSendGift()){
			secondaryItems.add(new InputPanelItem(2, R.drawable.a61, giftClickListener, InputType.MORE));
		}

		InputView item;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(moreItemWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < secondaryItems.size(); i++) {
			item = new InputView(hostContext);
			item.setLayoutParams(params);
			item.setItemModel(secondaryItems.get(i));
			morePanel.addView(item, i);
		}
	}

	/**
	 * resetInputState clears the active item, the keyboard and the tool panel before the more
	 * panel becomes visible, so the more panel never opens over them.
	 */
	private void showMorePanel() {
		if (morePanel.getVisibility() != View.VISIBLE) {
			resetInputState();
			morePanel.setVisibility(View.VISIBLE);
		}

	}

	private void hideMorePanel() {
		if (morePanel.getVisibility() != View.GONE) {
			morePanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds the send button as the last child of the row, hidden until there is text; its click
	 * action comes from setSendButtonOnClickListener.
	 */
	protected void createSendButton() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		sendButton = new TextView(hostContext);
		sendButton.setLayoutParams(params);
		sendButton.setText(R.string.a29);
		sendButton.setGravity(Gravity.CENTER);
		sendButton.setBackgroundResource(R.drawable.t9);

		inputItemContainer.addView(sendButton);
		sendButton.setVisibility(View.GONE);
	}

	public void setSendButtonOnClickListener(View.OnClickListener l) {
		sendButton.setOnClickListener(l);
	}

	/**
	 * Tool view index 2 is the one messageCallback shows for MSG_SHOW_VOICE.
	 */
	public void createVoiceBoard() {
		voiceRecordBoard = new VoiceRecordBoard(hostContext);
		addToolView(2, voiceRecordBoard);
	}

	public VoiceRecordBoard getVoiceRecordBoard() {
		return voiceRecordBoard;
	}

	/**
	 * 获取输入框.
	 */
	public SelrovelEditText getMessageBoxEditText() {
		return messageEditText;
	}

	/**
	 * 设置编辑框的事件监听器.
	 */
	protected void bindEditTextListeners() {
		messageEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Checked after every edit: any text, even spaces alone, shows the send button,
				// and an empty box hides it.
				if (TextUtils.isEmpty(messageEditText.getText().toString())) {
					setSendButtonVisible(false);
				} else {
					setSendButtonVisible(true);
				}
			}
		});

		messageEditText.setOnContextPasteMenuClick(new SelrovelEditText.OnContextPasteMenuClickListener() {

			@Override
			public boolean onPasteUri(EditText editText, Uri pasteObject, int start, int end) {
				return false;
			}

			@Override
			public boolean onPasteIntent(EditText editText, Intent pasteObject, int start, int end) {
				return false;
			}

		});

		messageEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the box focuses it and closes the tool panel. A non-text active item is
				// dropped, while an active text item stays active.
				focusEditText();
				hideToolbar();
				if (activeInputView != null && activeInputView.getItem().getInputType() != InputType.TXT) {
					activeInputView.setActive(false);
					activeInputView = null;
				}
			}
		});
	}

	/**
	 * The secret mode icon is shown only for "OTO" conversations. Each tap flips secretSwitchOn,
	 * swaps the icon and may show the tip once.
	 */
	private void bindModeToggle() {
		modeToggleView = (ImageView) findViewById(R.id.p4);
		if ("OTO".equals(getConversationType())) {
			modeToggleView.setVisibility(View.VISIBLE);
		} else {
			modeToggleView.setVisibility(View.GONE);
		}
		modeToggleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				secretSwitchOn = !secretSwitchOn;
				if (secretSwitchOn) {
					modeToggleView.setImageResource(R.drawable.a6_);
				} else {
					modeToggleView.setImageResource(R.drawable.a5z);
				}

				showPopupTip(modeToggleView);
			}
		});
	}

	private void focusEditText() {
		messageEditText.requestFocus();
		messageEditText.setCursorVisible(true);
	}

	/**
	 * Keeps the text item's state in step with the keyboard. On false it clears activeInputView
	 * only when the text item is the active one, so an active voice or emotion item stays active
	 * when the keyboard hides.
	 */
	private void setTxtActive(boolean active) {
		InputView txtActiveView = (InputView) inputItemContainer.findViewWithTag(InputType.TXT);
		if (txtActiveView != null) {
			if (active) {
				if (activeInputView == null || activeInputView != txtActiveView) {
					if (activeInputView != null) {
						activeInputView.setActive(false);
					}
					txtActiveView.setActive(true);
					activeInputView = txtActiveView;
				}
			} else {
				if (activeInputView != null && activeInputView == txtActiveView) {
					activeInputView.setActive(false);
					activeInputView = null;
				}
			}
		}
	}

	/**
	 * Makes v the single active item and deactivates the previous one; arguments that are not an
	 * InputView are ignored. The tool panel is closed for every type except emotion and voice.
	 */
	private void activateInputView(View v) {
		if (!(v instanceof InputView)) {
			return;
		}

		InputView pre = activeInputView;
		activeInputView = (InputView) v;
		if (pre != null) {
			pre.setActive(false);
		}
		activeInputView.setActive(true);
		if (activeInputView != null && activeInputView.getItem().getInputType() != InputType.EMOTION && activeInputView.getItem().getInputType() != InputType.VOICE) {
			hideToolbar();
		}
	}

	public Uri getCaptureUri() {
		return captureUri;
	}
	
	/**
	 * Resolves the route named by resId into an intent, records a stats click, then starts the
	 * album screen with the given flags.
	 */
	private void openAlbum(boolean isShow, boolean isSingle, boolean isShowNeverBurn, int resId) {
		Intent intent = UriRouter.resolveIntent(hostContext, hostContext.getString(resId), InputPanelIntentHandler.getInstance());
		StatsTracker.clickButtonWithArgs("pic_edit", new String[]{"type=chat"});
		AlbumsActivity.startWithOptions((Activity) hostContext, intent, 0, isShow, isSingle, isShowNeverBurn, 20);
	}

	//标识选取相册中图片
	public static void markFromPhotoLibrary(Intent intent) {
		intent.putExtra("isFromPhotoLibrary", true);
	}

	/**
	 * These listeners run when an item view becomes active or inactive. Each show action is posted
	 * 300 ms later on messageHandler instead of running at once. Text posts only when the keyboard
	 * is not already up, and voice and emotion close the more panel right away.
	 */
	private void createChangeListeners() {
		txtChangeListener = new InputView.ChangeListener() {
			@Override
			public void onActivated() {
				if (!isKeyboardShown()) {
					messageHandler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, 300);
				}
			}

			@Override
			public void onDeactivated() {
				if (isKeyboardShown()) {
					hideKeyboard();
				}
			}
		};

		voiceChangeListener = new InputView.ChangeListener() {
			@Override
			public void onActivated() {
				messageHandler.sendEmptyMessageDelayed(MSG_SHOW_VOICE, 300);
				hideMorePanel();
			}

			@Override
			public void onDeactivated() {
			}
		};

		emotionChangeListener = new InputView.ChangeListener() {
			@Override
			public void onActivated() {
				messageHandler.sendEmptyMessageDelayed(MSG_SHOW_EMOTION, 300);
				hideMorePanel();
			}

			@Override
			public void onDeactivated() {
				// Leaving emotion hides its fragment; leaving voice does nothing here.
				hideEmotionPanel();
			}
		};

	}

	/**
	 * Click listeners for the row items, share and more; location uses BaseInputPanel$6, and the
	 * contact and gift listeners are created later in createExtraClickListeners.
	 */
	private void createClickListeners() {
		// TXT
		txtClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on a text item that is already active does nothing.
				if (!((InputView) v).isActive()) {
					focusEditText();
					activateInputView(v);
				}
			}
		};

		voiceClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleVoiceClick(v);
			}
		};

		picClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Activating the picture item closes the tool panel; a dialog then offers the
                // camera or the album.
                activateInputView(v);
                new AlertDialog.Builder(hostContext)
                        .setTitle(R.string.gm)
                        .setItems(R.array.r, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choice 0 passes 1 to ImagePickerUtils.captureImage and keeps the
                                // returned URI for getCaptureUri. Choice 1 opens the album with
                                // isShowNeverBurn set to true for OTO, to isSecret for MTM, and to
                                // false for PUB, which also uses a different route. Other
                                // conversation types open nothing.
                                if (which == 0) {
                                    captureUri = ImagePickerUtils.captureImage((Activity) hostContext, 1);
                                } else if (which == 1) {
									if ("OTO".equalsIgnoreCase(conversationType)) {
										openAlbum(true, false, true, R.string.ut);
									} else if ("MTM".equalsIgnoreCase(conversationType)) {
										boolean isShowNaverBurn = isSecret;

										openAlbum(true, false, isShowNaverBurn, R.string.ut);
									} else if ("PUB".equalsIgnoreCase(conversationType)) {
										openAlbum(true, false, false, R.string.x0);
									}                                }
                            }
                        })
                        .create()
                        .show();
            }
		};

		emotionClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Activation is skipped when the item is already active, but the keyboard is
				// hidden on every tap.
				if (!((InputView) v).isActive()) {
					activateInputView(v);
				}
                if (isKeyboardShown()) {
                    hideKeyboard();
                }
			}
		};

		shareClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The share item has type MORE, so activating it closes the tool panel. 10037
                // travels with the route request, and voice playback stops after the launch.
                activateInputView(v);
                UriRouter.openPathForResultNoAction((Activity) hostContext, R.string.wg, 10037);
                VoicePlayView.stopAll();
			}
		};

		moreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // On the first tap only, the extra listeners are created before the items that use
                // them; the flag keeps the items from being added twice.
                if (!panelVisible) {
                    createExtraClickListeners();
                    buildSecondaryItems();
                    panelVisible = true;
                }
                // Any active row item is cleared before toggling, so no item stays highlighted
                // while the more panel is shown.
                if (activeInputView != null) {
                    activeInputView.setActive(false);
                    activeInputView = null;
                }
                // The more icon switches between two drawables to match whether the panel is
                // shown.
                if (morePanel.getVisibility() == View.VISIBLE) {
                    hideMorePanel();
                    moreInputView.setIconRes(R.drawable.a63);
                } else {
                    showMorePanel();
                    moreInputView.setIconRes(R.drawable.a65);
                }
			}
		};

        // Location taps go to BaseInputPanel$6, which opens a routed screen for a result.
        locationClickListener = new BaseInputPanel$6(this);
	}

    /**
     * Requests RECORD_AUDIO with code 10 when it is not granted, but does not wait for the answer:
     * the voice item is activated and the keyboard hidden either way.
     */
    private void handleVoiceClick(View v) {
        Activity activity =(Activity)hostContext;
        if ( ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO )!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.RECORD_AUDIO},
                    10);
        }
        if (!((InputView) v).isActive()) {
            activateInputView(v);
        }
        if (isKeyboardShown()) {
            hideKeyboard();
        }
    }          

	/**
	 * Runs on the first tap of the more button. The gift listener forwards to whatever
	 * setOnAlipayGifClick has stored at the time of the tap, and does nothing when that is null.
	 */
	private void createExtraClickListeners() {
		contactClickListener = new BaseInputPanel$7(this);

		giftClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alipayGifClickListener != null) {
					alipayGifClickListener.accept(v);
				}
			}
		};

	}

	public void setInputData(ChatInputData chatInputData) {
		// A null argument leaves the box, the icon and the switch unchanged.
		if (chatInputData == null) {
			return;
		}

		String drafts = chatInputData.content;
		if (drafts != null) {
			// Newlines and edge spaces are stripped only to test for emptiness; the box receives
			// the original content. For content "\n \n" the test string is empty, so the box is
			// cleared, and null content clears it too. Otherwise the cursor goes to the end of the
			// content.
			drafts = drafts.replace("\n", "");
			drafts = drafts.trim();
		}
		if (!TextUtils.isEmpty(drafts)) {
			messageEditText.setText(EmotionParser.applyEmotions(getContext(), chatInputData.content));
			messageEditText.setSelection(chatInputData.content.length());
		} else {
			messageEditText.setText("");
		}

		// Visibility is checked again because conversationType may have changed since
		// construction.
		if ("OTO".equals(getConversationType())) {
			modeToggleView.setVisibility(View.VISIBLE);
		} else {
			modeToggleView.setVisibility(View.GONE);
		}
		secretSwitchOn = chatInputData.isSecret;
		if (secretSwitchOn) {
			modeToggleView.setImageResource(R.drawable.a6_);
		} else {
			modeToggleView.setImageResource(R.drawable.a5z);
		}
		if (emotionFragment != null) {
		}
	}

	/**
	 * Tool view 1 is an empty 190 dp layout; MSG_SHOW_EMOTION shows this index before showing the
	 * emotion fragment.
	 */
	private void addKeyboardPlaceholder(BottomToolbarLayout rootView) {
		final int height = DisplayUtils.dipToPx(hostContext, 190.0F);
		final RelativeLayout keyboardPlaceholder = new RelativeLayout(hostContext);
		rootView.addToolViewWithHeight(1, keyboardPlaceholder, height);
	}

	/**
	 * 显示表情面板.
	 */
	public void showEmotionPanel() {
		// The fragment is created on first use and shown only if it is not visible.
		// commitAllowingStateLoss lets the show go through even after the host has saved its
		// state, and any failure is logged rather than thrown.
		if (emotionFragment == null) {
			initEmotionFragment();
		}
		if (fragmentManager != null && emotionFragment != null) {
			try{
				if (!emotionFragment.isVisible()) {
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.show(emotionFragment);
					ft.commitAllowingStateLoss();
				}
			} catch (Throwable tr) {
				Logger2.error("BaseInputPanel", "showEmotionPanel ex:", tr);
			}
		}
	}

	public void hideEmotionPanel() {
		// The hide runs only when the fragment exists and is not already hidden; errors from the
		// transaction are logged.
		if (fragmentManager != null && emotionFragment != null && !emotionFragment.isHidden()) {
			try {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.hide(emotionFragment);
				ft.commit();
			} catch (Throwable tr) {
				Logger2.error("BaseInputPanel", "hideEmotionPanel", tr);
			}
		}
	}

	/**
	 * 设置 FragmentManager 和表情面板 Fragment 的提供者.
	 */
	public void setFragmentManager(FragmentManager fragmentManager, Provider<Fragment> fragmentSupplier) {
		this.fragmentManager = fragmentManager;
		this.fragmentSupplier = fragmentSupplier;
	}

	/**
	 * Takes a new fragment from the supplier and removes any fragment already registered under
	 * "emotionf", so only the new one carries that tag, then adds it hidden into the toolbar
	 * content area. It needs fragmentManager set through setFragmentManager before the first
	 * emotion show.
	 */
	private void initEmotionFragment() {
		if (fragmentSupplier != null) {
			emotionFragment = fragmentSupplier.get();
		}
		if (emotionFragment != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			Fragment oldEmotionFragment = fragmentManager.findFragmentByTag("emotionf");
			if (oldEmotionFragment != null) {
				ft.remove(oldEmotionFragment);
			}
			ft.add(this.getBottomToolbarContentId(), emotionFragment, "emotionf");
			ft.hide(emotionFragment);
			ft.commitAllowingStateLoss();
		}
	}

	public boolean isKeyboardShown() {
		return keyboardShown;
	}

	/**
	 * 隐藏键盘.
	 */
	public void hideKeyboard() {
		DisplayUtils.hideSoftInput(getContext(), this);
		// The cursor is hidden with the keyboard; focusEditText turns it back on.
		messageEditText.setCursorVisible(false);
	}

	/**
	 * 显示键盘.
	 */
	public void showKeyboard() {
		DisplayUtils.showSoftInput(getContext(), this);
		// Asking for the keyboard always closes the more panel.
		hideMorePanel();
	}

	/**
	 * 重设输入控件的状态.
	 */
	public void resetInputState() {
		// Clears the active item, hides the keyboard if the last report said it was up, then
		// closes the tool panel. The more panel is left as it is; hideAllPanels also closes it.
		if (activeInputView != null) {
			activeInputView.setActive(false);
			activeInputView = null;
		}
		if (keyboardShown) {
			hideKeyboard();
		}

		if (isToolbarShowing()) {
			hideToolbar();
		}

	}

	public void hideAllPanels() {
		resetInputState();
		hideMorePanel();
	}

	public String getConversationType() {
		return conversationType;
	}

	/**
	 * Also resets sendMode to 1 and picks the secret or normal hint. The mode icon is not updated
	 * here; setInputData does that.
	 */
	public void setConversation(String conversationType, boolean isSecret) {
		this.conversationType = conversationType;
		this.sendMode = 1;
		this.isSecret = isSecret;
		updateHint();
	}

	private void updateHint() {
		if (this.isSecret) {
			messageEditText.setHint(R.string.s6);
		} else {
			messageEditText.setHint(R.string.pt);
		}
	}

	public int getCurrentSendMode() {
		return this.sendMode;
	}

	public int getCurrentInputMode() {
		return this.inputMode;
	}

	public boolean isBusy() {
		return busy;
	}

	public boolean isSecretSwitchOn() {
		return secretSwitchOn;
	}

	/**
	 * Swaps the more button for the send button and back, fading in only on a real change, so
	 * repeated calls with the same value do nothing. For example, typing the first character shows
	 * send, and deleting the last one hides it and fades the more button back in.
	 */
	public void setSendButtonVisible(boolean show) {
		if (show) {
			if (sendButton.getVisibility() != VISIBLE) {
				moreInputView.clearAnimation();
				moreInputView.setVisibility(GONE);
				sendButton.setVisibility(VISIBLE);
				sendButton.startAnimation(fadeInAnimation);
			}
		} else {
			if (sendButton.getVisibility() == VISIBLE) {
				sendButton.clearAnimation();
				sendButton.setVisibility(GONE);
				moreInputView.setVisibility(VISIBLE);
				moreInputView.startAnimation(fadeInAnimation);
			}
		}
	}

	private void loadAnimations() {
		fadeInAnimation = AnimationUtils.loadAnimation(hostContext, android.R.anim.fade_in);
		// fillAfter keeps the faded-in end state after the animation finishes.
		fadeInAnimation.setFillAfter(true);

		openAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(hostContext, R.animator.c);
		closeAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(hostContext, R.animator.d);
	}

	public void cancelVoiceInput() {
		// Acts only while voice is the active item: it clears that item, closes the tool panel and
		// brings the keyboard back.
		if (activeInputView != null && activeInputView.getItem().getInputType() == InputType.VOICE) {
			activeInputView.setActive(false);
			activeInputView = null;
			if (isToolbarShowing()) {
				hideToolbar();
			}
			showKeyboard();
		}
	}

	/**
	 * The soft keyboard came up: the tool panel below the input row and the more panel close, so
	 * the two are never open with the keyboard.
	 */
	public void onKeyboardShown() {
		if (isToolbarShowing()) {
			hideToolbar();
		}
		hideMorePanel();
	}

	/**
	 * The host calls this when the soft keyboard opens or closes. The send button shows only with
	 * the keyboard up and text present: keyboard up with "hi" shows it, and keyboard down hides it
	 * even with text. The text item becomes active or inactive to match.
	 */
	public void setKeyBoardChangeState(boolean isSoftInputShow) {
		keyboardShown = isSoftInputShow;
		setSendButtonVisible(isSoftInputShow && !TextUtils.isEmpty(messageEditText.getText().toString()));
		setTxtActive(isSoftInputShow);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Records the more button's width after each measure so buildSecondaryItems can size
			// the more panel items to match; a NullPointerException during measuring is logged
			// instead of thrown.
			moreItemWidth = moreInputView.getMeasuredWidth();
		} catch (NullPointerException e) {
			Logger2.errorOrFile("IM", "base input panel error", e, true);
		}
	}

	/**
	 * Shows the tip at most once per user id, on the first toggle while the icon is visible. The
	 * flag is stored before the switch is checked, so later toggles return early whatever that
	 * first toggle did. The text is set only when the switch is off, and a popup already showing
	 * is dismissed instead.
	 */
	private void showPopupTip(View view) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}

		// For uid 42 the key is "42#popup_tip_show", so each account has its own flag.
		String key = String.format("%s#%s", UserSession.getInstance().getUid(), POPUP_TIP_KEY);
		boolean isShow = PreferenceUtils.getInstance().getBoolean(key, false);

		if (!isShow) {
			PreferenceUtils.getInstance().putBoolean2(key, true);
		} else {
			return;
		}

		if (popupTips == null) {
			// Created the first time it is needed and reused on later calls.
			popupTips = new QuickAction(hostContext, R.layout.dx, true, false);

			popupTips.setFocusable(false);
			popupTips.setOutsideTouchable(true);
			
		}
		TextView tv = (TextView) popupTips.findViewById(R.id.r7);
		

		if (!isSecretSwitchOn()) {
			tv.setText(hostContext.getString(R.string.ea));

			if (popupTips != null && popupTips.isShowing()) {
                try {
                    popupTips.dismiss();
                } catch (Exception e) {
                    Logger2.error("BaseInputPanel", " - popupTips catch Exception : " + e.getMessage());
                }
			} else {
				popupTips.show(view, 4, -14);
			}
		}
	}

	/**
	 * Runs on the main looper. Voice shows tool view 2, the voice board; emotion shows tool view 1
	 * and then the fragment. Returning false lets the Handler also run its own handleMessage,
	 * which does nothing for a plain Handler.
	 */
	private Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case MSG_SHOW_KEYBOARD:
				showKeyboard();
				break;
			case MSG_SHOW_VOICE:
				showTool(2);
				break;
			case MSG_SHOW_EMOTION:
				showTool(1);
				showEmotionPanel();
				break;
			}
			return false;
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops delayed show messages that are still queued, so none of them runs after the panel
		// leaves the window.
		messageHandler.removeMessages(MSG_SHOW_EMOTION);
		messageHandler.removeMessages(MSG_SHOW_KEYBOARD);
		messageHandler.removeMessages(MSG_SHOW_VOICE);
	}

	/**
	 * Gift taps forward to this listener; null makes them do nothing.
	 */
	public void setOnAlipayGifClick(IntentConsumer<View> l) {
		alipayGifClickListener = l;
	}
}
