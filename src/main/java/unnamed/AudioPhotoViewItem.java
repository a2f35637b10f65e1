/*
 * Shows one photo together with one audio clip in a single BigPicView. onViewInflated must run
 * first to look up the view. bindData then scans the attachment list for the photo and audio
 * entries. It copies the audio link, the parsed duration and the photo thumbnail into a
 * BigPicImageModel and binds that with the feed.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.bigpic.widget.BigPicView;
import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;
import com.selrovel.openapi.model.FeedVO;

import java.util.List;
import java.util.Map;

public class AudioPhotoViewItem extends AbsEventViewItem {
    public AudioPhotoViewItem(EventViewType eventViewType) {
        super(eventViewType);
    }

    private BigPicView bigPicView;

    @Override
    public int getLayoutId() {
        return R.layout.oc;
    }

    @Override
    public int bindData(Activity activity, FeedVO feed, List<Map<String, Object>> attachments,
            Map<String, Object> mapData, int position, boolean fromFlow) {
        Map<String, Object> mapPhoto = null;
        Map<String, Object> mapAudio = null;
        // If several attachments share a type, the last one of that type wins, because each match
        // overwrites the earlier one; entries of any other type are ignored.
        for (Map<String, Object> mapAtta : attachments) {
            String type = (String) mapAtta.get("type");
            if ("photo".equals(type)) {
                mapPhoto = mapAtta;
            } else if ("audio".equals(type)) {
                mapAudio = mapAtta;
            }
        }
        BigPicImageModel model = new BigPicImageModel();
        model.setAudioUrl((String) mapAudio.get("link"));
        model.setDuration(parseDuration(mapAudio.get("duration")));
        model.setImageUrl((String) mapPhoto.get("thumbnail"));
        bigPicView.bindModel(model, feed);


        return 0;
    }

    /**
     * Accepts a numeric String or an Integer, so "15" and 15 both give 15; null or any other type
     * gives 0, and a non-numeric String makes Integer.parseInt throw NumberFormatException.
     */
    private int parseDuration(Object object) {
        int duration = 0;
        if (object != null) {
            if (object instanceof String) {
                duration = Integer.parseInt((String) object);
            } else if (object instanceof Integer){
                duration = (Integer) object;
            }
        }
        return duration;
    }

    @Override
    public int onViewInflated(View view) {
        bigPicView = (BigPicView) view.findViewById(R.id.n2);
        return 0;
    }

    @Override
    public int recycle() {
        return 0;
    }
}
