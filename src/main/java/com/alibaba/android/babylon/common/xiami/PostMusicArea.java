/*
 * A RelativeLayout that shows a song cover with a play icon and a pause icon, whose visibility
 * follows a playing flag. By default, clicking either icon runs toggle, which flips the flag,
 * swaps the icons and reports the new state to the MusicStatusListener. updateSong binds the view
 * to a song id and a date and reads its state from XiamiPlayManager. setStatus applies a state
 * without reporting it.
 */
package com.alibaba.android.babylon.common.xiami;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.RemoteImageView;

import java.util.Date;

import unnamed.ImageLoaderManager;
import unnamed.XiamiPlayManager;

public class PostMusicArea extends RelativeLayout {

    private RemoteImageView cover;

    private ImageView       playIcon;

    private ImageView       pauseIcon;

    /**
     * Only toggle and setStatus write this (updateSong goes through setStatus), and each sets the
     * icon visibility to match it.
     */
    private boolean         playing;

    /**
     * Stays -1 until updateSong runs; isSameSong compares it together with createdAt.
     */
    private long            songId   = -1L;

    private Date            createdAt;

    /**
     * Kept in a field so setHolderViewClicker can restore it when passed null.
     */
    private View.OnClickListener clickListener = null;

    private MusicStatusListener  statusListener;

    public PostMusicArea(Context context) {
        super(context);
        initViews(context);
    }

    public PostMusicArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PostMusicArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Every constructor calls this, so the child views and the default click handler exist before
     * any setter runs. The lookups must come after inflate, because inflate is what adds these
     * children to this layout.
     */
    private void initViews(Context context) {
        inflate(getContext(), R.layout.n5, this);
        cover = (RemoteImageView) findViewById(R.id.afk);
        playIcon = (ImageView) findViewById(R.id.afl);
        pauseIcon = (ImageView) findViewById(R.id.afm);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        };
        playIcon.setOnClickListener(clickListener);
        pauseIcon.setOnClickListener(clickListener);
    }

    /**
     * A non-null listener replaces toggle on both icons, so clicks then stop changing playing and
     * stop notifying statusListener. Passing null puts toggle back.
     */
    public void setHolderViewClicker(View.OnClickListener listener) {
        if(listener == null) {
            playIcon.setOnClickListener(clickListener);
            pauseIcon.setOnClickListener(clickListener);
        }else {
            playIcon.setOnClickListener(listener);
            pauseIcon.setOnClickListener(listener);
        }
    }

    public void setMusicIcon(Drawable drawable) {
        cover.setImageDrawable(drawable);
    }

    public void setCoverUrl(String imageUrl) {
        cover.loadImage(imageUrl);
    }

    public void loadCoverImage(String imageUrl) {
        ImageLoaderManager.getImageLoader().displayImage(imageUrl, cover,
                ImageLoaderManager.getImageOptions().musicCoverOptions
        );
    }

    /**
     * For example, from playing false a click hides the play icon, shows the pause icon and then
     * calls the listener with true, boxed as a Boolean.
     */
    private void toggle() {
        if (!playing) {
            playing = true;
            playIcon.setVisibility(GONE);
            pauseIcon.setVisibility(VISIBLE);
        } else {
            playing = false;
            playIcon.setVisibility(VISIBLE);
            pauseIcon.setVisibility(GONE);
        }

        if(statusListener != null) {
            statusListener.onStatusChanged(playing);
        }
    }

    /**
     * Unlike toggle, this never calls statusListener.
     */
    public void setStatus(boolean playing) {
        this.playing = playing;
        if (!playing) {
            playIcon.setVisibility(VISIBLE);
            pauseIcon.setVisibility(GONE);
        } else {
            playIcon.setVisibility(GONE);
            pauseIcon.setVisibility(VISIBLE);
        }
    }

    public boolean getStatus() {
        return this.playing;
    }

    /**
     * The result is true only when the manager reports this view as its playing item and also
     * reports playback running. If this view is the item but paused, or another item is playing,
     * the result is false. The value is applied through setStatus, so no listener is called.
     */
    public void updateSong(long songId, Date createdAt) {
        this.songId = songId;
        this.createdAt = createdAt;

        if (XiamiPlayManager.getInstance().isPlayingItem(this)) {
            if (XiamiPlayManager.getInstance().isPlaying()) {
                playing = true;
            } else {
                playing = false;
            }
        } else {
            playing = false;
        }

        setStatus(playing);
    }

    /**
     * Both dates must be non-null, so a view that never got a date through updateSong matches
     * nothing, even when the ids are equal.
     */
    public boolean isSameSong(long songId, Date createdAt) {
        return this.songId == songId && this.createdAt != null && createdAt != null && this.createdAt.equals(createdAt);
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public long getSongId() {
        return songId;
    }

    public void setOnMusicStatusChangeListener(MusicStatusListener listener) {
        this.statusListener = listener;
    }

    public interface MusicStatusListener {
        void onStatusChanged(Boolean status);
    }

}
