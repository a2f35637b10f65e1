/*
 * Event-list version of the multi-image card. onViewInflated finds the BigPicView. bindData pulls
 * the photo attachments through ThumbnailGridHelper and builds from them both a BigPicListModel
 * and a PhotoVO array. It binds both with the feed.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.bigpic.common.PicType;
import com.alibaba.android.babylon.biz.bigpic.widget.BigPicView;
import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.PhotoVO;
import com.selrovel.openapi.model.PostImageVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultiImageViewItem extends AbsEventViewItem {
    public MultiImageViewItem(EventViewType eventViewType) {
        super(eventViewType);
    }

    private BigPicView bigPicView;

    @Override
    public int getLayoutId() {
        return R.layout.oh;
    }

    @Override
    public int bindData(Activity activity, FeedVO feed, List<Map<String, Object>> attachments,
                        Map<String, Object> mapData, int position, boolean fromFlow) {
        String id = feed.getId();
        // The extracted list is used twice, for the display model and for the photo array, so
        // entries line up by index.
        List<PostImageVO> models = ThumbnailGridHelper.extractPhotoAttachments(attachments);
        BigPicListModel model = buildImageModel(models);
        PhotoVO[] photos = PhotoMapper.toPhotos(feed, models);
        bigPicView.bindModel(model, feed, photos);
        return 0;
    }

    /**
     * Yields one media model per photo in input order, and an empty list gives a model with no
     * entries.
     */
    private BigPicListModel buildImageModel(List<PostImageVO> models) {
        BigPicListModel multiImageModel = new BigPicListModel();
        List<BigPicMediaModel> list = new ArrayList<BigPicMediaModel>();
        for (PostImageVO postImageVO : models) {
            PicType picType = PicType.Image;
            if (!TextUtils.isEmpty(postImageVO.getPicture()) && postImageVO.getPicture().endsWith("gif")) {
                picType = PicType.Gif;
            }
            BigPicMediaModel mediaModel = new BigPicMediaModel(picType);
            mediaModel.setMediaUrl(postImageVO.getPicture());
            // The type stored on the entry is the one BigPicUtils.getPicType reports for the
            // picture URL, set after construction.
            mediaModel.setPicType(BigPicUtils.getPicType(postImageVO.getPicture()));
            // The full picture URL is kept as the media URL and the thumbnail URL separately, so
            // the view can show the small image first.
            mediaModel.setThumbnailUrl(postImageVO.getThumbnail());
            list.add(mediaModel);
        }
        multiImageModel.setModels(list);
        return multiImageModel;
    }

    @Override
    public int onViewInflated(View view) {
        bigPicView = (BigPicView) view.findViewById(R.id.o6);
        return 0;
    }

    @Override
    public int recycle() {
        return 0;
    }
}
