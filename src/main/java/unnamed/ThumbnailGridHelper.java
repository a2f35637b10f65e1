/*
 * Turns post attachments into image models and lays them out in a thumbnail grid whose adapter
 * must already be a PhotoGridAdapter. extractPhotoAttachments keeps only photo entries and prefers
 * an existing local file over remote links. setupThumbnailGrid picks a column count from the image
 * count and sizes the grid and its container in pixels. It then fills the adapter and installs a
 * click listener that opens the image viewer at the tapped position with all of the post's images.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.android.babylon.biz.image.PicViewWithCommentActivity;
import com.alibaba.android.babylon.widget.CustomGridList;
import com.selrovel.openapi.model.PostImageVO;
import com.selrovel.openapi.model.PostVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThumbnailGridHelper {
    /**
     * attachments must be non-null. Entries whose "type" is not photo are skipped, and the rest
     * keep their order.
     */
    public static List<PostImageVO> extractPhotoAttachments(List<Map<String, Object>> attachments) {
        List<PostImageVO> imageVOs = new ArrayList<PostImageVO>();
        for (Map<String, Object> attach : attachments) {
            if ("photo".equals((String) attach.get("type"))) {
                PostImageVO imageVO = new PostImageVO();

                // Concatenation turns a missing path into the text "null", which is not empty, so
                // the file-existence check decides the branch.
                String localPath = "" + attach.get("localPicPath");
                if (!TextUtils.isEmpty(localPath) && FileUtils.exists(localPath)) {
                    imageVO.setPicture(localPath);
                    imageVO.setThumbnail(localPath);
                } else {
                    // For the remote fallback, the full picture is the link if set and otherwise
                    // the picture field. The thumbnail always comes from the thumbnail field and
                    // may be null.
                    String link = (String) attach.get("link");
                    if (!TextUtils.isEmpty(link)) {
                        imageVO.setPicture(link);
                    } else {
                        imageVO.setPicture((String) attach.get("picture"));
                    }
                    imageVO.setThumbnail((String) attach.get("thumbnail"));
                }
                imageVOs.add(imageVO);
            }
        }
        return imageVOs;
    }

    public static void setupThumbnailGrid(
            final Activity activity,
            CustomGridList thumbnailGridView,
            View thumbnail_grid_container,
            final PostVO postVO,
            final List<PostImageVO> thumbnailData) {

        // Uses a default cell of 80 by 80 dip.
        setupThumbnailGrid(activity, thumbnailGridView, thumbnail_grid_container, postVO, thumbnailData, 80, 80);
    }

    public static void setupThumbnailGrid(
            final Activity activity,
            CustomGridList thumbnailGridView,
            View thumbnail_grid_container,
            final PostVO postVO,
            final List<PostImageVO> thumbnailData,
            int itemWidthDip,
            int itemHeightDip) {

        if (thumbnail_grid_container != null) {
            thumbnail_grid_container.setVisibility(View.VISIBLE);
        }

        final PhotoGridAdapter thumbnailAdapter = (PhotoGridAdapter) thumbnailGridView.getAdapter();

        int numColumns;

        int numImages = thumbnailData.size();
        // Four images form a 2-by-2 square. Other counts use at most three columns, so 1 gives 1,
        // 5 gives 3 and 0 gives 0.
        if (numImages == 4) {
            numColumns = 2;
        } else {
            numColumns = Math.min(numImages, 3);
        }

        thumbnailGridView.setNumColumns(numColumns);

        // calculate the width and height of grid
        int numRows;
        // The row count is a ceiling over three per row, whatever numColumns is. Four images give
        // 2 rows, which fits their 2 columns, and 7 give 3 rows.
        if ((numImages % 3) == 0) {
            numRows = numImages / 3;
        } else {
            numRows = (numImages / 3) + 1;
        }

        // width = (spacing * <col_num> + itemWidth * <col_num>),
        // height = (spacing * <row_num> + itemHeight * <row_num>)
        int gridWidth = DisplayUtils.dipToPx(activity, 4 * numColumns + itemWidthDip * numColumns);
        // With 80-dip cells and 5 images, the width is 4*3+80*3 = 252 dip over 3 columns and the
        // height is 4*2+80*2 = 168 dip over 2 rows, both converted to pixels.
        int gridHeight = DisplayUtils.dipToPx(activity, 4 * numRows + itemHeightDip * numRows);

        ViewGroup.LayoutParams gridLayoutParams;

        gridLayoutParams = thumbnailGridView.getLayoutParams();
        // The params are changed in place. A view without params keeps its current size.
        if (gridLayoutParams != null) {
            gridLayoutParams.height = gridHeight;
            gridLayoutParams.width = gridWidth;
        }

        if (thumbnail_grid_container != null) {
            // The container gets the same pixel size as the grid.
            gridLayoutParams = thumbnail_grid_container.getLayoutParams();
            if (gridLayoutParams != null) {
                gridLayoutParams.height = gridHeight;
                gridLayoutParams.width = gridWidth;
            }
        }

        // The adapter is given the cell size in pixels and a 2-dip span before the items and grid
        // view. refresh runs only after all of these are set.
        thumbnailAdapter.setItemSize(DisplayUtils.dipToPx(activity, itemWidthDip), DisplayUtils.dipToPx(activity, itemHeightDip));
        int spanDip = DisplayUtils.dipToPx(activity, 2.0f);
        thumbnailAdapter.setSpan(spanDip, spanDip);
        thumbnailAdapter.setItems(thumbnailData);
        thumbnailAdapter.setGridView(thumbnailGridView);

        thumbnailGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 && position >= thumbnailAdapter.getCount()) {
                    return;
                }

                // The tapped item is read from the adapter, not from thumbnailData, so the viewer
                // sees what the adapter currently holds.
                final PostImageVO imageVO = thumbnailAdapter.getItem(position);
                if (imageVO != null) {

                    // An activity that implements ResultCallback is told onFinished(false) before
                    // the viewer opens.
                    if (activity instanceof ResultCallback) {
                        ((ResultCallback)activity).onFinished(false);
                    }

                    // The viewer receives every adapter item mapped together with the post, the
                    // tapped position as its start and the adapter's collected bitmaps.
                    PicViewWithCommentActivity.launch(
                            activity,
                            PhotoMapper.toPhotos(postVO, thumbnailAdapter.getItems()),
                            position,
                            10034,
                            false,
                            postVO.isShowDetail(),
                            false,
                            false,
                            thumbnailAdapter.collectBitmaps()
                    );
                }
            }
        });
        thumbnailAdapter.refresh();
    }
}
