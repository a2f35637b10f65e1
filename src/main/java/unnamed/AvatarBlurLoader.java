/*
 * Builds a dimmed, blurred, screen-sized picture from the current user's avatar and sets it as a
 * view's background. applyAvatarBackground first looks in the image loader's memory cache under
 * the avatar URI plus "#blur". On a miss it asks the image loader to load the avatar with this
 * object as listener. onLoadingComplete then blurs, scales, center-crops and dims the bitmap on an
 * async pool, caches it under that key, and posts it to the main thread as the background.
 * applyBlur runs the same blur, fill and dim steps synchronously and returns the result without
 * caching it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.tools.FailReason;

public class AvatarBlurLoader implements ImageLoadingListener {

    private Context appContext;
    /**
     * Stays null when built with the one-argument constructor; setBlurredBackground then returns
     * early, so that form is only useful for applyBlur and createBlurredBitmap.
     */
    private View targetView;

    public AvatarBlurLoader(Context context, View view) {
        targetView = view;
        appContext = context.getApplicationContext();
    }

    public AvatarBlurLoader(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 模糊该位图
     */
    public Bitmap applyBlur(Bitmap bitmap) {
        // If BitmapBlur.blur returns null, the input bitmap itself is returned, with no scaling or
        // dimming.
        Bitmap result = bitmap;

        Bitmap blurredBitmap = BitmapBlur.blur(appContext, bitmap);
        if (null != blurredBitmap) {
            Bitmap screenBgFillBitmap = createBlurredBitmap(appContext, blurredBitmap);
            // Only the intermediate blurred bitmap is recycled here; the caller's input bitmap is
            // left alone.
            blurredBitmap.recycle();

            // Dims the new bitmap in place rather than returning a copy.
            drawDimOverlay(screenBgFillBitmap);

            result = screenBgFillBitmap;
        }

        return result;
    }

    /**
     * 应用提取的模糊头像作为某View的背景，会先使用缓存的，如果未缓存，则会先去fetch最新的当前用户头像
     */
    public void applyAvatarBackground() {
        // A cache hit is applied at once; a miss starts an asynchronous fetch whose result arrives
        // later through onLoadingComplete.
        Bitmap bitmap = loadCachedBlur();
        if (null == bitmap) {
            fetchAvatarBlur();
        } else {
            setBlurredBackground(appContext, targetView, bitmap);
        }
    }

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onProgressUpdate(String s, int progress) {

    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
        // A null image is ignored: nothing is cached and no background is set.
        if (null == loadedImage) {
            return;
        }
        // Blurring and scaling run off the main thread; setBlurredBackground posts only the final
        // background change back to the main thread.
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap blurredBitmap = BitmapBlur.blur(appContext, loadedImage);
                if (null != blurredBitmap) {
                    Bitmap screenBgFillBitmap = createBlurredBitmap(appContext, blurredBitmap);
                    blurredBitmap.recycle();

                    drawDimOverlay(screenBgFillBitmap);

                    // Stored under blurredKey(imageUri), the same key loadCachedBlur builds from
                    // the avatar string, so the next applyAvatarBackground for that avatar is a
                    // cache hit.
                    ImageLoaderManager.getImageLoader().putBitmapToMemory(blurredKey(imageUri), screenBgFillBitmap);
                    setBlurredBackground(appContext, targetView, screenBgFillBitmap);
                }

            }
        });
    }

    private String blurredKey(String imageUri) {
        // For example, "avatar.png" becomes "avatar.png#blur", which keeps the blurred copy apart
        // from the plain image cached under the bare URI.
        return String.format("%s#blur", imageUri);
    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }

    private Bitmap loadCachedBlur() {
        // A null or empty avatar yields null; fetchAvatarBlur then also does nothing, so no
        // background is set.
        String avatar = UserSession.getInstance().getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            return ImageLoaderManager.getImageLoader().getBitmapFromMemory(blurredKey(avatar));
        }
        return null;
    }

    /**
     * 获取用户头像，并且模糊
     */
    private void fetchAvatarBlur() {
        String avatar = UserSession.getInstance().getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            // Passes this object as the listener, so the loaded bitmap comes back through
            // onLoadingComplete.
            ImageLoaderManager.getImageLoader().displayImage(avatar, this);
        }

    }

    /**
     * 设置background用的Drawable 16以下和以上用的API不同
     */
    private void setBlurredBackground(Context context, final View view, Bitmap icon) {
        // Any null argument makes this a silent no-op.
        if (null == context || null == view || null == icon) {
            return;
        }
        // The drawable is built on the calling thread; only the view update is posted, because
        // Android views must be changed on the main thread.
        final BitmapDrawable bg = new BitmapDrawable(context.getResources(), icon);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                // View.setBackground exists only from API 16, so older devices use the deprecated
                // call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    view.setBackgroundDrawable(bg);
                } else {
                    view.setBackground(bg);
                }
            }
        });
    }

    private void drawDimOverlay(Bitmap bitmap) {
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            Paint dimPaint = new Paint();
            dimPaint.setColor(appContext.getResources().getColor(R.color.df));
            // Alpha 0xa9 is 169 of 255, about 66% opacity; it replaces whatever alpha the resource
            // colour had.
            dimPaint.setAlpha(0xa9);
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), dimPaint);
            canvas.save(Canvas.ALL_SAVE_FLAG);
        }
    }


    /**
     * 将bitmap缩放并裁剪为屏幕大小
     */
    public Bitmap createBlurredBitmap(Context context, Bitmap bitmap) {
        // Get the screen size
        int screenWidth = DisplayUtils.getScreenWidth(context);
        // Scales first so the picture covers the screen, then crops the centre to the exact screen
        // size.
        int screenHeight = DisplayUtils.getScreenHeight(context);

        // Scale the bitmap to fill that screen size
        Bitmap screenBgBitmap = scaleToFill(bitmap, screenWidth, screenHeight);

        // Crop the bitmap to only get the center
        Bitmap screenBgFillBitmap = cropCenter(screenBgBitmap, screenWidth, screenHeight);
        // The scaled intermediate is recycled once the crop has been taken from it.
        screenBgBitmap.recycle();

        return screenBgFillBitmap;
    }

    /**
     * Scale the given bitmap to fill the given width and height.
     */
    private Bitmap scaleToFill(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The larger of the two ratios is kept, so both sides cover the target. Example: 100x200
        // into 720x1280 gives scaleX 7.2 and scaleY 6.4; 7.2 is used, giving 720x1440.
        float scaleX = (newWidth + 0.0f) / width;
        float scaleY = (newHeight + 0.0f) / height;

        boolean scaleX1 = scaleX > scaleY;
        if (scaleX1) {
            scaleY = scaleX;
        }
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleY, scaleY);
        // recreate the new Bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Bitmap cropCenter(Bitmap bitmap, int newWidth, int newHeight) {
        // Get the bitmap size
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Offsets are half the excess on each side. Continuing 720x1440 into 720x1280:
        // horizontalCrop 0, verticalCrop 720 - 640 = 80, keeping rows 80 to 1359.
        int horizontalCrop = 0;
        if (width > newWidth) {
            horizontalCrop = width / 2 - newWidth / 2;
        }
        int verticalCrop = 0;
        if (height > newHeight) {
            verticalCrop = height / 2 - newHeight / 2;
        }

        // Crop horizontally and vertically
        return Bitmap.createBitmap(bitmap, horizontalCrop, verticalCrop, newWidth, newHeight);
    }
}
