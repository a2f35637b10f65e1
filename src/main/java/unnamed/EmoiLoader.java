/*
 * Loads emoticon images into views: loadInto plays an animated gif, and decodeBitmap makes a still
 * bitmap in big or small size. Type 1 models are cast to BuildInEmoiDetail and read from app
 * resources. Every other type is read through EmoiFileCache, trying a gif file on disk before
 * falling back to bytes from the cache. The Handler is only stored and returned, not used here.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.emotion.BuildInEmoiDetail;
import com.alibaba.android.babylon.emotion.view.EmoiImageView;
import com.alibaba.android.babylon.model.EmoiDetailModel;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;

public class EmoiLoader {
    private final Handler handler;

    public EmoiLoader(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * setMaxLoop is applied just before each load; when neither a file nor bytes are found, the
     * view is left untouched, loop count included.
     */
    public void loadInto(final EmoiImageView targetView, final EmoiDetailModel model, int loop) {
        if (model.getType() == 1) { // 1. build-in 表情
            // The cast takes every type 1 model to be a BuildInEmoiDetail; any other class throws
            // ClassCastException.
            BuildInEmoiDetail buildInEmoiDetail = (BuildInEmoiDetail)model;
            targetView.setMaxLoop(loop);
            targetView.loadGifFromResource(buildInEmoiDetail.imageGifRawId);
        } else { // 2. magic 表情
            // 加载到ImageView
            File file = EmoiFileCache.getGifFile(model.getCid(), model.getDataId());
            if (file != null) { // a. File
                targetView.setMaxLoop(loop);
                targetView.loadGifFromFile(file);
            } else { // b. Stream
                byte[] bytes = readGifBytes(model);
                if (bytes != null) {
                    targetView.setMaxLoop(loop);
                    targetView.loadGifFromBytes(bytes);
                }
            }
        }
    }

    public byte[] readGifBytes(EmoiDetailModel detailModel) {
        try {
            // A null model gives null; otherwise the bytes come from the loose gif file or the
            // cid's zip.
            return detailModel == null? null : EmoiFileCache.readGifBytes(detailModel.getCid(), detailModel.getDataId());
        } catch (Throwable tr) {
            throw tr;
        }
    }

    public Bitmap decodeBitmap(EmoiDetailModel detailModel, EmoiImageView.MagicFaceSize size) {
        Bitmap bitmap = null;
        Context context = BBLApplication.getInstance();

        if (detailModel.getType() == 1) {
            BuildInEmoiDetail buildInEmoiDetail = (BuildInEmoiDetail)detailModel;
            if (size == EmoiImageView.MagicFaceSize.B) { // great size
                // The big image is opened as a raw stream and closed after decoding, while the
                // small one is decoded straight from its resource id.
                InputStream inputStream = context.getResources().openRawResource(buildInEmoiDetail.imageBigResourceId);
                bitmap = BitmapFactory.decodeStream(inputStream, null, ImageLoaderManager.getImageOptions().decodeOptions);
                StreamUtils.closeInputStream(inputStream);
            } else { // small size
                bitmap = BitmapFactory.decodeResource(context.getResources(), buildInEmoiDetail.imageSmallResourceId, ImageLoaderManager.getImageOptions().decodeOptions);
            }
        } else {
            try {
                // 读取图片内容
                byte[] bytes = null;
                if (size == EmoiImageView.MagicFaceSize.B) { // great size
                    bytes = EmoiFileCache.readBigImage(detailModel.getCid(), detailModel.getDataId(), detailModel.getImgExt());
                } else { // small size
                    bytes = EmoiFileCache.readSmallImage(detailModel.getCid(), detailModel.getDataId(), detailModel.getImgExt());
                }
                // 通过stream加载Bitmap
                ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
                bitmap = BitmapFactory.decodeStream(inputStream, null, ImageLoaderManager.getImageOptions().decodeOptions);
                StreamUtils.closeQuietly((Closeable) inputStream);
            } catch (Throwable tr) {
                // do no thing
            }
        }
        return bitmap;
    }
}
