/*
 * Feed stream row for posts with several images. bindFeedExtras casts the feed to PostVO and pulls
 * its photo attachments through ThumbnailGridHelper. The same list becomes a BigPicListModel for
 * display and a PhotoVO array. Both are bound to the BigPicView found in initContentViews.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.bigpic.common.PicType;
import com.alibaba.android.babylon.biz.bigpic.widget.BigPicView;
import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.PhotoVO;
import com.selrovel.openapi.model.PostImageVO;
import com.selrovel.openapi.model.PostVO;

import java.util.ArrayList;
import java.util.List;

public class MultiImageStreamItem extends FeedStreamItem {
    public MultiImageStreamItem(Activity activity) {
        super(activity);
    }

    private BigPicView bigPicView;

    @Override
    protected int getLayoutResId() {
        return R.layout.ku;
    }

    @Override
    protected void initContentViews(View mContentView) {
        super.initContentViews(mContentView);
        bigPicView = (BigPicView) mContentView.findViewById(R.id.o6);
    }

    @Override
    public void bindFeedExtras(int position, View mContentView, FeedVO feed) {
        super.bindFeedExtras(position, mContentView, feed);

        // Throws ClassCastException if a feed that is not a PostVO reaches this row type.
        PostVO feedVO = (PostVO) feed;
        bindImages(feedVO);
    }

    private void bindImages(PostVO feedVO) {
        // One list feeds both the display model and the photo array, so the same index refers to
        // the same image in each.
        List<PostImageVO> models = ThumbnailGridHelper.extractPhotoAttachments(feedVO.getAttachments());
        BigPicListModel model = buildImageModel(models);
        PhotoVO[] photos = PhotoMapper.toPhotos(feedVO, models);
        bigPicView.bindModel(model, feedVO, photos);
    }

    /**
     * Builds one media model per photo in input order, and an empty list gives a model with no
     * entries.
     */
    private BigPicListModel buildImageModel(List<PostImageVO> models) {
        BigPicListModel multiImageModel = new BigPicListModel();
        List<BigPicMediaModel> list = new ArrayList<BigPicMediaModel>();
        for (PostImageVO postImageVO : models) {
            final String picture = postImageVO.getPicture();
            // The type is decided by BigPicUtils from the full picture URL. The entry keeps that
            // URL as its media URL and the thumbnail URL separately.
            PicType picType = BigPicUtils.getPicType(picture);
            BigPicMediaModel mediaModel = new BigPicMediaModel(picType);
            mediaModel.setMediaUrl(postImageVO.getPicture());
            mediaModel.setThumbnailUrl(postImageVO.getThumbnail());
            list.add(mediaModel);
        }
        multiImageModel.setModels(list);
        return multiImageModel;
    }

    @Override
    protected int getViewType() {
        return AbsEventViewItem.EventViewType.MULTI_IMAGE.ordinal();
    }
}
