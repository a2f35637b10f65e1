/*
 * Voice variant of a burn message, built on BurnMessageBinder and filling its hooks for the timer
 * type, ticks, cancel, and the normal, counting-down and expired looks. Binding stores the message
 * and chat model, then sets up the VoicePlayView with this holder's playback listener. Playback
 * events drive the burn flow. A play request stops all voices and calls onPause; playback starting
 * marks an item with isto() false as read. Finishing, or stopping without an error, calls
 * resumeCountDown(true). Every event is also passed on to an optional external listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.common.file.DownloadProtocol;
import com.alibaba.android.babylon.model.ChatMessageType;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;

public class BurnVoiceViewHolder extends BurnMessageBinder {

    private VoicePlayView voicePlayView;
    private TextView durationText;
    private View burnIndicator;

    private MessageVO currentMessage;
    private ChatModel currentChatModel;

    /**
     * Optional and set through setExternalListener; each forward checks it for null.
     */
    private VoicePlayView.PlayListener externalListener;
    private VoicePlayView.PlayListener playbackListener = new VoicePlayView.PlayListener() {
        @Override
        public void onPlayStarted(Object data) {
            // Only items with isto() false report status and mark read when playback starts.
            if (!currentChatModel.isto()) {
                postMessageStatus(conversationId, ((MessageVO) BurnVoiceViewHolder.this.currentChatModel.getContent()).getId(), 4, false);
                BurnMessageHelper.markBurnRead(activity, currentChatModel, true);
                if (burnIndicator != null) {
                    burnIndicator.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPlayRequested(Object data) {
            // Stopping every voice first keeps a single voice playing across items.
            VoicePlayView.stopAll();

            if (externalListener != null) {
                externalListener.onPlayRequested(data);
            }

            // onPause runs before playback starts and the duration label is hidden while playing.
            onPause();

            durationText.setVisibility(View.GONE);

            super.onPlayRequested(data);
        }

        @Override
        public void onPlayFinished(Object data) {
            super.onPlayFinished(data);
            if (!currentChatModel.isto()) {
                // After playback, the countdown resumes and the counting-down look is applied
                // again; items with isto() true instead preload the voice.
                resumeCountDown(true);
                bindCountingDown(activity, currentChatModel);
            } else {
                VoicePlayView.preloadVoice(activity, getVoiceUrl());
            }

            if (externalListener != null) {
                externalListener.onPlayStopped(data);
            }
        }

        @Override
        public void onPlayStopped(Object data) {
            super.onPlayStopped(data);
            if (!currentChatModel.isto()) {
                // A Throwable passed as data marks a failed playback, which returns to the normal
                // look instead of resuming the countdown.
                if (!(data instanceof Throwable)) {
                    resumeCountDown(true);
                    bindCountingDown(activity, currentChatModel);
                } else {
                    bindNormal(activity, currentChatModel);
                }
            }

            if (externalListener != null) {
                externalListener.onPlayStopped(data);
            }
        }
    };
    @Override
    protected int getTimerType() {
        return 10000;
    }

    @Override
    protected void onCountDownFinish() {
    }

    @Override
    protected void onTick(int totalTime, int interval, int remaining) {
        voicePlayView.setVisibility(View.VISIBLE);
        durationText.setVisibility(View.VISIBLE);
        // Milliseconds are shown as whole seconds, so 4999 displays as 4.
        durationText.setText(formatDuration(remaining / 1000));
    }

    @Override
    protected void onCountDownCancel() {
        // Cancelling preloads the voice and posts a burned event typed by direction, always
        // passing false for the direction flag.
        VoicePlayView.preloadVoice(activity, getVoiceUrl());
        BurnMessageHelper.postBurnedEvent(conversationId, dataId, getMessageBurnType(currentChatModel), false, 0);
    }

    private String getVoiceUrl() {
        // Reads currentMessage, so it gives a path only after bindContent has run; it returns null
        // when the audio info has fewer than two entries.
        Object[] voiceInfos = MessageHelper.getAudioInfo(currentMessage);
        String voicePath = null;
        if (voiceInfos != null && voiceInfos.length >= 2) {
            voicePath = voiceInfos[0] + "";
        }
        return voicePath;
    }

    @Override
    protected void bindExpired(Activity context, ChatModel model) {
        voicePlayView.setVisibility(View.VISIBLE);
        durationText.setVisibility(View.VISIBLE);

        if (burnIndicator != null) {
            burnIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindCountingDown(Activity context, ChatModel model) {
        voicePlayView.setVisibility(View.VISIBLE);
        durationText.setVisibility(View.VISIBLE);

        if (burnIndicator != null) {
            burnIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindNormal(Activity context, ChatModel model) {
        voicePlayView.setVisibility(View.VISIBLE);
        durationText.setVisibility(View.GONE);

        if (burnIndicator != null) {
            // The indicator shows only while the message is not yet burned.
            if (!BurnMessageHelper.isBurned(model)) {
                burnIndicator.setVisibility(View.VISIBLE);
            } else {
                burnIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected ChatMessageType.TypeEnum getMessageBurnType(ChatModel model) {
        boolean isto = model.isto();
        return isto ? ChatMessageType.TypeEnum.ToVoiceBurn : ChatMessageType.TypeEnum.FromVoiceBurn;
    }

    @Override
    protected void bindContent(Activity context, boolean isto, MessageVO msg, int position) {
        // Stored before playback setup so getVoiceUrl can later rebuild the path from the same
        // message.
        currentMessage = msg;
        playVoice(context, isto, msg);
    }

    @Override
    protected void onBindExtra(Activity context, ChatModel model, int position) {
        // Assigned before delegating so the playback listener and hooks see this bind's model.
        currentChatModel = model;
        super.onBindExtra(context, model, position);
    }

    private void playVoice(Context context, boolean isto, MessageVO msg) {
        Object[] voiceInfos = MessageHelper.getAudioInfo(msg);
        String voicePath;
        if (voiceInfos != null && voiceInfos.length >= 2) {
            voicePath = voiceInfos[0] + "";
        } else {
            voicePath = null;
        }

        // Audio info is expected as a path followed by a duration in seconds; with fewer than two
        // entries a toast appears and no listener is attached.
        if (voiceInfos == null || voiceInfos.length < 2) {
            Toast.makeText(context, "语音播放失败!", Toast.LENGTH_SHORT).show();
        } else {

            voicePlayView.setVisibility(View.VISIBLE);
            int second = (Integer) voiceInfos[1];
            voicePlayView.setVoice(voicePath, second, false, false, DownloadProtocol.LWP);

            // The two directions differ in icon, animation, background and which side shows the
            // seconds label, such as 7''.
            if (!isto) {
                voicePlayView.setupVoice(msg.getId(), R.drawable.a5s, R.anim.q, 1);
                voicePlayView.setRightText(second + "''");
                voicePlayView.setBackgroundResource(R.drawable.bz);

                durationText.setVisibility(View.GONE);
            } else {
                voicePlayView.setupVoice(msg.getId(), R.drawable.a5w, R.anim.r, 2);
                voicePlayView.setLeftText(second + "''");
                voicePlayView.setBackgroundResource(R.drawable.c0);
            }
            // The listener is attached only after a successful setup, so playback callbacks never
            // see a null currentMessage from this path.
            voicePlayView.setVoicePlayViewListener(playbackListener);
        }

    }

    @Override
    protected void bindFrameViews(AbsChatItemFrameView massageInfoView) {
        voicePlayView = (VoicePlayView) massageInfoView.findViewById(R.id.ph);
        durationText = ((TextView) massageInfoView.findViewById(R.id.pe));

        voicePlayView.setHideProgressBar(true);

        // Looked up last and possibly absent from a layout, which is why every use of it checks
        // for null.
        burnIndicator = massageInfoView.findViewById(R.id.pi);
    }

    @Override
    protected int getFromLayoutRes() {
        return R.layout.cr;
    }

    @Override
    protected int getToLayoutRes() {
        return R.layout.cs;
    }

    public void setExternalListener(VoicePlayView.PlayListener listener) {
        externalListener = listener;
    }
}
