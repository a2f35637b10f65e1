/*
 * Builds and drives the chat screen's bottom input bar. It holds a row of input buttons (text,
 * emoji, voice, photo, doodle), one slot that swaps between a "more" button and a send button, an
 * attachment row that expands under it, and tool panels hosted by the BottomToolbarLayout parent.
 * Most button taps make their InputView the single active one through setActiveInput. The text,
 * emoji and voice views carry change listeners that post messages to a main-looper Handler, which
 * after 300 ms shows the keyboard, the voice board (tool slot 2) or the emotion fragment (tool
 * slot 1). Keyboard visibility is not observed here: callers report it through
 * setKeyBoardChangeState, and that flag decides whether listeners show or hide the keyboard and
 * whether send replaces more. Several buttons start activities through the panel's context cast to
 * Activity, so the panel must be created with an Activity context.
 */
package com.alibaba.android.babylon.biz.im.input;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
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
import android.widget.Toast;
import android.os.Bundle;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.ChooseSinglePeopleActivity;
import com.alibaba.android.babylon.biz.im.attach.MeterCallbackFactory;
import com.alibaba.android.babylon.biz.im.chat.presenter.ChatListActivity;
import com.alibaba.android.babylon.biz.im.chat.presenter.MyMapActivity;
import com.alibaba.android.babylon.biz.im.pp.presenter.PubAccountChatListActivity;
import com.alibaba.android.babylon.biz.web.bridge.AlipayGiftHelper;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.common.emotion.EmotionParser;
import com.alibaba.android.babylon.emotion.fragment.EmotionFragment;
import com.alibaba.android.babylon.graffiti.activity.GraffitiActivity;
import com.alibaba.android.babylon.im.module.input.InputType;
import com.alibaba.android.babylon.im.module.input.InputView;
import com.alibaba.android.babylon.im.module.input.VoiceRecordBoard;
import com.alibaba.android.babylon.widget.BottomToolbarLayout;
import com.alibaba.android.babylon.widget.SelrovelEditText;
import com.alibaba.laiwang.tide.album.app.AlbumsActivity;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.sdk.android.Selrovel;

import java.util.ArrayList;
import java.util.List;

import unnamed.StatsTracker;
import unnamed.Logger;
import unnamed.PreferenceUtils;
import unnamed.ImagePickerUtils;
import unnamed.DisplayUtils;
import unnamed.NetworkUtils3;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.SelrovelApiCallback;
import unnamed.SimpleTextWatcher;
import unnamed.QuickAction;
import unnamed.ChatInputData;
import unnamed.ScreenshotDetector;
import unnamed.InputPanelItem;
import unnamed.UriRouter;

/**
 * 会话窗口，底部输入框基础类布局框架
 *
 */
public class BaseInputPanel extends BottomToolbarLayout {
    protected Context context;
    /**
     * Main-looper handler whose callback (messageCallback) runs the delayed MSG_* show steps;
     * pending messages are dropped in onDetachedFromWindow.
     */
    protected Handler handler;
    /**
     * 输入框容器
     */
    private View inputPanelFrame;
    /**
     * 输入框所在的容器
     */
    public RelativeLayout textInputLayout;
    /**
     * 输入框
     */
    protected SelrovelEditText messageBoxEditText;

    /**
     * Attachment row under the button row, filled lazily by initAttachItems on the first "more"
     * tap and shown or hidden by that button.
     */
    protected LinearLayout attachInputLayout;

    /**
     * 输入区常用容器
     */
    public LinearLayout commonInputLayout;

    /**
     * 发送按钮
     */
    public TextView sendButton;

    /**
     * 右侧“更多” 弹出项 里包含【位置、名片、红包、设置】
     */
    public InputView moreButton;

    /**
     * 会话类型: OTO|MTM|PUB
     */
    public String conversationType = "OTO";

    /**
     * 是否是秘密模式
     */
    protected boolean secretMode = false;
    /**
     * 发送方式
     */
    public int sendMode = 1;
    /**
     * 输入类型
     */
    protected int inputMode = 0;

    /**
     * Model list for the five common buttons; each item's listener is captured when the item is
     * built, so later changes to a listener field do not reach it.
     */
    protected List<InputPanelItem> inputItems = new ArrayList<InputPanelItem>(8);
    protected List<InputPanelItem> attachItems = new ArrayList<InputPanelItem>();

    protected boolean inputLocked = false;

    /**
     * 阅后即焚开关状态
     */
    protected boolean burnMode = true;

    /**
     * Written only by setKeyBoardChangeState, so it is only as current as the host's reports.
     */
    private boolean keyboardShowing = false;

    /**
     * Guards the one-time lazy setup of the attachment row in moreClickListener.
     */
    public boolean attachItemsLoaded = false;
    public boolean pendingRefresh = false;

    /**
     * Copied from the more button's measured width on every onMeasure; -1 until the first measure
     * pass, which happens to equal MATCH_PARENT.
     */
    public int moreButtonWidth = -1;

    private View.OnClickListener textClickListener;
    private View.OnClickListener voiceClickListener;
    private View.OnClickListener photoClickListener;
    private View.OnClickListener emotionClickListener;

    private View.OnClickListener locationClickListener;
    private View.OnClickListener moreClickListener;
    private View.OnClickListener graffitiClickListener;

    private View.OnClickListener nameCardClickListener;
    private View.OnClickListener redPacketClickListener;
    private View.OnClickListener settingClickListener;

    /**
     * 监听（文本、表情、语音）输入项激活或取消
     */
    private InputView.ChangeListener voiceChangeListener;
    private InputView.ChangeListener emotionChangeListener;
    private InputView.ChangeListener textChangeListener;

    private Animation fadeInAnimation;
    private ObjectAnimator bottomInAnimator;
    private ObjectAnimator bottomOutAnimator;
    /**
     * 语音录制，面板
     */
    protected VoiceRecordBoard voiceRecordBoard;
    /**
     * 当前激活的InputView
     */
    protected InputView activeInputView;
    /**
     * Holds the view that was active before the last setActiveInput call; it is deactivated there
     * before the new one is activated.
     */
    protected InputView previousInputView;


    protected ScreenshotDetector inputHelper;

    public BaseInputPanel(Context context) {
        this(context, null);
    }

    public BaseInputPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order here matters. initClickListeners must run before initToolbarItems, because each
     * InputPanelItem is built from a listener field's value at that moment, and a later assignment to
     * the field never reaches the item.
     */
    public BaseInputPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initView must run first: it creates the handler and finds commonInputLayout and the edit
        // text, which every later step adds views to or reads.
        initView(context);
        initClickListeners();
        initAnimations();
        initToolbarItems();
    }

    protected void initView(final Context context) {
        this.context = context;
        // Field initializers run after the superclass constructor returns and before this body, so
        // messageCallback is already set here even though it is declared further down.
        this.handler = new Handler(Looper.getMainLooper(), messageCallback);
        this.resources = context.getResources();

        setGravity(Gravity.CENTER);

        inflateContent(R.layout.chat_input_panel);

        this.inputPanelFrame = findViewById(R.id.input_panel_fl);
        this.textInputLayout = (RelativeLayout) findViewById(R.id.text_input_ly);
        this.messageBoxEditText = (SelrovelEditText) findViewById(R.id.text_input);
        initEditTextListeners();

        // conversationType still holds its default "OTO" at this point, so the burn switch starts
        // visible; setInputData re-checks visibility after the host has called
        // setConversationType.
        initBurnSwitch();

        // 常见输入容器
        this.commonInputLayout = (LinearLayout) findViewById(R.id.common_input_ly);

        this.attachInputLayout = (LinearLayout) findViewById(R.id.attach_input_rl); //底部拓展区 包含【位置、名片、红包、设置】

        // The voice board goes into tool slot 2, the slot that MSG_SHOW_VOICE_RECORD_BOARD opens.
        initVoiceRecordBoard();
        inputHelper = new ScreenshotDetector(context);
    }

    protected void initToolbarItems() {
        // The first argument numbers the items 0 to 4; the view order in the row comes from the
        // loop index i below, which follows list order.
        inputItems.add(new InputPanelItem(0, R.drawable.input_icon_text, textClickListener, InputType.TXT));
        inputItems.add(new InputPanelItem(1, R.drawable.input_icon_emoji, emotionClickListener, InputType.EMOTION));
        inputItems.add(new InputPanelItem(2, R.drawable.input_icon_voice, voiceClickListener, InputType.VOICE));
        inputItems.add(new InputPanelItem(3, R.drawable.input_icon_photo, photoClickListener, InputType.PIC));
        inputItems.add(new InputPanelItem(4, R.drawable.input_icon_paint, graffitiClickListener, InputType.LOCATION));

        // Change listeners are built here, after the items but before the loop, because the loop
        // hands them to the views it creates.
        initChangeListeners();

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        llp.weight = 1;
        // Every view shares one LayoutParams with weight 1, so the visible buttons split the row
        // width equally.
        for (int i = 0; i < inputItems.size(); i++) {
            InputView inputView = new InputView(context);
            inputView.setLayoutParams(llp);
            inputView.setItemModel(inputItems.get(i));
            // Only text, emoji and voice views get a change listener; photo and doodle react only
            // through their click listeners.
            if (inputItems.get(i).getInputType() == InputType.EMOTION) {
                inputView.setChangeListener(emotionChangeListener);
            } else if (inputItems.get(i).getInputType() == InputType.VOICE) {
                inputView.setChangeListener(voiceChangeListener);
            } else if (inputItems.get(i).getInputType() == InputType.TXT) {
                inputView.setChangeListener(textChangeListener);
            }

            commonInputLayout.addView(inputView, i);
        }

        // The more button and then the send button are appended after the five items, so both sit
        // at the row's end and switchSendButton keeps only one of them visible.
        addMoreButton();


        // "发送"按钮
        initSendButton();

        // Registers a 190 dp empty RelativeLayout as tool slot 1, the slot MSG_SHOW_EMOTION opens.
        addPlaceholderPanel(this);
    }

    /**
     * 添加【更多】按钮
     */
    private void addMoreButton() {
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        llp.weight = 1;
        InputPanelItem moreItem = new InputPanelItem(5, R.drawable.input_icon_more, moreClickListener, InputType.MORE);
        this.moreButton = new InputView(context);
        this.moreButton.setLayoutParams(llp);
        this.moreButton.setItemModel(moreItem);
        // Added without an index, so it lands after the five input views added by
        // initToolbarItems.
        this.commonInputLayout.addView(moreButton);
    }

    /**
     * 初始化底部拓展区 包含【位置、名片、红包、设置】
     */
    protected void initAttachItems() {
        // Each item captures the listener field as it is now; moreClickListener calls
        // initExtraClickListeners first, so name card and red packet are set, while
        // settingClickListener is whatever setSettingBtnListener stored before the first "more"
        // tap.
        attachItems.add(new InputPanelItem(0, R.drawable.input_icon_location, locationClickListener, InputType.MORE));
        attachItems.add(new InputPanelItem(1, R.drawable.input_icon_namecard, nameCardClickListener, InputType.MORE));
        attachItems.add(new InputPanelItem(2, R.drawable.input_icon_hongbao, redPacketClickListener, InputType.MORE));
        attachItems.add(new InputPanelItem(3, R.drawable.input_icon_setting, settingClickListener, InputType.MORE));
        // Width comes from onMeasure so each attachment matches the more button; e.g. with a
        // measured width of 180 px every attachment view is 180 px wide, and an unmeasured -1 acts
        // as MATCH_PARENT.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(moreButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < attachItems.size(); i++) {
            InputView inputView = new InputView(context);
            inputView.setLayoutParams(llp);
            inputView.setItemModel(attachItems.get(i));
            attachInputLayout.addView(inputView, i);
        }
    }

    /**
     * 显示底部拓展区
     */
    private void showAttachLayout() {
        // Opening the row first clears the active button, hides the keyboard and hides any tool
        // panel; closing it only changes visibility.
        if (attachInputLayout.getVisibility() != VISIBLE) {
            resetInput();
            attachInputLayout.setVisibility(VISIBLE);
        }

    }

    /**
     * 关闭底部拓展区
     */
    private void hideAttachLayout() {
        if (attachInputLayout.getVisibility() != GONE) {
            attachInputLayout.setVisibility(GONE);
        }
    }

    protected void initSendButton() {
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        llp.weight = 1;
        this.sendButton = new TextView(context);
        this.sendButton.setLayoutParams(llp);
        this.sendButton.setText(R.string.send);
        this.sendButton.setGravity(Gravity.CENTER);
        this.sendButton.setBackgroundResource(R.drawable.transparent);
        this.commonInputLayout.addView(sendButton);
        //无文字输入时显示“+”，有文字输入时变为“发送”
        this.sendButton.setVisibility(View.GONE);
    }

    public void setSendButtonOnClickListener(View.OnClickListener clickListener) {
        // sendButton is created in the constructor, so this can be called any time after
        // construction.
        sendButton.setOnClickListener(clickListener);
    }

    public void initVoiceRecordBoard() {
        voiceRecordBoard = new VoiceRecordBoard(context);
        addToolView(2, voiceRecordBoard);
    }

    public VoiceRecordBoard getVoiceRecordBoard() {
        return voiceRecordBoard;
    }

    public SelrovelEditText getMessageBoxEditText() {
        return messageBoxEditText;
    }

    protected void initEditTextListeners() {
        messageBoxEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, e.g. typing "a" shows send and deleting it brings the more
                // button back, whether or not the keyboard flag is set.
                if (!TextUtils.isEmpty(messageBoxEditText.getText().toString())) {
                    switchSendButton(true);
                } else {
                    switchSendButton(false);
                }
            }
        });

        messageBoxEditText.setOnContextPasteMenuClick(new SelrovelEditText.OnContextPasteMenuClickListener() {

            @Override
            public boolean onPasteUri(EditText editText, Uri pasteObject, int startIndex, int endIndex) {
                return false;
            }

            @Override
            public boolean onPasteIntent(EditText editText, Intent pasteObject, int startIndex, int endIndex) {
                return false;
            }

        });
        messageBoxEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Focus first, then drop any non-text active button; an active text button is kept
                // since tapping the field is the same input mode.
                focusEditText();

                // messageBoxEditText 获得焦点，取消非文本的激活项
                if (activeInputView != null
                        && activeInputView.getItem().getInputType() != InputType.TXT) {
                    activeInputView.setActive(false);
                    activeInputView = null;
                }
            }
        });
    }

    private void initBurnSwitch() {
        burnModeSwitch = (ImageView) findViewById(R.id.switch_burn_mode);

        // Exact, case-sensitive match, unlike the photo dialog, which compares with
        // equalsIgnoreCase.
        if ("OTO".equals(getConversationType())) {
            burnModeSwitch.setVisibility(View.VISIBLE);
        } else {
            burnModeSwitch.setVisibility(View.GONE);
        }

        burnModeSwitch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The icon reflects the new state: true shows input_icon_text_normal, false shows
                // input_icon_burn_read; setInputData uses the same mapping.
                burnMode = !burnMode;

                if (burnMode) {
                    burnModeSwitch.setImageResource(R.drawable.input_icon_text_normal);
                }
                else {
                    burnModeSwitch.setImageResource(R.drawable.input_icon_burn_read);
                }

                // The tip logic runs after the flip, so it reads the new burn mode.
                showBurnTips(burnModeSwitch);
            }
        });
    }

    /**
     * 输入框获取焦点并显示光标
     */
    private void focusEditText() {
        messageBoxEditText.requestFocus();
        messageBoxEditText.setCursorVisible(true);
    }

    /**
     * 切换当前激活的输入项
     */
    private void setActiveInput(View view) {
        // Remembers the old view so it is deactivated before the new one is activated, keeping one
        // active button.
        previousInputView = activeInputView;
        activeInputView = (InputView) view;
        if (previousInputView != null)
            previousInputView.setActive(false);
        // Text, photo and location hide the tool panel; emoji and voice leave it, because their
        // change listeners open a panel after a delay.
        this.activeInputView.setActive(true);

        // 非表情、语音项时隐藏底部面板
        if (activeInputView != null

                && activeInputView.getItem().getInputType() != InputType.EMOTION
                && activeInputView.getItem().getInputType() != InputType.VOICE)

            hideToolbar();
    }

    /**
     * 相机返回后的capturedImageUri
     */
    private Uri captureUri;

    /**
     * 获取captureUri，外部保存起来
     */
    public Uri getCaptureUri() {
        // Set only when the camera entry of the photo dialog is chosen; null before that.
        return captureUri;
    }

    /**
     * 打开相册
     */
    private void openAlbum(boolean isShow, boolean isSingle, boolean isShowNeverBurn, Class cc) {
        // The target activity class is chosen by conversation type and receives an intent flagged
        // as coming from the photo library; context must be an Activity for the cast below.
        Intent from = new Intent(context, cc);
        from.putExtra("isFromPhotoLibrary", true);
        StatsTracker.commitEvent("pic_edit", new String[]{"type=chat"});
        AlbumsActivity.startWithOptions((Activity) context, from, 0, isShow, isSingle, isShowNeverBurn, 20);
    }

    private void initChangeListeners() {
        this.textChangeListener = new InputView.ChangeListener() {

            @Override
            public void onActivated() {
                // The keyboard is shown after 300 ms only when the flag says it is hidden.
                if (!isKeyboardShowing()) {
                    // 延迟显示键盘
                    handler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, 300);
                }
            }

            @Override
            public void onDeactivated() {
                if (isKeyboardShowing()) {
                    hideKeyboard();
                }
            }
        };

        voiceChangeListener = new InputView.ChangeListener() {

            @Override
            public void onActivated() {
                // The voice board opens 300 ms later while the attachment row is hidden at once.
                handler.sendEmptyMessageDelayed(MSG_SHOW_VOICE_RECORD_BOARD, 300);
                hideAttachLayout();
            }

            @Override
            public void onDeactivated() {
            }

        };

        emotionChangeListener = new InputView.ChangeListener() {

            @Override
            public void onActivated() {
                // 延迟显示表情
                handler.sendEmptyMessageDelayed(MSG_SHOW_EMOTION, 300);
                hideAttachLayout();
            }

            // Deactivation hides the emotion fragment immediately; showing it was delayed through
            // the handler.
            @Override
            public void onDeactivated() {
                //隐藏表情面板
                hideEmotionPanel();
            }

        };
    }

    // InputView 的监听
    private void initClickListeners() {
        // 文本输入框
        textClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the already active text button does nothing.
                boolean active = ((InputView) view).isActive();
                if (!active) {
                    focusEditText();
                    setActiveInput(view);
                }
            }
        };

        // 语音输入框
        voiceClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean active = ((InputView) view).isActive();
                if (!active) {
                    setActiveInput(view);
                }

                // The keyboard is hidden even when voice was already active, so a repeat tap still
                // dismisses it.
                if (isKeyboardShowing()) { // 隐藏键盘
                    hideKeyboard();
                }
            }
        };

        // 【图片】拍照或相册
        photoClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Activated before the dialog so the tool panel closes even if the dialog is
                // cancelled.
                setActiveInput(view);

                new AlertDialog.Builder(context)
                        .setTitle(R.string.choose_pic_tools)
                        .setItems(R.array.picFrom, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which follows the entry order of R.array.picFrom: 0 starts the
                                // camera, 1 opens the album; other indexes do nothing.
                                if (which == 0) {
                                    // Request code 1; the returned Uri is kept so the host can
                                    // read it through getCaptureUri when the camera result
                                    // arrives.
                                    captureUri = ImagePickerUtils.captureImage((Activity) context, 1);
                                }
                                else if (which == 1) {
                                    // 打开相册
                                    if ("OTO".equalsIgnoreCase(conversationType)) {
                                        // One-to-one always offers the never-burn option, group
                                        // offers it only in secret mode, public accounts never
                                        // offer it and target the public-account screen; any other
                                        // type string opens nothing.
                                        openAlbum(true, false, true, ChatListActivity.class);
                                    }
                                    else if ("MTM".equalsIgnoreCase(conversationType)) {
                                        boolean showSecretOption=secretMode;
                                        openAlbum(true, false, showSecretOption, ChatListActivity.class);
                                    }
                                    else if ("PUB".equalsIgnoreCase(conversationType)) {
                                        openAlbum(true, false, false, PubAccountChatListActivity.class);
                                    }


                                }
                            }
                        }).create().show();
            }
        };

        // 表情 输入响应监听
        emotionClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean active = ((InputView) view).isActive();

                if (!active) { // 未点击
                    setActiveInput(view);
                }

                if (isKeyboardShowing()) {
                    hideKeyboard();
                }
            }
        };

        // 地址
        locationClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 10037 for the location result; stopAll halts voice playback before
                // leaving the screen.
                setActiveInput(view);
                UriRouter.openPathForResultNoAction((Activity) context, R.string.wg, 10037);
                VoicePlayView.stopAll();

            }
        };

        // "+" 更多选项 包括：地址、名片、红包、设置
        moreClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {

                // Listeners must exist before initAttachItems builds items from them, so they are
                // created first and only once.
                if (!attachItemsLoaded) {

                    initExtraClickListeners();
                    initAttachItems(); // 初始化底部拓展区 包含【位置、名片、红包、设置】
                    attachItemsLoaded = true;
                }

                // Any active input button is deactivated before the row toggles, whichever way it
                // goes.
                if (activeInputView != null) {
                    activeInputView.setActive(false);
                    activeInputView = null;
                }

                // Toggles the row and swaps the more icon to packup while it is open.
                if (attachInputLayout.getVisibility() == VISIBLE) {
                    hideAttachLayout();
                    moreButton.setIconRes(R.drawable.input_icon_more);
                } else {
                    showAttachLayout();
                    moreButton.setIconRes(R.drawable.input_icon_packup);
                }


            }
        };

        // 【涂鸦】
        graffitiClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does not call setActiveInput, so the active button stays as it was; request code
                // 10029.
                VoicePlayView.stopAll();
                GraffitiActivity.start((Activity) context, 10029, true);
            }
        };
    }

    public void setSettingBtnListener(View.OnClickListener clickListener) {
        // Takes effect only if called before the first "more" tap, because the setting item
        // captures this field when the row is built.
        settingClickListener = clickListener;
    }

    // 名片、红包
    private void initExtraClickListeners() {
        // 名片
        nameCardClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                VoicePlayView.stopAll();
                // Request code 10038 for the chosen person.
                ChooseSinglePeopleActivity.launchForResult((Activity) context, new Bundle(),
                        "com.selrovel.choose.single.people",
                        10038);

            }
        };

		redPacketClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) { // 如果发送的对象不存在（异常情况），及时提示
				// 发送红包之前，检查网络
				Context context = BBLApplication.getInstance()
						.getApplicationContext();
				// The offline toast ends the handler before the session lookup below.
				// This local context is the application context and shadows the field.
				if (!NetworkUtils3.isNetworkAvailable(context)) {
					ToastUtils
							.showToast(context, R.string.toast_net_error);
					return;
				}
				// 若会话id存在，直接打开红包页面；若不存在，先创建会话
				String sid = AlipayGiftHelper.getCurrentSessionId();
                // An empty session id means no conversation exists yet, so one is created first;
                // otherwise the gift page opens directly.
                if (TextUtils.isEmpty(sid)) {
					final List<String> uids = AlipayGiftHelper.currentReceiverIds;
					// Null or empty receivers: only a toast is shown and no request is made.
					if (uids == null || uids.size() == 0) {
						Toast.makeText(view.getContext(), "创建聊天失败", Toast.LENGTH_SHORT).show();
					} else {
						// On success the new conversation id is stored as the gift page parameter
						// before the gift page is launched with the callback's own context field.
						Selrovel.getMessageService().createConversation(uids, "", new SelrovelApiCallback<ConversationVO>(view.getContext(), true,
								"请稍后", "会话创建中..") {
							@Override
							public void onSuccess(ConversationVO result) {
								AlipayGiftHelper.setSendGiftPageParam(result.getId());
								MeterCallbackFactory.launchAlipay(this.context);
							}
						});
					}
				} else {
					MeterCallbackFactory.launchAlipay(view.getContext());
				}
			}
		};
    }

    private Resources resources;
    /**
     * A null state leaves the panel unchanged.
     */
    public void setInputData(ChatInputData state) {
        if (state != null) {
            if (!TextUtils.isEmpty(state.content)) {
                messageBoxEditText.setText(EmotionParser.applyEmotions(getContext(), state.content));
                // The cursor goes to the end, measured by the length of the raw content string.
                messageBoxEditText.setSelection(state.content.length());
            }
            else {
                messageBoxEditText.setText("");
            }
            // Re-checks switch visibility for the type set since construction.
            if ("OTO".equals(getConversationType())) {
                burnModeSwitch.setVisibility(View.VISIBLE);
            } else {
                burnModeSwitch.setVisibility(View.GONE);
            }
            // Burn mode is taken from the saved state, overwriting any toggle made in the panel.
            burnMode = state.isSecret;
            if (burnMode) {
                burnModeSwitch.setImageResource(R.drawable.input_icon_text_normal);
            }
            else {
                burnModeSwitch.setImageResource(R.drawable.input_icon_burn_read);
            }
            // 只有表情fragment已创建时才同步表情输入状态
            if (emotionFragment != null) {
                // Emotion state loads only into a fragment that already exists; failures are
                // logged, not thrown.
                try {
                    emotionFragment.loadChatInputData(state.emotionState);
                } catch (Throwable e) {
                    Logger.log("emotionf", "loadChatInputData", e);
                }
            }
        }
    }

    private ImageView burnModeSwitch;

    private void addPlaceholderPanel(BottomToolbarLayout bottomToolbarLayout) {
        // 190 dp converted to pixels for the current display density.
        int height = DisplayUtils.dipToPx(context, 190.0F);
        RelativeLayout rl = new RelativeLayout(context);
        bottomToolbarLayout.addToolViewWithHeight(1, rl, height);
    }

    /**
     * Message codes for the delayed show steps; all three are removed in onDetachedFromWindow.
     */
    private static final int MSG_SHOW_KEYBOARD = 1;
    private static final int MSG_SHOW_VOICE_RECORD_BOARD = 2;
    private static final int MSG_SHOW_EMOTION = 3;

    /**
     * Returning false lets the Handler fall through to its own handleMessage, which does nothing
     * for a plain Handler.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_KEYBOARD:
                    showKeyboard();
                    break;
                case MSG_SHOW_VOICE_RECORD_BOARD:
                    // 显示语音录制面板
                    showTool(2);
                    break;
                // Opens tool slot 1, the 190 dp placeholder, then shows the emotion fragment.
                case MSG_SHOW_EMOTION:
                    // 显示emoji 表情
                    showTool(1);
                    showEmotionPanel();
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Null until the first show with a working initializer; it stays created afterwards and is
     * only shown or hidden.
     */
    EmotionFragment emotionFragment;
    FragmentManager fragmentManager;
    private EmotionFragment.Initializer emotionInitializer;

    public void showEmotionPanel() {

        // Created lazily on first show.
        if (emotionFragment == null) {
            createEmotionFragment();
        }

        // Without setEmotionManager, or when the initializer returns null, nothing is shown.
        if (fragmentManager == null || emotionFragment == null) {
            return;
        }
        try {
            emotionFragment.setPanelVisibility(View.VISIBLE);
            // A transaction is made only when the fragment is not already visible;
            // commitAllowingStateLoss avoids an exception after the host has saved its state.
            if (!emotionFragment.isVisible()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.show(emotionFragment);
                transaction.commitAllowingStateLoss();
            }
        } catch (Throwable throwable) {
            Logger.debug("BaseInputPanel", "showEmotionPanel ex:", throwable);
        }
    }

    public void hideEmotionPanel() {
        // Returns early when nothing exists or it is already hidden, so repeated calls are cheap.
        if (fragmentManager == null || emotionFragment == null
                || emotionFragment.isHidden()) {
            return;
        }
        try {
            emotionFragment.setPanelVisibility(View.GONE);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(emotionFragment);
            // Unlike the show path this uses commit(), which throws IllegalStateException after
            // the host saved its state; the catch logs it.
            transaction.commit();
        } catch (Throwable throwable) {
            Logger.debug("BaseInputPanel", "hideEmotionPanel", throwable);
        }
    }

    /**
     * Must be called before the first emoji tap, or showEmotionPanel returns without showing
     * anything.
     */
    public void setEmotionManager(FragmentManager fragmentManager, EmotionFragment.Initializer initializer) {
        this.fragmentManager = fragmentManager;
        this.emotionInitializer = initializer;
    }

    private void createEmotionFragment() {
        if (emotionInitializer != null) {
            // The factory may return null, in which case no fragment is added.
            emotionFragment = emotionInitializer.create();
        }

        if (emotionFragment == null) {
            return;
        }

        emotionFragment.setInputEditText(messageBoxEditText);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Any earlier fragment with the "emotionf" tag is removed so the manager holds only one.
        Fragment searchRunFragment = fragmentManager.findFragmentByTag("emotionf");
        if (searchRunFragment != null) {
            transaction.remove(searchRunFragment);
        }
        transaction.add(
                getBottomToolbarContentId(), emotionFragment, "emotionf");
        // Added hidden; showEmotionPanel reveals it in the same or a later step.
        transaction.hide(emotionFragment);
        transaction.commitAllowingStateLoss();
    }


    public String getCurrentEmotionPanelTag() {
        return emotionFragment == null ? null : emotionFragment.getCurrentTag();
    }


    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // The keyboardShowing flag is left as it is; the host reports the change through
        // setKeyBoardChangeState.
        DisplayUtils.hideSoftInput(getContext(), this);
        messageBoxEditText.setCursorVisible(false); // 隐藏光标
    }

    public void showKeyboard() {
        // Also closes the attachment row so it never stays open under the keyboard.
        DisplayUtils.showSoftInput(getContext(), this); // 唤起软键盘
        hideAttachLayout(); // 隐藏【更多】弹出项容器 包含【位置、名片、红包、设置】
    }

    public void resetInput() {
        if (activeInputView != null) {
            activeInputView.setActive(false);
            activeInputView = null;
        }

        // Hides the keyboard only when the reported flag says it is showing.
        if (keyboardShowing) {
            hideKeyboard();

        }

        if (isToolbarShowing()) {
            hideToolbar();
        }
    }

    /**
     * 关闭输入面板
     */
    public void closeInputPanel() {
        // resetInput leaves the attachment row alone, so it is hidden separately here.
        resetInput();

        // 隐藏【更多】弹出项容器（底部拓展区）
        // 如位置 名片 红包 设置
        hideAttachLayout();
    }

    public String getConversationType() {
        return conversationType;
    }

    public void setConversationType(String conversationType, boolean secretMode) {
        this.conversationType = conversationType;
        // Every type change resets sendMode to 1; burn switch visibility is not updated here but
        // in setInputData.
        this.sendMode = 1;
        this.secretMode = secretMode;

        updateHint();
    }

    private void updateHint() {
        // Secret mode picks message_hint; otherwise input_hint.
        if (secretMode) {
            messageBoxEditText.setHint(R.string.message_hint);
        } else {
            messageBoxEditText.setHint(R.string.input_hint);
        }

    }

    public int getCurrentSendMode() {
        return sendMode;
    }

    public int getCurrentInputMode() {
        return inputMode;
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    public boolean isBurnMode() {
        return burnMode;
    }

    public void switchSendButton(boolean show) {
        // 切换为【发送】
        if (show) {
            // The visibility guard stops repeated calls from restarting the fade, e.g. each
            // keystroke in non-empty text calls this with true but only the first one swaps
            // buttons.
            if (this.sendButton.getVisibility() != View.VISIBLE) {
                this.moreButton.clearAnimation();
                this.moreButton.setVisibility(View.GONE);
                this.sendButton.setVisibility(View.VISIBLE);
                this.sendButton.startAnimation(fadeInAnimation);
            }
        }
        // 切换为【+】
        else {
            if (this.sendButton.getVisibility() == View.VISIBLE) {
                this.sendButton.clearAnimation();
                this.sendButton.setVisibility(View.GONE);
                this.moreButton.setVisibility(View.VISIBLE);
                this.moreButton.startAnimation(fadeInAnimation);
            }
        }
    }

    private void initAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        // fillAfter keeps the end state of the fade after it finishes.
        fadeInAnimation.setFillAfter(true);

        bottomInAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.bottom_in);
        bottomOutAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.bottom_out);
    }

    /**
     * 取消语音输入，切换回键盘
     */
    public void cancelVoiceInput() {
        // Acts only when voice is the active button; it then closes the tool panel and shows the
        // keyboard at once, without the 300 ms delay.
        if (activeInputView != null && activeInputView.getItem().getInputType() == InputType.VOICE) {
            activeInputView.setActive(false);
            activeInputView = null;
            if (isToolbarShowing()) {
                hideToolbar();
            }
            showKeyboard();
        }
    }

    public void setKeyBoardChangeState(boolean state) {
        keyboardShowing = state;

        // Send shows only with the keyboard up and text present; e.g. text "hi" with the keyboard
        // reported hidden gives false, so the more button returns.
        boolean show = state && !TextUtils.isEmpty(messageBoxEditText.getText().toString());
        switchSendButton(show);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Refreshed on each measure pass so initAttachItems can size attachments to match.
        moreButtonWidth = moreButton.getMeasuredWidth();
    }

    private QuickAction burnTipsPopup;

    private void showBurnTips(View anchorView) {

        // No tip when there is no anchor or it is not visible, e.g. the switch hidden outside
        // one-to-one chats.
        if (anchorView == null || anchorView.getVisibility() != View.VISIBLE) {
            return;
        }

        // The key is per user, built as the user id, a '#' and the tip name.
        String key = String.format("%s#%s", UserSession.getInstance()
                .getUid(), "popup_tip_show");
        boolean popup = PreferenceUtils.getInstance().getBoolean(key,
                false);
        // The flag is stored on the first call that reaches here; later calls for the same user
        // skip everything below.
        if (!popup) {
            // 标记每个用户的各个tip是否展示过。
            PreferenceUtils.getInstance().putBoolean2(key, true);

            if (burnTipsPopup == null) {
                burnTipsPopup = new QuickAction(context,
                        R.layout.chat_switch_burn_tips, true, false);

                burnTipsPopup.setFocusable(false);
                // 设置点击外面可以消失；
                burnTipsPopup.setOutsideTouchable(true);
            }

            TextView tv = (TextView) burnTipsPopup
                    .findViewById(R.id.switch_tips_tv);
            // Text is set and the popup toggled only when burn mode is now off.
            if (!isBurnMode()) {
                tv.setText(context.getString(R.string.burn_tips_burn));
                // 已显示则关闭，否则显示
                if (burnTipsPopup != null && burnTipsPopup.isShowing()) {
                    try {
                        burnTipsPopup.dismiss();
                    } catch (Exception e) {
                        Logger.error("BaseInputPanel", " - popupTips catch Exception : " + e.getMessage());
                    }
                } else {
                    burnTipsPopup.show(anchorView,
                            1 << 2, -14);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops pending delayed shows so none of them runs on a panel that is no longer attached.
        handler.removeMessages(MSG_SHOW_EMOTION);
        handler.removeMessages(MSG_SHOW_KEYBOARD);
        handler.removeMessages(MSG_SHOW_VOICE_RECORD_BOARD);
    }
}
