/*
 * Two story helpers. One turns a creation time into the seconds left of a one-day lifetime; the
 * other fills an ImageView with a blurred background. The background helper prefers an in-memory
 * bitmap under a key stored in preferences and loads and blurs that image on a miss. When no key
 * is stored, it blurs the avatar on a worker thread instead.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.babylon.tools.FailReason;

public class StoryUtils {

    /**
     * Seconds left of a story's one-day lifetime.
     */
    public static int getRemainingStoryTime(long gmtCreate) {
        // Integer division drops partial seconds: a story created 3600500 ms ago gives elapse 3600
        // and a result of 82800. A creation time less than a second ago or in the future returns
        // the full 86400, and anything a day old or older returns 0.
        long elapse = (System.currentTimeMillis() - gmtCreate) / 1000;
        if (elapse <= 0) return 86400;
        return elapse >= 86400 ? 0 : (int) (86400 - elapse);
    }

    /**
     * To quickly display the background blurred image
     */
    public static void loadStoryBackground(final Context context, final ImageView rootView) {
        final String bgKey = PreferenceUtils.getInstance().getStringWithDefault("story_bg_key", "");

        if (StringUtils.isBlank(bgKey)) {
            ThreadPools.getSinglePool().execute(new Runnable() {
                @Override
                public void run() {
                    AvatarBlurLoader avatarImageLoader = new AvatarBlurLoader(context, rootView);
                    avatarImageLoader.applyAvatarBackground();
                }
            });
        } else {
            // A memory hit is shown at once with no loading or blurring.
            Bitmap bitmap = ImageLoader.getInstance(context).getBitmapFromMemory(bgKey);
            if(bitmap != null) {
                rootView.setImageBitmap(bitmap);
            } else {
                ImageLoader.getInstance(context).displayImage(bgKey, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onProgressUpdate(String s, int i) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String key, View view, Bitmap bitmap) {
                        AvatarBlurLoader avatarImageLoader = new AvatarBlurLoader(context);
                        Bitmap blur = avatarImageLoader.applyBlur(bitmap);
                        if(blur != null) {
                            rootView.setImageBitmap(blur);
                            // The blurred bitmap, not the downloaded one, is stored under bgKey,
                            // so the next call takes the memory path and shows it without loading
                            // or blurring again.
                            ImageLoader.getInstance(context).putBitmapToMemory(bgKey, blur);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

            }
        }

    }
}
