/*
 * Blurs a bitmap on the shared async pool and returns it on the main thread: blurAsync runs
 * BitmapBlur.blur in the background and, only when a callback is given, posts a task that calls
 * onBlurred with the result.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurHelper {

    public interface BlurCallback {

        void onBlurred(Bitmap blurred);
    }

    public static void blurAsync(final Context context, final Bitmap sentBitmap, final BlurCallback callback) {
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapBlur.blur(context, sentBitmap);
                if (callback != null) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBlurred(bitmap);
                        }
                    });
                }
            }
        });
    }
}
