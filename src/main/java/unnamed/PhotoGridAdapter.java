/*
 * Grid adapter that shows post image thumbnails as 80dp square, center-cropped ImageViews loaded
 * through the shared image loader. getView resolves each thumbnail with ImageUtils.getPicInfo and
 * hands it to loadGridImage. For a local file, loadGridImage reads only the bitmap bounds to
 * choose between long-image and default display options. collectBitmaps reads back the in-memory
 * bitmaps of the current children and needs setGridView called first.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.CustomGridList;
import com.selrovel.openapi.model.PostImageVO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PhotoGridAdapter extends GridListAdapter<PostImageVO> {
    private CustomGridList    gridView;
    
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

    public PhotoGridAdapter(Activity context) {
        super(context);
    }

    public void setGridView(CustomGridList gridView) {
        this.gridView = gridView;
    }

    /**
     * Uses each child's tag, turned into a string, as the memory key. A bitmap not in memory is
     * stored as null.
     */
    public Map<Integer, Bitmap> collectBitmaps() {
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View view = gridView.getChildAt(i);
            String memoryKey = String.valueOf(view.getTag());
            bitmapCache.put(i, ImageLoaderManager.getImageLoader().getBitmapFromMemory(memoryKey));
        }
        return bitmapCache;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are always the ImageViews created below, so the cast holds for views from
        // this adapter.
        ImageView iv = (ImageView) convertView;

        if (null == iv) {
            iv = new ImageView(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    DisplayUtils.dipToPx(context, 80f),
                    DisplayUtils.dipToPx(context, 80f));
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if (null != items.get(position)) {
            PostImageVO img = items.get(position);

            String thumb = img.getThumbnail();

            ImageUtils.PicInfo imageInfo = ImageUtils.getPicInfo(
                    thumb, ImageUtils.ImagePlot.Grid);
            // On failure the drawable is cleared so a recycled view does not keep an earlier
            // thumbnail.
            try {
                loadGridImage(iv, thumb, imageInfo);
            } catch (Throwable e) {
                Logger2.warn("PhotoGridAdapter", "Failed to load grid thumbnail at position " + position, e);
                iv.setImageDrawable(null);
            }
        }
        return iv;
    }

    private void loadGridImage(
            final ImageView iv,
            String url,
            ImageUtils.PicInfo imageInfo) {
        // Without picture info nothing is loaded, and the view keeps what it had.
        if (null == imageInfo) {
            return;
        }

        boolean isLoadTop = false;
        // Only local files are checked for an extreme aspect ratio. Remote images always use the
        // default options.
        if (ImageUtils.isLocalPath(url)) {
            BitmapFactory.Options options = ImageLoaderManager.getCache().decodeBounds(
                    Uri.fromFile(new File(url)));
            ImageLoaderManager.getCache();
            isLoadTop = BitmapManager.isExtremeOptionsRatio(options);
        }
        if (isLoadTop) {
            ImageLoaderManager.getImageLoader()
                    .displayImage(ImageUtils.toLoadUrl(imageInfo.thumbnailUri), iv,
                            ImageLoaderManager.getImageOptions().longImageOptions);
        } else {
            ImageLoaderManager.getImageLoader()
                    .displayImage(ImageUtils.toLoadUrl(imageInfo.thumbnailUri), iv,
                            ImageLoaderManager.getImageOptions().defaultOptions);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }
}
