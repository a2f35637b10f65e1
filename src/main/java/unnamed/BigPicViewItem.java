/*
 * Shows a single picture attachment: onViewInflated caches the BigPicView, and bindData converts
 * the attachment map given as mapData through AttachmentMapper.toPicModel and binds the result
 * with the feed.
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

public class BigPicViewItem extends AbsEventViewItem {
    private BigPicView bigPicView;

    public BigPicViewItem(EventViewType eventViewType) {
        super(eventViewType);
    }

    @Override
    public int onViewInflated(View view) {
        // Must run before bindData, which uses bigPicView without a null check.
        bigPicView = (BigPicView) view.findViewById(R.id.aja);
        return 0;
    }

    @Override
    public int bindData(Activity activity, FeedVO feed, List<Map<String, Object>> attachments,
            Map<String, Object> mapData, int position, boolean fromFlow) {
        // Only mapData is read here; the attachments list, position and fromFlow are not used.
        bindModel(activity, feed, mapData);
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.of;
    }

    private void bindModel(Activity activity, FeedVO feed, Map<String, Object> mapData) {
        BigPicMediaModel model = AttachmentMapper.toPicModel(mapData);
        bigPicView.bindModel(model, feed);
    }

    @Override
    public int recycle() {
        return 0;
    }
}
