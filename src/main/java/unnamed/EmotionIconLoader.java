/*
 * Reads a package's cached icon file from its EmoiFileCache folder, decodes it and sets it on an
 * ImageView, returning whether a bitmap was set. The class keeps no state beyond its lazily
 * created singleton.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.alibaba.android.babylon.model.EmoiPackageModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class EmotionIconLoader {

    private static EmotionIconLoader instance = null;

    private EmotionIconLoader(){}

    public static EmotionIconLoader getInstance() {
        if (instance == null) {
            instance = new EmotionIconLoader();
        }
        return instance;
    }

    public boolean loadLocalIcon(EmoiPackageModel model,ImageView imageView){
        // The icon path is getCidDir for the model's dataId, joined with the name buildIconName
        // builds from the dataId and the icon field.
        String folderPath = EmoiFileCache.getCidDir(model.getDataId());
        String fileName = EmoiFileCache.buildIconName(model.getDataId(),model.getIcon());
        File icon = new File(folderPath,fileName);
        boolean hasSet = false;
        if(icon != null && icon.exists()){
            boolean isFile = icon.isFile();
            if(isFile){
                InputStream in = null;
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(icon);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The buffer is sized to the file length, so one read usually takes the whole
                    // file.
                    byte[] buffer = new byte[(int)icon.length()];
                    int count = 0;
                    // an empty buffer makes read() return 0, so stop on anything but a positive count
                    while ((count = fis.read(buffer)) > 0) {
                        baos.write(buffer, 0, count);
                    }
                    byte[] content = baos.toByteArray();
                    baos.flush();
                    baos.close();
                    fis.close();
                    in = new ByteArrayInputStream(content);
                    // decodeStream gives null for data it can't decode. Then the view is left as
                    // it was and false is returned.
                    Bitmap bitmap = BitmapFactory.decodeStream(in, null, null);
                    StreamUtils.close((Closeable) in);
                    in = null;
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        hasSet = true;
                    }
                } catch (Throwable e) {
                    // Any failure, including running out of memory on a large file, is swallowed
                    // and yields false.
                    StreamUtils.close(fis);
                }
            }
        }
        // True only when a decoded bitmap was set on the view.
        return hasSet;
    }
}
