/*
 * Shows a feed entry that pairs an audio clip with a photo in a BigPicView. After the base class
 * sets up its views, initContentViews finds the BigPicView. bindFeedExtras then picks the photo
 * and audio attachments out of the feed, copies the audio link, its duration and the photo
 * thumbnail into a BigPicImageModel, and hands that model to the view along with the feed. The
 * view type it reports is the AUDIO_IMAGE ordinal, which HolderFactory also maps to this class.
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

/**
 * Holder for feeds with an audio clip and a photo.
 *
 */
public class AudioImageHolder extends FeedStreamItem {

    /**
     * Set only in initContentViews, so that call must come before bindFeedExtras.
     */
    private BigPicView bigPicView;

    public AudioImageHolder(Activity activity) {
        super(activity);
    }

    @Override
    protected void initContentViews(View view) {
        super.initContentViews(view);
        bigPicView = (BigPicView) view.findViewById(R.id.n2);
    }

    @Override
    public void bindFeedExtras(int position, View view, FeedVO eventVO) {
        super.bindFeedExtras(position, view, eventVO);
        Map<String, Object> audioMap = null;
        Map<String, Object> photoMap = null;

        List<Map<String, Object>> attaments = eventVO.getAttachments();



        // A later attachment of the same type replaces an earlier one, so the last photo and the
        // last audio entry are the ones used.
        for (Map<String, Object> attament : attaments) {
            String type = (String) attament.get("type");
            if ("photo".equals(type)) {
                photoMap = attament;
            } else if ("audio".equals(type)) {
                audioMap = attament;
            }
        }

        BigPicImageModel bigPicModel = new BigPicImageModel();
        bigPicModel.setAudioUrl((String) audioMap.get("link"));
        bigPicModel.setDuration(parseCount(audioMap.get("duration")));
        bigPicModel.setImageUrl((String) photoMap.get("thumbnail"));
        bigPicView.bindModel(bigPicModel, eventVO);

    }


    /**
     * Accepts a String such as "12" or an Integer 12, and both give 12; null or any other type
     * gives 0.
     */
    private int parseCount(Object countObj) {
        int count = 0;
        if (countObj != null) {
            if (countObj instanceof String) {
                count = Integer.parseInt((String) countObj);
            } else if (countObj instanceof Integer) {
                count = (Integer) countObj;
            }
        }
        return count;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bx;
    }

    @Override
    protected int getViewType() {
        return AbsEventViewItem.EventViewType.AUDIO_IMAGE.ordinal();
    }

    @Override
    public void bindFeed(Activity activity, FeedVO FeedVO) {
        super.bindFeed(activity, FeedVO);
    }


}
