/*
 * Binds a compact chat row whose body is either text or a voice clip, choosing one of four layouts
 * by type and direction. Each bind reads the row's status to pick one of four read styles. On a
 * received row, a click on the bubble plays the voice clip. The first click while unread also
 * marks the message read locally, posts status 4, sends a command and saves an offline job. Voice
 * rows pass their binding to a VoiceChatHolder delegate, and all play events go through one static
 * listener.
 */
package com.alibaba.android.babylon.biz.im.chat.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.biz.setting.ChatFontSizeSettingActivity;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.im.chat.job.MiniVipMsgReadJob;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.common.MapTool;

import unnamed.BaseChatViewHolder;
import unnamed.CommandRequest;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.VoiceChatHolder;

public class UserMsgVipHolder extends BaseChatViewHolder {
    public static enum VipType {
        TEXT, VOICE
    }

    // 外部设置的播放监听，由 forwardingListener 转发
    private static VoicePlayView.PlayListener voicePlayListener;
    /**
     * One static instance, installed on every voice view. It forwards stop and request events to
     * the current external listener when one is set, and drops start events.
     */
    private static VoicePlayView.PlayListener forwardingListener = new VoicePlayView.PlayListener() {
        @Override
        public void onPlayStarted(Object extra) {

        }

        @Override
        public void onPlayStopped(Object extra) {
            if (voicePlayListener != null) {
                voicePlayListener.onPlayStopped(extra);
            }
        }

        @Override
        public void onPlayRequested(Object extra) {
            if (voicePlayListener != null) {
                voicePlayListener.onPlayRequested(extra);
            }
        }
    };

    /**
     * Handed only to the voice delegate; markAsRead uses the inherited conversationId and dataId
     * instead.
     */
    private String conversationId2;
    private MessageVO currentMessage;
    /**
     * Passed to the voice delegate; it is separate from the position argument the bind methods
     * receive.
     */
    private int position;
    public void setConversationId(String conversationId){
        this.conversationId2 = conversationId;
    }
    public void setMessage(MessageVO currentMessage){
        this.currentMessage = currentMessage;

    }
    public void setPosition(int pos){
        this.position = pos;
    }
    /**
     * Replaces the shared listener for all holders, including views bound earlier, not just this
     * one.
     */
    public void setVoicePlayListener(VoicePlayView.PlayListener listener){
        voicePlayListener = listener;
    }



    private VipType vipType;
    private VoiceChatHolder voiceDelegate;

    private MessageVO contentMessage;
    private View bubbleView;
    private View extraView;
    private TextView contentText;
    private View readTipView;
    private VoicePlayView voicePlayView;

    public UserMsgVipHolder(VipType vipType) {
        this(vipType, null);
    }

    /**
     * A VOICE holder needs a non-null delegate, because bindFrameViews and bindContent call it
     * without checks. The delegate's unread dot and auto-play are switched off here.
     */
    public UserMsgVipHolder(VipType vipType, VoiceChatHolder voiceDelegate) {
        this.vipType = vipType;
        this.voiceDelegate = voiceDelegate;
        if(voiceDelegate != null){
            voiceDelegate.setUnreadDotVisible(false);
            voiceDelegate.setAutoPlayMode(false);
        }
    }


    @Override
    protected int getFromLayoutRes() {
        // Example: a received VOICE row uses dj, and a sent one uses dk.
        return vipType == VipType.TEXT ? R.layout.dh : R.layout.dj;
    }

    @Override
    protected int getToLayoutRes() {
        return vipType == VipType.TEXT ? R.layout.di : R.layout.dk;
    }

    @Override
    protected View getContainerView() {
        // This holder supplies no container view.
        return null;
    }

    @Override
    protected void onBindExtra(final Activity activity, ChatModel chatModel, int position) {
        // Status 4 is the same value markAsRead posts, so a row already marked shows the read
        // style when bound again.
        boolean isDataRead = chatModel.getChatStatus() == 4;
        // Must be set before updateReadState, because its style methods read the message text from
        // it.
        contentMessage = (MessageVO) chatModel.getContent();
        updateReadState(chatModel.isto(), isDataRead);
        if (chatModel.isto()) {
            // Example: data id 42 gives the tag "vip#tag#txt#42".
            readTipView.setTag("vip#tag#txt#" + chatModel.getDataId());
        } else {
            // Starts from the bind-time state and is set once the item is marked as read.
            final boolean[] readTmp = {isDataRead};
            // A new listener is installed on every bind, so the flag restarts from the status of
            // the row just bound.
            bubbleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (voicePlayView != null) {
                        // Stops every playing clip first, so only this row's clip toggles.
                        VoicePlayView.stopAll();
                        voicePlayView.togglePlay();
                    }
                    // The read actions run at most once per bind, on the first click of an unread
                    // row.
                    if (!readTmp[0]) {
                        readTmp[0] = true;
                        markAsRead(activity);
                        updateReadState(false, true);
                    }
                }
            });
        }
    }

    /**
     * Received styles change the bubble background and show or hide the tip and extra views. Sent
     * styles only swap the tip background.
     */
    private void updateReadState(boolean isto, boolean isRead) {
        if (!isto) {
            if (isRead)
                applyReadStyle();
            else
                applyUnreadStyle();
        } else {
            if (isRead)
                applyToReadStyle();
            else
                applyToUnreadStyle();
        }
    }

    @Override
    protected void bindContent(Activity activity, boolean isto, MessageVO messageVO, int position) {
        //小通知消息-声音类型
        if (this.vipType == VipType.VOICE) {
            // The delegate gets this holder's stored conversation id, message and position before
            // its own bind runs; the message is the one onBindExtra last set.
            voiceDelegate.setConversationId(conversationId2);
            voiceDelegate.setMessage(contentMessage);
            voiceDelegate.setPosition(this.position);
            voiceDelegate.activity = activity;

            voiceDelegate.bindContent(activity, isto, messageVO, position);

            //添加小的通知信息的播放事件的监听
            voicePlayView.setVoicePlayViewListener(forwardingListener);

        }
    }

    @Override
    protected void bindFrameViews(AbsChatItemFrameView frameView) {
        // Looked up in the frame on each call. Only contentText is null-checked; the bubble, extra
        // and read tip views are used later without checks.
        bubbleView = frameView.findViewById(R.id.container);
        extraView = frameView.findViewById(R.id.qb);
        contentText = (TextView) frameView.findViewById(R.id.lq);
        readTipView = frameView.findViewById(R.id.qc);
        voicePlayView = (VoicePlayView) frameView.findViewById(R.id.ph);

        //同时绑定布局
        if (this.vipType == VipType.VOICE) {
            // The delegate binds its own views from the same frame.
            voiceDelegate.bindFrameViews(frameView);
        }

        if (contentText != null) {
            ChatFontSizeSettingActivity.applyPreferredFontSize(contentText);
        }
    }

    @Override
    protected void setContentContextMenu(View.OnCreateContextMenuListener listener) {
        bubbleView.setOnCreateContextMenuListener(listener);
        // Voice rows also open the menu from the play view.
        if (voicePlayView != null) {
            voicePlayView.setOnCreateContextMenuListener(listener);
        }
    }

    private void markAsRead(Activity activity) {
        // Marks the bound message object read in memory.
        if (contentMessage != null) {
            contentMessage.setRead(true);
            contentMessage.setFlagStatus("read");
        }

        // Status posting and the command are skipped when there is no conversation id; the offline
        // job below is saved in either case.
        if (!TextUtils.isEmpty(this.conversationId)) {
            postMessageStatus(conversationId, dataId, 4, false);
            CommandRequest request = new CommandRequest("chat:vipMessageHadRead",
                    MapTool.create().put("vipMessage", Boolean.valueOf(true)).put("conversationId", conversationId)
                    .put("isToMessage", Boolean.valueOf(false)).put("id", dataId).value());
            MessageSender.send(MainHandler.getInstance(), request);
        }

        MiniVipMsgReadJob job = new MiniVipMsgReadJob(dataId);
        SendJobService.saveJob(activity, job);
    }

    /**
     * 发送成功未读
     */
    private void applyToUnreadStyle() {
        // The bubble is left as it is and only the tip icon changes; text rows also refill the
        // text.
        readTipView.setBackgroundResource(R.drawable.a_u);

        if (this.vipType == VipType.TEXT) {
            contentText.setText(contentMessage.getContent());
        }
    }

    /**
     * 接收到的未读
     */
    private void applyUnreadStyle() {
        // The unread bubble background stands out, and the tip and extra views are hidden until
        // the row is read.
        bubbleView.setBackgroundResource(R.drawable.a6w);
        readTipView.setVisibility(View.GONE);
        extraView.setVisibility(View.GONE);
    }

    /**
     * 发送成功已读
     */
    private void applyToReadStyle() {
        readTipView.setBackgroundResource(R.drawable.a_t);
        if (this.vipType == VipType.TEXT) {
            contentText.setText(contentMessage.getContent());
        }
    }

    /**
     * 接收到的已读
     */
    private void applyReadStyle() {
        // Resource 0 clears the bubble background.
        bubbleView.setBackgroundResource(0);
        readTipView.setVisibility(View.VISIBLE);

        extraView.setVisibility(View.VISIBLE);

        if (this.vipType == VipType.TEXT) {
            contentText.setText(contentMessage.getContent());
        }
    }

    /**
     * Only affects sent rows that have a tip view; received rows and null views are left alone. It
     * sets the same icon as applyToReadStyle.
     */
    public static void applyReadTipStyle(View readTip, boolean isto) {
        if (!isto || readTip == null) return;
        // 已读状态的图标显示
        readTip.setBackgroundResource(R.drawable.a_t);
    }

}
