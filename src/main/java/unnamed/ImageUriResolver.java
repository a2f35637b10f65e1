/*
 * Returns the path BitmapUtils.saveBitmap gives for an image: http URLs load through the image
 * loader as WebP URLs, file URIs decode after their scheme is cropped, /storage paths decode
 * directly, and a blank path returns null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.android.babylon.common.image.ImageFetcher;

public class ImageUriResolver {

    public static String resolveImage(String path, Context context) {
        Bitmap bitmap = null;
        String retPath = null;
        if (StringUtils.isBlank(path)) {
            return null;
        } else if (path.startsWith("http")) {
            bitmap = ImageLoaderManager.getImageLoader().loadBitmap(WebpUtils.toWebpUrl(path));
        } else if (path.startsWith("file")) {
            String filePath = ImageFetcher.Scheme.FILE.crop(path);
            bitmap = BitmapFactory.decodeFile(filePath);
        } else if (path.startsWith("/storage")) {
            bitmap = BitmapFactory.decodeFile(path);
        }

        // Any other prefix leaves bitmap null, yet saveBitmap is still called.
        retPath = BitmapUtils.saveBitmap(bitmap, context, false);
        return retPath;
    }
}
