package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.alibaba.doraemon.image.ImageDecoder;
import com.alibaba.doraemon.image.ImageInputStream;

/**
 * Decodes album images down to about the grid's thumbnail width, halving the sample size until
 * the image is no wider than twice that width.
 */
public class ThumbnailDecoder implements ImageDecoder {

    private final Context context;
    private final int thumbnailWidth;

    public ThumbnailDecoder(Context context, int thumbnailWidth) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.thumbnailWidth = thumbnailWidth;
    }

    @Override
    public BitmapDrawable decode(ImageInputStream inputStream, String url, int displayMode) {
        if (inputStream == null) {
            return null;
        }
        byte[] bytes = inputStream.read2Bytes();
        if (bytes == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sample = 1;
        while (thumbnailWidth > 0 && options.outWidth / (sample * 2) >= thumbnailWidth * 2) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
