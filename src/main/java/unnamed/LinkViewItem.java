/*
 * Fills a link card with a title, a description and a thumbnail, all read from one attachment map.
 * onViewInflated must run first to find the three views that bindData writes to.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.SelrovelSpanFixTextView;
import com.alibaba.android.babylon.widget.RemoteImageView;
import com.selrovel.openapi.model.FeedVO;

import java.util.List;
import java.util.Map;

public class LinkViewItem extends AbsEventViewItem {
    public LinkViewItem(EventViewType eventViewType) {
        super(eventViewType);
    }

    private RemoteImageView thumbnailView;
    private SelrovelSpanFixTextView titleView;
    private SelrovelSpanFixTextView descriptionView;

    @Override
    public int getLayoutId() {
        return R.layout.og;
    }

    @Override
    public int bindData(Activity activity, FeedVO feed, List<Map<String, Object>> attachments,
                        Map<String, Object> mapData, int position, boolean fromFlow) {
        String title = (String) mapData.get("title");
        titleView.setText(title);

        Object descriptionValue = mapData.get("description");
        // Any description value is turned into text by string concatenation, and null becomes the
        // empty string; the result is passed through StringUtils.truncate with a limit of 80.
        String categoryWeb = descriptionValue == null ? "" : "" + descriptionValue;
        String description = StringUtils.truncate(categoryWeb, 80);
        // Falls back to the title when the description is empty. When both are empty, setText is
        // not called, and the view keeps the text from its previous binding.
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
        } else  if (!TextUtils.isEmpty(title)) {
            descriptionView.setText(title);
        }
        // The description is always made visible and capped at three lines, whichever text it got.
        descriptionView.setMaxLines(3);
        descriptionView.setVisibility(View.VISIBLE);

        String imageUrl = (String) mapData.get("thumbnail");
        thumbnailView.setVisibility(View.VISIBLE);
        // The thumbnail URL is asked for at a resized 160 by 160 through ImageUtils, then loaded
        // with the loader's thumbnail options.
        ImageLoaderManager.getImageLoader().displayImage(
                ImageUtils.formatUrl(ImageUtils.getResizedUrl(imageUrl, 160, 160)),
                thumbnailView,
                ImageLoaderManager.getImageOptions().thumbnailOptions
        );

        return 0;
    }

    @Override
    public int onViewInflated(View view) {
        thumbnailView = (RemoteImageView) view.findViewById(R.id.a6l);
        titleView = (SelrovelSpanFixTextView) view.findViewById(R.id.a6m);
        descriptionView = (SelrovelSpanFixTextView) view.findViewById(R.id.a6n);
        return 0;
    }

    @Override
    public int recycle() {
        return 0;
    }
}
