/*
 * Binds a music attachment to a song card built around a PostMusicArea, and links its play toggle
 * to the XiamiPlayManager singleton. bindData decodes a song id from the attachment link. It stops
 * early when decoding yields -1 or the SDK reports no support. Otherwise it sets title and
 * description. Only when the area moves to a different song (by id and feed creation time) does it
 * load the cover and install a new play listener. recycle brings the area's status and the time
 * view in line with the manager.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;
import com.alibaba.android.babylon.common.xiami.PostMusicArea;
import com.alibaba.android.babylon.widget.SelrovelSpanFixTextView;
import com.selrovel.openapi.model.FeedVO;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MusicViewItem extends AbsEventViewItem {
    public MusicViewItem(EventViewType eventViewType) {
        super(eventViewType);
    }

    private SelrovelSpanFixTextView descriptionView;
    private SelrovelSpanFixTextView titleView;
    private TextView playStatusView;
    private PostMusicArea musicArea;

    @Override
    public int getLayoutId() {
        return R.layout.oi;
    }

    @Override
    public int bindData(Activity activity, FeedVO feed, List<Map<String, Object>> attachments,
            Map<String, Object> mapData, int position, boolean fromFlow) {
        // 如果虾米SDK判断设备不能播放
        final String url = (String) mapData.get("link");
        final long songId = XiamiPlayManager.getInstance().decodeUrl2(url);
        // The early return leaves every view as it was from the previous binding.
        if (songId == -1L ||
                !XiamiPlayManager.getInstance().isSdkSupported()) {
            return 0;
        }
        final String picUrl;
        final String from = (String) mapData.get("source");
        final Date time = feed.getCreatedAt();
        // Concatenating with "" shows a missing title as the text "null".
        titleView.setText("" + mapData.get("title"));
        Object data = mapData.get("description");
        // A null description becomes the empty string; a non-String value would make the cast
        // throw ClassCastException.
        final String noteInfo = data == null ? "" : (String) data;
        final String artistName = StringUtils.truncate(noteInfo, 80);
        descriptionView.setText(artistName);
        descriptionView.setLineSpacing(0, 1);
        descriptionView.setMaxLines(4);
        descriptionView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            // The comparison is made before updateSong so it reflects the song the area held until
            // now.
            boolean sameSongForArea = musicArea.isSameSong(songId, time);
            musicArea.updateSong(songId, time);
            // just load image when song item area changed
            if (!sameSongForArea) {
                // The cover comes from the thumbnail and falls back to the picture field when the
                // thumbnail is empty.
                String thumbnail = (String) mapData.get("thumbnail");
                if (TextUtils.isEmpty(thumbnail)){
                    thumbnail = (String) mapData.get("picture");
                }
                picUrl = thumbnail;
                musicArea.loadCoverImage(picUrl);
                // The listener captures this binding's songId, picUrl, artistName and time. It is
                // replaced only when the song changes, so a rebind of the same song keeps the
                // earlier listener.
                musicArea.setOnMusicStatusChangeListener(new PostMusicArea.MusicStatusListener() {
                    @Override
                    public void onStatusChanged(Boolean playing) {
                        if (playing) {
                            XiamiPlayManager.getInstance().play(songId, picUrl, artistName, time);
                            // Each start of playback also logs a stats click whose argument
                            // carries the song link.
                            StatsTracker.clickButtonWithArgs("music_play_on_story", new String[]{"obj_id=" + url});
                        } else {
                            XiamiPlayManager.getInstance().stop();
                        }
                    }
                });
            }
        }
        return 0;
    }

    @Override
    public int onViewInflated(View view) {
        descriptionView = (SelrovelSpanFixTextView) view.findViewById(R.id.aa0);
        titleView = (SelrovelSpanFixTextView) view.findViewById(R.id.a_z);
        playStatusView = (TextView) view.findViewById(R.id.aa1);
        musicArea = (PostMusicArea) view.findViewById(R.id.a_x);
        return 0;
    }

    @Override
    public int recycle() {
        // The area is shown as playing only when it is the manager's current item and playback is
        // active.
        boolean status = XiamiPlayManager.getInstance().isPlayingItem(musicArea)
                && XiamiPlayManager.getInstance().isPlaying();
        musicArea.setStatus(status);
        XiamiPlayManager.getInstance().updateTimeView(playStatusView, musicArea);
        return 0;
    }

}
