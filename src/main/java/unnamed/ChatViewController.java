package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.biz.im.attach.MeterCallbackFactory;
import com.alibaba.android.babylon.biz.im.chat.presenter.ChatSelectPeopleActivity;
import com.alibaba.android.babylon.biz.im.chat.presenter.ChatSettingActivity;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.common.media.VoiceModeManager;
import com.alibaba.android.babylon.emotion.fragment.EmotionFragment;
import com.alibaba.android.babylon.emotion.view.EmoiPanelView;
import com.alibaba.android.babylon.im.chat.view.ChatContentListView;
import com.alibaba.android.babylon.im.module.input.BaseInputPanel;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionSettings;
import com.alibaba.android.babylon.widget.LinearLayoutThatDetectsSoftKeyboard;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.UserVO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The views of a chat screen and what they do on their own: the header (title, unread count of
 * the other chats, send and voice mode, call and settings buttons), the message list over the chat's
 * background, the input panel (text, voice, emotions) and the notices above the list. What the
 * user sends from the panel goes through the screen's message sender to the screen's
 * conversation (ChatSessionSource).
 */
public class ChatViewController {

    /**
     * The chat the views belong to.
     */
    public interface ChatSessionSource {
        Context getContext();

        String getConversationId();

        String getConversationType();

        String getConversationTitle();

        List<String> getReceiverIds();

        ArrayList<UserVO> getUsers();

        ChatMessageSender getMessageService();

        SessionSettings getSessionSettings();

        MessageAdapter getChatAdapter();

        boolean isSecretChat();

        /**
         * The header's back part was tapped.
         */
        void onChatClick();
    }

    /**
     * Request code of the member picker opened by typing "@" in a group chat.
     */
    public static final int REQUEST_AT_MEMBER = 10;

    /**
     * Request code of the chat's settings page, opened from the header's settings button.
     */
    public static final int REQUEST_SETTINGS = 10036;

    public final ListView messageListView;
    public final BaseInputPanel inputPanel;
    public final ChatContentListView chatListView;
    public final TextView titleView;
    public int selectedPosition = -1;

    /**
     * Opens the member picker when "@" is typed in a group chat.
     */
    public final TextWatcher atMentionWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count == 1 && start < s.length() && s.charAt(start) == '@' && "MTM".equals(source.getConversationType())) {
                ChatSelectPeopleActivity.start(activity, source.getConversationId(), source.getUsers(), REQUEST_AT_MEMBER);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final Activity activity;
    private final Handler handler;
    private final String userId;
    private final ChatSessionSource source;
    private final View rootView;
    private final LinearLayoutThatDetectsSoftKeyboard keyboardLayout;
    private final ImageView backgroundView;
    private final TextView backView;
    private final TextView announcementView;
    private final TextView secretNoticeView;
    private final ImageView sendModeView;
    private final ImageView voiceModeView;
    private final View voipButton;
    private final View userCardView;
    private final EmoiLoader emoiLoader;
    private ChatMessagePager eggsRenderer;
    private boolean autoPlayAllowed = true;
    private boolean watcherAttached;

    public static ChatViewController create(Activity activity, Handler handler, String userId, ChatSessionSource source) {
        return new ChatViewController(activity, handler, userId, source);
    }

    private ChatViewController(final Activity activity, Handler handler, String userId, final ChatSessionSource source) {
        this.activity = activity;
        this.handler = handler;
        this.userId = userId;
        this.source = source;
        this.emoiLoader = new EmoiLoader(handler);
        rootView = LayoutInflater.from(activity).inflate(R.layout.chat_view, null);
        keyboardLayout = (LinearLayoutThatDetectsSoftKeyboard) rootView.findViewById(R.id.chat_keyboard_layout);
        titleView = (TextView) rootView.findViewById(R.id.chat_title);
        backView = (TextView) rootView.findViewById(R.id.chat_back);
        sendModeView = (ImageView) rootView.findViewById(R.id.chat_send_mode);
        voiceModeView = (ImageView) rootView.findViewById(R.id.chat_voice_mode);
        voipButton = rootView.findViewById(R.id.chat_voip);
        announcementView = (TextView) rootView.findViewById(R.id.chat_announcement);
        secretNoticeView = (TextView) rootView.findViewById(R.id.chat_secret_notice);
        backgroundView = (ImageView) rootView.findViewById(R.id.chat_background);
        chatListView = (ChatContentListView) rootView.findViewById(R.id.chat_content_list);
        userCardView = rootView.findViewById(R.id.chat_user_card);
        inputPanel = (BaseInputPanel) rootView.findViewById(R.id.chat_input_panel);
        messageListView = chatListView.getChatContentListView();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                source.onChatClick();
            }
        });
        voiceModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceModeManager.VoiceMode next = VoiceModeManager.getVoiceMode(activity) == VoiceModeManager.VoiceMode.Speaker
                        ? VoiceModeManager.VoiceMode.EarPhone : VoiceModeManager.VoiceMode.Speaker;
                VoiceModeManager.saveVoiceMode(activity, next);
                VoiceModeManager.applyVoiceMode(next);
                updateVoiceModeIcon(next);
            }
        });
        voipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String other = otherUserId();
                if (TextUtils.isEmpty(other)) {
                    return;
                }
                try {
                    new VideoCallMessageHolder().checkAndCall(activity, other, v);
                } catch (Exception e) {
                    Logger2.error("ChatViewController", "call not started", e);
                }
            }
        });
        rootView.findViewById(R.id.chat_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSettingActivity.start(activity, source.getConversationId(), source.getConversationType(),
                        source.getConversationTitle(), source.getSessionSettings(), source.getUsers(), source.isSecretChat(),
                        REQUEST_SETTINGS);
            }
        });
        announcementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAnnouncementVisible(false);
            }
        });
        setVoipButtonVisible(View.GONE);
    }

    public View getRootView() {
        return rootView;
    }

    public View getBottomBarLayout() {
        return inputPanel;
    }

    public EmoiLoader getChatEmoiCache() {
        return emoiLoader;
    }

    /**
     * Joins the list and the input panel, puts the messages of the screen in the list and gives
     * the panel its sending: text, voice, emotions and gifts.
     */
    public void setupPage(FragmentManager fragmentManager, final Bundle savedInstanceState, ChatContentListView.PageLoader pageLoader) {
        chatListView.bindInputPanel(keyboardLayout, inputPanel, pageLoader);
        MessageAdapter adapter = source.getChatAdapter();
        if (adapter != null) {
            adapter.setImageLoaders(emoiLoader, null, null);
            adapter.setListView(messageListView);
            messageListView.setAdapter(adapter);
        }
        inputPanel.setSendButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        if (inputPanel.getVoiceRecordBoard() != null) {
            inputPanel.getVoiceRecordBoard().setVoiceRecordListener(new FileDownloadListener() {
                @Override
                public void onDownloadStart() {
                    VoicePlayView.stopAll();
                }

                @Override
                public void onDownloadComplete(int duration, File file) {
                    // a discarded recording: nothing is sent
                }

                @Override
                public void onDownloadResult(int duration, File file, boolean uploaded, String url) {
                    sendAudio(duration, file, uploaded);
                }
            });
        }
        if (fragmentManager != null) {
            inputPanel.setFragmentManager(fragmentManager, new Provider<Fragment>() {
                @Override
                public Fragment get() {
                    EmotionFragment fragment = new EmotionFragment();
                    fragment.setContentLoader(emoiLoader);
                    fragment.setInputEditText(inputPanel.getMessageBoxEditText());
                    fragment.setEmotionClickListener(new EmoiPanelView.ItemClickListener() {
                        @Override
                        public void onEmotionClick(EmoiDetailModel model) {
                            sendSticker(model);
                        }
                    });
                    return fragment;
                }
            });
        }
        inputPanel.setOnAlipayGifClick(new IntentConsumer<View>() {
            @Override
            public void accept(View view) {
                MeterCallbackFactory.launchAlipay(activity);
            }
        });
        attachAtWatcher();
    }

    private boolean isBurnSend() {
        return inputPanel.getCurrentSendMode() == 2;
    }

    private void sendText() {
        Editable editable = inputPanel.getMessageBoxEditText().getText();
        String text = editable == null ? "" : editable.toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        ChatMessageSender sender = source.getMessageService();
        if (sender == null) {
            return;
        }
        if (isOneToOne() && !isBurnSend()) {
            sender.sendExitBurnText(text, source.getReceiverIds(), source.getConversationId());
        } else {
            sender.sendText(inputPanel.getCurrentSendMode(), text, source.getReceiverIds(), source.getConversationId());
        }
        inputPanel.getMessageBoxEditText().setText("");
        hideSecretNotice();
    }

    private void sendAudio(int duration, File file, boolean uploaded) {
        ChatMessageSender sender = source.getMessageService();
        if (sender == null || file == null) {
            return;
        }
        if (isOneToOne() && !isBurnSend()) {
            sender.sendExitBurnAudio(duration, file, uploaded, source.getReceiverIds(), source.getConversationId());
        } else {
            sender.sendAudio(inputPanel.getCurrentSendMode(), duration, file, uploaded, source.getReceiverIds(), source.getConversationId());
        }
    }

    private void sendSticker(EmoiDetailModel model) {
        ChatMessageSender sender = source.getMessageService();
        if (sender == null || model == null) {
            return;
        }
        sender.sendSticker(model, source.getReceiverIds(), source.getConversationId(), isOneToOne() && !isBurnSend());
    }

    public boolean isOneToOne() {
        return "OTO".equals(source.getConversationType());
    }

    private String otherUserId() {
        List<String> receivers = source.getReceiverIds();
        if (receivers != null && !receivers.isEmpty()) {
            return receivers.get(0);
        }
        ArrayList<UserVO> users = source.getUsers();
        if (users != null) {
            for (UserVO user : users) {
                if (user != null && !TextUtils.equals(user.getId(), userId)) {
                    return user.getId();
                }
            }
        }
        // a one-to-one chat opened from the chat list knows its peer from the session (otouid)
        return ConversationState.getInstance().getUserId();
    }

    /**
     * True when the user may send into this chat: a chat that exists, or a new one with someone
     * to send to.
     */
    public boolean checkCanSend() {
        if (!TextUtils.isEmpty(source.getConversationId())) {
            return true;
        }
        List<String> receivers = source.getReceiverIds();
        return receivers != null && !receivers.isEmpty();
    }

    public void stopRefreshing() {
        chatListView.setPageHeaderVisibility(View.GONE);
    }

    public void onLoadComplete() {
        chatListView.showContentList();
        stopRefreshing();
    }

    public void showLoadError(String text) {
        chatListView.setResultText(text);
        chatListView.showResultText();
    }

    public void setVoipButtonVisible(int visibility) {
        voipButton.setVisibility(visibility);
    }

    /**
     * The number of unread messages in the user's other chats, shown on the back part of the
     * header; 0 hides it.
     */
    public void setUnreadCount(int count) {
        if (count > 0) {
            backView.setText(activity.getString(R.string.chat_back_unread, count > 99 ? 99 : count));
        } else {
            backView.setText(R.string.chat_back);
        }
    }

    /**
     * 1 is normal sending, 2 burn after reading.
     */
    public void setSendModeIcon(byte mode) {
        sendModeView.setImageResource(mode == 2 ? R.drawable.chat_send_mode_burn : R.drawable.chat_send_mode_normal);
        sendModeView.setContentDescription(activity.getString(mode == 2 ? R.string.chat_send_mode_burn : R.string.chat_send_mode_normal));
    }

    public void updateVoiceModeIcon(VoiceModeManager.VoiceMode mode) {
        boolean earphone = mode == VoiceModeManager.VoiceMode.EarPhone;
        voiceModeView.setImageResource(earphone ? R.drawable.chat_voice_mode_earphone : R.drawable.chat_voice_mode_speaker);
        voiceModeView.setContentDescription(activity.getString(earphone ? R.string.chat_voice_mode_earphone : R.string.chat_voice_mode_speaker));
    }

    /**
     * The other person of a new one-to-one chat, shown above the empty list; a tap opens the
     * profile.
     */
    public void showUserCard(final UserVO user) {
        if (user == null) {
            userCardView.setVisibility(View.GONE);
            return;
        }
        LWUserAvatarImage avatar = (LWUserAvatarImage) userCardView.findViewById(R.id.chat_user_card_avatar);
        TextView name = (TextView) userCardView.findViewById(R.id.chat_user_card_name);
        avatar.loadAvatar(user.getAvatar());
        name.setText(user.getName());
        userCardView.setVisibility(View.VISIBLE);
        userCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendsInforActivity.launchWithSource(activity, user.getId(), SourceLabels.sourceCode15);
            }
        });
    }

    /**
     * The notice over an empty secret chat: burn after reading (true) or the one-to-one chat's
     * own notice.
     */
    public void showSecretNotice(boolean burn) {
        secretNoticeView.setText(burn ? R.string.chat_secret_notice_burn : R.string.chat_secret_notice_oto);
        secretNoticeView.setVisibility(View.VISIBLE);
    }

    public void hideSecretNotice() {
        secretNoticeView.setVisibility(View.GONE);
        userCardView.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the group's announcement above the list.
     */
    public void setAnnouncementVisible(boolean visible) {
        SessionSettings settings = source.getSessionSettings();
        String text = settings == null ? null : settings.getGroupAnnouncement();
        if (visible && !TextUtils.isEmpty(text)) {
            announcementView.setText(text);
            announcementView.setVisibility(View.VISIBLE);
        } else {
            announcementView.setVisibility(View.GONE);
        }
    }

    /**
     * The background chosen for this chat (else the one chosen for all chats): a resource key
     * (String) of the built-in ones, or a Uri of the user's own picture; null when none was chosen.
     */
    public Object getChatBackground() {
        SessionSettings settings = SessionSettingsCache.loadSettings(userId, SessionModel.SessionType.Chat, source.getConversationId());
        if (settings == null || settings.getBackgroundUpdateTime() <= 0 || TextUtils.isEmpty(settings.getBackgroundFileName())) {
            settings = ChatBackgroundManager.getSessionSettings(activity, userId);
        }
        if (settings == null || TextUtils.isEmpty(settings.getBackgroundFileName())) {
            return null;
        }
        if (settings.getBackgroundType() == SessionSettings.BackgroundType.Customer) {
            File file = new File(settings.getBackgroundFileName());
            if (!file.isAbsolute()) {
                file = new File(activity.getFilesDir(), settings.getBackgroundFileName());
            }
            return file.exists() ? Uri.fromFile(file) : null;
        }
        return settings.getBackgroundFileName();
    }

    public void setBackgroundRes(String key, boolean animate) {
        backgroundView.setImageResource(ChatBackgroundManager.getResIdForKey(key));
        fadeIn(animate);
    }

    public void setBackgroundUri(Uri uri, boolean animate) {
        chatListView.setBackgroundImage(backgroundView, uri, handler, null);
        fadeIn(animate);
    }

    private void fadeIn(boolean animate) {
        if (animate) {
            backgroundView.setAlpha(0f);
            backgroundView.animate().alpha(1f).setDuration(300).start();
        }
    }

    /**
     * Whether voice and animated messages may start playing by themselves (while the screen is
     * in front).
     */
    public void setAutoPlayAllowed(boolean allowed) {
        this.autoPlayAllowed = allowed;
        if (!allowed && eggsRenderer != null) {
            eggsRenderer.stop(chatListView);
        }
    }

    public boolean isAutoPlayAllowed() {
        return autoPlayAllowed;
    }

    public boolean isVoiceBoardShowing() {
        return inputPanel.getVoiceRecordBoard() != null && inputPanel.getVoiceRecordBoard().isShown();
    }

    /**
     * Plays the falling-pictures effect that a message's words call for, if any.
     */
    public void playEggsEffect(String content, ChatModel model) {
        if (!autoPlayAllowed || TextUtils.isEmpty(content)) {
            return;
        }
        if (eggsRenderer == null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            eggsRenderer = new ChatMessagePager(dm.widthPixels, dm.heightPixels);
            eggsRenderer.setReferenceViews(titleView, inputPanel);
            chatListView.setEggsEffectDisplayer(eggsRenderer);
        }
        eggsRenderer.show(chatListView, content);
    }

    public void resetInputPanel() {
        inputPanel.hideAllPanels();
        inputPanel.getMessageBoxEditText().setText("");
    }

    public void attachAtWatcher() {
        if (!watcherAttached) {
            inputPanel.getMessageBoxEditText().addTextChangedListener(atMentionWatcher);
            watcherAttached = true;
        }
    }

    public void detachAtWatcher() {
        inputPanel.getMessageBoxEditText().removeTextChangedListener(atMentionWatcher);
        watcherAttached = false;
    }

    /**
     * Lets go of what the views hold when the screen goes away.
     */
    public void release() {
        detachAtWatcher();
        if (eggsRenderer != null) {
            eggsRenderer.stop(chatListView);
            eggsRenderer = null;
        }
        if (inputPanel.getVoiceRecordBoard() != null) {
            inputPanel.getVoiceRecordBoard().setVoiceRecordListener(null);
        }
    }
}
