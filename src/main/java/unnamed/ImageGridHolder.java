/*
 * Feed row for photo posts. Once the inherited views are ready it finds the image area and gives
 * it a PhotoGridAdapter. Each bind calls showAudio with View.GONE and then shows either a grid or
 * a single thumbnail, depending on how many photo attachments extractPhotoAttachments returns. The
 * activity from onViewsReady is kept in a field because the bind hook receives only the feed.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.moment.widget.PostImageAreaView;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.PostImageVO;

import java.util.List;
import java.util.Map;

public class ImageGridHolder extends StreamFeedHolder {

    private Activity activity;
    private PostImageAreaView imageArea;

    public ImageGridHolder(String holderType, EventVO event, String holderFrom, String fromUerId) {
        super(holderType, event, holderFrom, fromUerId);
    }

    @Override
    protected void onViewsReady(Activity activity, View streamView) {
        super.onViewsReady(activity, streamView);
        this.activity = activity;
        imageArea = (PostImageAreaView) streamView.findViewById(R.id.el);
        PhotoGridAdapter mThumbnailListAdapter = new PhotoGridAdapter(activity);
        imageArea.setGridImageViewAdapter(mThumbnailListAdapter);
    }

    @Override
    protected void onBindFeed(FeedVO feedVO) {
        super.onBindFeed(feedVO);
        imageArea.showAudio(feedVO.getId(), View.GONE);
        List<Map<String, Object>> attachments = feedVO.getAttachments();
        List<PostImageVO> postImageVOs = ThumbnailGridHelper.extractPhotoAttachments(attachments);

        // Two or more extracted photos go to bindGrid as a list; otherwise the first raw
        // attachment map is handed to bindThumbnail.
        if(postImageVOs.size() > 1){
            imageArea.bindGrid(activity, feedVO, postImageVOs);
        }else{
            Map<String, Object> map = attachments.get(0);
            imageArea.bindThumbnail(activity, feedVO, map);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nd;
    }

    @Override
    protected void onRefreshed(Activity activity, FeedVO feedVO) {
        super.onRefreshed(activity, feedVO);
        imageArea.bindGridClick(activity, feedVO);
    }
}
