/*
 * Builds the chat screen's bottom input bar and its fold-out tool area, and keeps the visible
 * controls in step with two mode values: send mode (1 normal, 2 burn-after-read) and input mode (0
 * text, 1 voice). Click and focus listeners change these values or the open panel, then call
 * setModes, setMessageModeUI and updateSendMode, which only toggle visibility, icons and colours.
 * The tool area holds the attachment dashboard under tool id 1 and a voice input layout under tool
 * id 4, built on first use, and an emotion fragment that is created lazily inside the toolbar
 * content container. The flags keyboardShown and emotionPanelShown are shared by these paths and
 * decide whether the send button or the add button shows. Host code supplies listeners for
 * sending, dashboard meters, photo choice and voice results through the public setters.
 */
package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.attach.ChatAttachGroup;
import com.alibaba.android.babylon.biz.im.attach.ChatAttachtManager;
import com.alibaba.android.babylon.biz.im.attach.DashBoardLayout;
import com.alibaba.android.babylon.biz.im.attach.MeterId;
import com.alibaba.android.babylon.emotion.fragment.EmotionFragment;
import com.alibaba.android.babylon.widget.BottomToolbarLayout;
import com.alibaba.android.babylon.widget.SelrovelEditText;
import com.alibaba.android.babylon.widget.PubMenuListLayout;
import com.alibaba.android.babylon.widget.VoiceInputLayout;

import java.util.List;

import unnamed.DisplayUtils;
import unnamed.UserSession;
import unnamed.PreferenceUtils;
import unnamed.SimpleTextWatcher;
import unnamed.MenuHelper;
import unnamed.Logger;
import unnamed.StatsTracker;

public class ChatFooter extends BottomToolbarLayout {

    /**
     * Static, so it is computed once from 228dp by the first instance's init and then shared by
     * every later instance; -1 marks "not yet computed".
     */
    private static int panelHeight = -1;
    private static Animation slideAnimation;
    static {
        // Moves horizontally from one full own width to the right back to the resting position,
        // with no vertical movement.
        slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        // Keeps the end position once the animation finishes instead of snapping back.
        slideAnimation.setFillAfter(true);
    }

    // top bar includes burn button, switch, add button;
    private ImageView voiceToggleButton;
    private ImageView addButton;
    private ImageView emotionButton;
    /**
     * Turns burn-after-read on; hidden while burn mode is active and in MTM, PUB and BATCH
     * conversations.
     */
    private ImageView burnButton;
    /**
     * Shown only in burn mode, where it replaces the add button and opens the photo source
     * chooser.
     */
    private ImageView picBurnButton;
    /**
     * Receives the chooser's clicks: which is 0 for the first item (take photo) and 1 for the
     * second (pick from album).
     */
    private DialogInterface.OnClickListener picBurnListener;
    /**
     * Must be set, together with fragmentManager, before the emotion panel can appear; without
     * them showEmotionPanel does nothing.
     */
    private EmotionFragment.Initializer emotionFragmentFactory;

    // pub menu mode
    private ImageView pubMenuSwitchButton;

    // input wrapper
    private SelrovelEditText messageBox;
    private View        inputWrapper;
    private TextView voiceRecordButton;
    private TextView sendButton;
    /**
     * In burn mode this takes the add button's place and switches back to normal sending.
     */
    private ImageView closeBurnButton;
    private MenuHelper menuHelper;

    private int sendMode; // 1 = normal, 2 = burn after read
    private int inputMode; // 0 = text, 1 = voice

    private FragmentManager fragmentManager;

    /**
     * Stays null until the emotion panel is first requested while this view is shown and the
     * factory returns a fragment.
     */
    private EmotionFragment emotionFragment;

    // current ui state
    private int voiceInputState = -1;

    /**
     * Bound to the main looper so the delayed panel openings below run on the UI thread.
     */
    private Handler handler;

    /**
     * Compared against "OTO", "MTM", "PUB" and "BATCH"; any other value, null included, is treated
     * like a one-to-one chat for button visibility.
     */
    private String conversationType;

    private Context context;

    /**
     * Receives every dashboard meter click except voice input, which this class handles itself.
     */
    private DashBoardLayout.OnDashBoardMeterListener meterListener = null;

    private PubMenuListLayout pubMenuList;

    private View footerBackground;

    private View spacerView;

    /**
     * True until the dashboard meters are first loaded; once cleared, later openings reuse the
     * loaded meters without asking the manager again.
     */
    private boolean metersPending;

    private ViewStub firstStub;
    private ViewStub secondStub;

    /**
     * inputBar's visibility is switched by the public-menu toggle.
     */
    private View inputBar;

    public boolean inputLocked = false;

    /**
     * Defaults are set before init so listeners registered there start from normal sending and
     * text input.
     */
    public ChatFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.sendMode = 1;
        this.inputMode = 0;
        this.metersPending = true;
        init(context, attrs);
    }

    /**
     * Same defaults and setup as the two-argument constructor.
     */
    public ChatFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.sendMode = 1;
        this.inputMode = 0;
        this.metersPending = true;
        init(context, attrs);
    }

    @Override
    protected void setupToolbar(LinearLayout rootLayout, Context context) {
        try {
            spacerView = new View(context);
            if (null != spacerView) {
                rootLayout.addView(spacerView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
                spacerView.setVisibility(View.GONE);
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Order matters here: the layout must be inflated before any findViewById, resources must be
     * set before initDashBoard reads a colour, and panelHeight must be known before the dashboard
     * is added with that height.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Only the first instance converts dp to pixels; the static value is reused afterwards.
        if (panelHeight <= 0) {
            panelHeight = DisplayUtils.dipToPx(getContext(), 228.0F);
        }
        this.resources = context.getResources();
        this.setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.VERTICAL);
        inflateContent(R.layout.chat_footer);
        footerBackground = findViewById(R.id.chat_footer_bg);
        handler = new Handler(Looper.getMainLooper());
        firstStub = (ViewStub) findViewById(R.id.view_1);
        secondStub = (ViewStub) findViewById(R.id.view_2);

        this.voiceToggleButton = (ImageView) findViewById(R.id.btnSwitcher);
        this.voiceToggleButton.setOnClickListener(this.switcherClickListener);

        menuHelper = new MenuHelper(context);

        this.addButton = (ImageView) findViewById(R.id.btnAdd);
        this.addButton.setOnClickListener(this.addClickListener);

        this.emotionButton = (ImageView) findViewById(R.id.btnEmotion);
        this.emotionButton.setOnClickListener(this.emotionClickListener);

        this.burnButton = (ImageView) findViewById(R.id.btnSwitchBurn);
        this.burnButton.setOnClickListener(this.burnClickListener);

        this.divider = (ImageView) findViewById(R.id.btn_divider);

        this.setLongClickable(true);

        // The edit text must be looked up before its listeners are bound on the next line.
        this.messageBox = (SelrovelEditText) findViewById(R.id.text_input);
        bindEditTextListeners();
        this.inputWrapper = findViewById(R.id.input_wrapper);
        this.voiceRecordButton = (TextView) findViewById(R.id.btn_voice_recoder);
        this.sendButton = (TextView) findViewById(R.id.btnSend);

        this.closeBurnButton = (ImageView) findViewById(R.id.rightImageButton);
        this.closeBurnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View uiView) {
                // Logs the turn-off event only when burn mode was actually on, then forces normal
                // sending while keeping the current text or voice input.
                if (uiView.getId() == R.id.rightImageButton) {
                    if (sendMode == 2) {
                        StatsTracker.clickButtonWithArgs("chat_burnafterread_turn_off",
                                new String[]{"type=" + (UserSession.getInstance().isMomo() ? "momo" : "friend")});
                    }
                    sendMode = 1;
                    setModes(sendMode, inputMode);
                }
            }
        });
        this.picBurnButton = (ImageView) findViewById(R.id.btnPicBurn);
        this.picBurnButton.setOnClickListener(this.picBurnClickListener);

        // Runs last because it needs resources and panelHeight, both set above.
        initDashBoard(context, resources, this);

    }

    /**
     * Forwarded only when the public menu list exists; otherwise the id is dropped.
     */
    public void setEventId(String activityId) {
        if (pubMenuList != null) {
            pubMenuList.setEventId(activityId);
        }
    }

    public void setSwitchPicBurnListener(DialogInterface.OnClickListener picBurnListener) {
        this.picBurnListener = picBurnListener;
    }

    // ----------------- Components -----------------
    private void toggleInputMode() {
        // Flips 0 to 1 and 1 to 0; any other value becomes 0 (text).
        if (inputMode == 0) {
            inputMode = 1;
        } else {
            inputMode = 0;
        }
    }

    public void setIsVoiceInputAvailable(boolean isVoiceInputAvailable) {
        // Can only remove the voice input meter; passing true later does not bring it back.
        if (!isVoiceInputAvailable) {
            dashBoard.removeDashBoardMeterById(MeterId.VOICE_INPUT, true);
        }
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    private void initEmotionFragment() {
        // Returns without creating anything while the bar is not on screen, so the panel cannot be
        // built for a hidden footer.
        if (this == null || !this.isShown()) {
            return;
        }

        if (emotionFragmentFactory == null || fragmentManager == null) {
            return;
        }
        // The fragment is bound to messageBox so the emotions picked in it go into the chat input.
        emotionFragment = emotionFragmentFactory.create();
        if (emotionFragment == null) {
            return;
        }
        emotionFragment.setInputEditText(messageBox);
        emotionFragment.setPanelVisibility(View.GONE);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Any fragment already registered under the "emotionf" tag is removed in the same
        // transaction, so only one emotion fragment sits in the container.
        Fragment f = fragmentManager.findFragmentByTag("emotionf");
        if (f != null) {
            ft.remove(f);
        }

        // Added and hidden in one transaction; commitAllowingStateLoss lets this run even after
        // the host's state has been saved.
        ft.add(getBottomToolbarContentId(), emotionFragment, "emotionf");
        ft.hide(emotionFragment);
        ft.commitAllowingStateLoss();
    }

    // inner keyboard state
    private boolean keyboardShown = false;
    private boolean emotionPanelShown = false;
    private int pubMenuMode = 0; // 0 = chat input, 1 = pub menu

    /**
     * A shown keyboard means the emotion panel is no longer in front, so the flag is cleared
     * before the send/add buttons are recomputed.
     */
    public void setKeyBoardChangeState(boolean keyboardShown) {
        if (keyboardShown) {
            emotionPanelShown = false;
        }
        this.keyboardShown = keyboardShown;
        updateSendMode();
    }

    /**
     * Opens the tool area on the dashboard slot, then shows either the emotion fragment on top of
     * it or the dashboard itself, loading its meters on first use.
     */
    public void showPanel(boolean isShowEmotionPanel) {
        // panel type 1 is the dashboard
        showTool(1);
        if (isShowEmotionPanel) {
            showEmotionPanel();
        } else {
            hideEmotionFragment();
            loadDashBoardMeters();

            dashBoard.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmotionFragment() {
        // Acts only when the fragment exists and is visible; errors from the commit, such as a
        // commit after state saving, are ignored.
        if (fragmentManager != null && emotionFragment != null && !emotionFragment.isHidden()) {
            try {
                emotionFragment.setPanelVisibility(View.GONE);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.hide(emotionFragment);
                ft.commit();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Creates the fragment on first call, makes it visible and hides the dashboard behind it; if
     * creation failed nothing changes.
     */
    public void showEmotionPanel() {
        if (emotionFragment == null) {
            initEmotionFragment();
        }
        try {
            if (fragmentManager != null && emotionFragment != null) {
                emotionFragment.setPanelVisibility(View.VISIBLE);
                if (!emotionFragment.isVisible()) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.show(emotionFragment);
                    ft.commitAllowingStateLoss();
                }
                // INVISIBLE rather than GONE keeps the dashboard's layout space while the emotion
                // fragment covers it.
                dashBoard.setVisibility(View.INVISIBLE);
            }
        } catch (Throwable e) {
            Logger.d("ChatFooter", "showEmotionPanel ex:", e);
        }
    }

    private DashBoardLayout dashBoard;

    // 点击加号之后会显示的DashBoard
    private final DashBoardLayout.OnDashBoardMeterListener meterClickListener = new DashBoardLayout.OnDashBoardMeterListener() {

        @Override
        public void onClick(View root, DashBoardLayout.DashBoardMeter meter) {
            final MeterId id = meter.getId();
            if (MeterId.VOICE_INPUT.equals(id)) {
                // click 语音输入
                if (voiceInputState == -1) {
                    initVoiceInput();
                }
                // One general click event is always logged, plus one event chosen by conversation
                // type.
                StatsTracker.clickButton("chat_voice_input");
                if ("OTO".equals(conversationType)) {
                    StatsTracker.clickButton("lw_asr_chat_voice_input_OTO");
                } else if ("MTM".equals(conversationType)) {
                    StatsTracker.clickButton("lw_asr_chat_voice_input_MTM");
                } else if ("PUB".equals(conversationType)) {
                    StatsTracker.clickButton("lw_asr_chat_voice_input_PUB");
                } else {
                    StatsTracker.clickButton("lw_asr_chat_voice_input");
                }
                // Voice recognition writes into messageBox, so voice-record mode is switched back
                // to text input first.
                if (inputMode != 0) {
                    inputMode = 0;
                    setMessageModeUI(inputMode);
                }
                if (voiceInputLayout != null) {
                    voiceInputLayout.setConversationType(conversationType);
                    StatsTracker.enterPage("PageLwAsrVoiceInput");
                    // Buttons start enabled on each opening; updateSendButtonState may disable
                    // them again when the text becomes empty.
                    voiceInputLayout.setButtonsEnable(true);
                }
                // panel type 4 is the voice input layout
                showTool(4);
                // Hides the keyboard so the voice layout under tool id 4 is not covered.
                hideKeyboard();

            } else {
                if (meterListener != null) {
                    meterListener.onClick(root, meter);
                }
            }
        }
    };

    public void setDashBoardMeterListener(DashBoardLayout.OnDashBoardMeterListener listener) {
        this.meterListener = listener;
    }

    private VoiceInputLayout.VoiceInputCallback voiceInputCallBack;

    public void setOnVoiceInputCallBack(VoiceInputLayout.VoiceInputCallback callBack) {
        this.voiceInputCallBack = callBack;
    }

    /**
     * Three cases: emotion panel open switches to the dashboard in place; dashboard open closes
     * the tool area; tool area closed hides the keyboard and opens the dashboard 100ms later.
     */
    private final OnClickListener addClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isToolbarShowing()) {
                if (emotionPanelShown) {
                    hideEmotionFragment();
                    loadDashBoardMeters();

                    dashBoard.setVisibility(View.VISIBLE);

                    emotionPanelShown = false;
                } else {
                    hideToolbar();
                }
            } else {
                if (inputMode != 0) {
                    inputMode = 0;
                    setMessageModeUI(inputMode);
                }
                hideKeyboard();
                // The panel opens only after a short delay, so the keyboard is asked to close
                // before the tool area appears.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPanel(false);
                    }
                }, 100);

                // The helper's tip is shown at 150ms, after the 100ms panel opening, and never in
                // PUB conversations.
                if (menuHelper != null && menuHelper.shouldShow() &&
                        !"PUB".equals(conversationType)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            menuHelper.setConversationType(conversationType);
                            menuHelper.show(addButton, ChatListActivity.class);
                        }
                    }, 150);
                }

                emotionPanelShown = false;
            }
        }
    };

    /**
     * The first click shows an explaining dialog and enables burn mode only from that dialog's
     * button; later clicks enable it directly and close the tool area.
     */
    private final OnClickListener burnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            StatsTracker.clickButtonWithArgs("chat_burnafterread_turn_on",
                    new String[]{"type=" + (UserSession.getInstance().isMomo() ? "momo" : "friend")});
            boolean showDialog = PreferenceUtils.getInstance().getBoolean("pref_show_burn_dialog", true);
            if (showDialog) {
                showBurnDialog();
                // Cleared as soon as the dialog is shown, so the dialog appears at most once even
                // if it is dismissed without choosing.
                PreferenceUtils.getInstance().putBoolean2("pref_show_burn_dialog", false);
            } else {
                setModes(2, inputMode);
                hideToolbar();
            }
        }
    };


    private MeterId[] meterIds = null;

    private ChatAttachGroup attachGroup = null;

    /**
     * Fetches the meters only on the first call; more than 8 meters turn on the page indicator,
     * e.g. 9 meters do, while 8 leave it off as initDashBoard set it.
     */
    private void loadDashBoardMeters() {
        if (this.metersPending) {
            List<DashBoardLayout.DashBoardMeter> meterList = ChatAttachtManager
                    .getDashBoardMetersByGroup(attachGroup, meterIds);
            if (meterList != null && meterList.size() > 8 && meterList.size() > 8) {
                dashBoard.ennablePageIndicator(true);
            }
            dashBoard.setDashBoardMeter(meterList);
            this.metersPending = false;
        }
    }

    private final OnClickListener emotionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With the tool area open, this toggles between emotion panel and keyboard; with it
            // closed, it hides the keyboard and opens the emotion panel after 150ms.
            if (isToolbarShowing()) {
                // The icon is reset first and set to the keyboard icon again only when the emotion
                // panel is opened.
                emotionButton.setImageResource(R.drawable.chat_normal_emo_icon_small);
                if (emotionPanelShown) {
                    showKeyboard();
                    emotionPanelShown = false;
                    // With emotionPanelShown now false, in normal mode the send button depends on
                    // keyboardShown alone.
                    updateSendMode();
                } else {
                    if (inputMode != 0) {
                        inputMode = 0;
                        setMessageModeUI(inputMode);
                    }
                    showEmotionPanel();
                    emotionButton.setImageResource(R.drawable.chat_normal_keyboard_icon_small);
                    emotionPanelShown = true;
                }
            } else {
                if (inputMode != 0) {
                    inputMode = 0;
                    setMessageModeUI(inputMode);
                }
                hideKeyboard();
                emotionButton.setImageResource(R.drawable.chat_normal_keyboard_icon_small);
                // The flag is set before the delayed opening, so a second click within the 150ms
                // sees the tool area still closed and schedules another opening.
                emotionPanelShown = true;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPanel(true);
                        // Runs after the panel is shown so the send button appears when the text
                        // box already holds text.
                        updateSendMode();
                    }
                }, 150);
            }

        }
    };

    private Resources resources;

    public String getCurrentEmotionPanelTag() {
        // Null until the emotion fragment has been created.
        return emotionFragment == null ? null : emotionFragment.getCurrentTag();
    }

    // Listeners
    private final OnClickListener switcherClickListener = new OnClickListener() {

        @Override
        public void onClick(View uiView) {
            // Switches between text and voice input, closes any open tool area, and gives the text
            // box focus and the keyboard only when returning to text.
            if (uiView.getId() == R.id.btnSwitcher) {
                toggleInputMode();
                setMessageModeUI(inputMode);
                if (isToolbarShowing()) {
                    hideToolbar();
                }
                if (inputMode == 0) {
                    messageBox.setCursorVisible(true);
                    messageBox.requestFocus();
                    // Places the cursor after the last character so typing continues at the end.
                    messageBox.setSelection(messageBox.getText().length());
                    showKeyboard();
                } else {
                    hideKeyboard();
                    messageBox.clearFocus();
                }
            }
        }
    };

    private final OnClickListener pubMenuSwitchListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mode 0 hides the whole input row and shows the public menu list; mode 1 restores the
            // row and lets setMessageModeUI redo the text or voice widgets, which recomputes the
            // send button.
            if (pubMenuMode == 0) {
                // hide & gone
                hideToolbar();
                voiceToggleButton.setVisibility(View.GONE);
                pubMenuSwitchButton.setBackgroundResource(R.drawable.pubmenu_switch_bg);
                inputBar.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                voiceRecordButton.setVisibility(View.GONE);
                messageBox.setVisibility(View.GONE);
                inputWrapper.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                pubMenuList.setVisibility(View.VISIBLE);

                pubMenuMode = 1;
            } else {
                pubMenuList.setVisibility(View.GONE);
                pubMenuSwitchButton.setBackgroundResource(R.drawable.pubmenu_switch_input_bg);
                inputBar.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);

                voiceToggleButton.setVisibility(View.VISIBLE);
                setMessageModeUI(inputMode);

                pubMenuMode = 0;
            }
        }
    };

    private ImageView divider;

    /**
     * The dialog uses its own layout; only its click button enables burn mode, so dismissing it
     * any other way leaves sending normal.
     */
    private void showBurnDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View alertView = inflater.inflate(R.layout.chat_burn_firstime_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setView(alertView).create();
        TextView textLink = (TextView) alertView.findViewById(R.id.dialog_click_btn);
        textLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                setModes(2, inputMode);
                hideToolbar();
            }
        });

        alertDialog.show();
    }

    public void hideKeyboard() {
        // Acts on the soft input for this whole footer view.
        DisplayUtils.hideSoftInput(getContext(), this);
    }

    public void showKeyboard() {
        DisplayUtils.showSoftInput(getContext(), this);
    }

    private void bindEditTextListeners() {
        // Every text change re-enables or disables the send and voice buttons.
        this.messageBox.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonState();
            }
        });

        this.messageBox.setOnContextPasteMenuClick(new SelrovelEditText.OnContextPasteMenuClickListener() {
            @Override
            public boolean onPasteIntent(EditText editor, Intent intent, int min, int max) {
                return false;
            }

            @Override
            public boolean onPasteUri(EditText editor, Uri uri, int min, int max) {
                return false;
            }
        });

        // Tapping the text box closes the tool area so the keyboard can take its place.
        this.messageBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View uiView) {
                if (uiView.getId() == messageBox.getId()) {
                    if (isToolbarShowing()) {
                        hideToolbar();
                    }
                }
            }
        });

        this.messageBox.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View uiView, boolean hasFocus) {
                // Gaining focus closes the tool area in the same way; losing focus changes
                // nothing.
                if (hasFocus) {
                    if (uiView.getId() == messageBox.getId()) {
                        if (isToolbarShowing()) {
                            hideToolbar();
                        }
                    }
                }
            }

        });
    }

    private void updateSendButtonState() {
        // Only a truly empty text counts as empty; a single space enables sending.
        if ("".equals(this.messageBox.getText().toString())) {
            this.sendButton.setEnabled(false);
            if (voiceInputLayout != null) {
                voiceInputLayout.setButtonsEnable(false);
            }
        } else {
            this.sendButton.setEnabled(true);
            if (voiceInputLayout != null) {
                voiceInputLayout.setButtonsEnable(true);
            }
        }
    }

    public SelrovelEditText getMessageBoxEditText() {
        return this.messageBox;
    }

    private VoiceInputLayout voiceInputLayout;

    private void initVoiceInput() {
        // Builds the voice layout at most once: state 0 while it is being built, 1 once it is
        // added as tool 4.
        if (voiceInputState != -1) {
            return;
        }

        voiceInputState = 0;
        voiceInputLayout = new VoiceInputLayout(getContext(), null);
        voiceInputLayout.setOnVoicInputCallBack(new VoiceInputLayout.VoiceInputCallback() {
            @Override
            public void send() {
                if (voiceInputCallBack != null) {
                    // Sending is passed to the host callback; nothing happens if none was set.
                    voiceInputCallBack.send();
                }
            }

            @Override
            public void onResult(String result) {
                // Empty results are ignored; otherwise a selection is replaced, a cursor inside
                // the text inserts there, and a cursor at the end or absent appends.
                if (!TextUtils.isEmpty(result)) {
                    int start = messageBox.getSelectionStart();
                    int end = messageBox.getSelectionEnd();

                    Editable cEditable = messageBox.getEditableText();
                    // Example: with text "abc", a cursor at 1 inserts at index 1, while a cursor
                    // at 3 fails start < length and falls to append, which gives the same result.
                    if (start >= 0 && start < cEditable.length()) {
                        if (end != start) {
                            cEditable.replace(start, end, result);
                        } else {
                            cEditable.insert(start, result);
                        }
                    } else {
                        cEditable.append(result);
                    }
                }
            }

            @Override
            public void remove() {
                // Clears the whole text box, not only the recognised part.
                messageBox.setText("");
            }
        });
        addToolView(4, voiceInputLayout);
        voiceInputState = 1;
    }

    private void initDashBoard(Context context, Resources resources, BottomToolbarLayout bar) {
        // The page indicator starts off and is only turned on when more than 8 meters are loaded.
        dashBoard = new DashBoardLayout(context);
        dashBoard.ennablePageIndicator(false);

        try {
            // A failure to read the colour is ignored and the dashboard keeps its default
            // background.
            dashBoard.setBackgroundColor(resources
                    .getColor(R.color.chat_input_panel_default_bg));
        } catch (Throwable e) {
        }

        dashBoard.setOnDashBoardMeterListener(this.meterClickListener);

        // Registered as tool 1, the slot that showPanel opens, with the shared panelHeight.
        bar.addToolViewWithHeight(1,
                dashBoard, panelHeight);

    }

    public View getVoiceRecordView() {
        return this.voiceRecordButton;
    }

    public void setSendButtonOnClickListener(OnClickListener listener) {
        this.sendButton.setOnClickListener(listener);
    }

    public int getCurrentSendMode() {
        return this.sendMode;
    }

    public int getCurrentInputMode() {
        return this.inputMode;
    }

    /**
     * A send mode of 2 applies the burn look and any other value the normal look; the input mode
     * is applied afterwards because it reads the new send mode.
     */
    public void setModes(int sendMode, int inputMode) {
        this.sendMode = sendMode;
        this.inputMode = inputMode;

        switch (this.sendMode) {
            case 2:
                setBurnInputUI();
                break;
            default:
                setNormalInputUI();
                break;
        }

        setMessageModeUI(inputMode);
    }

    private void setNormalInputUI() {
        // The burn toggle and its divider show only outside MTM, PUB and BATCH conversations; a
        // null type counts as outside.
        int visibility;
        if (!"MTM".equals(conversationType) &&
                !"PUB".equals(conversationType) &&
                !"BATCH".equals(conversationType)) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        burnButton.setVisibility(visibility);
        divider.setVisibility(visibility);
        footerBackground.setBackgroundResource(R.color.white);
        // The add button hidden by the burn look is not restored here; setMessageModeUI brings it
        // back through updateSendMode or the voice branch.
        inputWrapper.setBackgroundResource(R.drawable.chat_normal_input_bg);
        voiceRecordButton.setTextColor(resources.getColor(R.color.C3));
        voiceRecordButton.setBackgroundResource(R.drawable.chat_normal_voice_bg);

        closeBurnButton.setVisibility(View.GONE);
        picBurnButton.setVisibility(View.GONE);

        sendButton.setTextColor(resources.getColor(R.color.C2));

        // Emotions are hidden only in PUB conversations.
        visibility = "PUB".equals(conversationType) ? View.GONE : View.VISIBLE;
        emotionButton.setVisibility(visibility);
    }

    private void setBurnInputUI() {
        // Burn mode swaps the add, emotion and burn buttons for the photo and close-burn buttons
        // and switches the input backgrounds and voice text colour.
        footerBackground.setBackgroundResource(R.color.white);
        inputWrapper.setBackgroundResource(R.drawable.chat_burn_input_bg);
        voiceRecordButton.setTextColor(resources.getColor(R.color.C9));
        voiceRecordButton.setBackgroundResource(R.drawable.chat_burn_voice_bg);
        emotionButton.setVisibility(View.GONE);
        divider.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
        picBurnButton.setImageResource(R.drawable.chat_burn_camera_icon);
        picBurnButton.setVisibility(View.VISIBLE);
        sendButton.setTextColor(resources.getColor(R.color.C2));
        closeBurnButton.setImageResource(R.drawable.chat_burn_close_icon);
        closeBurnButton.setVisibility(View.VISIBLE);
        burnButton.setVisibility(View.GONE);
    }

    public void updateSendMode() {
        // Only text input is handled; in voice input the buttons stay as setMessageModeUI left
        // them.
        switch (sendMode) {
            case 1:
                if (inputMode == 0) {
                    // Normal mode shows send only with text and an open keyboard or emotion panel;
                    // e.g. text "hi" with both closed gives mode 2, the add button.
                    if (!TextUtils.isEmpty(messageBox.getText().toString()) && (keyboardShown || emotionPanelShown)) {
                        setSendShowMode(1);
                    } else {
                        setSendShowMode(2);
                    }
                }
                break;
            case 2:
                if (inputMode == 0) {
                    // Burn mode shows send whenever there is text, whatever the keyboard state.
                    if (!TextUtils.isEmpty(messageBox.getText().toString())) {
                        setSendShowMode(1);
                    } else {
                        setSendShowMode(2);
                    }
                }
                break;
            default:
                break;
        }
    }

    // mode 1: send button, 2: add (or close burn) button, 3: neither
    public void setSendShowMode(int mode) {
        // In normal mode the send and add buttons share one slot; in burn mode the close-burn
        // button takes the add button's place and the add button is left alone.
        if (sendMode == 1) {
            switch (mode) {
                case 1:
                    sendButton.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                    break;
                case 2:
                    sendButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    sendButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else if (sendMode == 2) {
            switch (mode) {
                case 1:
                    sendButton.setVisibility(View.VISIBLE);
                    closeBurnButton.setVisibility(View.GONE);
                    break;
                case 2:
                    sendButton.setVisibility(View.GONE);
                    closeBurnButton.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    // Only the send button is hidden; the close-burn button keeps its current
                    // state.
                    sendButton.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Text mode shows the text box and icons for the current send mode, then recomputes send and
     * add; voice mode shows the record button, hides send, and shows add unless in burn mode.
     */
    public void setMessageModeUI(int inputMode) {
        switch (inputMode) {
            case 0:
                voiceRecordButton.setVisibility(View.GONE);
                messageBox.setVisibility(View.VISIBLE);
                inputWrapper.setVisibility(View.VISIBLE);
                messageBox.setCursorVisible(true);
                // Keeps the cursor after the last character whenever text mode is shown again.
                messageBox.setSelection(messageBox.getText().length());
                switch (sendMode) {
                    case 2:
                        voiceToggleButton.setImageResource(R.drawable.chat_burn_voice_icon);
                        break;
                    default:
                        voiceToggleButton.setImageResource(R.drawable.chat_normal_voice_icon);
                        // Re-shows the emotion button hidden by the burn look, except in PUB
                        // conversations.
                        if (!"PUB".equals(conversationType)) {
                            emotionButton.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                updateSendMode();
                break;
            case 1:
                messageBox.setVisibility(View.GONE);
                inputWrapper.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                voiceRecordButton.setVisibility(View.VISIBLE);
                switch (sendMode) {
                    case 2:
                        voiceToggleButton.setImageResource(R.drawable.chat_burn_text_icon);
                        break;
                    default:
                        voiceToggleButton.setImageResource(R.drawable.chat_normal_text_icon);
                        break;
                }
                if (sendMode != 2) {
                    addButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

    }

    private final OnClickListener picBurnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // The listener gets the index of the tapped item; with none set, a tap only closes the
            // dialog.
            new AlertDialog.Builder(getContext()).setItems(
                    new String[]{"拍照", "从相册选择"},
                    picBurnListener).create()
                    .show();
        }
    };

    @Override
    public void hideToolbar() {
        // Skipped when the tool area is already closed or when the emotion fragment blocks hiding;
        // otherwise it also closes the emotion panel and stops any voice recording.
        if (isToolbarShowing() && (emotionFragment == null || !emotionFragment.isHideBlocked())) {
            super.hideToolbar();
            hideEmotionFragment();
            emotionButton.setImageResource(R.drawable.chat_normal_emo_icon_small);
            emotionPanelShown = false;
            if (voiceInputLayout != null) {
                StatsTracker.leavePage("PageLwAsrVoiceInput");
                voiceInputLayout.stopRecord();
            }
            // After closing, burn mode always shows the send button, while normal mode hides it
            // and shows the add button, whatever the text box holds.
            if (sendMode == 2) {
                sendButton.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.GONE);
            }

            if (sendMode == 1) {
                addButton.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

}
