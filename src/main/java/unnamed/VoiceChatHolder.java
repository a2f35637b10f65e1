/*
 * Renders a voice-message bubble, plays its audio through a VoicePlayView, and tracks whether a
 * received message has been heard. bindFrameViews finds the views, and bindContent sets the voice
 * URL, duration label and background. bindReceiveState hands the row's ChatModel to the shared
 * voiceListener and shows the unread dot for unplayed messages. voiceListener forwards playback
 * events to an optional outside listener and marks an unread message read on a play request. It
 * also holds a dim-screen wake lock from the request until playback finishes or stops. A checksum
 * failure marks the message unread again.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.common.file.DownloadProtocol;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;

public class VoiceChatHolder extends BaseChatViewHolder {
    /**
     * This optional outside listener receives forwarded playback events, and each forward is
     * skipped while it is null.
     */
    private VoicePlayView.PlayListener playListener;
    private PowerManager.WakeLock wakeLock = null;
    private VoicePlayView voicePlayView;
    private TextView durationView;
    private View unreadDotView;
    /**
     * This flag decides whether the unread dot may be shown at all. setUnreadDotShown sets its
     * current state.
     */
    private boolean unreadDotVisible = true;
    private boolean autoPlayMode = true;

    public void setAutoPlayMode(boolean autoPlayMode) {
        this.autoPlayMode = autoPlayMode;
    }

    public void setConversationId(String s) {
        this.conversationId4 = s;
    }

    public void setMessage(MessageVO m) {
        this.message = m;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private int position;
    private MessageVO message;
    private String conversationId4;
    private boolean toMessage;

    /**
     * For a toMessage bubble, a fresh VoicePlayListener is set after the shared voiceListener. It
     * has read set and no ChatModel, so its play requests never mark a message read.
     */
    private void setupVoiceView(boolean toMessage, String messageId) {
        if (toMessage) {
            voicePlayView.setupVoice(messageId, R.drawable.a5w,
                    R.anim.r, 2);
            voicePlayView.setVoicePlayViewListener(voiceListener);
            voicePlayView.setVoicePlayViewListener(new VoicePlayListener(true));
        } else {
            voicePlayView.setupVoice(messageId, R.drawable.a5s,
                    R.anim.q, 1);
        }
    }

    public void setUnreadDotVisible(boolean visible) {
        unreadDotVisible = visible;
    }

    /**
     * The dot is hidden as GONE, so it takes no space, and a missing dot view is skipped.
     */
    private void setUnreadDotShown(boolean shown) {
        if (unreadDotView != null) {
            if (shown) {
                unreadDotView.setVisibility(View.VISIBLE);
            } else {
                unreadDotView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected View getContainerView() {
        return null;
    }

    @Override
    public void bindContent(Activity activity, boolean toMessage, MessageVO message, int position) {
        this.toMessage = toMessage;
        // Index 0 holds the voice URL and index 1 an Integer duration. With no audio info, the URL
        // is null and the duration is -1.
        Object[] audios = MessageHelper.getAudioInfo(message);
        String mVoiceUrl;
        mVoiceUrl = audios == null ? null : audios[0] + "";
        int duration = audios == null ? -1 : (Integer) audios[1];

        // toMessage bubbles show the duration in the left text view, and others in the right.
        if (toMessage) {
            durationView = voicePlayView.getLeftTextView();
        } else {
            durationView = voicePlayView.getRightTextView();
        }
        if (mVoiceUrl != null) {
            // The player id joins the message id and the position, so id m1 at position 3 gives
            // "m1#3". The same message at two positions thus gets distinct ids.
            String messageId = message.getId() + "#" + position;
            setupVoiceView(toMessage, messageId);

            voicePlayView
                    .setVoice(mVoiceUrl + "", duration, true, false, DownloadProtocol.LWP);
            durationView.setVisibility(View.VISIBLE);
            // A duration of 12 is shown as 12''.
            durationView.setText(duration + "''");
            // The dot is hidden here, and bindReceiveState can show it again for an unplayed
            // received message.
            setUnreadDotShown(false);
        } else {
            // Without audio info, the label shows an error text and no voice is set on the view.
            if (durationView != null)
                durationView.setText("语音消息处理出错");
        }
        if (toMessage) {
            voicePlayView.setBackgroundResource(R.drawable.ca);
        } else {
            voicePlayView.setBackgroundResource(R.drawable.c3);
        }
        // Only in auto-play mode is the view tagged with its position, as in "VoiceView#3".
        // Otherwise its tag is left as it was.
        if (autoPlayMode) {
            voicePlayView.setTag("VoiceView#" + position);
        }
        voicePlayView.setData(position);
    }

    @Override
    public void bindFrameViews(AbsChatItemFrameView frameView) {
        voicePlayView = (VoicePlayView) frameView.findViewById(R.id.ph);
        unreadDotView = frameView.findViewById(R.id.pi);

        durationView = voicePlayView.getRightTextView();

        voicePlayView.setVoicePlayerOnClickListener(voicePlayView);
        voicePlayView.setHideProgressBar(true);
    }

    @Override
    protected int getFromLayoutRes() {
        return R.layout.dn;
    }

    @Override
    protected int getToLayoutRes() {
        return 2130903212;
    }

    public void setPlayListener(VoicePlayView.PlayListener l) {
        playListener = l;
    }

    /**
     * One listener is shared by this holder, and bindReceiveState and the checksum callback change
     * its chatModel and read fields.
     */
    private VoicePlayListener voiceListener = new VoicePlayListener(null, false);

    class VoicePlayListener extends VoicePlayView.PlayListener {
        private boolean read;
        private ChatModel chatModel;
        /**
         * This flag lets onPlayStarted forward only the first start after a request, finish or
         * stop.
         */
        private boolean callbackEnabled = true;

        public VoicePlayListener(ChatModel model, boolean read) {
            this.read = read;
            chatModel = model;
        }

        public VoicePlayListener(boolean read) {
            this(null, read);
        }

        /**
         * Re-enables the start callback and forwards the request. For an unread message with a
         * model, it marks the message read, sets status 0 and hides the dot, and it posts status 0
         * when the view has a context. The wake lock is taken in every case.
         */
        @Override
        public void onPlayRequested(Object object) {
            callbackEnabled = true;
            if (playListener != null) {
                playListener.onPlayRequested(object);
            }
            if (!read && chatModel != null) {
                MessageVO message = (MessageVO) chatModel.getContent();
                Context context = voicePlayView.getContext();
                message.setRead(true);
                chatModel.setChatStatus(0);
                setUnreadDotShown(false);
                if (context != null) {
                    postMessageStatus(chatModel.getConversationId(), chatModel.getDataId(), 0, false);
                }
            }
            acquireWakeLock();
        }

        @Override
        public void onPlayStarted(Object object) {
            if (playListener != null && callbackEnabled) {
                playListener.onPlayStarted(object);
            }
            // The flag is cleared after the first start, so further start events before the next
            // request, finish or stop are not forwarded.
            callbackEnabled = false;
        }

        @Override
        public void onPlayFinished(Object object) {
            // Both finish and stop re-enable the start callback and release the wake lock taken at
            // the request.
            super.onPlayFinished(object);
            if (playListener != null) {
                playListener.onPlayFinished(object);
            }
            callbackEnabled = true;
            releaseWakeLock();
        }

        @Override
        public void onPlayStopped(Object object) {
            super.onPlayStopped(object);
            if (playListener != null) {
                playListener.onPlayStopped(object);
            }
            callbackEnabled = true;
            releaseWakeLock();
        }
    }

    @Override
    protected void bindReceiveState(Activity activity, final ChatModel chatModel) {
        // The shared listener is pointed at this row's model before its read flag is set from the
        // status.
        voiceListener.chatModel = chatModel;
        // status 1 marks a voice message that has not been played yet
        if (chatModel.getChatStatus() == 1) {
            setUnreadDotShown(unreadDotVisible);
            voiceListener.read = false;
        } else {
            voiceListener.read = true;
        }
        voicePlayView.setVoicePlayViewListener(voiceListener);
        bindChecksumFailListener(chatModel);
    }

    private void bindChecksumFailListener(final ChatModel chatModel) {
        voicePlayView.setVoiceChecksumFailedListener(new VoicePlayView.ChecksumFailedListener() {
            @Override
            public void onChecksumFailed() {
                // A checksum failure puts the message back to status 1, shows the dot if allowed
                // and posts status 1. A later play request then marks it read again.
                chatModel.setChatStatus(1);
                setUnreadDotShown(unreadDotVisible);
                voiceListener.read = false;
                postMessageStatus(chatModel.getConversationId(), chatModel.getDataId(), 1, false);
            }
        });
    }

    @Override
    protected void setContentContextMenu(View.OnCreateContextMenuListener listener) {
        voicePlayView.setOnCreateContextMenuListener(listener);
    }

    private void acquireWakeLock() {
        // At most one lock is held, because a new one is created and acquired only when none
        // exists. It has no timeout and stays until releaseWakeLock. SCREEN_DIM_WAKE_LOCK keeps
        // the screen on, dimmed, during playback.
        if (wakeLock == null) {
            wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SOUND");
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // After release, the field is nulled so the next play request creates a new lock. A lock
        // that is not held is left in the field.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
