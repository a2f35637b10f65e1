/*
 * Shows a feed whose first attachment is a music link, with a title, a truncated description, a
 * play area and a status line. onBindFeed decodes the link into a song id through the shared play
 * manager. Only when the play area isn't already holding the same song and creation time does it
 * set the cover and attach a listener that starts or stops playback. refreshPlayState brings the
 * play button and status text back in line with the play manager. Both use views found in
 * onViewsReady.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.xiami.PostMusicArea;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class EventMusicHolder extends StreamFeedHolder {

    private PostMusicArea musicArea;
    private TextView titleView, descView, statusView;


    public EventMusicHolder(String holderScene, EventVO event, String holderFrom, String fromUerId) {
        super(holderScene, event, holderFrom, fromUerId);
    }

    @Override
    protected void onViewsReady(Activity activity, View rootView) {
        super.onViewsReady(activity, rootView);
        musicArea = (PostMusicArea) rootView.findViewById(R.id.en);
        titleView = (TextView) rootView.findViewById(R.id.ep);
        descView = (TextView) rootView.findViewById(R.id.eq);
        statusView = (TextView) rootView.findViewById(R.id.er);

    }

    @Override
    protected void onBindFeed(FeedVO streamFeed) {
        super.onBindFeed(streamFeed);

        List<Map<String, Object>> attachList = streamFeed.getAttachments();
        Map<String, Object> linkMap = attachList.get(0);
        final String link = (String) linkMap.get("link");
        // The song id together with the feed's creation time identifies the track to both the play
        // area and the play manager.
        final long songId = XiamiPlayManager.getInstance().decodeUrl2(link);
        final Date createAt = streamFeed.getCreatedAt();
        // Concatenation with "" lets a non-string title value still be displayed.
        titleView.setText("" + linkMap.get("title"));
        String description = (String) linkMap.get("description");
        if (description == null) {
            description = "";
        }
        final String content = StringUtils.truncate(description, 80);
        descView.setText(content);
        descView.setLineSpacing(0.0f, 1.0f);
        descView.setMaxLines(4);
        // The status line is hidden first; for an empty link it stays hidden, because
        // updateTimeView is only called in the branch below.
        statusView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(link)) {
            XiamiPlayManager.getInstance().updateTimeView(statusView, songId, createAt);

            // Checked before updateSong stores the new song, so it compares against the previous
            // binding. When it matches, the cover and listener set then are kept.
            final boolean isSameSong = musicArea.isSameSong(songId, createAt);
            musicArea.updateSong(songId, createAt);
            if (!isSameSong) {
                // The thumbnail is preferred, and the picture entry is used when the thumbnail is
                // empty or missing.
                String tempUrl = (String) linkMap.get("thumbnail");
                String picUrl;
                if (TextUtils.isEmpty(tempUrl)) {
                    picUrl = (String) linkMap.get("picture");
                } else {
                    picUrl = tempUrl;
                }
                musicArea.setCoverUrl(picUrl);
                // Copied into a final local so the anonymous listener can capture it.
                final String s = picUrl;
                musicArea.setOnMusicStatusChangeListener(new PostMusicArea.MusicStatusListener() {
                    @Override
                    public void onStatusChanged(Boolean isCurrentPlaying) {
                        // Switching on plays the song with its cover, description and time, and
                        // records a click event with the link as object id. Switching off stops
                        // the shared player.
                        if (isCurrentPlaying) {
                            XiamiPlayManager.getInstance().play(songId, s, content, createAt);
                            StatsTracker.clickButtonWithArgs("music_play_on_story",
                                    new String[]{"obj_id=" + link});
                        } else {
                            XiamiPlayManager.getInstance().stop();
                        }
                    }
                });
            }
        }
    }

    public void refreshPlayState() {
        boolean playing = false;

        // The area is shown as playing only when the play manager's current item is this area and
        // playback is running; in every other case the status is false.
        if (XiamiPlayManager.getInstance().isPlayingItem(musicArea)
                ) {
            if (XiamiPlayManager.getInstance().isPlaying()) {
                playing = true;
            }
        }

        musicArea.setStatus(playing);
        XiamiPlayManager.getInstance().updateTimeView(statusView, musicArea);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nc;
    }

}
