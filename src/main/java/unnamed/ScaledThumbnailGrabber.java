/*
 * Crops the base thumbnail to a square the size of its height from the left edge, then stretches
 * it vertically by the original width-to-height ratio; a 1280x720 frame becomes 720x720, then
 * 720x1280.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.duanqu.qupai.media.MediaSample;
import com.duanqu.qupai.media.ThumbnailGrabber;

public class ScaledThumbnailGrabber extends ThumbnailGrabber {
    
    public ScaledThumbnailGrabber(String threadName) { super(threadName); }
    
    @Override
    public Bitmap createBitmap(MediaSample sample) {
        
        Bitmap bmp = super.createBitmap(sample);
        
        float ar = bmp.getWidth()/(float)bmp.getHeight();
        
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getHeight(), bmp.getHeight());
        
        Matrix mtx = new Matrix();
        mtx.postScale(1, ar);
        
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);
        
        return bmp;
    }
    
}
