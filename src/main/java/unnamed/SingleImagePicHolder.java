/*
 * Shows one picture at screen width, with a badge marking Gif or SelrovelGIF items. The layout
 * size comes from the thumbnail url, while the image drawn comes from the media url, scaled for
 * the network. setExtras adds a tap that opens the comment page for a feed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.bigpic.common.PicType;
import com.alibaba.android.babylon.biz.bigpic.widget.BigPicView;
import com.alibaba.android.babylon.biz.image.PicViewWithCommentActivity;
import com.alibaba.doraemon.image.ImageMagician;
import com.selrovel.openapi.model.FeedVO;

/**
 * One picture with a badge for Gif or SelrovelGIF items.
 */
public class SingleImagePicHolder extends BasePicHolder<BigPicMediaModel> {
    private String imageUrl;
    private ImageView imageView;
    private ImageView typeBadgeView;

    @Override
    public int getLayoutId() {
        return R.layout.c7;
    }

    public SingleImagePicHolder(Context context, BigPicView parentView) {
        super(context, parentView);

        // Fills the parent's background with a color resource before any picture is bound.
        parentView.setBackgroundColor(context.getResources().getColor(R.color.z));
        imageView = (ImageView) findChildView(R.id.nx);
        typeBadgeView = (ImageView) findChildView(R.id.o5);
    }

    @Override
    public void bindModel(BigPicMediaModel model) {
        ImageMagician imageMagician = BigPicUtils.getImageMagician(getContext());
        BigPicUtils.BigPicInfo info = BigPicUtils.getPicInfo(model.getThumbnailUrl());
        // Sizing happens before the load request; a thumbnail with no readable size gets the
        // default box of 0.85 of the screen width.
        BigPicUtils.applyPicLayout(imageView, info);

        // getPicType must not be null, since equals is called on it.
        if (model.getPicType().equals(PicType.Gif)) {
            typeBadgeView.setVisibility(View.VISIBLE);
            typeBadgeView.setImageResource(R.drawable.yx);
        } else if (model.getPicType().equals(PicType.SelrovelGIF)) {
            typeBadgeView.setVisibility(View.VISIBLE);
            typeBadgeView.setImageResource(R.drawable.yy);
        } else {
            typeBadgeView.setVisibility(View.GONE);
        }

        imageUrl = BigPicUtils.getScaledUrl(getContext(), model.getMediaUrl());
        if (imageMagician != null) {
            imageMagician.setImageDrawable(imageView, imageUrl, getListView());
        }
    }

    @Override
    public void setExtras(Object... obj) {
        // Needs at least one extra, which must be a FeedVO, and a context that is an Activity so
        // the launch cast holds.
        if (obj.length > 0) {
            final FeedVO feedVO = (FeedVO) obj[0];
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PicViewWithCommentActivity.launch((Activity) getContext(), feedVO, 10034,
                            null, feedVO.isShowDetail(), false);
                }
            });
        }
    }
}
