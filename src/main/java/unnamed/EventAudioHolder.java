/*
 * Shows a stream feed that carries an audio clip and an optional photo. The base holder first
 * calls onViewsReady, which stores the activity and finds the audio-image area in the layout from
 * getLayoutId. onBindFeed then picks the photo and audio maps out of the feed's attachments. It
 * hands the photo map to the area and starts its audio view with the clip's link and duration.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.widget.EventAudioImageAreaView;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;

import java.util.List;
import java.util.Map;

public class EventAudioHolder extends StreamFeedHolder {

    /**
     * Kept from onViewsReady because bindFeed on the area view needs an activity when the feed is
     * bound later.
     */
    private Activity activity;
    private EventAudioImageAreaView audioImageArea;

    public EventAudioHolder(String holderScene, EventVO event, String holderFrom, String fromUerId) {
        super(holderScene, event, holderFrom, fromUerId);
    }

    @Override
    protected void onViewsReady(Activity activity, View rootView) {
        super.onViewsReady(activity, rootView);
        this.activity = activity;
        audioImageArea = (EventAudioImageAreaView) rootView.findViewById(R.id.el);
    }

    @Override
    protected void onBindFeed(FeedVO streamFeed) {
        super.onBindFeed(streamFeed);
        Map<String, Object> audioMap = null;
        Map<String, Object> pictureMap = null;
        List<Map<String, Object>> attachments = streamFeed.getAttachments();
        Map<String, Object> tempMap = null;
        // If several attachments share a type, the last one of that type is used; attachments of
        // any other type are ignored.
        for (int i = 0; i < attachments.size(); i++) {
            tempMap = attachments.get(i);
            String attachmentType = (String) (tempMap.get("type"));
            if ("photo".equals(attachmentType)) {
                pictureMap = tempMap;
            } else if ("audio".equals(attachmentType)) {
                audioMap = tempMap;
            }
        }

        audioImageArea.bindFeed(activity, streamFeed, pictureMap, false);
        // The duration goes through String.valueOf, so a stored number such as 12 becomes "12".
        audioImageArea.showAudio(streamFeed.getId(), (String) audioMap.get("link"), String.valueOf(audioMap.get("duration")));
        audioImageArea.setAudioVisibility(streamFeed.getId(), View.VISIBLE);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.my;
    }

}
