/*
 * Caches the child views of one session row so that a list adapter can update them without looking
 * them up again. On each bind a caller picks one reminder state: a dot, a static new-message
 * badge, an animated GIF badge, an at-me marker, or none. Each of these methods hides the other
 * indicators before showing its own, so exactly one remains. The avatar methods likewise switch
 * between the single avatar image and the group grid. The GIF badge plays one loop and then hands
 * over to the static badge through GifLoopListener.
 */
package com.alibaba.android.babylon.biz.im.session.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.gif.NativeGifImageView;
import com.alibaba.android.babylon.widget.GroupAvatarGrid;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

import java.util.List;

import unnamed.LoopListener;

public class SessionItemHolder {
    private TextView  sessionTitle;
    private View      sessionAtMe;
    private View      dotNewMessage;
    private View      sessionContainer;
    private View      sessionNewMessage;
    private NativeGifImageView sessionNewMessageGif;
    private View      sessionContentStatus;
    private LWUserAvatarImage avatar;
    private GroupAvatarGrid groupAvatar;
    private View      sessionTopIcon;
    private View      avatarGroupBackground;

    public View getSessionContainer() {
        return sessionContainer;
    }

    public GroupAvatarGrid getGroupAvatar() {
        return groupAvatar;
    }

    /**
     * Attached to the GIF badge. When a loop ends it stops the animation, shows the static badge
     * and removes the GIF view, so the row settles on the static indicator after one pass.
     */
    class GifLoopListener implements LoopListener {
        private NativeGifImageView gifView;
        private View replacementView;

        public GifLoopListener(NativeGifImageView view, View replaceView) {
            gifView = view;
            replacementView = replaceView;
        }

        @Override
        public void onLoopStart(int i) {

        }

        @Override
        public void onLoopEnd(int i) {
            gifView.stopAnimation();
            replacementView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * The GIF view is used at once to register its listener, so the row must come from a layout
     * that contains new_strong_message_gif; otherwise this constructor throws.
     */
    public SessionItemHolder(View row) {
        sessionTitle = (TextView) row.findViewById(R.id.sessionTitle);
        sessionAtMe  = row.findViewById(R.id.session_at_me);
        sessionContentStatus = row.findViewById(R.id.sessionContent);
        avatar = (LWUserAvatarImage) row.findViewById(R.id.iconImage);
        groupAvatar = (GroupAvatarGrid) row.findViewById(R.id.avatar_grid);

        sessionNewMessage = row.findViewById(R.id.new_message);
        sessionNewMessageGif = (NativeGifImageView) row.findViewById(R.id.new_strong_message_gif);
        // The static badge is passed as the replacement, so the end of the animation leaves the
        // row in the same state as showStaticNewMessage.
        sessionNewMessageGif.setGifAnimationListener(new GifLoopListener(sessionNewMessageGif, sessionNewMessage));

        dotNewMessage     = row.findViewById(R.id.new_message_dot);
        sessionContainer  = row.findViewById(R.id.sessionItemContainer);
        sessionTopIcon    = row.findViewById(R.id.sessionTopIcon);

        avatarGroupBackground = row.findViewById(R.id.avatar_group_background);
    }

    /**
     * The group grid is hidden before loading, so a recycled row that last showed a group never
     * shows both avatars.
     */
    public void showSingleAvatar(String path) {
        avatar.setVisibility(View.VISIBLE);
        groupAvatar.setVisibility(View.GONE);

        avatar.loadAvatar(path);
    }

    public void showResourceAsAvatar(int resId) {
        groupAvatar.setVisibility(View.GONE);
        avatar.setVisibility(View.VISIBLE);

        avatar.loadResource(resId);
    }

    /**
     * This mirrors showSingleAvatar: the grid is shown and the single avatar hidden, then the grid
     * receives the whole path list.
     */
    public void showGroupAvatar(Activity context, List<String> avatarPathList) {
        groupAvatar.setVisibility(View.VISIBLE);
        avatar.setVisibility(View.GONE);

        groupAvatar.setUserAvatar(avatarPathList);
    }

    /**
     * The at-me marker and both new-message badges are cleared first. The dot is then shown only
     * for a positive count, so zero or a negative count leaves the row with no indicator.
     */
    public void showDotRemind(int unreadCount) {
        sessionAtMe.setVisibility(View.GONE);
        sessionNewMessageGif.setVisibility(View.GONE);
        sessionNewMessage.setVisibility(View.GONE);

        if (unreadCount > 0) {
            dotNewMessage.setVisibility(View.VISIBLE);
        } else {
            dotNewMessage.setVisibility(View.GONE);
        }
    }

    public void hideAllRemind() {
        dotNewMessage.setVisibility(View.GONE);
        sessionNewMessage.setVisibility(View.GONE);
        sessionNewMessageGif.setVisibility(View.GONE);

        sessionAtMe.setVisibility(View.GONE);
    }

    public void showAtMe() {
        dotNewMessage.setVisibility(View.GONE);
        sessionNewMessage.setVisibility(View.GONE);
        sessionNewMessageGif.setVisibility(View.GONE);

        sessionAtMe.setVisibility(View.VISIBLE);
    }

    public void showStrongAnimateNewMessage() {
        showAnimateNewMessage("newmsg_anim_strong.gif");
    }

    public void showWeakAnimateNewMessage() {
        showAnimateNewMessage("newmsg_anim_weak.gif");
    }

    /**
     * The strong and weak variants share this method and differ only in the asset name. The other
     * indicators are hidden first, and the GIF is loaded and made visible before it is started, so
     * GifLoopListener can later hand over to the static badge.
     */
    private void showAnimateNewMessage(String assetsName) {
        dotNewMessage.setVisibility(View.GONE);
        sessionNewMessage.setVisibility(View.GONE);
        sessionAtMe.setVisibility(View.GONE);

        sessionNewMessageGif.loadGifFromAsset(assetsName);
        sessionNewMessageGif.setVisibility(View.VISIBLE);
        // startAnimation does nothing while the gif already runs.
        sessionNewMessageGif.startAnimation();
    }

    public void showStaticNewMessage() {
        dotNewMessage.setVisibility(View.GONE);
        sessionNewMessage.setVisibility(View.VISIBLE);
        sessionNewMessageGif.setVisibility(View.GONE);
        sessionAtMe.setVisibility(View.GONE);
    }

    /**
     * This also hides the failed-send status. When binding, call setFailSendContent after
     * setTitle, because the other order would clear a failed state.
     */
    public void setTitle(String title) {
        sessionTitle.setText(title);
        sessionContentStatus.setVisibility(View.GONE);
    }

    public void setFailSendContent(boolean isSuccess) {
        if (isSuccess) {
            sessionContentStatus.setVisibility(View.GONE);
        } else {
            sessionContentStatus.setVisibility(View.VISIBLE);
        }
    }

    public void setSessionTop(boolean isTop) {
        sessionTopIcon.setVisibility(isTop ? View.VISIBLE : View.GONE);
    }

    public void setAvatarBackground(int res) {
        avatarGroupBackground.setBackgroundResource(res);
    }
}
