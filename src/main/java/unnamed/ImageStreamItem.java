/*
 * Feed stream row for a post with one image. initContentViews reads three dimension sizes and
 * finds the BigPicView. bindFeedExtras binds the item's own feed field and passes its first
 * attachment to bindImage. bindImage either binds the picture and a click handler that opens
 * PicViewWithCommentActivity, or hides the view when there is no thumbnail.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.bigpic.widget.BigPicView;
import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;
import com.alibaba.android.babylon.biz.image.PicViewWithCommentActivity;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.PostVO;

import java.util.HashMap;
import java.util.Map;

public class ImageStreamItem extends FeedStreamItem {

    public ImageStreamItem(Activity activity) {
        super(activity);
    }

    private BigPicView bigPicView;

    private int imageWidth;
    private int imageHeight;
    private int imagePadding;

    @Override
    protected void initContentViews(View mContentView) {
        super.initContentViews(mContentView);

        imageWidth = activity.getResources().getDimensionPixelSize(R.dimen.dg);
        imageHeight = activity.getResources().getDimensionPixelSize(R.dimen.dh);
        imagePadding = activity.getResources().getDimensionPixelSize(R.dimen.di);

        bigPicView = (BigPicView) mContentView.findViewById(R.id.a5_);
    }

    @Override
    protected int getViewType() {
        return AbsEventViewItem.EventViewType.IMAGE.ordinal();
    }

    private void setViewVisibility(View v, int visibility) {
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    @Override
    public void bindFeedExtras(int position, View mContentView, FeedVO feed) {
        // Both the superclass call and the lines below use the feed field rather than the feed
        // argument.
        super.bindFeedExtras(position, mContentView, this.feed);

        PostVO feedVO = this.feed;
        // Needs at least one attachment; get(0) on an empty list throws IndexOutOfBoundsException.
        Map<String, Object> attachment = feedVO.getAttachments().get(0);

        bindImage(feedVO, attachment);
    }

    /**
     * Returns true only when a non-empty thumbnail URL was found and the view was shown and bound;
     * otherwise it hides the view and returns false.
     */
    public boolean bindImage(final PostVO feedVO, Map<String, Object> attachment) {
        boolean modified = false;
        String imageUrl = (String) attachment.get("thumbnail");
        if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
            modified = true;
            setViewVisibility(bigPicView, View.VISIBLE);
            // A new listener is set on every bind, replacing the previous one, so the click always
            // uses this binding's feedVO.
            bigPicView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("UseSparseArrays")
                @Override
                public void onClick(View v) {
                    // The view's tag is the memory-cache key. String.valueOf turns a null tag into
                    // the text "null", and the bitmap goes into the map at index 0 for the viewer.
                    String key = String.valueOf(bigPicView.getTag());
                    Bitmap bitmap = ImageLoaderManager.getImageLoader().getBitmapFromMemory(key);
                    HashMap<Integer, Bitmap> map = new HashMap<Integer, Bitmap>();
                    map.put(0, bitmap);
                    // The host activity, when it implements ResultCallback, is told
                    // onFinished(false) before the viewer is launched.
                    if (activity instanceof ResultCallback) {
                        ((ResultCallback) activity).onFinished(false);
                    }
                    PicViewWithCommentActivity.launch(activity, feed, 10034, map, feedVO.isShowDetail(), true);
                }
            });
            BigPicMediaModel model = AttachmentMapper.toPicModel(attachment);
            bigPicView.bindModel(model, feed);
        } else {
            setViewVisibility(bigPicView, View.GONE);
        }
        return modified;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.id;
    }
}
