/*
 * Renders a chat bubble for a shared-music message and wires its taps. bindFrameViews looks up the
 * views. bindContent then reads the message's first attachment into fields, fills the author and
 * song lines, and picks a mode. It shows an in-app player area when the link decodes to a song id
 * and the player SDK is supported, and otherwise builds a link card with bindLinkCard. Several
 * click listeners read the fields when tapped, so they act on the message bound last.
 * updatePlayStatus keeps the player area's toggle in step with XiamiPlayManager.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.common.xiami.PostMusicArea;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.RemoteImageView;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.service.LWAPIService;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MusicShareHolder extends BaseChatViewHolder {
    private TextView infoView;
    private TextView songView;
    private RemoteImageView coverImage;
    private PostMusicArea musicArea;
    private View containerView;
    private View bubbleView;
    /**
     * These fields are filled from the first attachment by bindMusicAttachment and overwritten on
     * every bind. The link listener reads them when tapped rather than copying them at bind time,
     * so on a reused holder it acts on the message bound last.
     */
    private String androidPackage;
    private String source;
    private String shareTitle;
    private String shareDescription;
    private String linkUrl;
    private String clientId;
    private String picUrl;
    private Map<String, Object> attachment;

    @Override
    protected void bindContent(Activity activity, boolean toMessage, MessageVO messageVO, int position) {
        this.bindMusicAttachment(activity, messageVO);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bubbleView
                .getLayoutParams();
        // A toMessage bubble gets a left margin of 8dp and a right margin of 10dp; any other
        // bubble gets the reverse.
        final int marginRight = DisplayUtils.dpToPx(activity, 10.0F);
        final int marginLeft = DisplayUtils.dpToPx(activity, 8.0F);
        if (toMessage) {
            containerView.setBackgroundResource(R.drawable.cb);
            lp.leftMargin = marginLeft;
            lp.rightMargin = marginRight;
        } else {
            containerView.setBackgroundResource(R.drawable.c4);
            lp.leftMargin = marginRight;
            lp.rightMargin = marginLeft;
        }
        bubbleView.setLayoutParams(lp);
    }

    /**
     * The area shows as playing only when the shared player's current item is this area's song and
     * the player is actually playing. Any other item leaves it stopped.
     */
    public void updatePlayStatus(Map<String, Object> params) {
        boolean playStatus;
        boolean playingItem = XiamiPlayManager.getInstance().isPlayingItem(musicArea);
        if (playingItem) {
            playStatus = XiamiPlayManager.getInstance().isPlaying();
        } else {
            playStatus = false;
        }
        musicArea.setStatus(playStatus);
    }

    /**
     * When the message has no attachments, nothing is touched, and the views keep what the
     * previous bind set.
     */
    private void bindMusicAttachment(final Activity activity, MessageVO messageVO) {
        List<Map<String, Object>> attachments = messageVO.getAttachments();
        final Date createdAt = messageVO.getCreatedAt();
        if (attachments != null && !attachments.isEmpty()) {
            attachment = attachments.get(0);
            shareTitle = (String) attachment.get("title");
            androidPackage = (String) attachment.get("androidPackage");
            shareDescription = (String) attachment.get("description");
            source = (String) attachment.get("source");

            String songName = "";
            String authorName = "";
            // This fixed title with an empty source marks the description as multi-line text. The
            // song name comes from the first line and the author from the last, so a description
            // of Song, Album and Singer on three lines gives song Song and author Singer.
            if ("来听这首歌吧".equals(shareTitle)
                    && TextUtils.isEmpty(source)) {
                if (!TextUtils.isEmpty(shareDescription)) {
                    int index2 = shareDescription.lastIndexOf("\n");
                    int index1 = shareDescription.indexOf("\n");
                    // With no newline, both names stay empty. A trailing newline leaves the author
                    // empty, and a leading newline (index1 of 0) leaves the song empty.
                    if (index2 != -1 && index2 < shareDescription.length()) {
                        authorName = shareDescription.substring(index2 + 1)
                                .trim();
                    }
                    if (index1 > 0) {
                        songName = shareDescription.substring(0, index1)
                                .trim();
                    }
                }
            } else {
                // Otherwise the title is the song and the description is the author. The
                // four-character prefix "演唱者：" is removed when text follows it, and a description
                // that is only the prefix is kept whole.
                if (!TextUtils.isEmpty(shareTitle)) {
                    songName = shareTitle.trim();
                }
                if (!TextUtils.isEmpty(shareDescription)) {
                    if (shareDescription.startsWith("演唱者：")
                            && shareDescription.length() > 4) {
                        authorName = shareDescription.substring(4).trim();
                    } else {
                        authorName = shareDescription;
                    }
                }
            }

            // The info line is "音乐-" followed by the author, so author Singer gives "音乐-Singer".
            // It is just "音乐" when no author was found.
            if (!TextUtils.isEmpty(authorName)) {
                infoView.setText("音乐-" + authorName);
            } else {
                infoView.setText("音乐");
            }

            // The song line falls back to the author. If both are empty, the line is cleared.
            if (!TextUtils.isEmpty(songName)) {
                songView.setText(songName);
            } else if (!TextUtils.isEmpty(authorName)) {
                songView.setText(authorName);
            } else {
                songView.setText("");
            }

            linkUrl = (String) attachment.get("link");

            // The thumbnail is preferred, and the full picture is used only when the thumbnail is
            // null or empty.
            if (TextUtils.isEmpty((String) attachment.get("thumbnail"))) {
                picUrl = (String) attachment.get("picture");
            } else {
                picUrl = (String) attachment.get("thumbnail");
            }

            // A result of -1 means no song id came from the link. That case, like an unsupported
            // player SDK, sends the bubble to the link card below.
            final long songId = XiamiPlayManager.getInstance().decodeUrl2(linkUrl);

            if (songId != -1 && XiamiPlayManager.getInstance().isSdkSupported()) {
                // With a song id but an empty link, neither the player area nor the link card is
                // set up on this bind.
                if (!TextUtils.isEmpty(linkUrl)) {
                    musicArea.setVisibility(View.VISIBLE);
                    coverImage.setVisibility(View.GONE);
                    // isSameSong is checked before updateSong, so it compares against the song the
                    // area showed before. The cover and listeners are rebound only when the song
                    // changed, and a rebind of the same song keeps the existing ones.
                    boolean isSong = musicArea.isSameSong(songId, createdAt);
                    musicArea.updateSong(songId, createdAt);
                    if (!isSong) {
                        musicArea.setCoverUrl(picUrl);
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap starts playback and logs a stat only when the area is not
                                // already playing. It then always opens the player screen with the
                                // holder's activity field and marks the area as playing.
                                boolean isPlaying = musicArea.getStatus();
                                if (!isPlaying) {
                                    XiamiPlayManager.getInstance().play(songId, picUrl, shareDescription, createdAt);
                                    StatsTracker.clickButtonWithArgs("music_play_on_chat", new String[]{"obj_id=" + linkUrl});
                                }
                                XiamiPlayManager.getInstance().openPlayer(MusicShareHolder.this.activity);
                                musicArea.setStatus(true);
                            }
                        };
                        containerView.setOnClickListener(clickListener);
                        // Toggling the area itself plays the song on true and stops the shared
                        // player on false. Only starting is logged.
                        musicArea.setOnMusicStatusChangeListener(new PostMusicArea.MusicStatusListener() {
                            @Override
                            public void onStatusChanged(Boolean isPlaying) {
                                if (isPlaying) {
                                    XiamiPlayManager.getInstance().play(songId, picUrl, shareDescription, createdAt);
                                    StatsTracker.clickButtonWithArgs("music_play_on_chat", new String[]{"obj_id=" + linkUrl});
                                } else {
                                    XiamiPlayManager.getInstance().stop();
                                }

                            }
                        });
                    }
                }
            } else {
                bindLinkCard();
            }
        }
    }

    /**
     * Shows the cover image in place of the player area and builds one listener. That listener
     * goes on the container and on either the picture or the music area.
     */
    private void bindLinkCard() {
        musicArea.setVisibility(View.GONE);
        coverImage.setVisibility(View.VISIBLE);
        clientId = (String) attachment.get("clientId");

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap does nothing when the attachment names the hard-coded package compared
                // here.
                if (androidPackage != null
                        && "com.alibaba.android.babylon".equals(androidPackage)) {
                    return;
                }
                // Next the tap tries the named package's launch intent. A null intent or any
                // thrown exception falls through to the next step instead of returning.
                if (androidPackage != null) {
                    PackageManager packageManager = activity.getPackageManager();
                    try {
                        Intent mIntent = packageManager.getLaunchIntentForPackage(androidPackage);
                        if (mIntent != null) {
                            activity.startActivity(mIntent);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // As a last resort, the link is handed to LWAPIService. Only a -1 result opens
                // linkUrl through UrlRouter, and an http link on the fixed host checked here is
                // ignored instead.
                int result = LWAPIService.getInstance().returntoApp(
                        activity, clientId, "", linkUrl);
                if (result == -1) {
                    Uri u = Uri.parse(linkUrl);
                    if (u != null
                            && "http".equals(u.getScheme())
                            && "pp.app.example".equals(u.getHost())) {
                        return;
                    }
                    UrlRouter.openUrl(activity, linkUrl);
                }
            }
        };

        // An empty picUrl leaves the image URI as the empty string. Otherwise the picture is
        // requested resized to 180 by 180 and turned into an image URI.
        String realEmbededPicUrl = "";
        if (picUrl != null && !TextUtils.isEmpty(picUrl)) {
            String tmpPicUrl = ImageUtils.getResizedUrl(picUrl, 180, 180);
            realEmbededPicUrl = ImageUtils.toImageUri(tmpPicUrl);
        }


        Uri u = linkUrl == null ? null : Uri.parse(linkUrl);
        boolean fillPicture = true;

        if (linkUrl != null && u != null) {
            // Only a mediaType of music changes the layout. Audio and video are just logged, and
            // an absent or other value falls through to the plain picture.
            String type = u.getQueryParameter("mediaType");

            if (type != null) {
                if ("audio".equals(type)) {
                    Log.e("UserShareMusicHolder", "语音图片");
                } else if ("video".equals(type)) {
                    Log.e("UserShareMusicHolder", "视频");
                } else if ("music".equals(type)) {
                    Log.e("UserShareMusicHolder", "音乐");
                    // In the music case, the area shows the resized cover in a stopped state and
                    // sends taps to the link listener. coverImage is then not loaded.
                    if (musicArea != null) {
                        musicArea.setStatus(false);
                        musicArea.setCoverUrl(realEmbededPicUrl);
                        musicArea.setHolderViewClicker(listener);
                        musicArea.setOnClickListener(listener);
                        coverImage.setVisibility(View.GONE);
                        musicArea.setVisibility(View.VISIBLE);
                        fillPicture = false;
                    }
                }
            }
        }

        if (fillPicture) {
            coverImage.loadImage(realEmbededPicUrl, ImageLoaderManager.getImageOptions().thumbnailOptions);
            coverImage.setOnClickListener(listener);
        }
        // The container always gets the link listener, which replaces any listener the player
        // branch set on an earlier bind of this holder.
        containerView.setOnClickListener(listener);
    }

    @Override
    protected void bindFrameViews(AbsChatItemFrameView frameView) {
        // The views are looked up here, so this must run before bindContent and the other bind
        // steps. Most of those use the views without null checks.
        infoView = (TextView) frameView.findViewById(R.id.pk);
        songView = (TextView) frameView.findViewById(R.id.pm);
        musicArea = (PostMusicArea) frameView.findViewById(R.id.q2);
        coverImage = (RemoteImageView) frameView.findViewById(R.id.cy);
        containerView = frameView.findViewById(R.id.pj);
        bubbleView = frameView.findViewById(R.id.pl);
    }

    @Override
    protected int getFromLayoutRes() {
        return R.layout.d_;
    }

    @Override
    protected int getToLayoutRes() {
        return R.layout.d_;
    }

    @Override
    protected View getContainerView() {
        return null;
    }

    @Override
    protected void setContentContextMenu(View.OnCreateContextMenuListener listener) {
        // The context menu is attached to the container view only.
        containerView.setOnCreateContextMenuListener(listener);
    }
}
