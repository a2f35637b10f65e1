package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.image.ImageDecoder;
import com.alibaba.doraemon.image.ImageInputStream;

import java.io.IOException;

/**
 * Decodes the pictures of the big-picture views. A picture wider or taller than MAX_SIDE is
 * sampled down by powers of two until both sides fit, so one big photo cannot exhaust memory or
 * exceed the largest texture a view can draw.
 */
public class BigPicImageDecoder implements ImageDecoder {

    private static final int MAX_SIDE = 2048;

    @Override
    public BitmapDrawable decode(ImageInputStream inputStream, String url, int displayMode) {
        if (inputStream == null) {
            return null;
        }
        if (inputStream.isTooLarge2Bytes()) {
            // Too large to hold as bytes: the stream is read for its bounds, rewound, and read at
            // half size on each side, or smaller until both sides fit.
            BitmapFactory.Options halfSize = new BitmapFactory.Options();
            halfSize.inJustDecodeBounds = true;
            inputStream.mark(inputStream.length());
            BitmapFactory.decodeStream(inputStream, null, halfSize);
            try {
                inputStream.reset();
            } catch (IOException e) {
                return null;
            }
            halfSize.inJustDecodeBounds = false;
            halfSize.inSampleSize = 2;
            while (halfSize.outWidth / halfSize.inSampleSize > MAX_SIDE
                    || halfSize.outHeight / halfSize.inSampleSize > MAX_SIDE) {
                halfSize.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, halfSize);
            return bitmap == null ? null : new BitmapDrawable(Doraemon.getContext().getResources(), bitmap);
        }
        byte[] bytes = inputStream.read2Bytes();
        if (bytes == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(Doraemon.getContext().getResources(), bitmap);
    }
}
