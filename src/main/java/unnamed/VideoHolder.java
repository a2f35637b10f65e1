/*
 * Row for video posts. After the inherited views are ready it finds the thumbnail, the duration
 * label and the play button. Each bind reads only the first attachment map to fill the source
 * label, duration and thumbnail, and to wire the play button to VideoPlayerActivity. With a null
 * or empty attachment list nothing beyond the inherited bind is done.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.media.VideoPlayerActivity;
import com.alibaba.android.babylon.widget.RemoteImageView;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;

import java.util.List;
import java.util.Map;

public class VideoHolder extends StreamFeedHolder {

    private int duration = 0;
    private TextView durationText;
    private RemoteImageView videoPic;
    private ImageView playButton;


    public VideoHolder(String holderType, EventVO event, String holderFrom, String fromUerId) {
        super(holderType, event, holderFrom, fromUerId);
    }

    @Override
    protected void onViewsReady(Activity activity, View streamView) {
        super.onViewsReady(activity, streamView);
        videoPic =  (RemoteImageView) streamView.findViewById(R.id.et);
        durationText = (TextView) streamView.findViewById(R.id.ev);
        playButton = (ImageView) streamView.findViewById(R.id.eu);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onBindFeed(FeedVO feedVO) {
        super.onBindFeed(feedVO);

        List<Map<String, Object>> attachments = feedVO.getAttachments();
        if (attachments != null && attachments.size() > 0) {
            Map<String, Object> map = attachments.get(0);
            final String videoPicUrl = (String) map.get("thumbnail");
            String source = (String) map.get("source");
            // The attachment's source string wins; when it is empty the feed's client string is
            // used, and when both are empty the label is cleared. Each non-empty value passes
            // through stripSourcePrefix.
            if (!TextUtils.isEmpty((String) map.get("source"))) {
                String videosource = (String) map.get("source");
                if (!TextUtils.isEmpty(videosource)) {
                    Log.i ("source" , ">>"+ source +"<<");
                    sourceText.setText(SourceTextUtils.stripSourcePrefix(videosource));
                }
            } else {
                if (!TextUtils.isEmpty(feedVO.getClient())) {
                    sourceText.setText(SourceTextUtils.stripSourcePrefix(feedVO.getClient()));
                } else {
                    sourceText.setText("");
                }
            }
            if (map.get("duration") != null) {
                duration = (Integer) map.get("duration");
            }
            // A zero duration leaves the label's text as it was; any other value is formatted by
            // CallUtils.formatDuration.
            if (duration != 0) {
                String videodurationString = CallUtils.formatDuration(duration);
                durationText.setText(videodurationString);
            }
            videoPic.loadImage(videoPicUrl);
            String videoUrl;
            // playLink is preferred and an empty one falls back to link; when both are empty no
            // click listener is set on the play button.
            if (TextUtils.isEmpty((String) map.get("playLink"))) {
                videoUrl = (String) map.get("link");
            } else {
                videoUrl = (String) map.get("playLink");
            }
            final String url = videoUrl;
            // These final copies let the listener carry this bind's url and localLink to the
            // player.
            final String localLink = (String) map.get("localLink");
            if (!TextUtils.isEmpty(videoUrl)) {
                playButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The click is logged with the url as obj_id before the player starts.
                        StatsTracker.clickButtonWithArgs("video_play_on_story", new String[] { "obj_id=" + url});
                        Intent intent = new Intent(v.getContext(), VideoPlayerActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets the start work from whatever context the
                        // view holds, even one that is not an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("videoUrl", url);
                        intent.putExtra("localLink", localLink);
                        v.getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ne;
    }
}
